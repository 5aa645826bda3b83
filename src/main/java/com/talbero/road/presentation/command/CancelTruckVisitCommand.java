/*
 * Asks the user to confirm cancelling a truck visit and, on Yes, sends a cancel request for it to
 * the server, reports the outcome and refreshes the table the command came from. Only the first
 * selected key is used, both for the prompt text and for the request. The prompt text comes from a
 * separate truck-visit query run before the dialog is shown.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadPresentationUtils;

import java.io.Serializable;
import java.util.Map;

public class CancelTruckVisitCommand extends AbstractBaseCommand {

    public Object execute(Map<String, Object> inAttributes) {
        // Captured as a final local so the dialog callback can refresh the table from this
        // command.
        final AbstractBaseCommand command = this;
        // The visit lookup runs synchronously here, so a failing query stops the dialog from
        // appearing; an empty source array fails on index 0.
        String msg = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__CANCEL_TRUCK_VISIT, getTruckVisitIdentifierText(getSourceAsArray()[0]));
        String title = FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_FRAME_WARNING);
        OptionDialog.showMessage(msg, title, ButtonTypes.YES_NO, "questionMessage", new AbstractCarinaOptionCommand() {
            protected void safeExecute(ButtonType inOption) {
                // Any other answer, including No, does nothing.
                if (ButtonType.YES.equals(inOption)) {
                    BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                    // The key must be a Long; any other type throws here.
                    Long tvGkey = (Long)CancelTruckVisitCommand.this.getSourceAsArray()[0];
                    request.setParameter(ArgoField.CV_GKEY.toString(), tvGkey);
                    BizResponse response = CrudDelegate.executeBizRequest(request, "rodCancelTruckVisit");
                    FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                            RoadPropertyKeys.CANCEL_TRUCK_VISIT_FAILED, RoadPropertyKeys.CANCEL_TRUCK_VISIT);
                    // The table is refreshed whatever the response held.
                    TableControllerHelper.refreshTableFromCommand(command);
                }
            }
        });
        return null;
    }

    private static Serializable[] getTruckVisitIdentifierText(Serializable inTvGkey) {
        BizRequest tvReq = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // Builds a query for TruckVisitDetails restricted to the single given visit gkey.
        CrudOperation crudTvPopulate = new CrudOperation(null, 5, "TruckVisitDetails", null, new Serializable[]{inTvGkey});
        tvReq.addCrudOperation(crudTvPopulate);
        BizResponse tvResp = CrudDelegate.executeBizRequest(tvReq, "rodGetTruckVisits");
        // Takes the first row of the result without checking that one came back.
        ValueHolder tvVao = tvResp.getQueryResult().getValueHolder(0);
        return RoadPresentationUtils.getTruckVisitIdentifierText(FrameworkPresentationUtils.getUserContext(), tvVao);
    }
}
