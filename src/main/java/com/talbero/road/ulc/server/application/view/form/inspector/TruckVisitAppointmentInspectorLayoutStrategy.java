/*
 * Sets the enabled state of the cancel and close truck visit appointment actions after the default
 * menus are populated, using one flag from isCancelCloseActionAllowed on the inspector's source.
 */
package com.talbero.road.ulc.server.application.view.form.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.road.presentation.inspector.IVisitAppointmentInspectorLayoutStrategyHelper;

public class TruckVisitAppointmentInspectorLayoutStrategy extends DefaultArgoInspectorVariformUiCommandLayoutStrategy implements IVisitAppointmentInspectorLayoutStrategyHelper {
    @Override
    public void populateMenus() {
        super.populateMenus();

        // One flag drives both actions, so cancel and close are always enabled or disabled
        // together.
        Boolean cancelOrCloseActionAllowed = isCancelCloseActionAllowed(getSource());
        enableAction(ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, cancelOrCloseActionAllowed);
        enableAction(ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, cancelOrCloseActionAllowed);
    }
}
