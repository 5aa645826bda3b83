package com.talbero.road.presentation.controller;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class ConfigurableGateFormController extends FormController implements IRoadGroovyConsts,
        IConfigurableGateFormController {

	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	public CachedGateConfiguration _config;

	//This is set to the appropriate stage ID. Used when saving transactions.
	protected String _effectiveStageId;

	protected Long _tvdtlsGkey;         //Current truck visit's GKEY.

	protected Long _tranGkey;

	protected Long _tranNbr;                 //The transaction we are working with.


	protected long _truckPollingInterval; //Polling interval in milliseconds.

	//Bundle damages value holders.

	protected Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;

	protected ICarinaWidget _timerLiveIndicatorLabel;

	protected FormController _midPanelFormController;        //The form controller that represents the mid panel.

	protected FormController _currentTransactionPanelFormController; //The form controller of the transaction panel selected in the transaction type dropdown. May be null.

	protected String _gateId;          //Gate we are working on.
	protected Long _gateGkey;

	protected String _stageId;         //config stage we are working on from config.

	protected boolean _hasTruckSearchPanel;         //Has truck search panel in UI.

	protected boolean _hasTruckDetailsPanel;        //Has truck detail panel in UI.

	//This map tracks tasks that have failed for a given transaction. It is sent with the save requests of a transaction.
	protected Map<CachedGateTask, Boolean> _failedTasks = new HashMap<CachedGateTask, Boolean>();

	protected TranSubTypeEnum _selectedTransactionType;

	/* Timer for polling text field display vars.*/
	protected int _numOfTimerDots;

	//Seconds-to-go until next poll time.
	protected int _timeToNextPoll;


	private void setTimeLiveIndicator(int inPollingInterval) {
		ArgoUserContext userContext = (ArgoUserContext)getUserContext();
		if (userContext.getConsoleGkey() != null) {
			// While a console is attached, this counts down once per call and reloads at zero;
			// with an interval of 5 it shows 5, 4, 3, 2, 1, 0 and then 5 again. A count above the
			// interval is held rather than decremented.
			if (_timeToNextPoll == 0) {
				_timeToNextPoll = inPollingInterval;
			} else if (_timeToNextPoll <= inPollingInterval) {
				_timeToNextPoll--;
			}
			if (_timerLiveIndicatorLabel != null) {
				_timerLiveIndicatorLabel.setValue(Long.valueOf(_timeToNextPoll));
				_timerLiveIndicatorLabel.fireEvent("onChange");
			}
		}
	}

	//Reset the seconds until next poll.
	public void resetTimeLiveIndicator() {
		if (_truckPollingInterval >= 0) {
			// Converts milliseconds to whole seconds, so 30000 gives 30 and 1500 gives 1. A
			// negative interval leaves the current count as it was.
			_timeToNextPoll = (int)(_truckPollingInterval / 1000);
		}
		_numOfTimerDots = 0;
	}

	/**
	 * Returns one asterisk per timer dot; with zero dots the result is empty.
	 */
	protected String constructTimerDots() {
		StringBuilder strDots = new StringBuilder();
		for (int i = 0; i < _numOfTimerDots; i++) {
			strDots.append("*");
		}
		return (strDots.toString());
	}

	protected void showMessage(String inMessage) {
		getGateUiProcessor().showMessage(inMessage);
	}

	protected void showWarnings(Object inParent, BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.WARNING).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		} else {
			MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		}
	}
	/**
	 * Save the transaction to the database.
	 */
	protected void saveTransaction() {
		// The checks run in this order: a breakbulk type at the yard stage is rejected first, then
		// the truck details are saved. If either fails, nothing is submitted, and nothing is sent
		// without a truck visit gkey.
		boolean canSubmitTran = true;
		// Do not allow submission of breakbulk transactions at the yard stage
		if (_effectiveStageId.equals("yard") &&
			(TranSubTypeEnum.RB.equals(getSelectedTransactionType())
			|| TranSubTypeEnum.DB.equals(getSelectedTransactionType()))) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__BREAKBULK_TRAN_NOT_SUPPORTED_AT_GATE, null, null),
					null, RoadPropertyKeys.LABEL_CARGO_LOTS);
			return;
		}
		if(_hasTruckDetailsPanel) {
			canSubmitTran = saveTruckDetails(true);
		}
		if (_tvdtlsGkey != null && canSubmitTran) {
			LOGGER.info("saveTransaction: ");

			//Get the changes only from the applicable transaction comp. Note currentTranController can be null.
			BizRequest req = new BizRequest(getUserContext());
			// A null result means there is no transaction panel or its validation failed. In the
			// second case getFieldChanges has already shown the dialog.
			FieldChanges tranChanges = getFieldChanges(req);
			if (tranChanges == null) {
				//This means the validation of the current tran comp failed.
				return;
			}
			// Changes go to two places: tranChanges become the TruckTransaction crud, while
			// nonTranChanges travel as the "nonTransactionChanges" request parameter.
			FieldChanges nonTranChanges = new FieldChanges();

			//Add the mid-panel changes.
			if (_midPanelFormController != null) {
				FieldChanges midPanelChanges = null;
				try {
					midPanelChanges = _midPanelFormController.getFieldChanges(false);
				} catch (BizViolation violation) {
				}
				Iterator itr = midPanelChanges.getIterator();
				while (itr.hasNext()) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}
			}

			if (_hasTruckDetailsPanel && getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
				tranChanges.setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).getValue());
			}

			//Add the transaction field changes.
			GateFormTransactionPopulator populator = getTransactionPopulator(_selectedTransactionType);
			if (populator != null) {
				// Every populator value goes to the non-transaction set. Only the chassis operator
				// and chassis type are also copied into the transaction changes.
				Iterator itr = populator.getFieldValues().getIterator();
				while (itr.hasNext()) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}

				FieldChange fieldChange = null;

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_OPERATOR);
				tranChanges.setFieldChange(fieldChange);

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_TYPE_ID);

				ICarinaWidget chsTypeWidget =
						((getCurrentTransactionPanelFormController() != null) ?
						 getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_CHS_TYPE_ID) : null);

				// A chassis type entered in the current transaction panel takes precedence over
				// the populator's value.
				if (chsTypeWidget != null && chsTypeWidget.getValue() != null) {
					tranChanges.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, chsTypeWidget.getValue());
				} else {
					tranChanges.setFieldChange(fieldChange);
				}
			}

			// The converted cargo lots go to the non-transaction set. The original entry stays in
			// tranChanges.
			if (tranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
				ValueHolder[] lots = getBreakBulkValues(tranChanges);
				nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, lots);
			}

			if (_bundleDamagesValueHolder != null) {
				tranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, getBundleDamagesValueHolder());
			}

			ICarinaWidget eqGradeWidget = getCurrentTransactionPanelFormController().getFormWidget(RoadField.TRAN_EQ_GRADE);
			if(eqGradeWidget != null) {
				tranChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqGradeWidget.getValue());
			}

			// This flag is set by the Override button in the error dialog, so it only takes effect
			// on the next submission.
			nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, isOverrideTranErrors());

			//Send the failed task list.
			nonTranChanges.setFieldChange(RoadBizMetafield.FAILED_TASKS, _failedTasks);

			req.setParameter("nonTransactionChanges", nonTranChanges);
			//Create the crud and add it to the request.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
			req.addCrudOperation(crud);

			//Execute the request.
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");

			Object parent = null;

			// Print commands are handled before the error check, so they run on both outcomes. The
			// returned parent is used as the owner of the warnings dialog.
			ValueObject vao = (ValueObject)response.getValueObject("printRequestEntry");
			parent = getGateUiProcessor().showSaveTransactionPrintCommandsIfNeeded(vao);

			if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
				showErrors(response);
				// The created key and transaction number are kept after errors. getFieldChanges
				// then sends them, so the retry targets the same transaction.
				_tranGkey = (Long)response.getCreatedPrimaryKey();
				ValueObject vaoTran = response.getValueObject("TruckTransaction");
				if (vaoTran != null) {
					_tranNbr = (Long)vaoTran.getFieldValue(RoadField.TRAN_NBR);
				}
				FieldChange fc = (FieldChange)response.getAttribute(RoadBizMetafield.FAILED_TASKS.getFieldId());
				if (fc != null) {
					_failedTasks = (Map<CachedGateTask, Boolean>)fc.getNewValue();
				}
				//Enable truck details entry.
				enableTruckDetailsEntry(true);
			} else {
				//Only show warnings if there were no errors.
				if (response.getMessageCount(MessageLevel.WARNING) > 0) {
					showWarnings(parent, response);
				}

				//Update any time sensitive fields.
				Serializable[] createdKeys = new Serializable[]{(Serializable)response.getCreatedPrimaryKey()};
				if (response.getCreatedPrimaryKey() != null) {
					getGateUiProcessor().updateModels("TruckTransaction", createdKeys);
				}
				//Refresh the transaction list table.
				getGateUiProcessor().getGateTransactionsTableController().refresh();
				//Reset the form.
				clearTransactionFields();
				//Select null option in drop down.
				selectNullTransactionTypeInDropdown();
				// If trouble remains for this transaction at this stage, the truck visit is reread
				// and the gkey is kept. Otherwise the form is fully reset.
				if (isMoreTroubleStagesToResolve(_tranGkey, _stageId)) {
					readTruckVisit(null, null, null, _tranGkey, null, null, null);
				} else {
					//Refresh the appointment table.
					if (isAppointmentTabRequired()) {
						fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
					}
					//Disable truck details entry if truck visit updates are not allowed
					if (!isTruckVisitUpdateAllowed()) {
						enableTruckDetailsEntry(false);
					}
					//Clear search fields.
					clearSearchFields();
					//Null out the transaction gkey.
					_tranGkey = null;
					_tranNbr = null;
					//Set focus on the tt dropdown.
					getTransactionTypeDropdown().requestFocus();
					getProceedToTroubleButton().setEnabled(true);
					getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());

					getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
					CachedGateStage cachedGateStage = _config.getStage(getStageId());
					// A new truck starts automatically only when the stage checks that everything
					// is done and the visit can proceed.
					if (cachedGateStage.getCheckIfAllDone()) {
						//Start a new truck automatically if the truck visit can proceed
						if (canProceedTruckVisitAutomatically()) {
							startNewTruckIfNoOpenDialogs();
						}
					}
					//Set focus on the first field in mid a panel.
					focusOnFirstFieldInMidPanel();
				}
			}
			// The populate marker is cleared after every submission, whether it succeeded or not.
			if (getTransactionTypeDropdown().getAttributes().containsKey("isPopulate")) {
				getTransactionTypeDropdown().setAttribute("isPopulate", null);
			}
		}
	}
	/**
	 * show Error Dialog on response if any
	 */
	protected void showErrors(final BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		ButtonTypes errorButtons = getMessageDialogButtons();

		MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
										RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
										errorButtons, new AbstractCarinaMessageCommand() {
			protected void safeExecute(ButtonType inOption) {

				// Trouble saves the transaction as trouble, carrying the original errors. Override
				// only arms the flag for the next submit and does not resubmit. Any other button,
				// including OK on preadvise stages, disarms it.
				if (GateButtonTypes.TROUBLE_BTN.equals(inOption)) {
					saveTroubleTransaction(inResponse);
				} else if (GateButtonTypes.OVERRIDE_BTN.equals(inOption)) {
					setOverrideTranErrors(true);
					focusOnFirstFieldInCurrentTransactionPanel();
				} else { //CANCEL_BTN
					setOverrideTranErrors(false);
					// Set focus first field in the comp.
					focusOnFirstFieldInCurrentTransactionPanel();
				}
			}
			// The dialog closes after any button.
			protected boolean safeCloseOnExecute(ButtonType inOption) {
				return (true);
			}
		}
			);
	}

	private ButtonTypes getMessageDialogButtons() {
		// Override is offered only when allowed. Without a configuration or a matching stage,
		// these defaults apply unchanged.
		ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
		String stageId = getStageId();
		CachedGateConfiguration gateConfig = getGateConfiguration();
		if (gateConfig == null || gateConfig.getStage(stageId) == null) {
			return errorButtons;
		}
		CachedGateStage stage = gateConfig.getStage(stageId);
		// Preadvise stages for rail or vessel get only OK, so they offer neither trouble nor
		// override.
		if (stage.isPreadviseStageForRail() || stage.isPreadviseStageForVessel()) {
			errorButtons = ButtonTypes.OK;
		}
		return errorButtons;
	}
	/**
	 * Save the current transaction as a trouble.
	 */
	protected void saveTroubleTransaction(BizResponse inOriginalErrorResponse) {
		//Get the changes only from the current tran comp.
		BizRequest req = new BizRequest(getUserContext());
		try {
			// A null result means validation failed and its dialog is already shown, so no trouble
			// transaction is sent.
			FieldChanges fcs = getFieldChanges(req);
			if (fcs == null) {
				return;
			}
			//Create the crud and add it to the request.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
																		null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION,
											RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}
		// Each original message becomes its own parameter, keyed in list order; three errors give
		// TROUBLEMSG-0, TROUBLEMSG-1 and TROUBLEMSG-2.
		List errorMsgs = inOriginalErrorResponse.getMessages();
		Map msgMap = new HashMap<>();
		for (int i = 0; i < errorMsgs.size(); i++) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}
		req.addParameters(msgMap);
		//Execute the request.
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTroubleTransaction");
		//Display any errors from creating the trouble transaction.
		if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = (ValueObject)response.getValueObject("printRequestEntry");

			//Print truck ticket & other items as dictated by configuration.
			getGateUiProcessor().showSaveTransactionPrintCommandsIfNeeded(vao);
		}
		//Refresh the transaction list table.
		getGateUiProcessor().getGateTransactionsTableController().refresh();
		//Clear fields left from the previous transaction.
		clearTransactionFields();
		// The form is reset whether or not the trouble save succeeded.
		clearSearchFields();
		//Select null option in drop down.
		selectNullTransactionTypeInDropdown();
		//Null out the transaction gkey.
		_tranGkey = null;
		_tranNbr = null;
		//Set focus on the tt dropdown.
		getTransactionTypeDropdown().requestFocus();
		//Update the finish truck button.
		getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
		//Set focus on the first field in mid a panel.
		focusOnFirstFieldInMidPanel();
		// Run after the fields and keys are cleared, so the button reflects the reset state.
		getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
	}

	/**
	 * Validate the tran comp, retrieve the field changes.
	 */
	protected FieldChanges getFieldChanges(BizRequest inReq) {
		LOGGER.info("getFieldChanges: ");

		// Callers treat a null result as "do not submit".
		if (_currentTransactionPanelFormController == null) {
			//No tran comp, must have selected N/A.
			return (null);
		}

		//Validate the transaction panel.
		try {
			_currentTransactionPanelFormController.validate();
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(
					new MetafieldUserMessageImp(bv), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
			return (null);
		}

		//Set bizReq param if the slot field is present.
		ICarinaWidget slotWidget = getFormWidget(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
		// This tests whether the slot widget exists on this form, not whether it holds a value.
		if(slotWidget != null) {
		  inReq.setParameter("slotIsEntered", Boolean.TRUE);
		}
		// If the panel raises a violation here, the empty change set is used instead.
		FieldChanges fcs = new FieldChanges();
		try {
			fcs = _currentTransactionPanelFormController.getFieldChanges(false);
		} catch (BizViolation violation) {
		}


		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_HAZ_VAO, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_CHS_NBR, _currentTransactionPanelFormController, fcs);

		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO, _currentTransactionPanelFormController, fcs);
		checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_CTR_V_G_M_WEIGHT, _currentTransactionPanelFormController, fcs);

		checkForClearedWidget(RoadField.TRAN_SEAL_NBR1, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR2, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR3, _currentTransactionPanelFormController, fcs);
		checkForClearedWidget(RoadField.TRAN_SEAL_NBR4, _currentTransactionPanelFormController, fcs);

		//Split the combined equipment number/gkey value into separate transaction fields.
		FieldChange fc = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
		// The combined equipment value is split into TRAN_EQO and TRAN_EQO_NBR, and the combined
		// GUI field is then dropped so it is not sent.
		if (fc != null && fc.getNewValue() != null) {
			ValueHolder vh = (ValueHolder)fc.getNewValue();
			fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
			fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));

			// Lets remove RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY not required.
			fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
		}

		// Remove non-transactional fields.
		fcs.removeFieldChange(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);

		// Display-only position fields are removed before submission.
		fcs.removeFieldChange(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
		fcs.removeFieldChange(RoadGuiMetafield.POS_NAME);

		if (LOGGER.isDebugEnabled()) {
			Iterator iterator = fcs.getIterator();
			while (iterator.hasNext()) {
				fc = (FieldChange)iterator.next();
				LOGGER.debug("saveTransaction: fc = " + fc);
			}
		}
		//Get the field changes.
		fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, getTvdtlsGkey());
		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, _selectedTransactionType.getKey());
		//If the transaction gkey is not null, set it so, and make this at least a 2nd attempt
		//at the transaction.
		if (_tranGkey != null) {
			// A gkey kept from a failed attempt makes this submission address the existing
			// transaction.
			fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
		}
		//If the transaction nbr is not null, set it so, and make this at least a 2nd attempt
		//at the transaction.
		if (_tranNbr != null) {
			fcs.setFieldChange(RoadField.TRAN_NBR, _tranNbr);
		}
		inReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _effectiveStageId);
		// Trouble stages identify the gate by gkey, and all other stages by gate ID.
		if (CachedGateStage.isTrouble(_stageId)) {
			inReq.setParameter(RoadField.GATE_GKEY.getFieldId(), _gateGkey);
		} else {
			inReq.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);
		}
		return (fcs);
	}

	/**
	 * Clear fields in search panel.
	 */
	public void clearSearchFields() {
		// Does nothing when the UI has no truck search panel.
		if (_hasTruckSearchPanel) {
			clearPanel(getSearchPanelFormController());
		}
	}

}
