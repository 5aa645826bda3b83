/*
 * Drives a yes/no confirmation dialog that cancels the truck transactions whose keys arrive in the
 * "source" attribute. On configure it hides the cancel-reason widget when the road facade reports
 * no reasons defined. It also hides the plan-to-yard widget unless some non-cancelled delivery
 * already has a handled date. On submit it collects the chosen reason and plan-to-yard value,
 * reloads each transaction's sub type, handled date and status, decides which keys to send, and
 * runs the "rodCancelTransactions" biz request. Afterwards it refreshes the table models, updates
 * the gate form's buttons or starts the next truck, calls any "actionCommand" callback and closes
 * the window.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.ulc.server.application.appointment.view.form.GateTransactionTableViewController;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  This controller is the Confirm dialog used to Cancelled Transactions
 */

public class CancelTranFormController extends SimpleWidgetValueCollectorController {
    /**
     * Gate form found through the "parent" command during submit; it is only assigned when that
     * command's own parent is a table view controller or a gate form.
     */
    private GateFormController _parentController;
    @Override
	protected void configureButtonPane()
    {
        //This dialog will not use the following buttons.
        getFormButtonView().removeButton(FrameworkUserActions.HELP);
        getFormButtonView().removeButton(FrameworkUserActions.INFO);

        // The Yes button is the EXECUTE action with all its listeners removed and only its label
        // changed; each button is touched only if getButton returns one.
        CarinaButton yesButton = getButton(FrameworkUserActions.EXECUTE);
        if(yesButton != null) {
            yesButton.removeAllListeners();
            yesButton.setLabelPropertyKey(FrameworkPropertyKeys.LABEL_YES);
        }

        // The No button is the CANCEL action, given the framework cancel listener and a No label.
        CarinaButton noButton = getButton(FrameworkUserActions.CANCEL);
        if(noButton != null) {
            addCancelButtonListener(noButton);
            noButton.setLabelPropertyKey(FrameworkPropertyKeys.LABEL_NO);
        }
    }

    @Override
	protected void configure() {
    	// The superclass configure runs before any form widget is looked up and hidden.
    	super.configure();
        if (!hasCancelReasons()) {
            getFormWidget(RoadGuiMetafield.CR_CODES).setVisible(false);
        }
        // Transactions are fetched here and again in submit, so widget visibility reflects the
        // statuses at the moment the dialog opens.
        Map<Serializable, ValueObject> transactions = getTransactionDetails();
        if (!hasDeliveryOnTruck(transactions)) {
            getFormWidget(RoadGuiMetafield.T_TRAN_PLAN_TO_YARD).setVisible(false);
        }
    }

    /**
     * Asks the road facade, through a fresh message collector, whether any cancel reasons are
     * defined for the current user context; the collector's messages are not read afterwards.
     */
    private boolean hasCancelReasons() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        return roadBizFacade.isCancelReasonDefined(FrameworkPresentationUtils.getUserContext(), mc);
    }

    /**
     * True when at least one transaction is not cancelled, is a delivery according to
     * TransactionTypeUtil, and has a non-null handled date; the loop stops at the first match.
     * Example: a cancelled delivery with a handled date plus an open delivery with no handled date
     * gives false, and an empty map also gives false.
     */
    private boolean hasDeliveryOnTruck(Map<Serializable, ValueObject> inTransactions) {
        boolean hasDeliveryOnTruck = false;
        Iterator<ValueObject> itr = inTransactions.values().iterator();
        while (itr.hasNext() && !hasDeliveryOnTruck) {
            ValueObject vao = itr.next();
            TranStatusEnum tranStatus = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);
            // Cancelled transactions are skipped, so a delivery cancelled earlier cannot make the
            // plan-to-yard field visible.
            if (!TranStatusEnum.CANCEL.equals(tranStatus)) {
                TranSubTypeEnum tranType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
                if (TransactionTypeUtil.isDelivery(tranType)) {
                    Date tranHandled = (Date) vao.getFieldValue(RoadField.TRAN_HANDLED);
                    if (tranHandled != null) {
                        hasDeliveryOnTruck = true;
                    }
                }
            }
        }

        return hasDeliveryOnTruck;
    }

    /**
     * Reads the key list from the "source" attribute, which must be a non-null list. It then
     * fetches sub type, handled date and status from the "TruckTransaction" entity with one call
     * per key. Results go into a map keyed by transaction key, so duplicate keys collapse into one
     * entry.
     */
    private Map<Serializable, ValueObject> getTransactionDetails() {
        List<Serializable> tranGkeys = (List<Serializable>) getAttribute("source");
        Map<Serializable, ValueObject> transactionDetails = new HashMap<Serializable, ValueObject>();
        MetafieldIdList mfIds = new MetafieldIdList();
        mfIds.add(RoadField.TRAN_SUB_TYPE);
        mfIds.add(RoadField.TRAN_HANDLED);
        mfIds.add(RoadField.TRAN_STATUS);
        boolean hasDeliveryOnTruck = false;
        for (Serializable tranGkey : tranGkeys) {
            ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues(
                    "TruckTransaction", tranGkey, mfIds, false);
            transactionDetails.put(tranGkey, vao);
        }
        return transactionDetails;
    }

    @Override
	protected void submit()
    {
        //call Cancel trans Biz Service and get messages and updated entities
        //on response.
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

        FieldChanges fcs;
        try {
            // Passing true makes the field changes go through validation; on a BizViolation the
            // chained violations are shown in an error dialog and submit returns early, so the
            // window stays open for correction.
            fcs = getFieldChanges(true);
        } catch (BizViolation inBizViolation) {
            BizViolation[] violationArray = FrameworkPresentationUtils.unChainBizViolation(inBizViolation);
            MessageDialog.showMessageDialog(getParentWindow(),
                violationArray, null, FrameworkUiPropertyKeys.ERROR__VALIDATION_ERROR);
            return;
        }

        // Reason and plan-to-yard are added only when their field changed, and the GUI field
        // values are passed under the business field names.
        if (fcs.hasFieldChange(RoadGuiMetafield.CR_CODES)) {
            final Serializable value = (Serializable) fcs.getFieldChange(
                        RoadGuiMetafield.CR_CODES).getNewValue();
            request.setParameter(RoadField.CR_CODE.toString(), value);
        }

        if (fcs.hasFieldChange(RoadGuiMetafield.T_TRAN_PLAN_TO_YARD)) {
            final Serializable value = (Serializable) fcs.getFieldChange(
                        RoadGuiMetafield.T_TRAN_PLAN_TO_YARD).getNewValue();
            request.setParameter(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString(), value);
        }

        // Statuses are read again at submit time instead of reusing the ones from configure.
        Map<Serializable, ValueObject> transactions = getTransactionDetails();
        List<Serializable> primaryKeysNotAlreadyCancelled = new ArrayList<Serializable>();
        Set<TranStatusEnum> tranStatuses = new HashSet<TranStatusEnum>();
        // Gathers the distinct statuses and the keys that are not yet cancelled.
        for (Map.Entry<Serializable, ValueObject> entry : transactions.entrySet()) {
            Serializable tranGkey = entry.getKey();
            ValueObject vao = entry.getValue();
            TranStatusEnum tranStatus = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);
            tranStatuses.add(tranStatus);
            if (!TranStatusEnum.CANCEL.equals(tranStatus)) {
                primaryKeysNotAlreadyCancelled.add(tranGkey);
            }
        }
        Serializable[] primaryKeys;
        // Three cases. A single transaction is sent even if it is already cancelled. When several
        // are selected and every one is cancelled, a severe message is shown and nothing is sent.
        // Otherwise only the non-cancelled keys are sent. Example: A (CANCEL), B (open), C (open)
        // gives statuses {CANCEL, open}, so A is dropped and [B, C] is sent; with no keys at all,
        // an empty array is sent.
        if (transactions.size() == 1) {
            primaryKeys = new Serializable[] {transactions.keySet().iterator().next()};
        } else if (tranStatuses.contains(TranStatusEnum.CANCEL) && (tranStatuses.size() == 1)) {
           // The user has selected only cancelled transactions; we need to prompt that
           // this operation isn't permitted
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            mc.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANSACTIONS_ALREADY_CANCELLED, null, null);
            FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE,
                        RoadPropertyKeys.CANCEL_TRANSACTION_FAILED, RoadPropertyKeys.CANCEL_TRANSACTION);
            // A null key array skips the request and the gate form update, but the callback below
            // still runs and the window still closes.
            primaryKeys = null;
        } else {
            primaryKeys = primaryKeysNotAlreadyCancelled.toArray(new Serializable[primaryKeysNotAlreadyCancelled.size()]);
        }

        if (primaryKeys != null) {
            // Keys are passed as an array under the transaction gkey field name.
            request.setParameter(RoadField.TRAN_GKEY.toString(), primaryKeys);

            BizResponse resp = CrudDelegate.executeBizRequest(request,
                    "rodCancelTransactions");
            // Severe response messages are shown under the cancel-failed titles, and the models
            // are updated from the response either way.
            FrameworkPresentationUtils.displayMessagesIfNeeded(resp, MessageLevel.SEVERE,
                    RoadPropertyKeys.CANCEL_TRANSACTION_FAILED, RoadPropertyKeys.CANCEL_TRANSACTION);
            getFormUiProcessor().updateModels(resp, "TruckTransaction", primaryKeys, null);

            // The "parent" attribute is cast to a VariformUiCommand, and the gate form is looked
            // up only when that command has a "controller" attribute.
            VariformUiCommand command = (VariformUiCommand) getAttribute("parent");
            if (command != null && command.getAttribute("controller") != null) {
                if (command.getAttribute("parent") instanceof GateTransactionTableViewController) {
                    _parentController = ((GateFormController)((GateTransactionTableViewController)command.getAttribute("parent")).getGateFormController());
                } else if (command.getAttribute("parent") instanceof GateFormController){
                    _parentController = (GateFormController) command.getAttribute("parent");
                }
                if (_parentController != null) {
                    Long tvdtlsGkey = _parentController.getTvdtlsGkey();
                    // The stage lookup yields null when the gate form has no gate configuration,
                    // which sends control to the button branch below.
                    final CachedGateStage cachedGateStage = _parentController.getGateConfiguration() != null ? _parentController.getGateConfiguration().getStage(_parentController.getStageId()) : null;
                    // When the stage checks that everything is done and the facade agrees the
                    // truck visit can proceed automatically, the gate form starts a new truck if
                    // no dialogs are open. Otherwise the Finish button's enabled state follows the
                    // facade's next-stage answer.
                    if (cachedGateStage != null && cachedGateStage.getCheckIfAllDone() && canProceedTruckVisitAutomatically(tvdtlsGkey)) {
                        _parentController.startNewTruckIfNoOpenDialogs();
                    } else {
                        boolean canEnableProceedToNextStageButton = canEnableProceedToNextStageButton(tvdtlsGkey);
                        _parentController.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton);
                        if (canEnableProceedToNextStageButton) {
                            //This means that all Transactions are non trouble so we make proceed to trouble disabled..
                            _parentController.getProceedToTroubleButton().setEnabled(false);
                        }
                    }
                }
            }
        }

        // The callback is processed with null on every path that reaches here, including the
        // all-cancelled case.
        IDialogCallback<Map<String, Object>> callback = (IDialogCallback<Map<String, Object>>) getAttribute("actionCommand");
        if (callback != null) {
            callback.process(null);
        }

        getFormUiProcessor().hideWindow(this);
    }
    
	/**
	 * Asks the facade whether the next-stage button may be enabled for the given truck visit
	 * details key, which is passed through as is even when null.
	 */
	private boolean canEnableProceedToNextStageButton(Long inTvdtlsGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canEnableProceedToNextStageButton(FrameworkPresentationUtils.getUserContext(), mc, inTvdtlsGkey);
		return canProceed;
	}	
	
	/**
	 * Asks the facade whether the truck visit identified by the given key can proceed without user
	 * action.
	 */
	private boolean canProceedTruckVisitAutomatically(final Long inTvdtlsGkey) {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canProceedTruckVisitAutomatically(FrameworkPresentationUtils.getUserContext(), mc, inTvdtlsGkey);
		return canProceed;
	}
}
