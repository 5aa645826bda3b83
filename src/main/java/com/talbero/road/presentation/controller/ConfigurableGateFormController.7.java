package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.util.GateFormTruckPopulator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Gate form whose truck visit and transaction panels are configured from the cached gate
 * configuration for the current stage, or for the effective stage when loading at a trouble stage.
 */
public class ConfigurableGateFormController extends FormController
		implements IRoadGroovyConsts, IConfigurableGateFormController {

	/** Transaction subtypes mapped to Transaction input panel {@link FormController}. */
	public Map<TranSubTypeEnum, FormController> _tranSubTypeEnumFormControllerMap = new HashMap<TranSubTypeEnum, FormController>();

	public CachedGateConfiguration _config;
	
	/** Stage whose configuration is applied to the transaction panels. */
	protected String _effectiveStageId;
	
	protected Long _tvdtlsGkey;
	
	/** Saved {@link Transaction} gkey. */
	protected Long _tranGkey;
	
	/** {@link ConfigurableGateFormController} for Truck Details form.*/
	protected ConfigurableGateFormController _truckPanelFormController;
	
	/** Gate id of this form.*/
	protected String _gateId;
	
	/** Gate gkey of the loaded truck visit.*/
	protected Long _gateGkey;
	
	/** Stage id of this form.*/
	protected String _stageId;
	
	/** Whether {@link Transaction} panel is loading.*/
	protected boolean _isTranPanelLoading;
	
	/** Whether {@link ConfigurableGateFormController} has a separate page for truck search.*/
	protected boolean _hasTruckSearchPanel;
	
	/** Whether {@link ConfigurableGateFormController} has a separate page for truck details.*/
	protected boolean _hasTruckDetailsPanel;
	
	/**
	 * Set after a lane scan error; createSkeletalTVAndTranFromScan and
	 * initializePanelFromTruckVisit only create or re-poll while it is true.
	 */
	protected boolean _isErrorInScan;
	
	/** Label for suspend button.*/
	protected String _lblSuspendStage;
	
	/** Whether the truck visit was read at a trouble stage.*/
	private boolean _wasTrouble;
	/**
	 * Read Truck Visit from search panel fields and load entities
	 * {@link Transaction} and {@link TruckVisitDetails}.
	 * 
	 * @param inTvLicValue - Truck License Nbr, could be <code>null</code>
	 * @param inTranNbrValue - Transaction nbr
	 * @param inDrvLicNbr - Driver License Nbr
	 * @param inTranGkey - Transaction gkey, could be <code>null</code>
	 * @param inGosTvKey - GOS TV Key
	 * @param inTruckId - Truck ID
	 * @param inDriverCardId - Driver Card ID
	 * @param inBatNbr - Bat Nbr
	 */
	protected void readTruckVisit(final String inTvLicValue,	final Long inTranNbrValue,
			final String inDrvLicNbr, final Long inTranGkey,
			final Long inGosTvKey, final String inTruckId,
			final String inDriverCardId, final String inBatNbr) {
		
		// When every search field is empty, no request is sent, nothing is cleared and no message
		// is shown.
		if (StringUtils.isEmpty(inDrvLicNbr) && StringUtils.isEmpty(inTvLicValue)
			&&	inTranNbrValue == null && inTranGkey == null && inGosTvKey == null
				&& StringUtils.isEmpty(inTruckId) && StringUtils.isEmpty(inDriverCardId)
				&& StringUtils.isEmpty(inBatNbr)) {
			return;
		}
		
		// Load Truck Visit
		final BizRequest req = new BizRequest(getUserContext()); 
		final FieldChanges fcs = new FieldChanges();
		
		// user entered search fields
		fcs.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTvLicValue);
		fcs.setFieldChange(RoadField.TRAN_NBR, inTranNbrValue);
		fcs.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
		fcs.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDrvLicNbr);
		fcs.setFieldChange(RoadField.TVDTLS_GOS_TV_KEY, inGosTvKey);
		fcs.setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
		fcs.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardId);
		fcs.setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
		
		// load the tran and TV by stage id
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), getStageId());
		// pass the gate id
	    req.setParameter(RoadField.GATE_ID.getFieldId(), getGateId());
		
		// The server returns a value for every truck panel widget plus the gate id. For example, 5
		// widgets give 6 requested fields.
		final MetafieldId[] reqFields = getFormFields();
		fcs.setFieldChange(MetafieldIdFactory.valueOf("reqFields"), reqFields);
		
		final CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
		req.addCrudOperation(crud);
			
		final BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadTruckVisit");
		
		final ValueObject vaoTv = response.getValueObject("TruckVisitDetails");
		
		// If TV returned successful ...
		if (vaoTv != null) {
			// In case, that we have filled fields in search panel..
			if (inTranNbrValue != null || inTranGkey != null) {
				// .. remove all panels and initialize new ones..
				clearTransaction();
			}
			// Set only when a truck visit was found; a failed lookup keeps the previous value.
			_wasTrouble = CachedGateStage.isTrouble(getStageId());
			if (_wasTrouble) {
				// Without a transaction gkey, the load response's own messages are shown. With
				// one, messages are shown only when multi-stage trouble is on, read for the stage.
				if (inTranGkey == null) {
					FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
				}else {
					if(isMultiStageTroubleEnabled()){
						// get all the messages for the given tranGkey for the given stage...
						BizResponse stageMsgResponse = readStageTroubleMessages(inTranGkey, _effectiveStageId);
						FrameworkPresentationUtils.displayMessagesIfNeeded(stageMsgResponse, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_TROUBLE_MESSAGES);
					}	
				}
			}
			loadTruckVisitAndTransaction(inTranGkey, vaoTv, inTranNbrValue);

			// Restrict the entry lane list to the current gate.
			if (isHasTruckSearchPanel()) { // Two panels
				final ICarinaLovWidget entryLaneWidget = (ICarinaLovWidget) getSearchPanelFormController().getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
				// The lane list is narrowed to the gate only while no lane is chosen, so an
				// existing selection is kept.
				if (entryLaneWidget != null && entryLaneWidget.getValue() == null && _gateId != null) {
					final ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", (Serializable) _gateId);
					entryLaneWidget.setLovKey(lovKey);
				}
			} else { // One panel
				final ICarinaLovWidget tvEntryLaneWidget = (ICarinaLovWidget) getTruckPanelFormController().getFormWidget(RoadField.TVDTLS_ENTRY_LANE);
				if (tvEntryLaneWidget != null) {
					if (tvEntryLaneWidget.getValue() == null && _gateId != null) {
						final ParentDependentLovKey lovKey = new ParentDependentLovKey("entryLaneId", (Serializable) _gateId);
						tvEntryLaneWidget.setLovKey(lovKey);
					}

					// if still empty, take the entry lane from the truck visit.
					if (tvEntryLaneWidget.getValue() == null && vaoTv.getFieldValue(RoadField.TVDTLS_ENTRY_LANE) != null) {
						getTruckPanelFormController().setWidgetValue(tvEntryLaneWidget, vaoTv.getFieldValue(RoadField.TVDTLS_ENTRY_LANE));
					}
				}
				// Exit lane handling applies only to the single-panel layout.
				setAndPopulateExitLaneWidget(getTruckPanelFormController(), true, vaoTv.getFieldValue(RoadField.TVDTLS_EXIT_LANE));
			}
			
			// Enable the "Confirm Arrival" button
			getConfirmArrivalButton().setEnabled(true);
		} else {
			// Server errors show their SEVERE messages; a plain miss shows the "no truck visit"
			// message instead.
			if (response.hasError()) {
				MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(response.getMessages(MessageLevel.SEVERE).iterator()),
				null, RoadPropertyKeys.GATE__ERROR_LOADING_TRUCK_VISIT);
			} else {
				final MetafieldUserMessageImp message = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST, null, null);
				MessageDialog.showMessageDialog(message, null, RoadPropertyKeys.GATE__MESSAGE_NO_TV_EXIST);
			}
			// Start a new truck if transactions can start at this stage
			if (transactionsStartAtStage(getStageId())) {
				startNewTruck();
			} else {
				getSearchPanelFormController().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).requestFocus();
			}
		}
	}

	/**
	 * Reads the trouble messages recorded for one transaction at one stage.
	 */
	private BizResponse readStageTroubleMessages(Long inTranGkey, String inStageId){
		final BizRequest req = new BizRequest(getUserContext());
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), inTranGkey);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
		final BizResponse response = CrudDelegate.executeBizRequest(req, "rodLoadTranStageTroubleMessages");
		return response;
	}
	
	/**
	 * After a scan error with no truck visit yet, creates a TV from the truck details
	 * and polls the lane for the scanned attributes.
	 */
	public void createSkeletalTVAndTranFromScan() {
		// Only after a scan error and before any truck visit is loaded.
		if (_isErrorInScan && getTvdtlsGkey() == null) {
			String truckId = null;
			Long truckCmpGkey = null;
			if (_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
				truckId = (String) _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
			}
			if (_truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null) {
				truckCmpGkey = (Long) _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();
			}
			//Create TV only when truckId is present and
			// either unique truckID config is on (or) truck company is not null
			if (truckId != null
					&& (truckCmpGkey != null || (RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext())))) {
				boolean canStartPolling = saveTruckDetails(false);
				// Polls only if the save produced a truck visit gkey and reported that polling may
				// start.
				if (getTvdtlsGkey() != null && canStartPolling) {
					pollForScannedAttributes();
				}
			}
		}
	}

	protected void startNewTruck() {
		startNewTruck(true);
	}

	/**
	 * Does nothing here; the scan-cache flag has no effect in this class.
	 */
	protected void startNewTruck(boolean inClearScanCache) {
	}

	protected MetafieldId[] getFormFields() {
		// TV related fields from TruckPanel
		final ICarinaWidget[] tvWidgets = getTruckPanelFormController().
		getFormWidgets();
		// One extra slot holds the gate id after the widget fields.
		final MetafieldId[] formMf = new MetafieldId[tvWidgets.length + 1];
		for (int i = 0; i < tvWidgets.length; i++) {
			formMf[i] = tvWidgets[i].getMetafieldId();
		}
		formMf[tvWidgets.length] = RoadCompoundField.TVDTLS_GATE_ID;
		return formMf;
	}

	protected boolean transactionsStartAtStage(String inStageId) {
		// True when at least one transaction type starts at the stage.
		return !getGateConfiguration().getTranTypesStartingAtStage(inStageId).isEmpty();
	}
	/**
	 * Initialize the Transaction input panel(s) or Transaction Type LOV, Transaction Input panel
	 * Button(s) based on the Truck Visit or Stage Transaction Value Object.
	 *
	 * @param inTranGkeyValue Tran gkey long value
	 * @param inVao TV or TT value object
	 * @param inTranNbrValue Tran nbr
	 */
	protected void loadTruckVisitAndTransaction(final Long inTranGkeyValue,	final ValueObject inVao, final Long inTranNbrValue) {
		if (CachedGateStage.isTrouble(getStageId())) {
			// Initialize current stage page to follow up stage page for Trouble stage 
			// in case the Transaction is already in Trouble or Reentered.
			if(isMultiStageTroubleEnabled() && (inTranGkeyValue != null || inTranNbrValue != null)){
				String firstStageInTrouble = readTransactionStages(inTranGkeyValue, inTranNbrValue);
				if(firstStageInTrouble != null) {
					_effectiveStageId= firstStageInTrouble;
					// The label is the property key followed by the stage id in parentheses.
					String saveButtonText = RoadPropertyKeys.SAVE_TRANSACTION.getKey() + " (" +  _effectiveStageId  + ")" ;
					getSaveTransactionButton().setLabel(saveButtonText);
				}
			}else{
				// Otherwise the truck visit's next stage drives the panels.
				_effectiveStageId = inVao.getFieldString(RoadField.TVDTLS_NEXT_STAGE_ID);
			}
			// Existing panels, populators and both subtype maps are discarded only when populators
			// exist, so the stage's panels are rebuilt from scratch.
			if (getTransactionPopulators() != null) {
				// dispose existing transaction panel and re-populate with the configured one.
				disposeTransactionDetailsPane();
				disposeTransactionPopulators();

				getTranSubTypeEnumFormMap().clear();
				_tranSubTypeEnumFormControllerMap.clear();
			}

			final String gateId = inVao.getFieldString(RoadCompoundField.TVDTLS_GATE_ID);
			// reset the config if different
			resetGateId(gateId);
		 	
			// From here getStageId returns the effective stage, not the trouble stage the form was
			// opened at.
			_stageId = _effectiveStageId;

			// create new stage+truck panel map .
			createTranSubTypeEnumFormMap(_effectiveStageId);
			
			// refresh the transaction types supported at the stage id if any
			populateTransactionTypes(_effectiveStageId);
	
			// configure the truck visit panel for the stage.
			final CachedGateStageBaseConfiguration tvStage = _config.getStageTruckVisitConfig(_effectiveStageId);
			configureTruckVisitPanel(tvStage);
	
			// The trouble path always uses the single-panel layout.
			_hasTruckSearchPanel = false;
	
			// The truck panel controller must be a GateFormController or this cast fails.
			final GateFormTruckPopulator truckPopulator = new GateFormTruckPopulator((GateFormController) getTruckPanelFormController());
	
			truckPopulator.initializeTruckMidPanelLovs();
	
			// All attrs related to TruckVisitDetails
			final MetafieldIdList fields = new MetafieldIdList(getFormFields());
			if (fields.contains(RoadField.TRAN_NBR)) {
				fields.remove(RoadField.TRAN_NBR);
			}
			
			// Truck panel field values are fetched by the visit's CVD gkey and appended to inVao,
			// so initializePanelFromTruckVisit sees them.
			final ValueObject addFields = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", inVao.getFieldLong(ArgoField.CVD_GKEY), fields, false);
			inVao.appendValueObject(addFields);
		}
	
		// Taken for every stage, trouble or not.
		_gateGkey = inVao.getFieldLong(RoadField.TVDTLS_GATE);
	
		// The loading flag is set before the panels and lists are filled and cleared after.
		setIsTranPanelIsLoading(inTranGkeyValue);
	
		initializePanelFromTruckVisit(inVao);
	
		// refresh the LOVS
		refreshLovs();
		
		clearIsTranPanelIsLoading();
	}

	private void clearIsTranPanelIsLoading() {
		_isTranPanelLoading = false;		
	}

	/**
	 * Order: truck panel lists, then transaction panel lists, then the appointment and group
	 * tables.
	 */
	public void refreshLovs() {
		refreshLovsForTruckPanel();
		refreshLovsForTransactionPanel();
		refreshTableData();
	}

	public void refreshTableData(){
		fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
		findDeliveryGroupsForDriver();
	}

	
	public void findDeliveryGroupsForDriver() {
		Object groupTableModel = getGateUiProcessor().getTableModel("GATE_FORM_GROUPS_TABLE");
		// Nothing is queried unless the groups tab is required, its table model exists and the
		// driver card widget is present. A null card id is still queried.
		if (!isGroupsTabRequired() || groupTableModel == null) {
			return;
		}
		final MetafieldIdList requiredFields = getGateUiProcessor().getTableFields("GATE_FORM_GROUPS_TABLE");
		ICarinaWidget iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
		if (iWidget == null) {
			return;
		}
		String driverCardId = (String) iWidget.getValue();
		final IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		final List grpVaoList = roadBizFacade.findDeliveryGroupsByDriver(getUserContext(), mc, requiredFields, driverCardId);
		getGateUiProcessor().replaceTableModel("GATE_FORM_GROUPS_TABLE", grpVaoList);
	}

	public boolean isTruckIdUnique() {
		return RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(getUserContext());
	}

	/**
	 * Loads the appointments matching the query fields into the appointment table.
	 *
	 * @param inQueryFields appointment query fields, may be <code>null</code>
	 */
	public void fetchAppointmentTableData(Map<MetafieldId, Object> inQueryFields){
		Object appointmentTableModel = getGateUiProcessor().getTableModel("GATE_FORM_APPOINTMENT_TABLE");
		// A null map means there is no truck details panel, so the table is left as is.
		if(!isAppointmentTabRequired() || appointmentTableModel == null || inQueryFields == null) {
			return;
		}
		// Adds the gate id to the caller's map.
		inQueryFields.put(RoadCompoundField.GATE_APPT_GATE_ID, _gateId);
		
		MetafieldIdList requiredFields = getGateUiProcessor().getTableFields("GATE_FORM_APPOINTMENT_TABLE");
		
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		List<ValueHolder> apptVaoList = roadBizFacade.getAppointmentsWithinLateTolerance(getUserContext(), mc, requiredFields, inQueryFields, getAppointmentsTabFilterId());

		getGateUiProcessor().replaceTableModel("GATE_FORM_APPOINTMENT_TABLE", apptVaoList);
	}
	
	/**
	 * Returns null without a truck details panel; otherwise a map with only the non-null truck
	 * panel values, possibly empty.
	 */
	public Map<MetafieldId, Object> addTruckPanelFieldsToApptQueryFieldsMap() {
		if (!_hasTruckDetailsPanel) {
			return null;
		}
		Map<MetafieldId, Object> queryFields = new HashMap<MetafieldId, Object>();
		ICarinaWidget iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID, iWidget.getValue());
		}
			
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadCompoundField.GAPPT_APPT_TVA_NBR, iWidget.getValue());
		}

		// Falls back to the trucking id widget when no truck id widget exists.
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_ID );
		if(iWidget == null) {
			iWidget = _truckPanelFormController.getFormWidget(RoadBizMetafield.TVDTLS_TRUCKING_ID);
		}
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCK_ID, iWidget.getValue());
		}
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, iWidget.getValue());
		}
		iWidget = _truckPanelFormController.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		if (iWidget != null && iWidget.getValue() != null) {
			queryFields.put(RoadApptsField.GAPPT_TRUCKING_COMPANY, iWidget.getValue());
		}
		return queryFields;
	}
	
	/**
	 * Initialize the Transaction input panel(s), the Transaction Type LOV/buttons,
	 * the Transaction Input Button(s), the Truck Details panel,
	 * and the callback timers based on the values in the Truck Visit value object.
	 *
	 * @param inVao Truck Visit Details value object
	 */
	public void initializePanelFromTruckVisit(final ValueObject inVao) {
		final Long tranGkey = initializePanelFromTVAndTT(inVao);

		// Afterwards _tranGkey always equals the returned gkey, including null.
		if (_tranGkey == null || !_tranGkey.equals(tranGkey)) {
			_tranGkey = tranGkey;
		}

		addTransactionPopulators();
		
		_tvdtlsGkey = (Long) inVao.getEntityPrimaryKey();
		
		TranStatusEnum status = null;
		// With no transaction the status stays null, so only isTruckVisitUpdateAllowed can make
		// the details editable. This method never disables them.
		if (tranGkey != null) {
			final MetafieldIdList list = new MetafieldIdList(new MetafieldId[] {RoadField.TRAN_STATUS});
			final ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckTransaction", tranGkey, list, false);
			status = (TranStatusEnum) vao.getFieldValue(RoadField.TRAN_STATUS);
		}

		// Make the Truck Details panel editable if the Transaction is incomplete or
		// truck visit updates are allowed
		if (TranStatusEnum.INCOMPLETE.equals(status) || isTruckVisitUpdateAllowed()) {
			enableTruckDetailsEntry(true);
		}

		getGateUiProcessor().requestFocus("TABLE_TRUCK_TRANSACTION");

		// For Transaction Entry screen Suspend button label.
		if (_lblSuspendStage == null) {
			// Translated once, then reused for later loads.
			_lblSuspendStage = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.SUSPEND_STAGE);
		}
		getCancelTruckButton().setLabel(_lblSuspendStage);		

		showTruckButtonsForStage(_effectiveStageId);

		// Start polling the scale weight if configured
		startPollingTimerForTransactionScaleWeightIfConfigured();
		
		// poll the lane scans again after a scan error when polling for the next truck is allowed.
		if (isPollForNextTruckAllowed() && _isErrorInScan && _tranGkey == null) {
			pollForScannedAttributes();
		}
		
		if (_tvdtlsGkey != null) {
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[] {RoadField.TVDTLS_STATUS});
			ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", _tvdtlsGkey, list, false);
			TruckVisitStatusEnum truckVisitStatus = (TruckVisitStatusEnum) vao.getFieldValue(RoadField.TVDTLS_STATUS);
			if (TruckVisitStatusEnum.TROUBLE.equals(truckVisitStatus)) {
				getProceedToTroubleButton().setEnabled(true);
			}
		  }
		
        // Final button states are set last, after all loading and polling setup.
        getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
        getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());		
	}

	protected void pollForScannedAttributes() {
		populateScansFromLane(getLaneKey());
	}

	protected Long getLaneKey() {
		return getLaneForConsole();
	}
}
