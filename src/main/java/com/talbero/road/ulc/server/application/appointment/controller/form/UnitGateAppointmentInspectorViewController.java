/*
 * Shows a gate appointment in the context of its unit by reusing the gate appointment inspector
 * with another variform. It offers its own sub-panels (unit, routing, event history) and no
 * actions menu.
 */
package com.talbero.road.ulc.server.application.appointment.controller.form;

import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.road.RoadApptsField;
import com.talbero.road.ulc.server.application.appointment.view.component.GateAppointmentRoutingInspectorPanel;
import com.talbero.road.ulc.server.application.appointment.view.component.GateAppointmentUnitInspectorPanel;
import com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;

import java.io.Serializable;

public class UnitGateAppointmentInspectorViewController extends GateAppointmentInspectorViewController{


    public UnitGateAppointmentInspectorViewController(Serializable inGapptGkey){
        super(inGapptGkey);
        _gapptPrimaryKey = inGapptGkey;
        // Uses variform "FORM_UNIT_VIEW_GATE_APPOINTMENTS" as the view.
        _view = new ArgoInspectorView("FORM_UNIT_VIEW_GATE_APPOINTMENTS");
    }

    @Override
    protected void createSubPanels() {
        // Reads the unit from _values, so the values must already be loaded when this runs.
        Serializable unitGkey  = (Serializable)_values.getFieldValue(RoadApptsField.GAPPT_UNIT);
        // An appointment without a unit gets no unit panel, only routing and event history.
        if (unitGkey != null) {
            addSubPanel(new GateAppointmentUnitInspectorPanel(unitGkey));
        }
        addSubPanel(new GateAppointmentRoutingInspectorPanel(_gapptPrimaryKey));
        // The event history panel gets a child table controller built on variform "ARG0176".
        EventHistoryChildTableViewController controller = new EventHistoryChildTableViewController("ARG0176", (String)null, "GateAppointment");
        addSubPanel(new EventHistoryInspectorPanel(_gapptPrimaryKey, "GateAppointment", controller));
    }

    // This view offers no actions menu items.
    @Override
    protected void createActionsMenuItems() {

    }


}
