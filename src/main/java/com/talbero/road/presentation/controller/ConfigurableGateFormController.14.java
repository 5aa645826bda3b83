package com.talbero.road.presentation.controller;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IDisposable;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.security.GateRejectTaskPrivilegeLoader;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.IGateUiProcessor;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class ConfigurableGateFormController extends FormController
	implements IRoadGroovyConsts, IConfigurableGateFormController {


	/**
	 * Translated once when the class loads. The dropdown's empty entry carries this exact text, so
	 * comparisons against it match only that entry.
	 */
	public static final String EMPTY_PANEL_KEY = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_EMPTY);
	private static final Logger LOGGER = Logger.getLogger(ConfigurableGateFormController.class);

	public Map<String, VariformUiCommand> _tableVariformUiCommandMap = new HashMap<>();
	public CachedGateConfiguration _config;
	protected List<ICarinaUIEventListener> _uiListeners;
	private IGateUiProcessor _gateUiProcessor;
	private FormController _searchPanelFormController;
	private boolean _transactionTypeDropdownListening;
	private boolean _overrideTvErrors;
	private boolean _overrideTranErrors;
	private ICarinaWidget _msgLabel;

	public void setEqoLovKey(ICarinaLovWidget inEqoWidget, ICarinaWidget inLineWidget, TranSubTypeEnum inTranSubType) {
		String lineId = null;
		Serializable lineGkey = null;
		// A String value is taken as the line id. Any other value, null included, is passed on as
		// the line gkey. Only one of the two is ever set.
		if (inLineWidget != null) {
			Object lineValue = inLineWidget.getValue();
			if (lineValue instanceof String) {
				lineId = (String) lineValue;
			} else {
				lineGkey = (Serializable) lineValue;
			}
		}

		EqOrderLovKey lovKey;
		// Each transaction sub-type limits the order lookup to its own order sub-types. Any other
		// sub-type passes null.
		if (TranSubTypeEnum.DC.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO});
		} else if (TranSubTypeEnum.DM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO, EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RE.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.ERO, EquipmentOrderSubTypeEnum.RAIL});
		} else {
			lovKey = new EqOrderLovKey(lineGkey, lineId, null);
		}


		// The current order is read before the key is replaced and set back afterwards with
		// notification, so a selection made earlier is kept across the key change.
		Object eqoValue = inEqoWidget.getValue();
		inEqoWidget.setLovKey(lovKey);
		if (eqoValue != null) {
			inEqoWidget.setValue(eqoValue, true);
		}
	}

	public void refreshLovsForDamages(ICarinaWidget inCarinaWidget) {
		if (inCarinaWidget != null && inCarinaWidget instanceof ICarinaLovWidget) {
			ICarinaLovWidget lovWidget = (ICarinaLovWidget) inCarinaWidget;
			Object value = lovWidget.getValue();
			lovWidget.setLovKey(lovWidget.getLovKey());
			if (value != null) {
				lovWidget.setValue(value);
			}
		}
	}

	public void refreshTransactionLovKeys(ICarinaLovWidget inFormWidget, FormController inFormController) {

		Object value = inFormWidget.getValue();
		ICarinaLovWidget blItemLovWidget = null;
		Object dependentLovValue = null;

		// The BL item value is captured before the BL lookup is refreshed. It is put back at the
		// end, only if the BL itself had a value.
		if (RoadField.TRAN_BL.equals(inFormWidget.getMetafieldId())) {
			ICarinaWidget blItemWidget = inFormController.getFormWidget(RoadField.TRAN_BL_ITEM);
			if (blItemWidget != null && blItemWidget instanceof ICarinaLovWidget) {
				blItemLovWidget = (ICarinaLovWidget) blItemWidget;
				if (blItemLovWidget.getValue() != null) {
					dependentLovValue = blItemLovWidget.getValue();
				}
			}
		}

		// A branch runs only when the given controller is that sub-type's panel and the widget is
		// the order field. The line comes from a different field per sub-type: line id for RE,
		// container operator for DM and RM, chassis operator for DC.
		Map<TranSubTypeEnum, FormController> tranSubTypeEnumFormControllerMap = getTranSubTypeEnumFormControllerMap();
		if (tranSubTypeEnumFormControllerMap != null && !tranSubTypeEnumFormControllerMap.isEmpty()) {
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RE) != null) {
				FormController reFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RE);
				if (inFormController.equals(reFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_LINE_ID);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
					}
				}
			}

			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DM) != null) {
				FormController dmFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DM);
				if (inFormController.equals(dmFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DM);
					}
				}
			}
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DC) != null) {
				FormController dcFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.DC);
				if (inFormController.equals(dcFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DC);
					}
				}
			}
			if (tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RM) != null) {
				FormController rmFormController = tranSubTypeEnumFormControllerMap.get(TranSubTypeEnum.RM);
				if (inFormController.equals(rmFormController)) {
					if (inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
						ICarinaWidget lineWidget = inFormController.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
						setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RM);
					}
				}
			}
		}

		// The order item query is scoped before the generic reset below, so the reset reapplies
		// the scoped key.
		if (RoadField.TRAN_EQO_ITEM.equals(inFormWidget.getMetafieldId())) {
			addDqLovKeyToTranEqoi(inFormWidget, inFormController);
		}
		// The same key is set again to refresh the list; the previous value is then restored if
		// there was one.
		inFormWidget.setLovKey(inFormWidget.getLovKey());
		if (value != null) {
			inFormWidget.setValue(value);
		}

		if (value != null && dependentLovValue != null) {
			blItemLovWidget.setValue(dependentLovValue);
		}
	}

	/**
	 * Restricts the equipment order item lookup to the items of the order selected on the form.
	 */
	public void addDqLovKeyToTranEqoi(ICarinaLovWidget inCarinaLovWidget, FormController inFormController) {
		// Only a domain-query key is replaced. If no order is chosen on the panel, the key is left
		// as it is.
		if (inCarinaLovWidget.getLovKey() instanceof IDomainQueryLovKey) {
			//Check if the eqo field is set on this transaction panel.
			ICarinaWidget tempWidget = inFormController.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (tempWidget != null && tempWidget.getValue() != null) {
				// The order widget's value is expected to be a ValueObject carrying the order
				// gkey.
				ValueObject vao = (ValueObject) tempWidget.getValue();
				Long eqoGkey = vao.getFieldLong(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				inCarinaLovWidget.setLovKey(LovKeyFactory.valueOf(getEqoiDq(eqoGkey)));
			}
		}
	}

	private DomainQuery getEqoiDq(Long inEqoGkey) {
		return QueryUtils.createDomainQuery("EquipmentOrderItem")
				.addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
				.addDqField(InventoryField.EQBOI_GKEY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
	}

	public UserContext getUserContext() {
		return FrameworkPresentationUtils.getUserContext();
	}

	/**
	 * The transaction override flag grants the override without consulting the reject privilege
	 * loader.
	 */
	public boolean isOverrideAllowed() {
		if (isOverrideTranErrors()) {
			return true;
		}
		GateRejectTaskPrivilegeLoader rejectPrivLoader = (GateRejectTaskPrivilegeLoader) Roastery.getBean("roadGateRejectTaskPrivilegeLoader");
		return rejectPrivLoader.isUserAllowedToOverrideRejectErrors(getUserContext());
	}

	public boolean isOverrideTranErrors() {
		return _overrideTranErrors;
	}

	public void setOverrideTranErrors(boolean inOverrideTranErrors) {
		_overrideTranErrors = inOverrideTranErrors;
	}

	/**
	 * Selects the empty entry; if it is already selected, the value is cleared first so listeners are notified.
	 */
	public void selectNullTransactionTypeInDropdown() {
		if (getTransactionTypeDropdown() != null) {
			if (EMPTY_PANEL_KEY.equals(getTransactionTypeDropdown().getValue())) {
				getTransactionTypeDropdown().setValue(null, true);
				getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
			} else {
				getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
			}
		}
	}

	public boolean isOverrideTvErrors() {
		return _overrideTvErrors;
	}

	protected void setOverrideTvErrors(boolean inOverrideTvErrors) {
		this._overrideTvErrors = inOverrideTvErrors;
	}

	public boolean clearButtonEnabled() {
		return FrameworkPresentationUtils.isGrantedBySecurity(FrameworkUserActions.CLEAR, "GATE_DYNA_FORM");
	}

	protected void configureSearchPanel() {
		// The search panel is a query-mode form without buttons. setValues(null) after initForm
		// leaves it empty.
		Form searchForm = findForm(getSearchFormId());
		_searchPanelFormController = new FormController();
		_searchPanelFormController.setAttribute("formAction", FormAction.QUERY);
		_searchPanelFormController.setAttribute("displayButtons", false);
		_searchPanelFormController.setVariform(searchForm);
		_searchPanelFormController.initForm();
		_searchPanelFormController.setValues(null);
	}

	public FormController getSearchPanelFormController() {
		return _searchPanelFormController;
	}

	private Form findForm(String inFormId) {
		return FrameworkPresentationUtils.findForm(inFormId);
	}

	private Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
		BizResponse response = RoadDelegate.getGateStageTranType(getUserContext(), inGateId, inStageId, inSubType);
		// Any SEVERE message is logged and reported as an invalid sub-type. A stage without a form
		// gets the same violation.
		if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
			LOGGER.error(response.getMessages(MessageLevel.SEVERE));
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
		}
		ValueObject vao = response.getValueObject("GateStageTranType");
		DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
		if (dynaForm == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
		}
		return dynaForm;
	}

	public Map<String, VariformUiCommand> getTableVariformUiCommandMap() {
		return _tableVariformUiCommandMap;
	}


	/**
	 * Child controllers and table commands are disposed before button listeners are cleared and
	 * the message label dropped.
	 */
	public void disposeView() {
		disposeController(getSearchPanelFormController());
		disposeController(getMidPanelFormController());
		disposeChildTableCommands();
		clearComponents();
	}

	protected void clearComponents() {
		clearButtonListeners(getTranHelpButton());
		clearButtonListeners(getInfoButton());
		clearButtonListeners(getClearTransactionButton());
		_msgLabel = null;
	}

	protected void clearButtonListeners(CarinaButton inButton) {
		if (inButton != null && inButton.getListeners() != null) {
			List<ICarinaEventListener> listeners = inButton.getListeners();
			for (int i = 0; i < listeners.size(); i++) {
				ICarinaEventListener listener = listeners.get(i);
				inButton.removeListener(listener);
			}
		}
	}

	public void setWidgetValue(FormController inForm, ValueObject inVao, MetafieldId inFieldId) {
		Object value = inVao.getFieldValue(inFieldId);
		ICarinaWidget widget = inForm.getFormWidget(inFieldId);
		if (widget != null) {
			widget.setValue(value);
		}
	}


	public void setWidgetValue(FormController inForm, ValueObject inVao, MetafieldId inQueryField, MetafieldId inUiField) {
		Object value = inVao.getFieldValue(inQueryField);
		ICarinaWidget widget = inForm.getFormWidget(inUiField);
		if (widget != null) {
			widget.setValue(value);
		}
	}

	public void setWidgetValue(FormController inForm, MetafieldId inFieldId, Object inValue) {
		ICarinaWidget widget = inForm.getFormWidget(inFieldId);
		if (widget == null) {
			return;
		}
		widget.setValue(inValue);
	}

	public void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
		// A null gkey does nothing; otherwise the order number is looked up by gkey before
		// delegating.
		if (inEqoGkey != null) {
			String eqoNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
			setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
		}
	}

	public void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
		if (inEqoGkey != null) {
			FormController form = getCurrentTransactionPanelFormController();
			if (form != null) {
				ICarinaWidget widget = form.getFormWidget(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
				if (widget != null) {
					ValueObject eqoVao = (ValueObject) widget.getValue();
					// Fills the order only when the widget is empty or holds no gkey; an order
					// already chosen is never overwritten.
					if (eqoVao == null || eqoVao.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY) == null) {
						eqoVao = new ValueObject(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY.getFieldId());
						eqoVao.setFieldValue(RoadField.TRAN_EQO_NBR, inEqoNbr);
						eqoVao.setFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY, inEqoGkey);
						widget.setValue(eqoVao, inNotify);
					}
				}
			}
		}
	}

	public void disposeController(FormController inFormController) {
		if (inFormController != null) {
			inFormController.dispose();
			inFormController = null;
		}
	}

	private void disposeChildTableCommands() {
		if (getTableVariformUiCommandMap() != null) {
			Collection<VariformUiCommand> variformUiCommands = getTableVariformUiCommandMap().values();
			for (VariformUiCommand variformUiCommand : variformUiCommands) {
				variformUiCommand.dispose();
			}
			getTableVariformUiCommandMap().clear();
		}
		// After disposal the map is null, and the null check above makes a second call harmless.
		_tableVariformUiCommandMap = null;
	}

	public void setNull(FormController inForm, MetafieldId inFieldId) {
		ConfigurableGateFormController.this.setWidgetValue(inForm, inFieldId, null);
	}

	public void fillTransactionTypeDropdown(String inStageId) {
		List<String> subTypesStartingAtStage = _config.getTranTypesForStage(inStageId);
		// One slot more than the stage's types, so slot 0 stays null for the "Select" entry and
		// real types sit from 1. For example, types [RE, UK, DM] give length 4, with RE at 1, DM
		// at 2 and slot 3 left null.
		TranSubTypeEnum[] transactionTypeDropdownIndex = new TranSubTypeEnum[subTypesStartingAtStage.size() + 1];
		setTransactionTypeDropdownIndex(transactionTypeDropdownIndex);
		// Insertion order is the display order: the "Select" label first, then types in the order
		// the stage returns them. Keys are the shown labels; values are the sub-type ids, or
		// EMPTY_PANEL_KEY for "Select".
		LinkedHashMap<String, String> transactionTypeDropdownMap = new LinkedHashMap<>();
		String selectLabel = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT);
		transactionTypeDropdownMap.put(selectLabel, EMPTY_PANEL_KEY);
		int ttIdx = 0;
		for (String subTypeId : subTypesStartingAtStage) {
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);
			// UK is skipped without using a number, so labels stay consecutive ("1. ", "2. ") and
			// each label number equals its index in the array.
			if (!TranSubTypeEnum.UK.equals(subType)) {
				ttIdx++;
				String tranTypeLabel = ttIdx + ". " + FrameworkPresentationUtils.getTranslation(subType.getDescriptionPropertyKey());
				getTransactionTypeDropdownIndex()[ttIdx] = subType;
				transactionTypeDropdownMap.put(tranTypeLabel, subTypeId);
			}
		}
		// Listening is off only while the LOV key is swapped; the setValue to EMPTY_PANEL_KEY
		// below runs with listening back on.
		setTransactionTypeDropdownListening(false);
		getTransactionTypeDropdown().setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", transactionTypeDropdownMap));
		setTransactionTypeDropdownListening(true);
		// With no usable type the dropdown is disabled and hidden, and setDefaultButton receives
		// true.
		getTransactionTypeDropdown().setEnabled((ttIdx > 0));
		getTransactionTypeDropdown().setVisible((ttIdx > 0));
		getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
		getGateUiProcessor().setDefaultButton((ttIdx == 0));
	}

	/**
	 * Fills the transaction type dropdown for the current stage.
	 */
	protected void fillTransactionTypeDropdown() {
		// Uses the stage from getStageId(), so the list matches the stage shown.
		fillTransactionTypeDropdown(getStageId());
	}

	@Override
	public void dispose() {
		// UI listeners are removed from the event manager before the base controller is disposed.
		disposeListeners();
		super.dispose();
	}

	private void disposeListeners() {
		if (_uiListeners != null && !_uiListeners.isEmpty()) {
			for (ICarinaUIEventListener listener : _uiListeners) {
				FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(listener);
				if (listener instanceof com.talbero.framework.presentation.IDisposable) {
					((IDisposable) listener).dispose();
				}
			}
			_uiListeners.clear();
			_uiListeners = null;
		}

		// The info listener is removed even when no UI listeners were registered.
		getGateUiProcessor().removeInfoListener();
	}

	public IGateUiProcessor getGateUiProcessor() {
		return _gateUiProcessor;
	}

	public void setGateUiProcessor(IGateUiProcessor inGateUiProcessor) {
		_gateUiProcessor = inGateUiProcessor;
	}

	public boolean isTransactionTypeDropdownListening() {
		return _transactionTypeDropdownListening;
	}

	public void setTransactionTypeDropdownListening(boolean inTransactionTypeDropdownListening) {
		_transactionTypeDropdownListening = inTransactionTypeDropdownListening;
	}
}
