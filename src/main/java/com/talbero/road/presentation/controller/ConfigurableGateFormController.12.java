package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.presentation.ui.message.GateButtonTypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Gate form controller that creates or updates the truck visit for the current gate and stage, and
 * files a trouble truck visit when validation fails.
 */
public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController {

    private final static Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

    protected Long _tvdtlsGkey;
    protected CarinaButton _cancelTruckButton;
    protected String _gateId;
    protected String _stageId;
    protected boolean _hasTruckDetailsPanel;
    protected String _lblSuspendStage;
    protected List _truckErrorMessages;
    /**
     * Cleared in clearTransaction, so entries last only for the current transaction.
     */
    protected Map<CachedGateTask, Boolean> _failedTasks = new HashMap<>();

    public void clearTruckFields() {
        if (_hasTruckDetailsPanel) {
            clearPanel(this);
        }
        // Lane and trucking LOVs are refreshed even when there is no truck details panel to clear.
        refreshLaneLovs(this);
    }

    private void refreshLaneLovs(FormController inFormController) {
        if(inFormController == null) {
            return;
        }
        ICarinaLovWidget entryLaneWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
        // The LOV key is reset only when no lane is chosen, so a lane the clerk already picked is
        // kept.
        if (entryLaneWidget != null && entryLaneWidget.getValue() == null) {
            Serializable gateId = _gateId;
            if (gateId != null) {
                ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", gateId);
                entryLaneWidget.setLovKey(lovKey);
            }
        }

        // Passes false, so only the exit lane LOV is refreshed and no value is written.
        setAndPopulateExitLaneWidget(inFormController, false, null);

        ICarinaLovWidget truckingIdWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        if(truckingIdWidget != null && truckingIdWidget.getValue() == null) {
            // The trucking company LOV is keyed with a null parent, so it does not depend on
            // another field.
            ParentDependentLovKey lovKey = new ParentDependentLovKey(RoadLovFactory.TRUCK_COMPANIES_TRUCK.getKey(), null);
            truckingIdWidget.setLovKey(lovKey);
        }
    }

    /**
     * Returns null when there is no cargo lot change, the map is empty, the sub type is missing or
     * not DB or RB, or no RB truck lot is found.
     */
    @Nullable
    private ValueHolder[] getBreakBulkValues(FieldChanges inTranChanges) {
        if (inTranChanges.hasFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO)
                && inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue() != null) {
            Map<Long, List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>) inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue();
            if (valueMap != null && !valueMap.isEmpty()) {
                // Only the first map entry is read; any further entries are ignored.
                Map.Entry<Long, List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
                if (mapEntry != null && mapEntry.getValue() != null) {
                    List<ValueObject> values = mapEntry.getValue();
                    String subType = inTranChanges.hasFieldChange(RoadField.TRAN_SUB_TYPE) ?
                            (String) inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue() : null;
                    if (subType != null) {
                        // For DB, each entry becomes its own CargoLot, keyed by the entry's
                        // primary key and carrying its move quantity. For example, three entries
                        // give three holders.
                        if (TranSubTypeEnum.DB.getKey().equals(subType)) {
                            ValueHolder[] cargoLotValueHolder = new ValueHolder[values.size()];
                            for (int i = 0; i < values.size(); i++) {
                                ValueObject loadVao = values.get(i);
                                ValueObject cargoLotVao = new ValueObject("CargoLot");
                                cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, loadVao.getEntityPrimaryKey());
                                cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,
                                        loadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                                cargoLotValueHolder[i] = cargoLotVao;
                            }
                            return cargoLotValueHolder;
                        } else if (TranSubTypeEnum.RB.getKey().equals(subType)) {
                            ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
                            ValueObject truckLotVao = getTruckCargoLot(inTranChanges);
                            if (truckLotVao != null) {
                                Long truckLotKey = (Long) truckLotVao.getFieldValue(InventoryCargoField.LOT_GKEY);
                                ValueHolder[] moveVaos = new ValueHolder[values.size()];
                                for (int i = 0; i < values.size(); i++) {
                                    ValueObject unloadVao = values.get(i);
                                    ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
                                    posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION,
                                            unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION));
                                    posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY,
                                            unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                                    moveVaos[i] = posQtyValueObject;
                                }
                                ValueObject cargoLotVao = new ValueObject("CargoLot");
                                cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, truckLotKey);
                                cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO, moveVaos);
                                cargoLotValueHolder[0] = cargoLotVao;
                                return cargoLotValueHolder;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private ValueObject getTruckCargoLot(FieldChanges inTranChanges) {
        MetafieldIdList requiredFields = new MetafieldIdList();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        requiredFields.add(InventoryCargoField.LOT_GKEY);
        Map<MetafieldId, Object> queryFields = new HashMap<>();
        // The lookup needs both the BL item and the truck visit. If either is absent, no query is
        // made and null is returned.
        if (inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) && inTranChanges.hasFieldChange(RoadField.TRAN_TRUCK_VISIT)) {
            queryFields.put(RoadField.TRAN_BL_ITEM, inTranChanges.getFieldChange(RoadField.TRAN_BL_ITEM).getNewValue());
            queryFields.put(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
            queryFields.put(RoadField.TRAN_TRUCK_VISIT, inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue());
            List<ValueObject> cargoLotsVaoList = roadBizFacade.getCargoLotsForBlItem(getUserContext(), mc, requiredFields, queryFields, null);
            if (cargoLotsVaoList != null && !cargoLotsVaoList.isEmpty()) {
                // Only the first matching lot is used.
                return cargoLotsVaoList.get(0);
            }
        }
        return null;
    }

    /**
     * Returns true when the visit was saved, or when nothing changed but a truck visit is already
     * loaded.
     */
    protected boolean saveTruckDetails(boolean inValidateForm) {

        boolean isOk = false;

        LOGGER.info("saveTruckDetails: ");

        FieldChanges fcs;
        try {
            if (inValidateForm) {
                // Validation runs before field changes are read. A BizViolation from either step
                // shows a dialog and returns false without sending anything.
                validate();
            }
            fcs = getFieldChanges(false);
            if (LOGGER.isDebugEnabled()) {
                for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
                    FieldChange fc = (FieldChange) iterator.next();
                    LOGGER.debug("saveTruckDetails: fc = " + fc);
                }
            }
        } catch (BizViolation bv) {
            MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }
        // The request is sent only when the form has changes.
        if (fcs.getFieldChangeCount() > 0) {
            BizRequest req = new BizRequest(getUserContext());

            req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), _stageId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
            // A held visit key means the visit exists, so the changes go to rodUpdateTruckVisit.
            // Otherwise a new visit is created.
            if (_tvdtlsGkey != null) {
                req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
                req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", fcs, null));

                BizResponse response = RoadDelegate.executeBizRequest(req, "rodUpdateTruckVisit");

                if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                    Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                    displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_UPDATING_TRUCK_VISIT);

                    return false;
                }
            } else {
                req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", fcs, null));

                BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

                Boolean tasksFailed = handleCreateTruckVisitResponse(response);

                // Unboxing is safe because handleCreateTruckVisitResponse never returns null.
                if (tasksFailed) {
                    return false;
                }
                // The key is stored only after a create with no failed tasks. After a failure it
                // stays null, so the next save tries to create again.
                _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
            }
            if (getTvdtlsGkey() != null) {
                getGateUiProcessor().updateModels("TruckVisitDetails", new Serializable[]{getTvdtlsGkey()});
            }
            populateTransactionsListTable();
            // Once a visit is saved, the cancel button becomes the suspend stage button.
            _lblSuspendStage = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.SUSPEND_STAGE);
            _cancelTruckButton.setLabel(_lblSuspendStage);
        } else if (!isTruckVisitLoaded()) {
            MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__REQUIRE_TRUCK_DRIVER_DETAILS, null, null),
                    null, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
            return false;
        }

        return true;
    }

    /**
     * Returns true when errors were shown. Prerequisite errors take precedence over validation
     * errors. General response messages are shown only when neither collector came back. Warnings
     * alone are shown but return false.
     */
    private Boolean handleCreateTruckVisitResponse(BizResponse inResponse) {
        Boolean tasksFailed = false;
        MessageCollector preReqMc = null;
        MessageCollector validationMc = null;

        if (inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId()) != null) {
            preReqMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId());
        }
        if (inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()) != null) {
            validationMc = (MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId());
        }

        if (preReqMc != null && preReqMc.hasError()) {
            tasksFailed = true;
            MessageDialog.showMessageDialog(preReqMc,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    GateButtonTypes.tvFixCancel, new AbstractCarinaMessageCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            focusOnFirstFieldInCurrentTransactionPanel();
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        } else if (validationMc != null && validationMc.hasError()) {
            tasksFailed = true;
            ButtonTypes errorButtons = GateButtonTypes.tranBtn;
            MessageDialog.showMessageDialog(validationMc,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT,
                    errorButtons, new AbstractCarinaMessageCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            // The trouble button files a trouble truck visit carrying the
                            // validation messages, then saves the transaction. Any other button
                            // returns focus to the transaction panel.
                            if (GateButtonTypes.TROUBLE_BTN.equals(inOption)) {
                                saveTroubleTruckVisit((MessageCollector) inResponse.getAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId()));
                                saveTransaction();
                            } else {
                                focusOnFirstFieldInCurrentTransactionPanel();
                            }
                        }

                        @Override
                        protected boolean safeCloseOnExecute(ButtonType inOption) {
                            return true;
                        }

                    });
        } else if (preReqMc == null && validationMc == null && inResponse.getMessageCount() > 0) {
            if (inResponse.hasError()) {
                tasksFailed = true;
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT);
            } else {
                MessageCollector mc = inResponse.getMessageCollector();
                displayMessages(mc.getMessages().iterator(), RoadPropertyKeys.GATE__TRUCK_VISIT_CREATED_INFO_WARNINGS);
            }
        }
        return tasksFailed;
    }

    /**
     * With no truck panel controller, the request carries no crud operation but is still sent.
     * Null field changes end the method silently.
     */
    protected void saveTroubleTruckVisit(MessageCollector inOriginalErrorResponse) {
        BizRequest req = new BizRequest(getUserContext());
        try {
            if (getTruckPanelFormController() != null) {
                FieldChanges fcs = getTruckPanelFormController().getFieldChanges(true);
                if(fcs == null)     {
                    return;
                }

                if (_tvdtlsGkey != null) {
                    // Passing the existing visit key lets the trouble record refer to the visit
                    // already created.
                    fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
                }
                CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
                req.addCrudOperation(crud);
            }
        } catch (Exception e) {
            MessageDialog.showMessageDialog(
                    new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}),
                    RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
                    RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
            return;
        }
        List errorMsgs = inOriginalErrorResponse.getMessages();
        // The original messages are kept on the controller as well as being sent.
        _truckErrorMessages = errorMsgs;
        // pass each original error message to the request under an indexed key
        Map msgMap = new HashMap();
        for (int i = 0; i < errorMsgs.size(); i++) {
            Object msgObj = errorMsgs.get(i);
            // For example, two messages become TROUBLEMSG-0 and TROUBLEMSG-1.
            msgMap.put("TROUBLEMSG-" + i, msgObj);
        }
        req.addParameters(msgMap);

        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
        // The same stage id is sent as both the next stage and the transaction stage.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "roadSubmitTroubleTruckVisit");

        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
            displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
        } else {
            ValueObject vao = response.getValueObject("printRequestEntry");

            getGateUiProcessor().showSaveTroubleTruckVisitPrintCommandsIfNeeded(vao);

        }

        // The key is taken from the response after either branch.
        _tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        // Both buttons are re-evaluated after the key changes, because their enablement reads the
        // current state.
        getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
    }

    public void clearTransaction() {
        clearTransactionFields();
        clearFieldValuesInTranPopulator();
        // Failed tasks are cleared along with the fields, so the next transaction starts without
        // them.
        _failedTasks.clear();
        focusOnFirstFieldInCurrentTransactionPanel();
    }

    public void focusOnFirstFieldInCurrentTransactionPanel() {
        if (getCurrentTransactionPanelFormController() != null) {
            focusOnFirstEditableField(getCurrentTransactionPanelFormController());
        }
    }

    public void focusOnFirstEditableField(FormController inFormController) {
        // Focus goes to the first editable widget in form order. If none is editable, focus does
        // not change.
        for (ICarinaWidget carinaWidget : inFormController.getFormWidgets()) {
            DisplayMode displayMode = getDisplayMode(carinaWidget);
            if (DisplayMode.EDITABLE.equals(displayMode)) {
                carinaWidget.requestFocus();
                break;
            }
        }
    }

    public void setValueForWidget(FormController inFormController, MetafieldId inMetafieldId, ValueObject inVao) {
        // A null value object clears the widget, and no change event is fired.
        setValueForWidget(inFormController, inMetafieldId, inVao == null ? null : (Serializable) inVao.getFieldValue(inMetafieldId), false);
    }

    public void setValueForWidget(FormController inFormController, MetafieldId inMetafieldId, Serializable inValue, boolean inForceChangeEvent) {
        ICarinaWidget widget = null;
        if (inFormController != null) {
            widget = inFormController.getFormWidget(inMetafieldId);
        }
        if (widget != null) {
            widget.setValue(inValue);
            if (inForceChangeEvent) {
                // Fires onChange so that dependent listeners run as if the user had edited the
                // widget.
                widget.fireEvent("onChange");
            }
        }
    }

    /**
     * The exit lane LOV is re-keyed only when no lane is chosen and the gate is known. With
     * inSetValue and a null value, the lane key from getLaneKey is used.
     */
    private void setAndPopulateExitLaneWidget(FormController inFormController, boolean inSetValue, Object inValue) {
        ICarinaLovWidget exitLaneWidget = (ICarinaLovWidget) inFormController.getFormWidget(RoadField.TVDTLS_EXIT_LANE);
        if (exitLaneWidget != null) {
            if (exitLaneWidget.getValue() == null) {
                Serializable gateId = _gateId;
                if (gateId != null) {
                    ParentDependentLovKey lovKey = new ParentDependentLovKey("exitLaneId", gateId);
                    exitLaneWidget.setLovKey(lovKey);
                }
            }
            if (inSetValue) {
                if (inValue == null) {
                    inFormController.setWidgetValue(exitLaneWidget, getLaneKey());
                } else {
                    inFormController.setWidgetValue(exitLaneWidget, inValue);
                }
            }
        }
    }

}
