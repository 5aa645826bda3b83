/*
 * Inspector panel that lists child gate appointments for a parent record. The parent key comes in
 * through the constructor, and the inherited child-table panel does all the table work with a
 * dedicated controller.
 */
package com.talbero.road.ulc.server.application.appointment.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.GateAppointmentChildTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GateAppointmentChildTableViewInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public GateAppointmentChildTableViewInspectorPanel(Serializable inTvapptGapptGkey) {
        // Passes the parent key, the fixed "TruckVisitAppointment" name and a fresh controller to
        // the superclass, so each panel instance gets its own controller.
        super(inTvapptGapptGkey, "TruckVisitAppointment", new GateAppointmentChildTableViewController());
    }

    @Nullable
    public String getInspectorName() {
        // The title is the translated text of a property key, not a fixed string.
        return ViewHelper.getTranslation(RoadApptsPropertyKeys.TVAPPT_GATE_APPOINTMENTS);
    }
}
