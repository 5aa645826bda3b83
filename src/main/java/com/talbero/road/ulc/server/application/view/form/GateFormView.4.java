package com.talbero.road.ulc.server.application.view.form;

import com.canoo.ulc.community.lookup.application.ULCLookupTextField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.CheckBoxFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadLovFactory;
import com.talbero.road.ulc.server.application.view.component.TranBundleFormWidget;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class GateFormView extends AbstractLazyPanel {

	private ULCButton _tranHelpButton;

	private ULCComboBox _transactionTypeDropdown;

	private TranSubTypeEnum[] _transactionTypeDropdownIndex;

	private ULCCardPane _transactionDetailsCardPane;

	private TranSubTypeEnum _selectedTransactionType;

	private ULCButton _saveTransactionButton;

	/**
	 * Holds one panel per subtype. A subtype with no entry has no panel.
	 */
	private Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels = new HashMap<>();

	private IMetafieldFormView _truckPanel;

	private IMetafieldFormView _searchPanel;

	private IMetafieldFormView _middlePanel;

	private boolean _hasTruckSearchPanel;

	private String _stageId;

	private ULCLabel _msgLabel;

	/**
	 * The translated empty label doubles as the card name of the empty panel and is read once,
	 * when the class loads.
	 */
	private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EMPTY);

	private static final Logger LOGGER = Logger.getLogger(GateFormView.class.getName());

	private Map<String, ValueHolder[]> _bundleDamagesValueHolder = null;

	private Map<String, ValueHolder[]> _inspBundleDamagesValueHolder = null;



	public void setCurrentTransactionPanelPerChooser() {
		initIfNeeded();
		String panelKey;
		int index = _transactionTypeDropdown.getSelectedIndex();
		// Index 0 and -1 (no selection) both show the empty card and clear the selected type, so
		// the array entry at index 0 is never read.
		if (index > 0) {
			_selectedTransactionType = _transactionTypeDropdownIndex[index];
			panelKey = _selectedTransactionType.getKey();
		} else {
			_selectedTransactionType = null;
			panelKey = EMPTY_PANEL_KEY;
		}

		// Must run after the selected type is set, because the help id is built from it.
		updateTranHelpButton();
		_transactionDetailsCardPane.setSelectedName(panelKey);

		IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {

			// Cargo lot, yard position and cargo damage widgets start hidden
			IFormWidget cargoLotWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
			if(cargoLotWidget != null) {
				cargoLotWidget.setVisible(false);
			}

			IFormWidget yardPosWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
			if (yardPosWidget != null) {
				yardPosWidget.setVisible(false);
			}

			IFormWidget crgDmgWidget = tranPanel.getForm().getFormWidget(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
			if (crgDmgWidget != null) {
				crgDmgWidget.setVisible(false);
			}

			IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
			// Tabbing from the save button goes to the first widget of the panel now shown; an
			// empty form leaves the focus order unchanged.
			if (formWidgets.length > 0) {
				ULCComponent first = formWidgets[0].getComponent();
				_saveTransactionButton.setNextFocusableComponent(first);
			}
		}
	}

	public IMetafieldFormView getCurrentTransactionPanel() {
		initIfNeeded();

		// Null when the empty card is shown or when no panel exists for the selected type.
		return _selectedTransactionType == null ? null : _transactionPanels.get(_selectedTransactionType);
	}


	private void updateTranHelpButton() {
		// The trouble stage takes precedence and uses one help id whatever type is selected.
		if (TranStatusEnum.TROUBLE.getKey().equals(_stageId)) {
			HelpManager.getHelp().enableHelpOnButton(_tranHelpButton, "ROD058");
		} else if (_selectedTransactionType != null && _stageId != null) {
			// With a subtype key X and stage "ingate" this gives
			// "FORM_TRUCK_TRANSACTION_X_INGATE"; the stage is upper-cased and the key is not.
			String formId =
					"FORM_TRUCK_TRANSACTION_" + _selectedTransactionType.getKey() + "_" + _stageId.toUpperCase();

			HelpManager.getHelp().enableHelpOnButton(_tranHelpButton, formId);
		} else {
			// Without both a type and a stage, help is turned off.
			_tranHelpButton.setEnabled(false);
		}
	}



	public void clearTruckFields() {
		initIfNeeded();
		clearPanel(_truckPanel);
	}

	public void clearTransactionFields() {
		initIfNeeded();
		List<TranSubTypeEnum> subTypeEnums = TranSubTypeEnum.getEnumList();
		for (TranSubTypeEnum subType : subTypeEnums) {
			IMetafieldFormView transactionPanel = _transactionPanels.get(subType);
			if (transactionPanel != null && transactionPanel.getForm() != null) {
				IMetafieldForm form = transactionPanel.getForm();

				// The order item LOV is reset before clearing, so items of the previous order are
				// no longer offered.
				if (form.getFormWidget(RoadField.TRAN_EQO_ITEM) != null && form.getFormWidget(RoadField.TRAN_EQO_ITEM) instanceof AbstractLovFormWidget) {
					AbstractLovFormWidget lovWidget = (AbstractLovFormWidget) form.getFormWidget(RoadField.TRAN_EQO_ITEM);
					lovWidget.setLovKey(RoadLovFactory.EMPTY_LOV);
				}

				clearPanel(transactionPanel);
				getTransactionTypeDropdown().setEnabled(true);
				// Clearing set the owner's flag to null, so the configured default is restored,
				// and the event is fired so dependent widgets react.
				CheckBoxFormWidget tranChsIsOwners = (CheckBoxFormWidget) form.getFormWidget(RoadField.TRAN_CHS_IS_OWNERS);
				if (tranChsIsOwners != null) {
					UserContext userContext = getRequestContext().getUserContext();
					boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(userContext);
					tranChsIsOwners.setValue(defaultChsIsOwners, true);
					tranChsIsOwners.fireEvent();
				}
			}
		}
		// These maps start out null and may stay null. Clearing empties them in place rather than
		// replacing them.
		if (_bundleDamagesValueHolder != null && !_bundleDamagesValueHolder.isEmpty()) {
			_bundleDamagesValueHolder.clear();
		}
		if (_inspBundleDamagesValueHolder != null && !_inspBundleDamagesValueHolder.isEmpty()) {
			_inspBundleDamagesValueHolder.clear();
		}
		clearBundleDamageWidget();
		if (_middlePanel != null) {
			clearPanel(_middlePanel);
		}
		_msgLabel.setText(null);
	}

	private void clearBundleDamageWidget() {
		if (getTransactionPanels() != null && !getTransactionPanels().isEmpty()) {
			CachedGateConfiguration gateConfig = getGateConfiguration();
			if (gateConfig != null && gateConfig.getSubTypes() != null && !gateConfig.getSubTypes().isEmpty()) {
				// Only subtypes listed in the gate configuration have their bundle damage holders
				// reset. Configuration strings are converted to enum values here.
				for (Iterator iterator = gateConfig.getSubTypes().iterator(); iterator.hasNext(); ) {
					TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) iterator.next());
					IMetafieldFormView formView = (getTransactionPanels().get(subType));
					if (formView != null && formView.getForm() != null) {
						OpenInDialogFormWidget bundleWidget = (OpenInDialogFormWidget) formView.getForm().getFormWidget(RoadBizMetafield.T_TRAN_BNDLE_VAO);
						if (bundleWidget != null) {
							TranBundleFormWidget tranBundleWidget = (TranBundleFormWidget) bundleWidget.getWrappedWidget();
							if (tranBundleWidget != null) {
								tranBundleWidget.resetBundleDamageValueHolder();
							}
						}
					}
				}
			}
		}
	}

	public void clearSearchFields() {
		initIfNeeded();
		if (_hasTruckSearchPanel) {
			clearPanel(_searchPanel);
		}
	}

	private void refreshLovsForDamages(IFormWidget inFormWidget) {
		if (inFormWidget != null) {
			inFormWidget.accept(new AbstractFormWidgetVisitor() {
				@Override
				public void visit(AbstractLovFormWidget inWidget) {
					// The value is kept across the LOV reload and restored only if it was set.
					Object value = inWidget.getValue();
					inWidget.setLovKey(inWidget.getLovKey());
					if (value != null) {
						inWidget.setValue(value);
					}
				}
			});

		}
	}

	public void refreshLovs() {
		initIfNeeded();

		refreshLovsForTruckPanel();
		refreshLovsForTransactionPanel();
		refreshTableData();
	}

	public void refreshTableData() {
		initIfNeeded();
		// The appointment query is filled from the current truck panel fields.
		fetchAppointmentTableData(addTruckPanelFieldsToApptQueryFieldsMap());
		findDeliveryGroupsForDriver();
	}

	private void refreshLovsForTruckPanel() {
		refreshPanel(_truckPanel);
	}

	public void refreshLovsForTransactionPanel() {
		IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {
			LOGGER.debug("Refreshing panel for subType " + getSelectedTransactionType());
			refreshPanel(tranPanel);
		}
	}

	/**
	 * Clear the maskedfields and lov drop down values
	 */
	public void clearPanel(IMetafieldFormView inPanel) {
		// A null panel is ignored. Every widget is set to null, checkboxes included.
		if (inPanel == null) {
			return;
		}
		IMetafieldForm form = inPanel.getForm();
		IFormWidget[] formWidgets = form.getFormWidgets();
		for (int i = 0; i < formWidgets.length; i++) {
			IFormWidget formWidget = formWidgets[i];
			formWidget.setValue(null, true);
		}
	}

	private void refreshPanel(IMetafieldFormView inPanel) {
		if (inPanel != null) {
			IMetafieldForm form = inPanel.getForm();
			IFormWidget[] formWidgets = form.getFormWidgets();

			AbstractFormWidgetVisitor widgetVisitor = new AbstractFormWidgetVisitor() {
				@Override
				public void visit(LookupTwoFieldFormWidget inFormWidget) {
					// Lookup two-field widgets get the same handling as LOV widgets.
					visit((AbstractLovFormWidget) inFormWidget);
				}

				@Override
				public void visit(AbstractLovFormWidget inFormWidget) {
					// The value is read before the LOV key is reapplied and restored afterwards. A
					// null value is left unset.
					Object value = inFormWidget.getValue();

					// Only the RE, DM, DC and RM panels narrow the order LOV, each by a different
					// widget: RE by line id, DM and RM by container operator, DC by chassis
					// operator.
					if (_transactionPanels.get(TranSubTypeEnum.RE) != null) {
						IMetafieldFormView formView = _transactionPanels.get(TranSubTypeEnum.RE);
						if (form.equals(formView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_LINE_ID);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.DM) != null) {
						IMetafieldFormView formDMView = _transactionPanels.get(TranSubTypeEnum.DM);
						if (form.equals(formDMView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DM);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.DC) != null) {
						IMetafieldFormView formDCView = _transactionPanels.get(TranSubTypeEnum.DC);
						if (form.equals(formDCView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CHS_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.DC);
						}
					}
					if (_transactionPanels.get(TranSubTypeEnum.RM) != null) {
						IMetafieldFormView formRMView = _transactionPanels.get(TranSubTypeEnum.RM);
						if (form.equals(formRMView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY)) {
							IFormWidget lineWidget = form.getFormWidget(RoadField.TRAN_CTR_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RM);
						}
					}

					// This runs before the LOV key is reapplied below, so the item list is limited
					// to the chosen order.
					if (RoadField.TRAN_EQO_ITEM.equals(inFormWidget.getMetafieldId())) {
						addDqLovKeyToTranEqoi(inFormWidget, form);
					}

					inFormWidget.setLovKey(inFormWidget.getLovKey());
					if (value != null) {
						inFormWidget.setValue(value);
					}
				}


			};
			for (int i = 0; i < formWidgets.length; i++) {
				IFormWidget formWidget = formWidgets[i];
				// A widget is refreshed if it is an LOV widget or shows a combo box or lookup
				// field. Otherwise only the container damage dialog is handled, through its
				// component and type LOVs.
				if (formWidget instanceof AbstractLovFormWidget || formWidget.getComponent() instanceof ULCComboBox || formWidget.getComponent() instanceof ULCLookupTextField) {
					formWidget.accept(widgetVisitor);
				} else if (formWidget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CTR_DMG_VAO)) {
					OpenInDialogFormWidget dlgwdgt = (OpenInDialogFormWidget) formWidget;
					EqDamageFormWidget dmgwdgt = (EqDamageFormWidget) dlgwdgt.getWrappedWidget();
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_COMPONENT));
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_TYPE));
				}
			}
		}
	}

	private void addDqLovKeyToTranEqoi(AbstractLovFormWidget inFormWidget, IMetafieldForm inForm) {
		// Only a domain-query LOV is replaced. If no order is selected, the key stays as it was.
		if (inFormWidget.getLovKey() instanceof IDomainQueryLovKey) {
			IFormWidget tempWidget = inForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (tempWidget != null && tempWidget.getValue() != null) {
				ValueObject vao = (ValueObject) tempWidget.getValue();
				Long eqoGkey = vao.getFieldLong(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				//Setting the Domain Query from EQO to TRAN_EQOI's LOV
				inFormWidget.setLovKey(LovKeyFactory.valueOf(getEqoiDq(eqoGkey)));
			}
		}
	}

	private DomainQuery getEqoiDq(Long inEqoGkey) {
		// Lists the items of one equipment order, with their height-width group and gkey.
		DomainQuery eqoiDq =
				QueryUtils.createDomainQuery("EquipmentOrderItem")
				.addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
				.addDqField(InventoryField.EQBOI_GKEY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));

		return eqoiDq;
	}

	private boolean isTransactionTypeUnkown(ValueObject inVao) {
		// True only when the details point at a transaction whose subtype is UK. With no
		// transaction reference the result is false.
		if (inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS) != null) {
			Long tranGkey = (Long) inVao.getFieldValue(RoadField.TVDTLS_TRUCK_TRANS);
			MetafieldIdList list = new MetafieldIdList(new MetafieldId[]{RoadField.TRAN_SUB_TYPE,
					RoadField.TRAN_STAGE_ID,
					RoadField.TRAN_NEXT_STAGE_ID
			});

			ValueObject vao = ViewHelper.getEntityFieldValues("TruckTransaction", tranGkey, list, false);

			TranSubTypeEnum subType = (TranSubTypeEnum) vao.getFieldValue(RoadField.TRAN_SUB_TYPE);

			if (TranSubTypeEnum.UK.equals(subType)) {
				return true;
			}
		}
		return false;
	}


}
