package com.talbero.road.ulc.server.application.controller.form;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.security.GateRejectTaskPrivilegeLoader;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.presentation.ui.message.GateButtonTypes;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts,
                                                                                   IGateFormController {
	private final String _stageId;
	private       String _effectiveStageId;

	private GateFormView _view;
	private Long         _tvdtlsGkey;
	private Long         _tranGkey;
	private Long         _tranNbr;

	private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());

	private boolean _overrideTranErrors = false;


	private void saveTransaction() {
		boolean canSubmitTran = true;
		// Breakbulk receive and deliver are refused when the effective stage is "yard". The dialog
		// is shown and nothing is saved or submitted.
		if (_effectiveStageId.equals("yard") && (TranSubTypeEnum.RB.equals(_view.getSelectedTransactionType())
				|| TranSubTypeEnum.DB.equals(_view.getSelectedTransactionType()))) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__BREAKBULK_TRAN_NOT_SUPPORTED_AT_GATE, null, null),
											null, RoadPropertyKeys.LABEL_CARGO_LOTS);
			return;
		}

		// Truck details are saved first. The transaction goes out only when that save succeeds and
		// a truck visit detail key exists, so a failed truck save blocks the submit.
		if (_view.getHasTruckDetailsPanel()) {
			canSubmitTran = saveTruckDetails(true);
		}
		if (_tvdtlsGkey != null && canSubmitTran) {// make sure the truck details is saved

			LOGGER.info("saveTransaction: ");
			BizRequest req = new BizRequest(getUserContext());

			FieldChanges tranChanges = getFieldChanges(req);
			// When getFieldChanges returns null, the submit stops here with no request sent.
			if (tranChanges == null) {
				return;
			}
			FieldChanges nonTranChanges = new FieldChanges();
			// The trouble clerk flag is always sent, true or false, so the server never has to
			// guess the stage.
			if (CachedGateStage.isTrouble(_stageId)) {
				nonTranChanges.setFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK, true);
			} else {
				nonTranChanges.setFieldChange(RoadBizMetafield.IS_TROUBLE_CLERK, false);
			}


			//*** mid panel fields
			if (_view.getMidPanel() != null) {
				IMetafieldForm form = _view.getMidPanel().getForm();
				FieldChanges midPanelChanges = form.getFieldChanges();

				// Mid panel values go with the non-transaction changes, not the transaction
				// entity.
				for (Iterator itr = midPanelChanges.getIterator(); itr.hasNext(); ) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}
			}
			if (_view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR) != null) {
				tranChanges.setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, _view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_OUT_BAT_NBR).getValue());
			}
			//*** add transaction panel fields from populator
			GateFormViewTransactionPopulator populator = getTransactionPopulator(_view.getSelectedTransactionType());
			if (populator != null) {
				for (Iterator itr = populator.getFieldValues().getIterator(); itr.hasNext(); ) {
					FieldChange change = (FieldChange)itr.next();
					nonTranChanges.setFieldChange(change);
				}

				// The chassis operator and chassis type are also copied into the transaction changes
				FieldChange fieldChange = null;
				// The populator's chassis operator and type go into both change sets, so they
				// reach the transaction entity as well.
				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_OPERATOR);
				tranChanges.setFieldChange(fieldChange);

				fieldChange = populator.getFieldValues().getFieldChange(RoadField.TRAN_CHS_TYPE_ID);
				tranChanges.setFieldChange(fieldChange);
			}

			//*** add Breakbulk qty changes fields on lot panel fields
			if (tranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) != null) {
				// This may be null when the sub type is neither deliver nor receive breakbulk, or
				// no truck lot is found. The null is still set on the non-transaction changes.
				final ValueHolder[] lots = getBreakBulkValues(tranChanges);
				nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, lots);
			}

			if (_view.getBundleDamagesValueHolder() != null) {
				tranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO, _view.getBundleDamagesValueHolder());
			}

			IFormWidget eqGradeWidget = getGateFormView().getCurrentTransactionPanel().getForm().getFormWidget(RoadField.TRAN_EQ_GRADE);
			if (eqGradeWidget != null) {
				tranChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, eqGradeWidget.getValue());
			}
			// This stays true once the clerk has chosen override in the error dialog. Later
			// submits from this controller also ignore overridable errors.
			nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, _overrideTranErrors);


			req.setParameter("nonTransactionChanges", nonTranChanges);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
			req.addCrudOperation(crud);

			BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
			ULCDialog parent = null;
			RoadPrintCommand command = null;
			ValueObject vao = response.getValueObject("printRequestEntry");
			if (vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				if (beans != null) {
					// Entries with a printer and no popup print straight away, on the server when
					// the printing mode is "SERVER" and otherwise on the client. They also go to
					// GOS when it is enabled. Other entries open a print dialog, each parented to
					// the previous one.
					for (int i = 0; i < beans.size(); i++) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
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
							// The last print dialog opened becomes the parent of any warning
							// dialog below, so warnings appear over it.
							parent = command.getComponent();
						}
					}
				}
			}

			if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
				// Show errors, with option to save a trouble transaction.
				showErrors(response);

				// On severe errors the created key and transaction number are kept, so the failed
				// transaction stays identified while the clerk picks trouble, override or edit.
				_tranGkey = (Long)response.getCreatedPrimaryKey();
				ValueObject vaoTran = response.getValueObject("TruckTransaction");
				if (vaoTran != null) {
					_tranNbr = (Long)vaoTran.getFieldValue(RoadField.TRAN_NBR);
				}
				_view.enableTruckDetailsEntry(true);
			} else {
				if (response.getMessageCount(MessageLevel.WARNING) > 0) {
					showWarnings(parent, response);
				}

				// The array may hold a null key. Only the model update is skipped for null. The
				// table model is told of the creation either way.
				Serializable[] createdKeys = {response.getCreatedPrimaryKey()};
				if (response.getCreatedPrimaryKey() != null) {
					updateModels("TruckTransaction", createdKeys);    // Update the transaction
				}
				_view.getTransactionsTableModel().created(createdKeys);
				_view.clearTransactionFields();
				_view.getTransactionTypeDropdown().setSelectedIndex(0);
				// This checks the key held before this submit, because the newly created key is
				// not stored in _tranGkey on this path.
				if (isMoreTroubleStagesToResolve(_tranGkey, _stageId)) {
					readTruckVisit(null, null, null, _tranGkey, null, null, null);
				} else {
					if (_view.isAppointmentTabRequired()) {
						_view.fetchAppointmentTableData(_view.addTruckPanelFieldsToApptQueryFieldsMap());
					}
					if (!isTruckVisitUpdateAllowed()) {
						_view.enableTruckDetailsEntry(false);
					}
					_view.clearSearchFields();

					// The keys are cleared so the next submit starts a new transaction.
					_tranGkey = null;
					_tranNbr = null;

					_view.getTransactionTypeDropdown().requestFocus();
					_view.getFinishTruckButton().setEnabled(canEnableProceedToNextStageButton());
					_view.getProceedToTroubleButton().setEnabled(canEnableProceedToTroubleButton());
				}
			}
		}
	}

	/**
	 * Turns the cargo lot map into server value holders. Only the map's first entry is used.
	 */
	@Nullable
	private ValueHolder[] getBreakBulkValues(final FieldChanges inTranChanges) {
		if (inTranChanges.hasFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO) &&
				inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue() != null) {
			final Map<Long, List<ValueObject>> valueMap = (Map<Long, List<ValueObject>>)inTranChanges.getFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO).getNewValue();
			if (valueMap != null && valueMap.entrySet() != null) {
				final Map.Entry<Long, List<ValueObject>> mapEntry = valueMap.entrySet().iterator().next();
				if (mapEntry != null && mapEntry.getValue() != null) {
					final List<ValueObject> values = mapEntry.getValue();
					final String subType = inTranChanges.hasFieldChange(RoadField.TRAN_SUB_TYPE) ? (String)inTranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue() : null;
					if (subType != null) {
						// Deliver breakbulk builds one CargoLot per row, taking the lot key from
						// the row and the row's move quantity. With 3 rows the result has 3 lots.
						if (TranSubTypeEnum.DB.getKey().equals(subType)) {
							final ValueHolder[] cargoLotValueHolder = new ValueHolder[values.size()];
							for (int i = 0; i < values.size(); i++) {
								final ValueObject loadVao = values.get(i);
								ValueObject cargoLotVao = new ValueObject("CargoLot");
								cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, loadVao.getEntityPrimaryKey());
								cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, loadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
								cargoLotValueHolder[i] = cargoLotVao;
							}
							return cargoLotValueHolder;
						} else if (TranSubTypeEnum.RB.getKey().equals(subType)) {
							final ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
							final ValueObject truckLotVao = getTruckCargoLot(inTranChanges);
							// With no truck lot found, receive returns null.
							if (truckLotVao != null) {
								final Long truckLotKey = (Long)truckLotVao.getFieldValue(InventoryCargoField.LOT_GKEY);
								final ValueHolder[] moveVaos = new ValueHolder[values.size()];
								for (int i = 0; i < values.size(); i++) {
									final ValueObject unloadVao = values.get(i);
									final ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());
									posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION, unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION));
									posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, unloadVao.getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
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

	/**
	 * Looks up the truck's receive lot for the BL item. It queries only when both the BL item and
	 * the truck visit are in the changes, and it returns the first match or null.
	 */
	@Nullable
	private ValueObject getTruckCargoLot(final FieldChanges inTranChanges) {
		MetafieldIdList requiredFields = new MetafieldIdList();
		final IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		requiredFields.add(InventoryCargoField.LOT_GKEY);
		Map<MetafieldId, Object> queryFields = new HashMap<>();
		if (inTranChanges.hasFieldChange(RoadField.TRAN_BL_ITEM) && inTranChanges.hasFieldChange(RoadField.TRAN_TRUCK_VISIT)) {
			queryFields.put(RoadField.TRAN_BL_ITEM, inTranChanges.getFieldChange(RoadField.TRAN_BL_ITEM).getNewValue());
			queryFields.put(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
			queryFields.put(RoadField.TRAN_TRUCK_VISIT, inTranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue());
			final List<ValueObject> cargoLotsVaoList = roadBizFacade.getCargoLotsForBlItem(getRequestContext().getUserContext(), mc, requiredFields, queryFields, null);
			if (cargoLotsVaoList != null && !cargoLotsVaoList.isEmpty()) {
				return cargoLotsVaoList.get(0);
			}
		}
		return null;
	}

	/**
	 * Publishes an UPDATE event so views listening for this entity refresh the given keys.
	 */
	private void updateModels(String inEntity, Serializable[] inGkeys) {
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		EntityUiEvent entityEvent = new EntityUiEvent(this, FrameworkUserActions.UPDATE, inEntity, inGkeys);
		ulcRequestContext.getUiEventManager().publishEvent(entityEvent);
	}

	private void showErrors(final BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		// The override button is offered only to users with the reject override privilege, or
		// after override was already chosen.
		ButtonTypes errorButtons = isOverrideAllowed() ? GateButtonTypes.tranWithOverrideBtn : GateButtonTypes.tranBtn;
		MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
				errorButtons, new AbstractCarinaMessageCommand() {
					@Override
					protected void safeExecute(final ButtonType inOption) {
						// Trouble saves a trouble transaction from this response. Override sets
						// the flag for the next submit and returns focus. Any other button just
						// returns focus to the transaction panel.
						if (GateButtonTypes.trbBtn.equals(inOption)) {
							saveTroubleTransaction(inResponse);
						} else if (GateButtonTypes.overrideBtn.equals(inOption)) {
							_overrideTranErrors = true;
							focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
						} else {
							focusOnFirstFieldInPanel(_view.getCurrentTransactionPanel());
						}
					}

					@Override
					protected boolean safeCloseOnExecute(final ButtonType inOption) {
						// The dialog closes on every button.
						return true;
					}
				});
	}

	/**
	 * Once override has been chosen, the privilege check is not repeated.
	 */
	private boolean isOverrideAllowed() {
		if (_overrideTranErrors) {
			return true;
		}

		final GateRejectTaskPrivilegeLoader rejectPrivLoader = (GateRejectTaskPrivilegeLoader)Roastery.getBean("roadGateRejectTaskPrivilegeLoader");
		return rejectPrivLoader.isUserAllowedToOverrideRejectErrors(getUserContext());
	}

	private void showWarnings(ULCDialog inParent, final BizResponse inResponse) {
		Iterator msgItr = inResponse.getMessages(MessageLevel.WARNING).iterator();
		MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
		if (inParent != null) {
			MessageDialog.showMessageDialog(inParent, msCollector,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		} else {
			MessageDialog.showMessageDialog(msCollector, RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION,
					RoadPropertyKeys.GATE__WARNING_CREATE_TRUCK_TRANSACTION);
		}
	}

	/**
	 * Focuses the first widget the view shows as editable. A null panel is ignored. Widgets must
	 * be AbstractFormWidget for the cast.
	 */
	private void focusOnFirstFieldInPanel(IMetafieldFormView inView) {
		if (inView != null) {
			IFormWidget[] formWidgets = inView.getForm().getFormWidgets();
			for (int j = 0; j < formWidgets.length; j++) {
				AbstractFormWidget formWidget = (AbstractFormWidget)formWidgets[j];
				DisplayMode mode = _view.getDisplayMode(formWidget);
				if (DisplayMode.EDITABLE.equals(mode)) {
					ULCComponent first = formWidget.getComponent();
					first.requestFocus();
					break;
				}
			}
		}
	}

	/**
	 * A null sub type changes nothing. The save button and dropdown are disabled even when that
	 * sub type has no panel.
	 */
	private void disableFormWidgets(final TranSubTypeEnum inSubType) {
		if (inSubType != null) {
			IMetafieldFormView tranPanel = _view.getTransactionPanel(inSubType);
			if (tranPanel != null) {
				IMetafieldForm tranForm = tranPanel.getForm();
				if (tranForm != null) {
					IFormWidget[] widgets = tranForm.getFormWidgets();
					for (IFormWidget widget : widgets) {
						widget.setEnabled(false);
					}
				}
			}
			_view.getSaveTransactionButton().setEnabled(false);
			if (_view.getTransactionTypeDropdown() != null) {
				_view.getTransactionTypeDropdown().setEnabled(false);
			}
		}
	}

	/**
	 * Widgets whose usage is VIEW_ONLY stay disabled. The transaction type dropdown is not
	 * re-enabled here.
	 */
	private void enableFormWidgets() {
		if (_view != null && _view.getSelectedTransactionType() != null) {
			IFormWidget[] widgets = _view.getTransactionPanel(_view.getSelectedTransactionType()).getForm().getFormWidgets();

			for (IFormWidget widget : widgets) {
				AbstractFormWidget formWidget = (AbstractFormWidget)widget;
				if (formWidget != null && formWidget.getFieldUsage() != null && formWidget.getFieldUsage().getDisplayMode() != DisplayMode.VIEW_ONLY) {
					widget.setEnabled(true);
				}
			}
			_view.getSaveTransactionButton().setEnabled(true);
		}
	}

	/**
	 * Fields are cleared before the first empty field is selected, and the populator is cleared
	 * before focus moves. The keys are reset last, so the next save creates a new transaction.
	 */
	private void clearTransaction() {
		_view.clearTransactionFields();
		IMetafieldFormView panel = _view.getCurrentTransactionPanel();
		if (panel != null) {
			ViewHelper.selectFirstEmptyFieldInForm(panel.getForm());
		}
		clearFieldValuesInTranPopulator();
		focusOnFirstFieldInPanel(panel);
		_tranGkey = null;
		_tranNbr = null;
	}

}
