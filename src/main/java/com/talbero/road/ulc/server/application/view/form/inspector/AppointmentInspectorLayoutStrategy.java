/*
 * Sets the enabled state of the cancel and close appointment actions after the default menus are
 * populated, using one flag from isCancelCloseActionAllowed on the inspector's source.
 */
package com.talbero.road.ulc.server.application.view.form.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.road.presentation.inspector.IAppointmentInspectorLayoutStrategyHelper;

public class AppointmentInspectorLayoutStrategy extends DefaultArgoInspectorVariformUiCommandLayoutStrategy implements IAppointmentInspectorLayoutStrategyHelper {
    @Override
    public void populateMenus() {
        // Called first so the two enable calls below run after the default menu population, not
        // before it.
        super.populateMenus();

        Boolean cancelOrCloseActionAllowed = isCancelCloseActionAllowed(getSource());
        enableAction(ArgoUserActions.ROD_CANCEL_APPOINTMENT, cancelOrCloseActionAllowed);
        enableAction(ArgoUserActions.ROD_CLOSE_APPOINTMENT, cancelOrCloseActionAllowed);
    }
}
