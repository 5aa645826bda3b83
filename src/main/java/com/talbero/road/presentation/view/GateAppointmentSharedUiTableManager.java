/*
 * Manages the gate appointment table: deletes go through one business request per appointment, and
 * selection changes toggle the cancel and close actions. getEntityDeleteCommand puts a
 * DeleteFormDataCommand with a custom submitter inside a ShowDeleteFormCommand for the given form,
 * so submitting the confirmation form ends in deleteAppointment. onSelectionChanged asks the
 * appointment business facade whether the selection may be cancelled or closed. Popup menus use
 * the "appointment" category.
 */
package com.talbero.road.presentation.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.portal.IAppointmentBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GateAppointmentSharedUiTableManager extends DefaultSharedUiTableManager {

    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            // Each key gets its own request, so responses line up by index with inPrimaryKeys; for
            // two keys, responses[0] and responses[1] answer the first and second.
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                BizResponse[] responses = new BizResponse[inPrimaryKeys.length];
                for (int itr = 0; itr < inPrimaryKeys.length; itr++) {
                    responses[itr] = deleteAppointment(inPrimaryKeys[itr]);
                }
                return responses;
            }
        };
        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(deleteSubmitter);
        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);
        return showDeleteCommand;
    }

    private BizResponse deleteAppointment(Serializable inAppointmentGkey) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // The gkey is passed under a parameter named after the GAPPT_GKEY field, and the
        // "rodDeleteGateAppointment" request performs the deletion.
        request.setParameter(RoadApptsField.GAPPT_GKEY.toString(), inAppointmentGkey);
        return CrudDelegate.executeBizRequest(request, "rodDeleteGateAppointment");
    }

    public void onSelectionChanged(List<Serializable> inSerializableList) {
        Long[] apptGkeys = new Long[inSerializableList.size()];
        for (int index = 0; index < inSerializableList.size(); index++) {
            // Each selected key is cast to Long, so a selection holding any other key type throws
            // ClassCastException here.
            apptGkeys[index] = (Long) inSerializableList.get(index);
        }
        IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // One Boolean covers the whole selection, so cancel and close are enabled or disabled
        // together; messages gathered in mc are not read here.
        Boolean canEnable = apptBizFacade.isCancelOrCloseAllowedForGateAppointment(FrameworkPresentationUtils.getUserContext(), mc, apptGkeys);
        enableActionElements(ArgoUserActions.ROD_CANCEL_APPOINTMENT, canEnable);
        enableActionElements(ArgoUserActions.ROD_CLOSE_APPOINTMENT, canEnable);


    }

    public String getPopupMenuGroupCategory() {
        return "appointment";
    }
}
