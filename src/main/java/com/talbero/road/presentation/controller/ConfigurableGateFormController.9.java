package com.talbero.road.presentation.controller;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts, IConfigurableGateFormController {
        private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

        protected CarinaButton _confirmArrivalButton;
        protected CarinaButton _saveTransactionButton;

        protected Map<FormController,GateFormTransactionPopulator> _transactionPopulators;
        protected boolean _isTranPanelLoading;


        /**
         * Collects the type ids set on the container, container accessory, chassis and chassis
         * accessory, and maps each id found to its EquipType gkey. Repeated ids collapse in the
         * set. Returns an empty map when no id is set or the query gives no result. Ids with no
         * matching EquipType are simply absent from the map.
         */
        private Map<String, Long> getEqTypeFieldValue(ValueObject inVao) {
            Map<String, Long> fieldValue = new HashMap<String, Long>();
            Set<String> eqTypeSet = new HashSet<String>();

            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CTR_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CTR_ACC_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CHS_TYPE_ID);
            addEqTypeValue(eqTypeSet, inVao, RoadField.TRAN_CHS_ACC_TYPE_ID);

            if (!eqTypeSet.isEmpty()) {
                DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
                        .addDqField(ArgoRefField.EQTYP_GKEY)
                        .addDqField(ArgoRefField.EQTYP_ID);
                // A single id is queried by equality, several by an IN predicate. The set is never
                // empty here.
                if (eqTypeSet.size() == 1) {
                    dq.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_ID, eqTypeSet.iterator().next()));
                } else {
                    dq.addDqPredicate(PredicateFactory.in(ArgoRefField.EQTYP_ID, eqTypeSet));
                }

                BizResponse res = CrudDelegate.doDomainQuery(getUserContext(), dq);
                QueryResult result = res.getQueryResult();

                if (result != null) {
                    int resultCount = result.getCurrentResultCount();

                    for (int i = 0; i < resultCount; i++) {
                        ValueHolder vao = result.getValueHolder(i);
                        String eqTypeId = (String) vao.getFieldValue(ArgoRefField.EQTYP_ID);
                        Long eqGkey = (Long) vao.getFieldValue(ArgoRefField.EQTYP_GKEY);
                        fieldValue.put(eqTypeId, eqGkey);
                    }

                }

            }
            return fieldValue;
        }

        /**
         * Null values are skipped, so the set never holds null and an unset field adds no
         * predicate value.
         */
        private void addEqTypeValue(Set<String> inEqTypeSet, ValueObject inVao, MetafieldId inMetafieldId){
            String eqType = (String) inVao.getFieldValue(inMetafieldId);
            if(eqType != null){
                inEqTypeSet.add(eqType);
            }
        }

        /**
         * With a null or empty list no dialog opens and only a log line is written. The UK sub
         * type is removed from the caller's own list before it is shown, so the caller sees the
         * list without it afterwards.
         */
        private void showTransactionTypeChooserDialog(List<String> inSubTypesStartingAtStage, final ValueObject inVao) {
            if (inSubTypesStartingAtStage != null && !inSubTypesStartingAtStage.isEmpty()) {
                inSubTypesStartingAtStage.remove(TranSubTypeEnum.UK.getKey());

                VariformUiCommand command = new VariformUiCommand("ROD_TRAN_TYPE_CHOOSER_FORM");
                command.setTitle(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT_TRAN_TYPE));
                command.setAttribute("overrideDefaultTableTitle", true);
                command.setAttribute("removeCancelButton", false);
                command.setAttribute("tranSubTypesStartingAtStage", inSubTypesStartingAtStage);
                command.setAttribute("actionCommand", new IDialogCallback<Map<String, Object>>() {
                    @Override
                    public void process(Map<String, Object> inData) {
                        // Only a change to the sub type field, with a non-null value object,
                        // triggers the scan lookup. Closing the chooser without choosing a type
                        // does nothing.
                        FieldChanges fieldChanges = (FieldChanges) inData.get("formMetafieldList");
                        if (fieldChanges.hasFieldChange(RoadGuiMetafield.TRAN_SUB_TYPE) && inVao != null) {
                            TranSubTypeEnum subType = (TranSubTypeEnum) fieldChanges.getFieldChange(RoadGuiMetafield.TRAN_SUB_TYPE).getNewValue();
                            ConfigurableGateFormController.this.getRequiredFieldsFromScan(inVao, subType, true);
                        }
                    }
                });
                command.execute();
            } else {
                LOGGER.info("No transaction types to show");
            }
        }

    /**
     * A null sub type is never in the dropdown.
     */
    private Boolean tranTypeLovHasSubType(TranSubTypeEnum inSubType) {
            if (inSubType == null) {
                return false;
            }

            for (TranSubTypeEnum subType : getTransactionTypeDropdownIndex()) {
                if (inSubType.equals(subType)) {
                    return true;
                }
            }
            return false;
        }

    /**
     * The loading flag is true exactly when a transaction gkey is given.
     */
    private void setIsTranPanelIsLoading(Serializable inTranGkey) {
        if (inTranGkey != null) {
            _isTranPanelLoading = true;
        } else {
            _isTranPanelLoading = false;
        }
    }


    private void populateTransactionTypes(String inStageId) {

            fillTransactionTypeDropdown(inStageId);

        }


        /**
         * Populators are disposed before their form controllers, and the map is cleared last so it
         * never keeps disposed entries.
         */
        protected void disposeTransactionPopulators() {

            if (_transactionPopulators != null) {
                for (Map.Entry<FormController,GateFormTransactionPopulator> entry : _transactionPopulators.entrySet()) {
                    GateFormTransactionPopulator formTransactionPopulator = entry.getValue();
                    formTransactionPopulator.dispose();
                    formTransactionPopulator = null;
                }

                for (IFormController formController : _transactionPopulators.keySet()) {
                    formController.dispose();
                    formController = null;
                }

                _transactionPopulators.clear();
            }
        }

        protected void disposeTransactionDetailsPane() {
            getGateUiProcessor().disposeTransactionDetailsPane();
        }

        /**
         * True only at a trouble stage when the transaction still has a stage in trouble.
         */
        protected boolean isMoreTroubleStagesToResolve(Long inTranGkey, String inStageId) {
            Boolean returnValue = false;

            if (CachedGateStage.isTrouble(inStageId)) {
                String nextTroubleStageId = readTransactionStages(inTranGkey, null);

                returnValue = nextTroubleStageId != null;
            }

            return returnValue;
        }

        /**
         * Either key may be null. Returns the id of the first stage in trouble, or null when the
         * response carries no stage.
         */
        protected String readTransactionStages(Long inTranGkey, Long inTranNbrValue) {
            UserContext userContext = getUserContext();
            String lastStageId = null;
            BizRequest req = new BizRequest(userContext);
            req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
            req.setParameter(RoadField.TRAN_NBR.getFieldId(), inTranNbrValue);

            BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadFirstTruckTransactionStageInTrouble");

            ValueObject vao = response.getValueObject("TruckTransactionStage");
            if (vao != null) {
                lastStageId = (String) vao.getFieldValue(RoadField.TTSTAGE_ID);
            }
            return lastStageId;
        }

        /**
         * Without a gate configuration, multi-stage trouble counts as disabled.
         */
        protected boolean isMultiStageTroubleEnabled() {
            Boolean enabled = false;

            CachedGateConfiguration gateConfig = getGateConfiguration();
            if (gateConfig != null) {
                enabled = gateConfig.isMultiStageTroubleEnabled();
            }
            return enabled;
        }

        /**
         * The widgets are enabled and the type selection and transaction cleared before the truck
         * visit is loaded. This lets a transaction rejected below still show its visit, with the
         * widgets then disabled.
         */
        @Override
        public void loadTransactionToPanel(Long inTranGkey) {

            enableFormWidgets();

            //Make sure that transaction dropdown has no selected transaction
            selectNullTransactionTypeInDropdown();
            clearTransaction();
            // Load the Truck Visit details
            loadTruckVisitByTransactionGkey(inTranGkey);

            // At a trouble stage no status or stage check is made. The stage list dialog opens
            // only when multi-stage trouble is enabled.
            if (CachedGateStage.isTrouble(getStageId())) {
                if (isMultiStageTroubleEnabled()) {
                    VariformUiCommand vuc = new VariformUiCommand("TABLE_TROUBLE_TRAN_STAGES");
                    List<Serializable> trangkeys = new ArrayList<Serializable>();
                    trangkeys.add(inTranGkey);
                    vuc.setSource(trangkeys);
                    vuc.setDestination(DestinationEnum.DIALOG);
                    vuc.execute();
                }
            } else {
                MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadField.TRAN_NEXT_STAGE_ID, RoadField.TRAN_STATUS});
                ValueObject tranVao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction",inTranGkey, list,false);

                TranSubTypeEnum tranSubType = (TranSubTypeEnum)tranVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
                String tranNextStageId = (String)tranVao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
                TranStatusEnum tranStatus = (TranStatusEnum)tranVao.getFieldValue(RoadField.TRAN_STATUS);

                UserMessage msgCannotProcess = null;
                // A transaction is rejected for its status when it is neither in progress nor a
                // completed one this stage may edit. Otherwise it is rejected for its stage when
                // it is due at a different stage, is not break bulk, and this stage does not allow
                // that stage. The status check wins when both apply.
                if (!isCompletedTranEditAllowedAtThisStage(getStageId(), tranStatus) && !isTranInProgress(tranStatus)) {
                    msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CHANGE_STATUS, null, new String[]{tranStatus.getKey()});
                }
                else if (tranNextStageId != null && getStageId() != null && !tranNextStageId.equals(getStageId())
                        && !isBreakBulk(tranSubType) && !isTransactionAllowedAtThisStage(getStageId(), tranNextStageId)) {
                    msgCannotProcess = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__TRANSACTION_TYPE_CANNOT_BE_PROCESSED_AT_STAGE, null, new String[]{tranSubType.getKey(), tranNextStageId, getStageId()});
                }

                // Display message complaining about transaction type and stage violation
                if (msgCannotProcess != null) {
                    MessageDialog.showMessageDialog(msgCannotProcess, null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
                    disableFormWidgets(tranSubType);
                }
            }
        }

        public CarinaButton getConfirmArrivalButton() {
            return _confirmArrivalButton;
        }

        public CarinaButton getSaveTransactionButton() {
            return _saveTransactionButton;
        }

        /**
         * Without a gate configuration, no other stage is allowed.
         */
        private boolean isTransactionAllowedAtThisStage(String inStageId, String inTranNextStage) {
            boolean allowed = false;

            CachedGateConfiguration gateConfig = getGateConfiguration();
            if (gateConfig != null) {

                CachedGateStage stage = gateConfig.getStage(inStageId);
                allowed = stage.allowsStage(inTranNextStage);
            }

            return allowed;
        }

        /**
         * Only a COMPLETE transaction can be editable here, and only when the stage permits
         * transaction edits and a gate configuration exists.
         */
        private boolean isCompletedTranEditAllowedAtThisStage(String inStageId, TranStatusEnum inTranStatusEnum) {
            boolean allowed = false;

            if (TranStatusEnum.COMPLETE.equals(inTranStatusEnum)) {
                CachedGateConfiguration gateConfig = getGateConfiguration();
                if (gateConfig != null) {
                    CachedGateStage stage = gateConfig.getStage(inStageId);
                    allowed = stage.isTransactionEditAllowed();
                }
            }
            return allowed;
        }

        public void displayCtrAlreadySelectedForGroupMsg() {
            BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR, null);
            MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__GROUP_ALREADY_HAS_A_SELECTED_CTR);

        }

        /**
         * False when there is no transaction panel. True only when both the import release number
         * and the assigned container number widgets hold values.
         */
        public Boolean checkIfGroupAlreadyInTransPanel(String inGrpId) {

            if (getCurrentTransactionPanelFormController() == null) {
                return false;
            }

            String tranImportRelNbrStr = null;
            ICarinaWidget tranImportRelNbrWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_IMPORT_RELEASE_NBR);
            if (tranImportRelNbrWidget != null) {
                tranImportRelNbrStr = (String)tranImportRelNbrWidget.getValue();
            }

            String tranCtrNbrAssignedStr = null;
            ICarinaWidget tranCtrNbrAssignedWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CTR_NBR_ASSIGNED);
            if (tranCtrNbrAssignedWidget != null) {
                tranCtrNbrAssignedStr = (String)tranCtrNbrAssignedWidget.getValue();
            }

            return ((tranImportRelNbrStr != null) && (tranCtrNbrAssignedStr != null)) ;
        }

        /**
         * When truck visit details exist, the delivery group is first checked by the
         * ValidateDelGroupGroovyImpl script's execute method, with an empty gkey list. A
         * BizViolation or BizFailure from it is shown and ends the selection. A missing script is
         * only logged, and a missing request context skips the check, and the selection goes on in
         * both cases.
         */
        public void selectEquipmentFromXpsByGroup(String inGrpId) {
            String truckLicenseNbr = null;
            String eqTypeId = null;

            // validate the delivery group through the custom groovy, if one is installed
            EntityId entityId = EntityIdFactory.valueOf("Group");
            List<Serializable> gKeys = new ArrayList<Serializable>();
            Map args = new HashMap();
            if (getTvdtlsGkey() != null) {
                args.put("TruckVisitDetailsGkey", getTvdtlsGkey());
                args.put("DeliveryGroupId", inGrpId);
                try {
                    RequestContext requestContext = PresentationContextUtils.getRequestContext();
                    if (requestContext != null) {
                        UserContext userContext = requestContext.getUserContext();
                        String groovyClass = "ValidateDelGroupGroovyImpl";
                        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                        if (groovy != null){
                            CustomGroovyInvoker.invokeCustomGroovy(groovy,
                                    new Class[] {EntityId.class, List.class, Map.class},
                                    new Object[] {entityId, gKeys, args},
                                    groovyClass,
                                    "execute",
                                    userContext);
                        } else {
                            LOGGER.info("Could not find groovy " + groovyClass);
                        }
                    }
                } catch (BizViolation bizViolation) {
                    MessageDialog.showMessageDialog(bizViolation, bizViolation.getMessageKey(), bizViolation.getMessageKey());
                    return;

                } catch (BizFailure bizFailure) {
                    MessageDialog.showMessageDialog(bizFailure, bizFailure.getMessageKey(), bizFailure.getMessageKey());
                    return;
                }
            }
            IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
            MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
            eqTypeId = roadBizFacade.getTranEqTypeId(getUserContext(), mc1, getTvdtlsGkey());

            ICarinaWidget truckLicNbrWidget = getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
            if (truckLicNbrWidget != null) {
                truckLicenseNbr = (String)truckLicNbrWidget.getValue();
            }

            BizRequest req = new BizRequest(getUserContext());
            req.setParameter(RoadField.TRAN_GROUP_ID.getFieldId(), inGrpId);
            req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId(), truckLicenseNbr);
            req.setParameter(ArgoRefField.EQTYP_ID.getFieldId(), eqTypeId);
            req.setParameter(RoadField.GATE_ID.getFieldId(), getGateId());

            // The group id, truck licence, transaction equipment type and gate go to
            // rodSelectEqByGrpId. The licence is null when the truck panel has no licence widget.
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodSelectEqByGrpId");

            MessageCollector mc2 = ArgoUtils.createMessageCollector(response.getMessages().iterator());
            // Any error ends the selection after one dialog. The TPC error is tested first, so it
            // is the one reported when several messages are present. Errors matching neither known
            // key get the generic message.
            if (mc2.hasError()) {
                if (mc2.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                    MessageDialog.showMessageDialog(mc2, ArgoPropertyKeys.XPS_TPC_ERROR, ArgoPropertyKeys.XPS_TPC_ERROR);
                    return;
                }else if  (mc2.containsMessage(RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS)) {
                    MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS, RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS);
                    return;
                }else {
                    MessageDialog.showMessageDialog(mc2, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR, RoadPropertyKeys.GATE__XPS_GENERIC_ERROR);
                    return;
                }
            }

            ValueObject inVao = response.getValueObject(TruckTransaction.class.getName());
            // A response without a truck transaction leaves the panels untouched.
            if (inVao != null) {
                showTransactionPanelAfterSelectionByGroup(inVao);
            }
        }

        /**
         * The type is selected before populating, because populating reads the current transaction
         * panel controller at that point and so fills the panel for the chosen type.
         */
        public void showTransactionPanelAfterSelectionByGroup(ValueObject inVao) {
            clearPanel(getMidPanelFormController());

            TranSubTypeEnum transactionTypeToSelect = (TranSubTypeEnum)inVao.getFieldValue(RoadField.TRAN_SUB_TYPE);
            setTransactionTypeLovSelection(transactionTypeToSelect);

            //populate current form with returned equip and container from XPS
            populateTranPanelAfterEqSelection(getCurrentTransactionPanelFormController(), inVao);
        }

        /**
         * Only four widgets get a value from the result. The import release number widget receives
         * the group id. Widgets with any other metafield that are empty or FALSE are set to null.
         */
        private void populateTranPanelAfterEqSelection(FormController inFormController, ValueObject inVao){
            if (inFormController == null) return;

            ICarinaWidget[] tranFormWidgets = inFormController.getFormWidgets();
            for (int i = 0; i < tranFormWidgets.length; i++) {
                try {
                    ICarinaWidget formWidget = tranFormWidgets[i];
                    MetafieldId metafieldId = formWidget.getMetafieldId();
                    Object widgetValue = null;
                    if (RoadField.TRAN_CTR_NBR_ASSIGNED.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
                    } else if (RoadGuiMetafield.TRAN_IMPORT_RELEASE_NBR.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_GROUP_ID);
                    } else if (RoadGuiMetafield.TRAN_CTR_TYPE_ID.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.TRAN_CTR_TYPE_ID);
                    } else if (RoadGuiMetafield.POS_NAME.equals(metafieldId)) {
                        widgetValue = inVao.getFieldValue(RoadField.POS_NAME);
                    }

                    // Widgets already holding a value other than FALSE are never overwritten.
                    if (formWidget.getValue() == null || Boolean.FALSE.equals(formWidget.getValue())) {
                        formWidget.setValue(widgetValue, true);
                    }
                }
                catch (Exception bv) {
                    LOGGER.error(ExceptionUtils.getStackTrace(bv));
                }
            }

        }
    }
