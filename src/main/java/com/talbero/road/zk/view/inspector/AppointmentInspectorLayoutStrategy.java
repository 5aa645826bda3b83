/*
 * Enables or disables the appointment cancel and close menu actions according to the inspected
 * source, after the inherited menu setup runs.
 */
package com.talbero.road.zk.view.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.zk.view.form.inspector.DefaultArgoZkInspectorVariformUiCommandLayoutStrategy;
import com.talbero.road.presentation.inspector.IAppointmentInspectorLayoutStrategyHelper;

public class AppointmentInspectorLayoutStrategy extends DefaultArgoZkInspectorVariformUiCommandLayoutStrategy implements IAppointmentInspectorLayoutStrategyHelper {

    /**
     * Enables the cancel and close appointment actions only when they are allowed for the source.
     */
    @Override
    public void populateMenus() {
        // The inherited menus are built first, so the two actions exist when their enabled state
        // is set below.
        super.populateMenus();
        // The check runs once and both actions use its result, so they are always enabled or
        // disabled together.
        Boolean isAllowed = isCancelCloseActionAllowed(getSource());
        enableAction(ArgoUserActions.ROD_CANCEL_APPOINTMENT, isAllowed);
        enableAction(ArgoUserActions.ROD_CLOSE_APPOINTMENT, isAllowed);
    }
}
