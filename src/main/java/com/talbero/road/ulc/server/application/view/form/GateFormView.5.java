package com.talbero.road.ulc.server.application.view.form;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.ulc.server.application.view.component.TransactionTypeChooserDialog;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GateFormView extends AbstractLazyPanel {
    private ULCCardPane _transactionDetailsCardPane;
    private ULCButton _finishTruckButton;
    private ULCComboBox _transactionTypeDropdown;
    private TranSubTypeEnum[] _transactionTypeDropdownIndex;
    /**
     * The dropdown listener should check this flag through isTransactionTypeListenerEnabled(). It
     * is false only while items are being added or removed in code.
     */
    private boolean _transactionTypeDropdownListening = true;
    private TranSubTypeEnum _selectedTransactionType;
    private ULCButton _saveTransactionButton;
    private ULCButton _clearTransactionButton;
    private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();
    private CachedGateConfiguration _config;
    private IMetafieldFormView _truckPanel;
    private IMetafieldFormView _middlePanel;
    private String _stageId;
    private String _gateId;

    /**
     * Initialize transactions table with data relevant for the selected truck visit as well as
     * data relevant to the truck transaction.
     *
     * @param inVao truck visit details
     * @return tranGKey of transaction that was opened (if any)
     */
    public Long initializePanelFromTVAndTT(ValueObject inVao) {
        // The middle panel is cleared before anything is read, so values from the previous visit
        // do not carry over.
        initIfNeeded();
        clearPanel(_middlePanel);
        IMetafieldForm tvForm = _truckPanel.getForm();
        IFormWidget[] tvFormWidgets = tvForm.getFormWidgets();
        Long selectedTranForDisplayGkey = null;
        Long autoSelectedTranGkey = null;
        Long userOrAutoSelectedTranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        // The setting counts as on when there is no user context, so auto-selection still runs
        // without one.
        boolean isAutoTranPopulateSettingOn = true;
        UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
        if (userContext != null) {
            isAutoTranPopulateSettingOn = RoadConfig.AUTO_POPULATE_TRUCK_TRANSACTION_AT_GATE_FORM.isOn(userContext);
        }
        // A transaction is auto-selected only when the visit names none and the setting is on. A
        // transaction named by the visit is always shown as it is.
        if (userOrAutoSelectedTranGkey == null && isAutoTranPopulateSettingOn) {
            autoSelectedTranGkey = autoSelectTranForAutoPopulationAtOutgate(inVao);
            selectedTranForDisplayGkey = autoSelectedTranGkey;
        } else {
            selectedTranForDisplayGkey = userOrAutoSelectedTranGkey;
        }
        Long tranGkey = selectedTranForDisplayGkey;
        // Truck panel widgets are filled only when the transaction type is known. Null visit
        // values never overwrite what a widget already holds.
        if (!isTransactionTypeUnkown(inVao)) {
            for (int i = 0; i < tvFormWidgets.length; i++) {
                IFormWidget tvFormWidget = tvFormWidgets[i];
                //The entry lane is not populated from the visit
                if (!tvFormWidget.getMetafieldId().equals(RoadField.TVDTLS_ENTRY_LANE)) {
                    if (inVao.getFieldValue(tvFormWidget.getMetafieldId()) != null) {
                        tvFormWidget.setValue(inVao.getFieldValue(tvFormWidget.getMetafieldId()), true);
                    }
                }
            }
        }
        // With no transaction, the details are cleared and the dropdown goes back to its first
        // entry, then the table is refreshed below.
        if (tranGkey == null) {
            // there is no transaction to display
        	clearTransactionFields();
        	getTransactionTypeDropdown().setSelectedIndex(0);
        } else {
            MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE, RoadCompoundField.TRAN_NEXT_GATE_ID,
                    RoadField.TRAN_STAGE_ID, RoadField.TRAN_NEXT_STAGE_ID});
            ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
            String tranNextGateId = vao.getFieldString(RoadCompoundField.TRAN_NEXT_GATE_ID);
            // A transaction bound for another gate is rejected with a message. Returning null here
            // skips the table refresh and leaves the finish button as it was.
            if (tranNextGateId != null && !getGateId().equals(tranNextGateId)) {
                MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__CANNOT_PROCESS_TRANSACTION_DIFFERENT_GATE,
                        null, new Object[]{tranNextGateId, getGateId()}), null, RoadPropertyKeys.GATE__UNABLE_TO_PROCESS_TRANSACTION);
                return null;
            }
            TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);
            String stageId = (String) vao.getFieldValue(RoadField.TRAN_STAGE_ID);
            // A stage read from the transaction's stages takes precedence over the stored stage
            // id. The stored id is used only when that lookup gives null.
            String effectiveStageId = readTransactionStages(tranGkey, null);
            if (effectiveStageId != null) {
                stageId = effectiveStageId;
            }
            String nextStageId = (String) vao.getFieldValue(RoadField.TRAN_NEXT_STAGE_ID);
            ValueObject fldVao = null;
            Long gateApptToBeMergedGkey = null;
            // An unknown sub type is resolved from a matching gate appointment when there is one.
            // Otherwise the user picks the type in a dialog.
            if (TranSubTypeEnum.UK.equals(subType)) {
                MetafieldIdList apptPredicatesFldlist = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_APPOINTMENT_NBR,RoadField.TRAN_CTR_NBR,RoadField.TRAN_CTR_NBR_ASSIGNED});
                ValueObject tranGapptPredicateVao =ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, apptPredicatesFldlist, false);
                String tranGateApptNbr = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_APPOINTMENT_NBR);
                String tranCtrNbr = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_CTR_NBR);
                String tranCtrNbrAssigned = (String) tranGapptPredicateVao.getFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED);
                gateApptToBeMergedGkey = readGateAppointmentForTransaction(tranGateApptNbr, tranCtrNbr, tranCtrNbrAssigned);
                if (gateApptToBeMergedGkey != null) {
                    ValueObject tvVao = inVao;
                    TranSubTypeEnum subTypeFromAppt = getTranTypeAfterMergingUKTranWithAppointment(gateApptToBeMergedGkey);
                    // The sub type changes only when the appointment gives a known type. Otherwise
                    // subType stays UK and the panel is not populated below.
                    if (subTypeFromAppt != null && !subTypeFromAppt.equals(TranSubTypeEnum.UK)) {
                        subType = subTypeFromAppt;
                        IMetafieldFormView formView = _transactionPanels.get(subType);
                        MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
                        fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                        _selectedTransactionType = subType;
                    }
                } else {
                    // User needs to choose transaction type
                    List<String> subTypesStartingAtStage = _config.getTranTypesStartingAtStage(stageId);
                    // UK is taken out so the user cannot pick the unknown type again.
                    subTypesStartingAtStage.remove(TranSubTypeEnum.UK.getKey());
                    TransactionTypeChooserDialog tranTypeChooserDlg = new TransactionTypeChooserDialog(subTypesStartingAtStage,
                            RoadPropertyKeys.LABEL_SELECT_TRAN_TYPE, inVao) {
                        @Override
                        public void execute(ValueHolder inVao, TranSubTypeEnum inTranSubTypeEnum) {
                            // The dialog's choice is applied through the same path as a scan,
                            // which fills the panel for the chosen type.
                            if (inVao != null && inTranSubTypeEnum != null) {
                                ValueObject tvVao = (ValueObject) inVao;
                                GateFormView.this.getRequiredFieldsFromScan(tvVao, inTranSubTypeEnum);
                            }
                        }
                    };
                    tranTypeChooserDlg.show();
                }
            } else if (stageId.equals(nextStageId)) {
                // the transaction is at its next stage: show the panel for its sub type
            	IMetafieldFormView trbFormView = null;
            	// A panel already built for this sub type is reused. Otherwise one is built from
            	// the form for this sub type, gate and stage.
            	if(_transactionPanels.get(subType)!=null){
            		trbFormView = _transactionPanels.get(subType);
            	}else{
            		Form trbForm;
                    try {
                	// This also sets _gateId, which fetchAppointmentTableData later adds to the
                	// appointment query.
                	_gateId = (String) inVao.getFieldValue(RoadCompoundField.TVDTLS_GATE_ID);
                	trbForm = findForm(subType,_gateId,stageId);
                    } catch (Exception e) {
                	// If no form can be found, the method returns null without refreshing the
                	// table.
                	return null;
                    }
                    IMetafieldFormViewFactory factory = createViewFactory(trbForm);
                    trbFormView = factory.createFormView();
                    // A new panel has its buttons removed and its values cleared, so it starts
                    // empty inside this view.
                    trbFormView.removeAllButtons();
                    trbFormView.getForm().setValues(null);
                }
                IFormWidget[] trbFormWidgets = trbFormView.getForm().getFormWidgets();
                MetafieldIdList fldList = getMetafieldIdListFromWidgets(trbFormWidgets);
                fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                _selectedTransactionType = subType;
                // Storing the panel lets the next call for this sub type take the reuse branch
                // above.
                storeTransactionPanel(subType, trbFormView);
                ULCBoxPane pane = new ULCBoxPane();
                pane.add(ULCBoxPane.BOX_EXPAND_TOP, trbFormView.getComponent());
                String name = subType.getKey();
                pane.setName(name);
                // The card is named by the sub type key. setSelectedName below picks the card by
                // that same key.
                _transactionDetailsCardPane.addCard(name, pane);
                _saveTransactionButton.setEnabled(true);
                getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
            } else {
                // the transaction is not at its next stage: process it in its current state
                if (_transactionPanels.get(subType) != null) {
                    _selectedTransactionType = subType;
                    IMetafieldFormView formView = _transactionPanels.get(subType);
                    MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
                    if (fldList.getSize() > 0) {
                        fldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                        LocPosition position = null;
                        // The container position wins over the chassis position when both are
                        // present. The slot id is added only if the form does not already have it.
                        if (fldVao.isFieldPresent(RoadField.TRAN_CTR_POSITION)) {
                            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CTR_POSITION);
                        } else if (fldVao.isFieldPresent(RoadField.TRAN_CHS_POSITION)) {
                            position = (LocPosition) fldVao.getFieldValue(RoadField.TRAN_CHS_POSITION);
                        }
                        if (position != null) {
                            fldVao.setFieldIfNotPresent(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, position.getPosSlot());
                        }
                        getComponent().getRootPane().setDefaultButton(_saveTransactionButton);
                        _saveTransactionButton.setEnabled(true);
                    }
                }
            }
            _clearTransactionButton.setNextFocusableComponent(_saveTransactionButton);
            updateTranHelpButton();
            // For UK this selects a card keyed by UK, and the block below leaves it unpopulated.
            _transactionDetailsCardPane.setSelectedName(subType.getKey());
            if (!TranSubTypeEnum.UK.equals(subType)) {
                if (getCurrentTransactionPanel() != null) {
                    // The dropdown selection is set only when the type is one of its entries. The
                    // dropdown is still disabled, so the type cannot change for this transaction.
                    if(tranTypeLovHasSubType(subType)){
                        setTransactionTypeLovSelection(subType);
                    }
                    getTransactionTypeDropdown().setEnabled(false);
                    populatePanel(getCurrentTransactionPanel(), inVao, fldVao, tranGkey, false);
                    // Appointment values are applied after the transaction values when an
                    // appointment was merged.
                    if (gateApptToBeMergedGkey != null) {
                        MetafieldIdList apptFieldList = getApptVaoMetafieldList();
                        ValueObject apptVao = ViewHelper.getEntityFieldValues("GateAppointment", gateApptToBeMergedGkey, apptFieldList, false);
                        populatePanelFromAppointmentVao(getCurrentTransactionPanel(), apptVao, tranGkey, true);
                    }
                }
            }
        }
        // Refresh the transaction table
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, inVao.getEntityPrimaryKey()));
        getTransactionsTableModel().replaceBaseQuery(dq);
        refreshTableData();
        _finishTruckButton.setEnabled(true);
        // This may be null when no transaction was named or auto-selected.
        return tranGkey;
    }

    /**
     * Returns false for a null sub type, or when the sub type is not in the dropdown index.
     */
    private Boolean tranTypeLovHasSubType(TranSubTypeEnum inSubType){
        if(inSubType==null){
            return false;
        }
        for(TranSubTypeEnum subType:_transactionTypeDropdownIndex){
            if(inSubType.equals(subType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Use the data in the truck panel to help find an appointment.
     */
    public Map<MetafieldId, Object> addTruckPanelFieldsToApptQueryFieldsMap() {

        // Returns null rather than an empty map when there is no truck panel. Callers must handle
        // that case.
        if (_truckPanel == null) {
            return null;
        }
        // Each truck visit field is stored under the matching appointment field. Empty widgets are
        // left out, so they do not narrow the query.
        Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();


        IFormWidget[] truckPanelFormWidgets = _truckPanel.getForm().getFormWidgets();
        IFormWidget iWidget;

        // If available put Driver Card into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_DRIVER_CARD_ID);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, iWidget.getValue());
        }
        // If available put TVA into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TV_APPOINTMENT_NBR);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadCompoundField.GAPPT_APPT_TVA_NBR, iWidget.getValue());
        }
        // If available put TruckId into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRUCK_ID);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_ID, iWidget.getValue());
        }
        // If available put Truck License into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, iWidget.getValue());
        }
        // If available put Truck COMPANY into queryFields
        iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_TRK_COMPANY);
        if (iWidget != null && iWidget.getValue() != null) {
            queryFields.put(RoadApptsField.GAPPT_TRUCKING_COMPANY, iWidget.getValue());
        }
        return queryFields;
    }

    /**
     * Use the data in the truck transaction panel to help find an appointment
     *
     * @param inOutQueryFields query fields to add to, or null to start a new map
     * @return the query fields
     */
    public Map<MetafieldId, Object> addMidPanelFieldsToApptQueryFieldsMap(Map<MetafieldId, Object> inOutQueryFields) {
        // With no middle panel the argument is returned unchanged, and it may be null.
        if (_middlePanel == null) {
            return inOutQueryFields;
        }
        if (inOutQueryFields == null) {
            inOutQueryFields = new HashMap<MetafieldId, Object>();
        }
        IFormWidget[] widgets = _middlePanel.getForm().getFormWidgets();
        IFormWidget iWidget = getWidget(widgets, RoadBizMetafield.T_TRAN_APPT_NUMBER);
        if (iWidget != null && iWidget.getValue() != null) {
            inOutQueryFields.put(RoadApptsField.GAPPT_NBR, iWidget.getValue());
        }
        iWidget = getWidget(widgets, RoadBizMetafield.T_TRAN_CTR_NUMBER);
        if (iWidget != null && iWidget.getValue() != null) {
            inOutQueryFields.put(RoadApptsField.GAPPT_CTR_ID, iWidget.getValue());
        }
        return inOutQueryFields;
    }

    /**
     * Loads the appointments of this gate that match the given query fields and are within
     * the late tolerance into the appointments table.
     */
    public void fetchAppointmentTableData(Map<MetafieldId, Object> inQueryFields) {
        QueryResultTableModel appointmentTableModel = getAppointmentsTableModel();
        // Returns quietly when the tab is not required, there is no table model, or the map is
        // null. In those cases the table is not touched.
        if (!isAppointmentTabRequired()) {
            return;
        }
        if (appointmentTableModel == null || inQueryFields==null) {
            return;
        }
        // This changes the caller's map. The query is always limited to appointments of this
        // view's gate.
        inQueryFields.put(RoadCompoundField.GATE_APPT_GATE_ID, _gateId);
        MetafieldIdList requiredFields = appointmentTableModel.getColumns();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        List apptVaoList = roadBizFacade.getAppointmentsWithinLateTolerance(getRequestContext().getUserContext(), mc, requiredFields, inQueryFields, getAppointmentsTabFilterId());
        appointmentTableModel.replaceQueryResult(new QueryResultImpl(apptVaoList));
    }

    /**
     * Loads the delivery groups of the driver card entered in the truck panel into the
     * groups table.
     */
    public void findDeliveryGroupsForDriver() {
        QueryResultTableModel groupTableModel = getGroupsTableModel();
        if (!isGroupsTabRequired()) {
            return;
        }
        if (groupTableModel == null) {
            return;
        }
        MetafieldIdList requiredFields = groupTableModel.getColumns();
        IFormWidget[] truckPanelFormWidgets = _truckPanel.getForm().getFormWidgets();
        IFormWidget iWidget = getWidget(truckPanelFormWidgets, RoadField.TVDTLS_DRIVER_CARD_ID);
        // Only a missing widget stops the lookup. An empty driver card value is still passed to
        // the facade.
        if (iWidget == null) {
            return;
        }
        String driverCardId = (String) iWidget.getValue();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        List grpVaoList = roadBizFacade.findDeliveryGroupsByDriver(getRequestContext().getUserContext(), mc, requiredFields, driverCardId);
        groupTableModel.replaceQueryResult(new QueryResultImpl(grpVaoList));
    }

    /**
     * The flag is turned off while the item is added. The finally block turns it back on even if
     * adding fails.
     */
    private void addTransactionTypeItem(String inItem) {
        try {
            _transactionTypeDropdownListening = false;
            _transactionTypeDropdown.addItem(inItem);
        }
        finally {
            _transactionTypeDropdownListening = true;
        }
    }

    private void clearTransactionTypes() {
        try {
            _transactionTypeDropdownListening = false;
            _transactionTypeDropdown.removeAllItems();
        }
        finally {
            _transactionTypeDropdownListening = true;
        }
    }

    public boolean isTransactionTypeListenerEnabled() {
        return _transactionTypeDropdownListening;
    }

    /**
     * With a middle panel, that panel's selected type replaces the scanned sub type. Otherwise UK
     * is replaced only when a type is already selected.
     */
    public Long populateTransactionPanelfromScan(ValueObject inTvdtlsVao) {
        Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
        String ctrNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CTR_NBR);
        String chsNbr = (String) inTvdtlsVao.getFieldValue(RoadField.TRAN_CHS_NBR);

        TranSubTypeEnum subType = (TranSubTypeEnum) inTvdtlsVao.getFieldValue(RoadField.TRAN_SUB_TYPE);

        if (getMidPanel() != null) {
            populateMidPanel(inTvdtlsVao);
            subType = getSelectedTransactionType();
        } else if (TranSubTypeEnum.UK.equals(subType)) {
            if (getSelectedTransactionType() != null) {
                subType = getSelectedTransactionType();
            }
        }
        if (subType != null) {
            getRequiredFieldsFromScan(inTvdtlsVao, subType);
        }
        return tranGkey;
    }

    /**
     * Does nothing when no panel has been stored for the sub type.
     */
    private void getRequiredFieldsFromScan(ValueObject inTvdtlsVao, final TranSubTypeEnum inSubType) {
        IMetafieldFormView formView = _transactionPanels.get(inSubType);
        if (formView!=null) {
            MetafieldIdList fldList = getMetafieldIdListFromWidgets(formView.getForm().getFormWidgets());
            // The chassis and container numbers are always fetched, even when the form has no
            // widget for them. Because of this the list is never empty below.
            if (!fldList.contains(RoadField.TRAN_CHS_NBR)) {
                fldList.add(RoadField.TRAN_CHS_NBR);
            }
            if (!fldList.contains(RoadField.TRAN_CTR_NBR)) {
                fldList.add(RoadField.TRAN_CTR_NBR);
            }
            if (fldList.getSize() > 0) {
                Long tranGkey = (Long) inTvdtlsVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
                ValueObject fieldVao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, fldList, false);
                // The stage id is always this view's stage, whatever the transaction holds. The
                // sub type is the one that was passed in.
                fieldVao.setFieldValue(RoadField.TRAN_STAGE_ID, _stageId);
                fieldVao.setFieldValue(RoadField.TRAN_SUB_TYPE, inSubType);
                ValueObject tvVao = inTvdtlsVao;
                populatePanel(formView, tvVao, fieldVao, tranGkey, true);
                if (formView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR) != null) {
                    AbstractFormWidget ctrWidget = (AbstractFormWidget) formView.getForm().getFormWidget(RoadField.TRAN_CTR_NBR);
                    if (ctrWidget != null) {
                        // Events fire only after the panel is filled, so listeners see the
                        // populated numbers.
                        ctrWidget.fireEvent();
                    }
                }
                if (formView.getForm().getFormWidget(RoadField.TRAN_CHS_NBR) != null) {
                    AbstractFormWidget chsWidget = (AbstractFormWidget) formView.getForm().getFormWidget(RoadField.TRAN_CHS_NBR);
                    if (chsWidget != null) {
                        chsWidget.fireEvent();
                    }
                }
                // A selection already in place is kept. The dropdown is set only when nothing was
                // selected yet.
                if (getSelectedTransactionType() == null) {
                    setTransactionTypeLovSelection(inSubType);
                }
            }
        }
    }
}
