/*
 * Enables or disables the cancel and close truck visit appointment actions whenever the table
 * selection changes. It asks the appointment business facade whether cancel or close is allowed
 * for the selected appointment keys as a group.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.portal.IAppointmentBizFacade;

import java.io.Serializable;
import java.util.List;

public class TruckVisitAppointmentSharedUiTableManager extends DefaultSharedUiTableManager {
    public void onSelectionChanged(List<Serializable> inSerializableList) {
        // Selected keys must be Long values, since each is cast into the array passed to the
        // facade.
        Long[] apptGkeys = new Long[inSerializableList.size()];
        for (int index = 0; index < inSerializableList.size(); index++) {
            apptGkeys[index] = (Long) inSerializableList.get(index);
        }
        IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Boolean canEnable = apptBizFacade.isCancelOrCloseAllowedForTVAppointment(FrameworkPresentationUtils.getUserContext(), mc, apptGkeys);

        // Both actions share the single answer, so they are always enabled or disabled together.
        enableActionElements(ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, canEnable);
        enableActionElements(ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, canEnable);
    }

    public String getPopupMenuGroupCategory() {
        return "Road";
    }
}
