/*
 * Confirms and closes one or more truck transactions. The keyed entry point wraps this same
 * command in a context-switch command and sets the source keys and entity name; at complex level
 * it also sets the transaction's yard context. execute(Map) then builds a confirmation message
 * from the first transaction's numbers, and on Yes closes every selected key in one server
 * request. Once the dialog is answered, an attached action command callback, when present, is
 * processed whatever the answer.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.ContextSwitchEnabledCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.util.GateFormUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A Command that executes the close transaction
 *
 */
public class CloseTransactionFormCommand extends AbstractBaseCommand {

    /**
     * Creates CloseTransactionFormCommand command
     */
    public CloseTransactionFormCommand() {
    }

    /**
     * Case of closing transaction from context menu availale on service order transactions
     * @param inEntityName Transaction
     * @param inPrimaryKeys gkeys of transaction(s) selected
     *
     */
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // The wrapper is handed this command itself, and the attribute names set below are the
        // ones execute(Map) reads back.
        ContextSwitchEnabledCommand contextSwitchEnabledCommand = new ContextSwitchEnabledCommand(this, true);
        contextSwitchEnabledCommand.setAttribute("entityname",inEntityName);
        contextSwitchEnabledCommand.setAttribute("source", Arrays.asList(inPrimaryKeys));
        if(GateFormUtil.isLoggedInAtComplexLevel()) {
            //Switch context to the transaction's yard when logged in at complex level
            contextSwitchEnabledCommand.setAttribute("switchContextIdRequired", Boolean.TRUE);
            // The yard is looked up from the first key only; an empty key array fails with an
            // index exception.
            contextSwitchEnabledCommand.setAttribute("newUserContext", GateFormUtil.getYardContextForTransaction(inPrimaryKeys[0]));
            contextSwitchEnabledCommand.setAttribute("actionCommand", contextSwitchEnabledCommand);
        }
        contextSwitchEnabledCommand.execute();
    }

    @Override
    public Object execute(Map<String, Object> inAttributes){
        final AbstractBaseCommand command = this;
        final Serializable[] primaryKeys = command.getSourceAsArray();
        // A null or empty source skips the dialog altogether and only logs an error.
        if(primaryKeys!=null && primaryKeys.length!=0){
            String inEntityName =(String) inAttributes.get("entityname");
            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[] {RoadField.TRAN_CTR_NBR, RoadField.TRAN_NBR});
            // Only the first transaction is read, even for a multi-row selection.
            ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", primaryKeys[0], mfList, false);
            Object ctrNbr = vao.getFieldValue(RoadField.TRAN_CTR_NBR);
            Object ctrNbrAssigned = vao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
            Object tranNbr = vao.getFieldValue(RoadField.TRAN_NBR) != null ? vao.getFieldValue(RoadField.TRAN_NBR) : "" ;
            // The container number falls back to the assigned container number and then to an
            // empty string; for example, with no number but an assigned value X, the prompt shows
            // X.
            ctrNbr = ctrNbr != null ? ctrNbr : (ctrNbrAssigned != null ? ctrNbrAssigned : "");
            // String.valueOf turns the transaction number into text; the container value is passed
            // as is.
            Object[] params = new Object[]{String.valueOf(tranNbr),ctrNbr};
            String msg = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__CLOSE_TRUCK_TRANSACTION, params);
            String warnMsg = FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_FRAME_WARNING);
            // With more than one key the specific prompt is replaced by a generic one, though the
            // first transaction was still read above.
            if(primaryKeys.length > 1){
                msg = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.GATE__CLOSE_ALL_SELECTED_TRANSACTIONS);
            }
            OptionDialog.showMessage(msg, warnMsg, ButtonTypes.YES_NO, "warningMessage", new AbstractCarinaOptionCommand() {
                protected void safeExecute(ButtonType inOption) {
                    if (ButtonType.YES.equals(inOption)) {
                        // All selected keys are closed together through closeTransactions.
                        BizResponse res = closeTransactions(FrameworkPresentationUtils.getUserContext(), primaryKeys);
                        FrameworkPresentationUtils.displayMessagesIfNeeded(res, MessageLevel.SEVERE,
                                RoadPropertyKeys.CLOSE_TRANSACTION_FAILED, RoadPropertyKeys.CLOSE_TRANSACTION);

                        IBaseCommand tableViewCommand = (IBaseCommand) command.getAttribute("parent");
                        // The table is refreshed only when a parent command is attached.
                        if (tableViewCommand != null) {
                            TableControllerHelper.refreshTableFromCommand(command);
                        }
                    }
                    // This sits outside the Yes branch, so the callback is processed for No as
                    // well; the keyed entry point sets it only at complex level.
                    if(command.getAttribute("actionCommand")!=null){
                        IDialogCallback dialogCallback = (IDialogCallback)CloseTransactionFormCommand.this.getAttribute("actionCommand");
                        dialogCallback.process(null);
                    }
                }
            });

        }
        else{
            LOGGER.error("Error occured while closing transaction : PrimaryKey is null");
        }


        return null;
    }




    /**
     * Sends every gkey as a single array-valued parameter in one rodCloseTransactions request.
     */
    private BizResponse closeTransactions(UserContext inUserContext, Serializable[] inTranGkeys) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_GKEY.toString(), inTranGkeys);
        return CrudDelegate.executeBizRequest(request, "rodCloseTransactions");
    }

    private static final Logger LOGGER = Logger.getLogger(CloseTransactionFormCommand.class);
}
