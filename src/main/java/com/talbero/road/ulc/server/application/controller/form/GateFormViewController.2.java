package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.message.MessageType;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.IGateStageFormEventHandler;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * This holds one transaction populator per transaction form view and the set of open print
 * dialogs. It notifies the stage handler when a truck is cleared or when the last print dialog has
 * closed.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {
	private GateFormView _view;
	private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;

	private Long _tvdtlsGkey;
	private Long _tranGkey;
	private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());

	private boolean _overrideTranErrors = false;
	private Set<ULCDialog> _openPrintDialogs = new HashSet<>();
	private IGateStageFormEventHandler _handler;

	/**
	 * If no script is found, this only logs and does nothing. A BizViolation from the script is
	 * shown in a dialog and not rethrown. The visit gkey is passed even when it is null.
	 */
	private void callSuspendButtonCustomCode(String inActionCommand) {
		try {
			String groovyClass = "SuspendTruckVisitGroovyImpl";
			String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
			Long visitGkey = _tvdtlsGkey;
			if (groovy != null) {
				CustomGroovyInvoker.invokeCustomGroovy(
						groovy
						, new Class[]{Long.class,String.class}
						, new Object[]{visitGkey,inActionCommand}
						, groovyClass, "execute");
			}
			else {
				LOGGER.info("Could not find groovy " + groovyClass);
			}
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(bv, null, RoadPropertyKeys.GATE__ERROR_CUSTOM_CODE_ON_SUSPEND);
		}
	}


	private void addListenerForTransactionTypeDropDown() {
		_view.getTransactionTypeDropdown().addActionListener(new AbstractCarinaActionListener() {
			@Override
			public void safeActionPerformed(ActionEvent inEvent) {
				// When this flag is off, changes to the dropdown run none of the steps below.
				if (_view.isTransactionTypeListenerEnabled()) {
					//after the clear transaction button on click, the focus should be set to the transaction type drop down
					getGateFormView().getTransactionTypeDropdown().requestFocus();
					showTransactionPane();

					ValueObject vObj = new ValueObject(RoadField.TRUCKRK_VISIT_DTLS.getFieldId());
					vObj.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, _tranGkey);

					if(_view.getCurrentTransactionPanel() != null) {
						IFormWidget iWidget = _view.getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_CTR_NBR);
						// The container number is copied from the mid panel only when the
						// transaction panel's own field is still empty, so a value the user
						// already typed is never overwritten. Firing onChange makes dependent
						// widgets react as if it had been typed.
						if (_view.getMidPanel() != null && _view.getMidPanel().getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER) != null) {
							String ctr = (String) _view.getMidPanel().getForm().getFormWidget(RoadBizMetafield.T_TRAN_CTR_NUMBER).getValue();
							if (ctr != null && iWidget != null && iWidget.getValue() == null) {
								iWidget.setValue(ctr);
								((ICarinaWidget)iWidget).fireEvent("onChange");
							}
						}
					}
					// The selected type is pushed into the scan values and the panel is
					// repopulated only when the loaded transaction's stored sub type is UK. Any
					// other stored type is left as is.
					if(_tranGkey != null) {
						TranSubTypeEnum subTypeEnum = (TranSubTypeEnum)ViewHelper.getEntityFieldValue("TruckTransaction", _tranGkey, RoadField.TRAN_SUB_TYPE);
						if(TranSubTypeEnum.UK.equals(subTypeEnum)) {
							vObj.setFieldValue(RoadField.TRAN_SUB_TYPE, _view.getSelectedTransactionType());
							getGateFormView().populateTransactionPanelfromScan(vObj);
						}
					}

					startPollingTimerForTransactionScaleWeightIfConfigured();
					// Any earlier override of transaction errors is dropped whenever the
					// transaction type changes.
					_overrideTranErrors = false;

					TranSubTypeEnum subType = _view.getSelectedTransactionType();
					refreshCargoLotWidget(subType);

					// Lists are refreshed only when an entry after the first is selected.
					if (getGateFormView().getTransactionTypeDropdown().getSelectedIndex() > 0)
						_view.refreshLovsForTransactionPanel();
				}

			}
		});
	}

	private void addActionElementForAppointmentTable() {
		ITableViewController appointmentTableViewController = _view.getApptChildTableViewController();
		if (appointmentTableViewController == null) {
			return;
		}
		DisplayModeEnum displayMode = _view.getAppointmentTabDisplayMode();
		if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
			appointmentTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
				@Override
				public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
					// Only the first primary key of the double-clicked row is used.
					Serializable apptGkey = inPrimaryKeys[0];

					// If the hook fails, the current transaction is kept and the appointment is
					// not loaded.
					boolean success = invokeAppointmentProcessGroovyHook(apptGkey);

					if (success) {
						Long apptNbr = (Long) ViewHelper.getEntityFieldValue("GateAppointment", apptGkey, RoadApptsField.GAPPT_NBR);
						// The transaction is cleared before the appointment is populated. The
						// selection is reset after clearing so the cleared state does not reload a
						// trip.
						clearTransaction();
                        //after clear transaction, to ensure trip doesn't load when user selects a appointment from the table
                        _view.setTransactionTypeLovSelection(null);
						populateAppointmentDetails(apptNbr);
					}
				}

				@Override
				public int getPrimaryKeySupport() {
					return 2;
				}
			});

		}
	}

	private void addActionElementForGroupsTable() {
		ITableViewController groupTableViewController = _view.getGroupsChildTableViewController();
		if (groupTableViewController == null) {
			return;
		}
		DisplayModeEnum displayMode = _view.getGroupsTabDisplayMode();
		if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
			groupTableViewController.addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), TableLocation.DOUBLE_CLICK, new AbstractEntityCommand() {
				@Override
				public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
					Serializable grpGkey = inPrimaryKeys[0];
					String groupId = (String) ViewHelper.getEntityFieldValue("Group", grpGkey, ArgoRefField.GRP_ID);
					// A group already in the transaction panel shows a message and leaves the
					// panel untouched. Only a new group clears the panel and selects its
					// equipment.
					if (checkIfGroupAlreadyInTransPanel(groupId)) {
						displayCtrAlreadySelectedForGroupMsg();
					} else {
						clearTransaction();
						_view.clearTransactionPanelBeforeSelectionByGroup();
						selectEquipmentFromXpsByGroup(groupId);
					}
				}

				@Override
				public int getPrimaryKeySupport() {
					return 2;
				}
			});

		}
	}

	private boolean invokeAppointmentProcessGroovyHook(Serializable inApptGkey) {
		// This starts as true, so it returns true without running the hook when no truck visit is
		// loaded or there is no request context. A failure whose message is null returns false
		// without showing a dialog.
		Boolean success = true;
		EntityId entityId = EntityIdFactory.valueOf("GateAppointment");
		List<Serializable> gKeys = new ArrayList<>();
		String errorMessage = null;
		Map args = new HashMap();
		if(_tvdtlsGkey != null) {
			gKeys.add(inApptGkey);
			args.put("TruckVisitDetailsGkey", _tvdtlsGkey);
			try {
				UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
				if (requestContext != null) {
					UserContext userContext = requestContext.getUserContext();
					//Call the Groovy hook
					String groovyClass = "ProcessAppointmentGroovyImpl";
					String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
					if (groovy != null) {
						CustomGroovyInvoker.invokeCustomGroovy(
								groovy
								, new Class[]{EntityId.class,List.class,Map.class}
								, new Object[]{entityId,gKeys,args}
								, groovyClass, "execute", userContext);
					}
					else {
						LOGGER.info("Could not find groovy " + groovyClass);
					}
				}
				} catch (BizViolation bizViolation) {
				errorMessage = bizViolation.getMessage();
				success = false;
			} catch (BizFailure bizFailure) {
				errorMessage = bizFailure.getMessage();
				success  = false;
			}
		}

		if (!success && errorMessage != null) {
			OptionDialog.showMessage(errorMessage, "ProcessAppoinmentGroovy", ButtonTypes.OK, MessageType.WARNING_MESSAGE, null);
		}

		return success;
	}

	/**
	 * Confirmation is asked only when a truck visit is loaded. Answering No leaves everything as
	 * it is and sends no notification.
	 */
	private void clearTruckVisit(final boolean inClearScanCache) {
		if(_tvdtlsGkey != null) {
			OptionDialog.showQuestion(
					RoadPropertyKeys.GATE__CONFIRM_CANCEL,
					RoadPropertyKeys.GATE__CONFIRM_CANCEL,
					ButtonTypes.YES_NO,

					new AbstractCarinaOptionCommand() {
						@Override
						protected void safeExecute(ButtonType inOption) {

							if (ButtonType.YES.equals(inOption)) {
								startNewTruck(inClearScanCache);
								dispatchNotification();
							}
						}
					}
			);
		} else {
			startNewTruck(inClearScanCache);
			dispatchNotification();
		}
	}

	private void dispatchNotification()
	{
		if(_handler != null)
		{
			_handler.handle();
		}
	}

	/**
	 * Notification is held back while any print dialog is still open.
	 */
	private void dispatchNotificationIfNoOpenDialogs() {
		if (_openPrintDialogs.isEmpty()) {
			dispatchNotification();
		}
	}


	/**
	 * Populators are built only for sub types in the gate configuration that have a transaction
	 * panel.
	 */
	private void addTransactionPopulators() {
		if (_view.getTransactionPanels() != null) {
			CachedGateConfiguration gateConfig = _view.getGateConfiguration();
			Iterator itr = gateConfig.getSubTypes().iterator();
			while(itr.hasNext()) {
				TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) itr.next());
				IMetafieldFormView formView = (IMetafieldFormView) _view.getTransactionPanels().get(subType);
				addTransactionPopulator(formView, subType);
			}
		}
	}

	/**
	 * This returns false when there is no gate configuration.
	 */
	private boolean isTransactionAllowedAtThisStage(final String inStageId, String inTranNextStage) {
		boolean allowed = false;
		CachedGateConfiguration gateConfig = _view.getGateConfiguration();
		if (gateConfig != null) {
			CachedGateStage stage = gateConfig.getStage(inStageId);
			allowed = stage.allowsStage(inTranNextStage);
		}
		return allowed;
	}

	/**
	 * Only a COMPLETE transaction can be allowed, and only if the stage permits edits. Any other
	 * status, including null, gives false.
	 */
	private boolean isCompletedTranEditAllowedAtThisStage(String inStageId, TranStatusEnum inTranStatusEnum){
		boolean allowed = false;

		if (TranStatusEnum.COMPLETE.equals(inTranStatusEnum)) {
			CachedGateConfiguration gateConfig = _view.getGateConfiguration();
			if (gateConfig != null) {
				CachedGateStage stage = gateConfig.getStage(inStageId);
				allowed = stage.isTransactionEditAllowed();
			}
		}
		return allowed;
	}

	/**
	 * Form views that are null or already have a populator are skipped, so repeated calls never
	 * attach form events twice.
	 */
	private void addTransactionPopulator(IMetafieldFormView inFormView, TranSubTypeEnum inSubType) {
		if (inFormView != null && _transactionPopulators.get(inFormView) == null) {

			GateFormViewTransactionPopulator transactionPopulator = new GateFormViewTransactionPopulator(this, inFormView.getForm());

			transactionPopulator.addEventsToTranForms(inSubType, _view.isOutStage());

			_transactionPopulators.put(inFormView, transactionPopulator);
		}
	}

	/**
	 * Finishing the truck and saving a transaction are mutually exclusive. Finish is enabled only
	 * when no transaction panel is current, and Save only when one is.
	 */
	public void showTransactionPane() {
		_view.setCurrentTransactionPanelPerChooser();

		final boolean canCompleteTruck = _view.getCurrentTransactionPanel() == null;
		if (!canCompleteTruck) {
			_view.populateTruckingCompany();
		}

		_view.getFinishTruckButton().setEnabled(canCompleteTruck);
		enableSaveTransactionButton(!canCompleteTruck);
		_view.setDefaultButton(canCompleteTruck);
	}

	/**
	 * Tabbing from Clear goes to Save only while Save is enabled. Otherwise it goes back to the
	 * type dropdown, so focus never lands on a disabled button.
	 */
	private void enableSaveTransactionButton(boolean inEnable) {
		_view.getSaveTransactionButton().setEnabled(inEnable);
		if (inEnable){
			_view.getClearTransactionButton().setNextFocusableComponent(_view.getSaveTransactionButton());
		} else {
			_view.getClearTransactionButton().setNextFocusableComponent(_view.getTransactionTypeDropdown());
		}

	}

	private void searchForTTOrTV() {

		// A validation failure is only logged, and the search still runs with whatever values the
		// form holds.
		try {
			_view.getSearchPanel().getForm().validate();
		} catch (BizViolation bizViolation) {
			LOGGER.error(CarinaUtils.getStackTrace(bizViolation));
		}

		String tvLicValue = (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getValue();
		Long tranNbrValue = (Long) _view.getSearchPanel().getForm().getFormWidget(RoadField.TRAN_NBR).getValue();
		String drvLicNbr = (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_DRIVER_LICENSE_NBR).getValue();
		Long gosTvKey = (Long) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_GOS_TV_KEY).getValue();
		String drvCardId =  (String) _view.getSearchPanel().getForm().getFormWidget(RoadField.TVDTLS_DRIVER_CARD_ID).getValue();

		// The transaction gkey and truck id are always null for a search panel lookup.
		readTruckVisit(tvLicValue, tranNbrValue, drvLicNbr, null, gosTvKey, null, drvCardId);
	}

	public void loadTruckVisitByTransactionGkey(Long inTranGkey) {
		readTruckVisit(null, null, null, inTranGkey, null, null, null);
	}

	public void loadTruckVisitByTransactionNbr(Long inTranNbr){
		loadTruckVisit(null, inTranNbr, null, null, null);
	}

	@Override
	public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId) {
		loadTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, inTruckId, inDriverCardId, null);
	}

	public void loadTruckVisit(String inTruckLicNbr, Long inTranNbr, String inDriverLicNbr, String inTruckId, String inDriverCardId, String inbatNbr) {
		readTruckVisit(inTruckLicNbr, inTranNbr, inDriverLicNbr, null, null, inTruckId, inDriverCardId, inbatNbr);
	}

    /**
     * Polling is stopped first so no scan or scale reading arrives while the visit loads. The
     * dropdown is then reset to its first entry.
     */
    public void loadTroubleTransaction(Long inTranGkey) {
	    //make sure that the polling for truck and weight scale is off before we load the truck visit details
	    switchPollingTimerForTruck(false);
	    switchPollingTimerForTruckScaleWeight(false);
		_view.getTransactionTypeDropdown().setSelectedIndex(0);
        readTruckVisit(null, null, null, inTranGkey, null, null, null);
    }

	private void readTruckVisit(final String inTvLicValue, final Long inTranNbrValue, final String inDrvLicNbr, final Long inTranGkey, final Long inGosTvKey, String inTruckId, String inDriverCardId) {
		readTruckVisit(inTvLicValue, inTranNbrValue, inDrvLicNbr, inTranGkey, inGosTvKey, inTruckId, inDriverCardId, null);
	}

}
