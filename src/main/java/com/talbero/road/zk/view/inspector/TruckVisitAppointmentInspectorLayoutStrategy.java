package com.talbero.road.zk.view.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.zk.view.form.inspector.DefaultArgoZkInspectorVariformUiCommandLayoutStrategy;
import com.talbero.road.presentation.inspector.IVisitAppointmentInspectorLayoutStrategyHelper;

public class TruckVisitAppointmentInspectorLayoutStrategy extends DefaultArgoZkInspectorVariformUiCommandLayoutStrategy implements IVisitAppointmentInspectorLayoutStrategyHelper {

    /**
     * Enables the cancel and close truck visit appointment actions only when they are allowed for the source.
     */
    @Override
    public void populateMenus() {
        // Base menus are built first, so the state set below overrides them for these two truck
        // visit actions.
        super.populateMenus();
        Boolean isAllowed = isCancelCloseActionAllowed(getSource());
        // Cancel and close always share one enabled state.
        enableAction(ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, isAllowed);
        enableAction(ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, isAllowed);
    }
}
