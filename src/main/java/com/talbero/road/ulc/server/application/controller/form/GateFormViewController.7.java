package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.GateScopeChangeHandler;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.ui.IGateFormController;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Controller for one gate stage's form. It keeps the truck visit, transaction key and number
 * between requests so each save targets the same records.
 */
public class GateFormViewController extends AbstractLazyPanelController implements IRoadGroovyConsts, IGateFormController {
	private final String _gateId;
	private Long _gateGkey;
	private final String _stageId;
	private String _effectiveStageId;
	private GateFormView _view;
	private NodeNavigationListener _navigationListener;
	private Map<IMetafieldFormView, GateFormViewTransactionPopulator> _transactionPopulators;
	private Long _tvdtlsGkey;
	private Long _tranGkey;
	private Long _tranNbr;
	private static final Logger LOGGER = Logger.getLogger(GateFormViewController.class.getName());
	private boolean _isErrorInScan = false;
	private GateScopeChangeHandler _scopeChangeHandler;
	private List _truckErrorMessages;

	/**
	 * Returns without sending anything when getFieldChanges gives null, since it already showed
	 * its own dialog. Three original messages become TROUBLEMSG-0, TROUBLEMSG-1 and TROUBLEMSG-2.
	 */
	private void saveTroubleTransaction(MessageCollector inOriginalErrorResponse) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			FieldChanges fcs = this.getFieldChanges(req);
			if(fcs == null) {
				return;
			}

			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}

		// the original errors travel as numbered request parameters
		List errorMsgs = inOriginalErrorResponse.getMessages();
		HashMap msgMap = new HashMap();

		for(int i = 0; i < errorMsgs.size(); ++i) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}

		req.addParameters(msgMap);
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTroubleTransaction");
		if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = response.getValueObject("printRequestEntry");
			if(vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				RoadPrintCommand command = null;
				if(beans != null) {
					for(int i = 0; i < beans.size(); ++i) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
						// Entries with a printer and no popup flag print directly; every other
						// entry opens the print command's own window.
						if(bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
							command = new RoadPrintCommand(bean);
							// Only the exact setting "SERVER" prints on the server; any other
							// value, including null, prints on the client.
							if("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(this.getUserContext()))) {
								command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), this.getUserContext());
							} else {
								command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
							}

							// GOS output goes out in addition to the printer, and only for direct
							// prints.
							if(RoadConfig.GOS_OUTBOUND_ENABLED.isOn(this.getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(), this.getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean);
							command.show();
						}
					}
				}
			}
		}

		// The created key goes to the table as a one-element array.
		Serializable[] createdKeys = new Serializable[]{response.getCreatedPrimaryKey()};
		this._view.getTransactionsTableModel().created(createdKeys);
		this._view.clearTransactionFields();
		this._view.clearSearchFields();
		this._view.getTransactionTypeDropdown().setSelectedIndex(0);
		// Clearing the key and number makes the next save create a new transaction instead of
		// updating this one.
		this._tranGkey = null;
		this._tranNbr = null;
		this._view.getTransactionTypeDropdown().requestFocus();
		this._view.getProceedToTroubleButton().setEnabled(true);
		this._view.getFinishTruckButton().setEnabled(this.canEnableProceedToNextStageButton());
		this._view.getProceedToTroubleButton().setEnabled(this.canEnableProceedToTroubleButton());
	}

	/**
	 * When a visit key is already held, it is sent as the visit gkey so that visit is the target.
	 * With no truck panel the request carries no CRUD operation but is still submitted.
	 */
	private void saveTroubleTruckVisit(MessageCollector inOriginalErrorResponse) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			if(this._view.getTruckPanel() != null) {
				FieldChanges fcs = this._view.getTruckPanel().getForm().getFieldChanges();
				if(fcs == null) {
					return;
				}

				if(this._tvdtlsGkey != null) {
					fcs.setFieldChange(ArgoField.CVD_GKEY, this._tvdtlsGkey);
				}

				CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
				req.addCrudOperation(crud);
			}
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
			return;
		}

		List errorMsgs = inOriginalErrorResponse.getMessages();
		// The original messages are kept on the controller after submission.
		this._truckErrorMessages = errorMsgs;
		HashMap msgMap = new HashMap();

		for(int i = 0; i < errorMsgs.size(); ++i) {
			Object msgObj = errorMsgs.get(i);
			msgMap.put("TROUBLEMSG-" + i, msgObj);
		}

		req.addParameters(msgMap);
		// The next stage and the transaction stage are both the current stage.
		req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), this._stageId);
		req.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._stageId);
		BizResponse response = RoadDelegate.executeBizRequest(req, "roadSubmitTroubleTruckVisit");
		if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
			Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
			displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_CREATE_TROUBLE_TRANSACTION);
		} else {
			ValueObject vao = response.getValueObject("printRequestEntry");
			if(vao != null) {
				ArrayList beans = (ArrayList)vao.getFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"));
				RoadPrintCommand command = null;
				if(beans != null) {
					for(int i = 0; i < beans.size(); ++i) {
						PrintRequestEntry bean = (PrintRequestEntry)beans.get(i);
						if(bean.getPrinterGkey() != null && !bean.getDisplayPrintPopup()) {
							command = new RoadPrintCommand(bean);
							if("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(this.getUserContext()))) {
								command.printOnServer(bean, bean.getPrintNoOfCopies(), bean.getPrinterGkey(), this.getUserContext());
							} else {
								command.printOnClient(bean, bean.getPrintNoOfCopies(), null);
							}

							if(RoadConfig.GOS_OUTBOUND_ENABLED.isOn(this.getUserContext())) {
								command.printToGos(bean, bean.getPrinterGkey(), this.getUserContext());
							}
						} else {
							command = new RoadPrintCommand(bean);
							command.show();
						}
					}
				}
			}
		}
		// Later requests target this visit through this key: forceTruckVisit sends it as the visit
		// gkey, and getFieldChanges attaches each transaction to it.
		this._tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
		this._view.getFinishTruckButton().setEnabled(this.canEnableProceedToNextStageButton());
		this._view.getProceedToTroubleButton().setEnabled(this.canEnableProceedToTroubleButton());
	}

	/**
	 * Severe messages are checked before warnings, and either kind stops here with the current
	 * truck kept. Only a response with neither starts a new truck. inOverrideErrors is passed as
	 * IGNORE_OVERRIDABLE_ERRORS.
	 */
	private void forceTruckVisit(boolean inOverrideErrors) {
		BizRequest req = new BizRequest(this.getUserContext());

		try {
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(ArgoField.CVD_GKEY, this._tvdtlsGkey);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._stageId);
			req.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
			req.setParameter("forceStageFlag", "true");
			req.setParameter(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId(), inOverrideErrors);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
			BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
			if(response.getMessageCount(MessageLevel.SEVERE) > 0) {
				Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
				displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
				return;
			}

			if(response.getMessageCount(MessageLevel.WARNING) > 0) {
				Iterator msgItr = response.getMessages(MessageLevel.WARNING).iterator();
				displayMessages(msgItr, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
				return;
			}
		} catch (Exception e) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, null, new String[]{e.getMessage()}), RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
			return;
		}

		this.startNewTruck();
	}

	/**
	 * Returns null when no transaction panel is showing or validation fails, after a dialog;
	 * callers treat null as "send nothing".
	 */
	private FieldChanges getFieldChanges(BizRequest inReq) {
		LOGGER.info("getFieldChanges: ");
		TranSubTypeEnum transactionType = this._view.getSelectedTransactionType();
		IMetafieldFormView transactionPanel = this._view.getCurrentTransactionPanel();
		if(transactionPanel == null) {
			return null;
		} else {
			IMetafieldForm form = transactionPanel.getForm();

			try {
				form.validate();
			} catch (BizViolation bv) {
				MessageDialog.showMessageDialog(new MetafieldUserMessageImp(bv), RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
				return null;
			}

			// The flag depends only on the slot widget being present on the form, not on whether
			// it holds a value.
			IFormWidget slotWidget = form.getFormWidget(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
			if(slotWidget != null) {
				inReq.setParameter("slotIsEntered", Boolean.TRUE);
			}

			FieldChanges fcs = form.getFieldChanges();
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_HAZ_VAO, form, fcs);
			this.checkForClearedWidget(RoadField.TRAN_CHS_NBR, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, form, fcs);
			this.checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_PLACARD_VAO, form, fcs);
			// split the combined order widget value into the order key and number
			FieldChange fc = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
			if(fc != null && fc.getNewValue() != null) {
				ValueHolder vh = (ValueHolder)fc.getNewValue();
				fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
				fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));
				// The combined value is removed once split, so only the key and number fields are
				// submitted.
				fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
			}

			fcs.removeFieldChange(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
			fcs.removeFieldChange(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
			fcs.removeFieldChange(RoadGuiMetafield.POS_NAME);
			Iterator iterator;
			if(LOGGER.isDebugEnabled()) {
				iterator = fcs.getIterator();

				while(iterator.hasNext()) {
					fc = (FieldChange)iterator.next();
					LOGGER.debug("saveTransaction: fc = " + fc);
				}
			}

			// These are set after the form's own changes, so the visit key and sub type always
			// come from controller state and override the form; the visit key is set even when it
			// is null.
			fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, this._tvdtlsGkey);
			fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, transactionType.getKey());
			// The transaction key and number are sent only when set, so a null key makes the next
			// save create a transaction.
			if(this._tranGkey != null) {
				fcs.setFieldChange(RoadField.TRAN_GKEY, this._tranGkey);
			}

			if(this._tranNbr != null) {
				fcs.setFieldChange(RoadField.TRAN_NBR, this._tranNbr);
			}
			// The stage parameter uses _effectiveStageId, but the trouble test below uses
			// _stageId, so the two can differ.
			inReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._effectiveStageId);

			// At a trouble stage the gate goes by its gkey, at any other stage by its id; only one
			// of the two is sent.
			if(CachedGateStage.isTrouble(this._stageId)) {
				inReq.setParameter(RoadField.GATE_GKEY.getFieldId(), this._gateGkey);
			} else {
				inReq.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
			}

			return fcs;
		}
	}

	// records an explicit null change when a detail widget was emptied but not reported as changed
	private void checkForClearedDetailWidget(MetafieldId inFieldId, IMetafieldForm inForm, FieldChanges inFcs) {
		IFormWidget vaoWidget = inForm.getFormWidget(inFieldId);
		if(vaoWidget != null && !inFcs.hasFieldChange(inFieldId)) {
			// Both a null array and an empty array count as cleared; the widget is set to null so
			// an empty list does not linger.
			ValueHolder[] vaos = (ValueHolder[])((ValueHolder[])vaoWidget.getValue());
			if(vaos == null || vaos.length == 0) {
				vaoWidget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	private void checkForClearedWidget(MetafieldId inFieldId, IMetafieldForm inForm, FieldChanges inFcs) {
		IFormWidget widget = inForm.getFormWidget(inFieldId);
		if(widget != null && !inFcs.hasFieldChange(inFieldId)) {
			Object value = widget.getValue();
			// Only null counts as cleared here; any non-null value, such as an empty string, is
			// left alone.
			if(value == null) {
				widget.setValue(null);
				inFcs.setFieldChange(inFieldId, null);
			}

		}
	}

	/**
	 * Returns null when the view has no panel for the type; populators are looked up by panel.
	 */
	public GateFormViewTransactionPopulator getTransactionPopulator(TranSubTypeEnum inTranType) {
		IMetafieldFormView transactionPanel = this._view.getTransactionPanel(inTranType);
		return transactionPanel != null ? this._transactionPopulators.get(transactionPanel) : null;
	}

	private void selectMatchingCardPane() {
		this._view.setSelectedCard("gateView");
	}

	private void attachNodeListener() {
		// Activation switches to the gate's user context and deactivation restores the original
		// one, so the two must stay paired.
		this._navigationListener = new NodeNavigationListener(this) {
			protected void handleNavigationNodeActivated(INavigation inNavigation) {
				GateFormViewController.this._scopeChangeHandler.switchToGateUserContext(GateFormViewController.this._gateId);
				GateFormViewController.this.selectMatchingCardPane();
			}

			protected void handleNavigationNodeDeactivated(INavigation inNavigation) {
				GateFormViewController.this._scopeChangeHandler.switchToOriginalContext();
			}
		};
		INavigationListenerManager manager = ControllerHelper.getNavigationListenerManager();
		manager.addNavigationListener(this._navigationListener);
	}

	/**
	 * Read from the current request context on each call rather than stored.
	 */
	protected final UserContext getUserContext() {
		UlcRequestContext requestContext = this.getRequestContext();
		return requestContext.getUserContext();
	}

	public GateFormView getGateFormView() {
		return this._view;
	}

	protected final UlcRequestContext getRequestContext() {
		return UlcRequestContextFactory.currentUlcRequestContext();
	}

	/**
	 * Every element must be a MetafieldUserMessage, or the cast throws; all of them appear in one
	 * dialog.
	 */
	public static void displayMessages(Iterator inMsgs, PropertyKey inKey) {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		while(inMsgs.hasNext()) {
			mc.appendMessage((MetafieldUserMessage)inMsgs.next());
		}

		MessageDialog.showMessageDialog(mc, null, inKey);
	}

	public void createSkeletalTVAndTranFromScan() {
		// This acts only after a scan error and while no visit exists yet. It saves only with a
		// truck id plus either a trucking company or TRUCK_ID_IS_UNIQUE on.
		if(this._isErrorInScan && this._tvdtlsGkey == null) {
			IMetafieldForm form = this._view.getTruckPanel().getForm();
			String truckId = null;
			Long truckCmpGkey = null;
			if(form.getFormWidget(RoadField.TVDTLS_TRUCK_ID) != null) {
				truckId = (String)this._view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRUCK_ID).getValue();
			}
			if(form.getFormWidget(RoadField.TVDTLS_TRK_COMPANY) != null) {
				truckCmpGkey = (Long)this._view.getTruckPanel().getForm().getFormWidget(RoadField.TVDTLS_TRK_COMPANY).getValue();
			}
			if(truckId != null && (truckCmpGkey != null || RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(this.getUserContext()))) {
				boolean canStartPolling = this.saveTruckDetails(false);
				// Polling needs both a successful save and a visit key from it.
				if(this._tvdtlsGkey != null && canStartPolling) {
					this.pollForScannedAttributes();
				}
			}
		}
	}

	/**
	 * Only severe messages are shown to the user; the facade's answer is returned as is.
	 */
	private boolean canTruckProceed() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canTruckProceed(this.getUserContext(), mc, this._tvdtlsGkey, this._effectiveStageId);
		ViewHelper.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT, RoadPropertyKeys.GATE__ERROR_FINISH_TRUCK_VISIT);
		return canProceed;
	}

	/**
	 * Messages gathered here are not shown; only the boolean is used.
	 */
	private boolean canEnableProceedToNextStageButton() {
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		boolean canProceed = roadBizFacade.canEnableProceedToNextStageButton(this.getUserContext(), mc, this._tvdtlsGkey);
		return canProceed;
	}

	private boolean canEnableProceedToTroubleButton() {
        IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        boolean canProceed = roadBizFacade.canEnableProceedToTroubleButton(this.getUserContext(), mc, this._tvdtlsGkey);
        return canProceed;
    }
}
