package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Map;

/**
 * This class is shared UI TableManager for Gate.
 * used to define delete Command for gates.
 * 
 */
public class GateReferenceShareUiTableManager extends AbstractSharedUiTableManager {

    /**
     * This method returns a delete command that deletes each selected gate.
     * @param inFormId
     * @param inArgs
     * @return showDeleteCommand
     */
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
      // Each selected gate is deleted by its own rodDeleteGate request.
      DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
          public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
              // There is one response per key, in the same order as inPrimaryKeys. An error
              // response for one gate does not stop the later deletes.
              BizResponse[] responses = new BizResponse[inPrimaryKeys.length];
              for (int itr = 0; itr < inPrimaryKeys.length; itr++) {
                  responses[itr] = deleteGate(inPrimaryKeys[itr]);
              }

              return responses;
          }
      };

      DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
      deleteCommand.setSubmitter(deleteSubmitter);
      // The delete runs from the delete form shown for inFormId.
      ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
      showDeleteCommand.setDeleteCommand(deleteCommand);

      return showDeleteCommand;
    }

    /**
     * This method calls bizPortal for deleteGate.
     * @param inGateGkey
     * @return Response object if success
     */
    private BizResponse deleteGate(Serializable inGateGkey) {
        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // The key is passed under the GATE_GKEY field name, which the delete request reads.
        request.setParameter(RoadField.GATE_GKEY.toString(), inGateGkey);
        return CrudDelegate.executeBizRequest(request, "rodDeleteGate");
    }

}
