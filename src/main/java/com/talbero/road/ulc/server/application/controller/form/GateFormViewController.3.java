package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCPollingTimer;
import com.ulcjava.base.application.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Gate form controller: loads a truck visit for this gate and stage, rebuilds the form for the
 * stage actually being worked, and submits the visit.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {

    private ULCPollingTimer _scaleWeightTransactionTimer;
    private final String _gateId;
    private Long _gateGkey;
    private final String _stageId;
    /**
     * At a trouble stage this holds the stage the visit is being worked for, not the trouble stage
     * itself. Elsewhere it can stay unset.
     */
    private String _effectiveStageId;
    private GateFormView  _view;

    private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;

    private Long _tvdtlsGkey;
    private Long _tranGkey;
    private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());
    private String _lblSuspendStage;
    private boolean _isErrorInScan = false;
    private boolean _overrideTvErrors = false;
    /**
     * Print popups still open from the last submit. The next truck starts only after every one of
     * them has closed.
     */
    private Set<ULCDialog> _openPrintDialogs = new HashSet<>();



    private void readTruckVisit(String inTvLicValue,
                                Long inTranNbrValue,
                                String inDrvLicNbr,
                                Long inTranGkey,
                                Long inGosTvKey, String inTruckId, String inDriverCardId, String inBatNbr) {


        // With no key given at all, no request is sent and nothing is shown.
        if (!StringUtils.isEmpty(inDrvLicNbr) || !StringUtils.isEmpty(inTvLicValue) || inTranNbrValue != null || inTranGkey != null || inGosTvKey != null
                || !StringUtils.isEmpty(inTruckId) || !StringUtils.isEmpty(inDriverCardId) || !StringUtils.isEmpty(inBatNbr)) {

            BizRequest req = new BizRequest(getUserContext());

            FieldChanges fcs = new FieldChanges();
            fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvLicValue);
            fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbrValue);
            fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
            fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDrvLicNbr);
            fcs.setFieldChange(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey);
            fcs.setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
            fcs.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId);
            fcs.setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
            MetafieldId[] reqFields = getFormFields();
            // The truck panel's tvdtls fields go to the server under "reqFields", so the loaded
            // visit carries the values the form shows.
            fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
            req.addCrudOperation(crud);

            BizResponse response = RoadDelegate.executeBizRequest(req, "rodLoadTruckVisit");

            ValueObject vaoTv = response.getValueObject("TruckVisitDetails");

            if (vaoTv != null) {
                // A lookup by transaction number or gkey drops the current transaction before the
                // visit is reloaded.
                if (inTranNbrValue != null|| inTranGkey != null) {
                    clearTransaction();
                }

                loadTruckVisitAndTransaction(inTranGkey, vaoTv, inTranNbrValue);

                // The trouble-message display depends on whether the lookup was for the whole
                // visit or for one transaction.
                if (CachedGateStage.isTrouble(_stageId)) {
                    //Trouble against truck visit should show found trouble messages if any. These could have been created before.
                    if (inTranGkey == null) {
                        ViewHelper.displayMessagesIfNeeded(response, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
                    }
                    //Trouble against truck transaction shows only the messages of its stage.
                    else if (isMultiStageTroubleEnabled()) {
                        BizResponse stageMsgResponse = readStageTroubleMessages(inTranGkey, _effectiveStageId);
                        ViewHelper.displayMessagesIfNeeded(stageMsgResponse, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
                    }
                }
                //Enable the Confirm Arrival Button only when the valid TruckVisitDetails found.
                _view.getConfirmArrivalButton().setEnabled(true);
            } else {
                if (response.hasError()) {
                    MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()), null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
                } else {
                    MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST, null, null), null, RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST);
                }
                // When no visit is found, stages that start transactions go straight to a blank
                // truck. Other stages put the cursor back on the license field for another try.
                if (_view.transactionsStartAtStage(_stageId)) {
                    startNewTruck();
                } else {
                    _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getComponent().requestFocus();
                }
            }
        }
    }

    private void loadTruckVisitAndTransaction(Long inTranGkeyValue, ValueObject inVao, Long inTranNbrValue) {
        if (CachedGateStage.isTrouble(_stageId)) {
            // With multi-stage trouble and a transaction key, work on the transaction's first
            // stage in trouble. If none is found, the previous effective stage is kept.
            if (isMultiStageTroubleEnabled() && (inTranGkeyValue != null || inTranNbrValue != null)) {
                String firstStageInTrouble = _view.readTransactionStages(inTranGkeyValue, inTranNbrValue);
                if (firstStageInTrouble != null) {
                    _effectiveStageId = firstStageInTrouble;
                    // The save button names the stage being saved, e.g. the save label followed by
                    // " (IN)" for stage id IN.
                    String saveButtonText = RoadPropertyKeys.SAVE_TRANSACTION.getKey() + " (" + _effectiveStageId + ")";
                    _view.getSaveTransactionButton().setText(saveButtonText);
                }
            } else {
                _effectiveStageId = inVao.getFieldString(RoadField.TVDTLS_NEXT_STAGE_ID);
            }
            // Non-null populators mean panels from an earlier visit exist. They are torn down
            // before the sub-forms are rebuilt for the effective stage.
            if (_transactionPopulators != null) {

                _view.disposeTransactionDetailsPane();
                disposeTransactionPopulators();
                disposeTruckPopulator();
                _view.removeTruckDetailsPane();
                _view.getTransactionPanels().clear();
            }
            String gateId = inVao.getFieldString(RoadCompoundField.TVDTLS_GATE_ID);
            _view.resetGateId(gateId);
            _view.createSubFormViews(_effectiveStageId);
            _view.createTruckDetailsPane();
            _view.showTruckDetailsPane();
            _view.populateTransactionTypes(_effectiveStageId);
            addListenersToTruckAndMidPanel();

            // The panels were rebuilt for the effective stage, so their tvdtls fields are read for
            // this visit and merged into the loaded values.
            MetafieldIdList fields = new MetafieldIdList(getFormFields());
            ValueObject addFields = ViewHelper.getEntityFieldValues("TruckVisitDetails", inVao.getFieldLong(ArgoField.CVD_GKEY), fields, false);
            inVao.appendValueObject(addFields);
        }
        _gateGkey = inVao.getFieldLong(RoadField.TVDTLS_GATE);
        // The loading flag covers panel setup and the LOV refresh. The key is the transaction gkey
        // if given, otherwise the transaction number.
        setIsTranPanelIsLoading(inTranGkeyValue != null ? inTranGkeyValue : inTranNbrValue);
        initializePanelFromTruckVisit(inVao);
        _view.refreshLovs();
        clearIsTranPanelIsLoading();

    }


    public void initializePanelFromTruckVisit(ValueObject inVao) {
        Long tranGkey = _view.initializePanelFromTVAndTT(inVao);
        if (_tranGkey == null || !_tranGkey.equals(tranGkey)) {
            _tranGkey = tranGkey;
        }

        addTransactionPopulators();

        _tvdtlsGkey = (Long) inVao.getEntityPrimaryKey();
        TranStatusEnum status = null;
        if (tranGkey != null) {
            MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_STATUS});
            ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
            status = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);

        }

        // Truck details become editable for an incomplete transaction or when visit updates are
        // allowed. This method never disables them.
        if (TranStatusEnum.INCOMPLETE.equals(status) || isTruckVisitUpdateAllowed()) {
            // Allow entry of truck details
            _view.enableTruckDetailsEntry(true);
        }

        ULCComponent tableComponent = _view.getTransactionsTable().getComponent();
        tableComponent.requestFocus();

        // The suspend label is translated once and reused for later visits.
        if (_lblSuspendStage == null) {
            _lblSuspendStage = getRequestContext().getMessageTranslator().getMessage(RoadPropertyKeys.SUSPEND_STAGE);
        }
        _view.getCancelTruckButton().setText(_lblSuspendStage);

        _view.showTruckButtonsForStage(_effectiveStageId);

        startPollingTimerForTransactionScaleWeightIfConfigured();

        if (_view.isPollForNextTruckAllowed()) {
            // A new scan is polled for only after a failed scan and while no transaction is
            // loaded.
            if (_isErrorInScan && _tranGkey == null) {
                pollForScannedAttributes();
            }
        }

        _view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        _view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());

    }

    private void startPollingTimerForTransactionScaleWeightIfConfigured() {
        // Stopping first means a restart never leaves a second polling cycle running.
        switchPollingTimerForTransactionScaleWeight(false); //stop timer before start it

        if (_view.isPollForTransactionScaleWeightConfigured()) {

            // The timer is built on first use and then reused.
            if (_scaleWeightTransactionTimer == null) {
                preparePollingTimerForTransactionScaleWeight();
            }

            switchPollingTimerForTransactionScaleWeight(true); //start it
        }

    }


    /**
     * Takes only truck-panel fields whose id starts with "tvdtls". The gate id is always appended,
     * so the result is never empty.
     */
    private MetafieldId[] getFormFields() {
        IFormWidget[] tvWidgets = _view.getTruckPanel().getForm().getFormWidgets();
        List<MetafieldId> metafields = new ArrayList<MetafieldId>();
        for (int i = 0; i < tvWidgets.length; i++) {
            if (tvWidgets[i].getMetafieldId().getFieldId().startsWith("tvdtls")) {
                metafields.add(tvWidgets[i].getMetafieldId());
            }
        }
        metafields.add(RoadCompoundField.TVDTLS_GATE_ID);
        MetafieldId[] formMf = new MetafieldId[metafields.size()];
        formMf = metafields.toArray(formMf);
        return formMf;
    }

    /**
     * Saves truck details (when that panel exists), then validates, then submits. It stops at the
     * first step that fails.
     */
    private void finishTruck() {
        LOGGER.info("finishTruck: ");
        boolean canFinishTruck = true;
        if (_view.getHasTruckDetailsPanel()) {
            canFinishTruck = saveTruckDetails(true);
        }
        if (canFinishTruck) {
            canFinishTruck = validateTruckVisit();
        }

        if (!canFinishTruck) {
            return;
        }

        BizRequest req = new BizRequest(getUserContext());

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
        req.addCrudOperation(crud);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
        // Each popup print dialog becomes the parent of the next one, so the popups stack.
        ULCDialog parent = null;

        ValueObject vao = response.getValueObject("printRequestEntry");
        if (vao != null) {
            ArrayList beans = (ArrayList) vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
            RoadPrintCommand command = null;
            if (beans != null) {
                for (int i = 0; i < beans.size(); i++) {
                    PrintRequestEntry bean = (PrintRequestEntry) beans.get(i);
                    // A ticket with a printer and no popup flag prints directly, on the server or
                    // the client depending on the printing mode. Others open a dialog.
                    if (bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
                        command = new RoadPrintCommand(bean);
                        if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
                            command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), getUserContext());

                        } else {

                            command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
                        }
                        if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext())) {
                            command.printToGos(bean, bean.getPrinterGkey(), getUserContext());
                        }

                    } else {
                        command = new RoadPrintCommand(bean, parent);
                        command.show();
                        ULCDialog printDialog = command.getComponent();
                        printDialog.addWindowListener(new AbstractCarinaWindowListener() {

                            @Override
                            protected void safeWindowClosing(WindowEvent inEvent) {
                                // Do nothing.

                            }

                            // Closing the last open print dialog starts the next truck and sends
                            // the pending notification.
                            @Override
                            protected void safeWindowClosed(WindowEvent inEvent) {
                                ULCDialog dialog = (ULCDialog) inEvent.getSource();
                                _openPrintDialogs.remove(dialog);
                                GateFormViewController.this.startNewTruckIfNoOpenDialogs();
                                GateFormViewController.this.dispatchNotificationIfNoOpenDialogs();
                            }
                        });
                        _openPrintDialogs.add(command.getComponent());
                        parent = printDialog;
                    }
                }

            }
        }

        Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            MessageCollector msgcltr = ArgoUtils.createMessageCollector(msgItr);
            // These four errors are only listed. Any other severe error offers a choice to proceed
            // or override.
            if (!msgcltr.containsMessage(RoadPropertyKeys.GATE__TRANS_NONE_TO_GO_FORWARD) && !msgcltr.containsMessage(RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_INCOMPLETE_TRANSACTIONS)
                    && !msgcltr.containsMessage(RoadPropertyKeys.GATE__EXCHANGE_LANE_UNAVAILABLE)
                    && !msgcltr.containsMessage(RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS)) {
                MessageCollector msCollector = ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator());

                // While _overrideTvErrors is set, the buttons without override are offered.
                ButtonTypes tvErrorBtn = _overrideTvErrors ? GateButtonTypes.tvBtn : GateButtonTypes.tvWithOverrideBtn;
                MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT,
                        RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, tvErrorBtn, new AbstractCarinaMessageCommand() {
                            @Override
                            protected void safeExecute(ButtonType inOption) {
                                // Override also proceeds. Proceed alone forces the visit without
                                // overriding errors.
                                boolean overrideErrors = GateButtonTypes.overrideBtn.equals(inOption);
                                boolean proceedNextStage = GateButtonTypes.proceedBtn.equals(inOption) || GateButtonTypes.overrideBtn.equals(inOption);
                                if (proceedNextStage) {
                                    forceTruckVisit(overrideErrors);
                                }


                            }

                            protected boolean safeCloseOnExecute(ButtonType inOption) {
                                return true;
                            }
                        });
            } else {
                displayMessages(response.getMessages(MessageLevel.SEVERE).iterator(), RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);

            }
        } else {
            if (response.getMessageCount(MessageLevel.WARNING) > 0) {
                // Warnings are shown over the last print dialog, if there is one.
                showWarnings(parent, response);
            }
            // Both calls do nothing while print dialogs remain open. The close listener repeats
            // them later.
            startNewTruckIfNoOpenDialogs();
            dispatchNotificationIfNoOpenDialogs();
        }
    }

    /**
     * Returns the facade's verdict. What the clerk picks in the error dialog is handled in its
     * callback and does not change the return value.
     */
    private boolean validateTruckVisit() {

        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        String stageId = _stageId;
        String gateId = _gateId;
        // A trouble stage validates against the view's gate and the effective stage instead of
        // this controller's own ids.
        if (CachedGateStage.isTrouble(_stageId)) {
            gateId = _view.getGateId();
            stageId = _effectiveStageId;
        }
        boolean valid = roadBizFacade.validateTruckVisit(getUserContext(), mc, _tvdtlsGkey, gateId, stageId, GateClientTypeEnum.CLERK);

        if (mc.hasError()) {
            ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
            if (CachedGateStage.isTrouble(_stageId)) { //Trouble stage uses its own button set.
                errorButtons = GateButtonTypes.tvFixCancel;
            }
            MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, errorButtons,
                    new AbstractCarinaMessageCommand() {

                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            if (GateButtonTypes.trbBtn.equals(inOption)) {
                                saveTroubleTruckVisit(mc);
                            } else if (GateButtonTypes.overrideBtn.equals(inOption)) {
                                forceTruckVisit(true);
                            } else {
                                focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
                            }
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        }

        return valid;
    }

    private void startNewTruckIfNoOpenDialogs() {
        if (_openPrintDialogs.isEmpty()) {
            startNewTruck();
        }
    }

    /**
     * With no messages back, an arrival-confirmed note is added, so a dialog is always shown.
     */
    private void confirmArrival(boolean inOverrideErrors) {
        MessageCollector mc = invokeConfirmArrival(inOverrideErrors);
        if (mc.getMessageCount() == 0) {
            mc.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__TRUCK_ARRIVAL_CONFIRMED, null, new String[0]);
        }
        //show the message dialog now
        if (isOverrideAllowed() && mc.hasError()) {
            ButtonTypes overrideButton = GateButtonTypes.tvFixAndOverrideBtn;
            MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL, overrideButton, new AbstractCarinaMessageCommand() {

                @Override
                protected void safeExecute(ButtonType inOption) {
                    if (GateButtonTypes.overrideBtn.equals(inOption)) {
                        MessageCollector messageCollector = invokeConfirmArrival(true);
                        if (messageCollector.hasError()) {
                            MessageDialog.showMessageDialog(messageCollector, null, RoadPropertyKeys.GATE__ERROR_CONFIRMING_TRUCK_ARRIVAL);
                        } else {
                            // A successful override retry starts the next truck from the callback.
                            startNewTruck();
                        }
                    }
                }

                @Override
                protected boolean safeCloseOnExecute(ButtonType inOption) {
                    return true;
                }

            });
        }

        else {
            ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(mc, null, RoadPropertyKeys.GATE__INFO);
        }

        // Any error keeps the current truck on screen.
        if (!mc.hasError()) {
            startNewTruck();
        }
    }

}
