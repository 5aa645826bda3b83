/*
 * Builds the delete command for a table of gate exchange areas. A ShowDeleteFormCommand wraps a
 * DeleteFormDataCommand, and that command's submitter sends one business request to
 * rodDeleteGateExchangeArea for each selected key.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Map;

public class GateExchangeAreaChildSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * This method returns a delete command that deletes each selected gate exchange area.
   * @param inFormId
   * @param inArgs
   * @return showDeleteCommand
   */
  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
      public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
        // One response per key, in the same order as the keys; an empty key array yields an empty
        // array and sends no requests.
        BizResponse[] responses = new BizResponse[inPrimaryKeys.length];
        for (int itr = 0; itr < inPrimaryKeys.length; itr++) {
          responses[itr] = deleteGateExchangeArea(inPrimaryKeys[itr]);
        }

        return responses;
      }
    };

    // The show command, built for inFormId, carries the delete command, and the submitter on that
    // command performs the actual deletions.
    DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
    deleteCommand.setSubmitter(deleteSubmitter);
    ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
    showDeleteCommand.setDeleteCommand(deleteCommand);

    return showDeleteCommand;
  }

  /**
   * This method calls bizPortal for deleteGateExchangeArea.
   * @param inGateExchangeAreaGkey
   * @return Response object if success
   */
  private BizResponse deleteGateExchangeArea(Serializable inGateExchangeAreaGkey) {
    // Each request carries the current user context and passes the key under the string form of
    // the GATEXCHAREA_GKEY field.
    final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
    request.setParameter(RoadField.GATEXCHAREA_GKEY.toString(), inGateExchangeAreaGkey);
    return CrudDelegate.executeBizRequest(request, "rodDeleteGateExchangeArea");
  }

}
