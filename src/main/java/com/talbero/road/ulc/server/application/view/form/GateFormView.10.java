package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ParentDependentLovKey;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.ulc.server.application.controller.form.GateFormUtil;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class GateFormView extends AbstractLazyPanel {

	private ULCButton _confirmArrivalButton;
	private ULCButton _finishTruckButton;
	private ULCButton _cancelTruckButton;
	private ULCButton _proceedToTroubleButton;
	private ULCButton _refreshButton;
	private ULCButton _infoButton;
	private ULCButton _customActionButton;
	private ULCButton _restartButton;
	private ULCButton _stopPollingTimerButton;
	private ULCButton _tranHelpButton;
	private ULCComboBox _transactionTypeDropdown;
	private TranSubTypeEnum[] _transactionTypeDropdownIndex;
	private ULCButton _saveTransactionButton;
	private ULCButton _clearTransactionButton;
	private int _numOfTimerDots = 0;

	private Map<String, ITableViewController> _childTableViewControllers = new HashMap<String, ITableViewController>();

	private IMetafieldFormView _truckPanel;
	private IMetafieldFormView _searchPanel;
	private IMetafieldFormView _middlePanel;

	private boolean _hasTruckSearchPanel;
	private boolean _hasTruckDetailsPanel;
	private boolean _isTruckPanelEnabled = true;

	private ULCLabel _msgLabel;
	private ULCLabel _consoleLabel;
	private ULCLabel _timerLiveIndicatorLabel;

	private ULCCardPane _cardPane;

	private MetafieldIdList getMetafieldIdListFromWidgets(IFormWidget[] inFormWidgets) {
		MetafieldIdList list = new MetafieldIdList();

		for (int i = 0; i < inFormWidgets.length; i++) {
			IFormWidget formWidget = inFormWidgets[i];
			// Composite widgets are expanded to the transaction fields they stand for
			MetafieldId metafieldId = formWidget.getMetafieldId();
			if (RoadBizMetafield.T_TRAN_CTR_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CTR_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_CHS_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CHS_DMG);
			}
			else if (RoadBizMetafield.T_TRAN_HAZ_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_HAZ);
			}
			else if (RoadBizMetafield.T_TRAN_PLACARD_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_PLACARDS);
			}
			else if (RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CTR_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_OOG_TOP);
				list.add(RoadField.TRAN_OOG_FRONT);
				list.add(RoadField.TRAN_OOG_BACK);
				list.add(RoadField.TRAN_OOG_LEFT);
				list.add(RoadField.TRAN_OOG_RIGHT);
			}
			else if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_TEMP_REQUIRED);
				list.add(RoadField.TRAN_TEMP_OBSERVED);
				list.add(RoadField.TRAN_TEMP_SETTING);
				list.add(RoadField.TRAN_VENT_REQUIRED);
				list.add(RoadField.TRAN_VENT_UNIT);
				list.add(RoadField.TRAN_VENT_SETTING);
				list.add(RoadField.TRAN_HUMIDITY_REQUIRED);
				list.add(RoadField.TRAN_O2_REQUIRED);
				list.add(RoadField.TRAN_CO2_REQUIRED);
				list.add(RoadField.TRAN_REEFER_FAULT_CODE);
				list.add(RoadField.TRAN_REEFER_FUEL_LEVEL);
				list.add(RoadField.TRAN_REEFER_HOURS);
			}
			else if (RoadBizMetafield.T_TRAN_BNDLE_VAO.equals(metafieldId)) {
				// bundle widget adds no fields
			}
			else if (RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO.equals(metafieldId)) {
				list.add(RoadField.TRAN_CHS_ACC_DAMAGE);
			}
			else if (RoadBizMetafield.T_TRAN_POSITION_SLOT_ID.equals(metafieldId)) {
				list.add(RoadField.TRAN_CTR_POSITION);
			}
			else if (InventoryField.UNIT_FLEX_STRING01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING01);
			}
			else if (InventoryField.UNIT_FLEX_STRING02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING02);
			}
			else if (InventoryField.UNIT_FLEX_STRING03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING03);
			}
			else if (InventoryField.UNIT_FLEX_STRING04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING04);
			}
			else if (InventoryField.UNIT_FLEX_STRING05.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING05);
			}
			else if (InventoryField.UNIT_FLEX_STRING06.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING06);
			}
			else if (InventoryField.UNIT_FLEX_STRING07.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING07);
			}
			else if (InventoryField.UNIT_FLEX_STRING08.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING08);
			}
			else if (InventoryField.UNIT_FLEX_STRING09.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING09);
			}
			else if (InventoryField.UNIT_FLEX_STRING10.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING10);
			}
			else if (InventoryField.UNIT_FLEX_STRING11.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING11);
			}
			else if (InventoryField.UNIT_FLEX_STRING12.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING12);
			}
			else if (InventoryField.UNIT_FLEX_STRING13.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING13);
			}
			else if (InventoryField.UNIT_FLEX_STRING14.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING14);
			}
			else if (InventoryField.UNIT_FLEX_STRING15.equals(metafieldId)) {
				list.add(RoadField.TRAN_UNIT_FLEX_STRING15);
			}
			else if (InventoryField.UFV_FLEX_STRING01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING01);
			}
			else if (InventoryField.UFV_FLEX_STRING02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING02);
			}
			else if (InventoryField.UFV_FLEX_STRING03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING03);
			}
			else if (InventoryField.UFV_FLEX_STRING04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING04);
			}
			else if (InventoryField.UFV_FLEX_STRING05.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING05);
			}
			else if (InventoryField.UFV_FLEX_STRING06.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING06);
			}
			else if (InventoryField.UFV_FLEX_STRING07.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING07);
			}
			else if (InventoryField.UFV_FLEX_STRING08.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING08);
			}
			else if (InventoryField.UFV_FLEX_STRING09.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING09);
			}
			else if (InventoryField.UFV_FLEX_STRING10.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_STRING10);
			}
			else if (InventoryField.UFV_FLEX_DATE01.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE01);
			}
			else if (InventoryField.UFV_FLEX_DATE02.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE02);
			}
			else if (InventoryField.UFV_FLEX_DATE03.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE03);
			}
			else if (InventoryField.UFV_FLEX_DATE04.equals(metafieldId)) {
				list.add(RoadField.TRAN_UFV_FLEX_DATE04);
			} else if (RoadGuiMetafield.T_TRAN_BILL_OF_LADING.equals(metafieldId)) {
				// The bill of lading widget stands for both the goods bill of lading and the unit
				// facility visit.
				list.add(RoadCompoundField.TRAN_UNIT_GOODS_BL);
				list.add(RoadCompoundField.TRAN_UFV);
			}
			else {
				// Any widget not listed here is used under its own metafield id.
				list.add(metafieldId);
			}
		}

		return list;
	}

	/*
	 * Copies the trucking company of the truck visit details panel into the
	 * trucking company of the current transaction panel.
	 */
	public void populateTruckingCompany() {
		// Panels are built lazily, so this must run before the truck panel or the transaction
		// panel is read.
		initIfNeeded();
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		IMetafieldForm tvForm = _truckPanel.getForm();
		final IFormWidget tvFormWidget = tvForm.getFormWidget(RoadField.TVDTLS_TRK_COMPANY);
		IMetafieldForm ttForm = ttPanel.getForm();
		final IFormWidget ttFormWidget = ttForm.getFormWidget(RoadField.TRAN_TRUCKING_COMPANY);
		// Nothing is copied unless both panels show a trucking company widget.
		if (ttFormWidget != null && tvFormWidget != null) {
			ttFormWidget.setValue(tvFormWidget.getValue());
		}
	}

	public void setSelectedCard(String inCardName) {
		// Initialisation creates the card pane, so selecting a card also builds the panel if
		// needed.
		initIfNeeded();
		_cardPane.setSelectedName(inCardName);
	}

	@Override
	public void dispose() {
		// Each form's widgets are disposed before the form itself, and the panel's own parts are
		// released before the superclass disposes it.
		disposePanel(_truckPanel);
		disposePanel(_searchPanel);
		disposePanel(_middlePanel);
		disposeChildTableViewControllers();
		clearULCComponents();
		super.dispose();
	}

	private void disposeChildTableViewControllers() {
		if (_childTableViewControllers != null) {
			_childTableViewControllers.clear();
		}
		_childTableViewControllers = null;
	}

	private void clearULCComponents() {
		clearButtonListeners(_cancelTruckButton);
		clearButtonListeners(_confirmArrivalButton);
		clearButtonListeners(_finishTruckButton);
		clearButtonListeners(_proceedToTroubleButton);
		clearButtonListeners(_refreshButton);
		clearButtonListeners(_restartButton);
		clearButtonListeners(_saveTransactionButton);
		clearButtonListeners(_stopPollingTimerButton);
		clearButtonListeners(_tranHelpButton);
		clearButtonListeners(_infoButton);
		clearButtonListeners(_clearTransactionButton);
		clearButtonListeners(_customActionButton);

		if (_transactionTypeDropdown != null && _transactionTypeDropdown.getActionListeners() != null) {
			// The listener array is fetched once and then emptied one listener at a time.
			IActionListener[] listeners = _transactionTypeDropdown.getActionListeners();
			for (int i = 0; i < listeners.length; i++) {
				IActionListener listener = listeners[i];
				_transactionTypeDropdown.removeActionListener(listener);
			}
		}

		_msgLabel = null;
		_consoleLabel = null;
		_timerLiveIndicatorLabel = null;

		_cardPane.removeAll();

		disposeTransactionDetailsPane();
	}

	private void clearButtonListeners(ULCButton inButton) {
		if (inButton != null && inButton.getActionListeners() != null) {
			IActionListener[] listeners = inButton.getActionListeners();
			for (int i = 0; i < listeners.length; i++) {
				IActionListener listener = listeners[i];
				inButton.removeActionListener(listener);
			}
		}
	}

	private void disposePanel(IMetafieldFormView inFormView) {
		if (inFormView != null) {
			disposeWidgets(inFormView);
			inFormView.dispose();
			inFormView = null;
		}
	}

	protected void disposeWidgets(IMetafieldFormView inFormView) {
		IFormWidget[] formWidgets = inFormView.getForm().getFormWidgets();
		for (IFormWidget formWidget : formWidgets) {
			formWidget.dispose();
			formWidget = null;
		}
	}

	public void setTransactionTypeLovSelection(TranSubTypeEnum inTranType) {
		int idx = 0;

		if (inTranType != null) {
			// Slot 0 is the fallback selection and is never matched; the search starts at 1 and
			// the idx == 0 test stops it at the first match. A null or unlisted type selects slot
			// 0.
			for (int i = 1; i < _transactionTypeDropdownIndex.length && idx == 0; i++) {
				if (inTranType.equals(_transactionTypeDropdownIndex[i])) {
					idx = i;
				}
			}
		}

		_transactionTypeDropdown.setSelectedIndex(idx);
	}

	public static void setEqoLovKey(AbstractLovFormWidget inEqoWidget, IFormWidget inLineWidget, TranSubTypeEnum inTranSubType) {
		String lineId = null;
		Serializable lineGkey = null;
		if (inLineWidget != null) {
			Object lineValue = inLineWidget.getValue();
			// A String value is taken as the line id and anything else as its gkey, so a
			// non-Serializable value fails the cast. With no line widget or a null value, both
			// stay null.
			if (lineValue instanceof String) {
				lineId = (String) lineValue;
			} else {
				lineGkey = (Serializable) lineValue;
			}
		}

		EqOrderLovKey lovKey;
		// Each subtype limits the orders offered: DC only EDO, DM EDO, BOOK or RAIL, RE BOOK or
		// RAIL, RM only ERO. Any other subtype passes a null filter.
		if (TranSubTypeEnum.DC.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO});
		} else if (TranSubTypeEnum.DM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.EDO,
					EquipmentOrderSubTypeEnum.BOOK,
					EquipmentOrderSubTypeEnum.RAIL
			});
		} else if (TranSubTypeEnum.RE.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL});
		} else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(lineGkey, lineId, new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.ERO});
		} else {
			lovKey = new EqOrderLovKey(lineGkey, lineId, null);
		}

		// The current order is read before the key changes and put back afterwards, so a chosen
		// order survives the LOV being rebuilt for a new line or subtype.
		Object eqoValue = inEqoWidget.getValue();
		inEqoWidget.setLovKey(lovKey);
		if (eqoValue != null) {
			inEqoWidget.setValue(eqoValue, true);
		}
	}

	private void setEqoiLov() {
		UserContext userContext = getRequestContext().getUserContext();
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			Serializable eqoGkey = null;
			// The order gkey is read from the holder under the same metafield id as the widget.
			// When the widget or its value is absent, a null gkey is passed on.
			IFormWidget widget = ttForm.getFormWidget(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
			if (widget != null) {
				ValueHolder eqoVao = (ValueHolder) widget.getValue();
				if (eqoVao != null) {
					eqoGkey = (Serializable) eqoVao.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
				}
			}

			GateFormUtil.setEqoiLov(userContext, ttForm, RoadField.TRAN_EQO_ITEM, eqoGkey);
		}
	}

	private void setBlItemLov() {
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			if (ttForm != null) {
				IFormWidget widget = ttForm.getFormWidget(RoadField.TRAN_BL);
				if (widget != null) {
					final Serializable blGkey = (Serializable) widget.getValue();
					// Item choices are only keyed once a bill of lading is chosen; otherwise the
					// item LOV is left unchanged.
					if (blGkey != null) {
						IFormWidget blItemWidget = ttForm.getFormWidget(RoadField.TRAN_BL_ITEM);
						if (blItemWidget != null) {
							// The visitor only acts on LOV widgets, and the key is set before a
							// lone choice is selected so that selection comes from the new list.
							blItemWidget.accept(new AbstractFormWidgetVisitor() {
								@Override
								public void visit(AbstractLovFormWidget inTarget) {
									ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", blGkey);
									inTarget.setLovKey(lovKey);
									inTarget.selectSingleChoiceElement();
								}
							});
						}
					}
				}
			}
		}
	}

	private void setDoItemLov() {
		IMetafieldFormView ttPanel = getCurrentTransactionPanel();
		if (ttPanel != null) {
			IMetafieldForm ttForm = ttPanel.getForm();
			if (ttForm != null) {
				IFormWidget widget = ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER);
				if (widget != null) {
					final Serializable doGkey = (Serializable) widget.getValue();
					// As with bill of lading items, order items are only keyed once an order is
					// chosen.
					if (doGkey != null) {
						IFormWidget doItemWidget = ttForm.getFormWidget(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM);
						if (doItemWidget != null) {
							doItemWidget.accept(new AbstractFormWidgetVisitor() {
								@Override
								public void visit(AbstractLovFormWidget inTarget) {
									ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", doGkey);
									inTarget.setLovKey(lovKey);
									inTarget.selectSingleChoiceElement();
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Set the default button on the root pane: the finish truck button when the truck
	 * can be completed, otherwise the save transaction button.
	 * @param inCanCompleteTruck
	 */
	public void setDefaultButton(boolean inCanCompleteTruck) {
		// This does nothing before the panel is built or while it is not on a root pane.
		if (isInitialized() && getComponent().getRootPane() != null) {
			if (inCanCompleteTruck) {
				getComponent().getRootPane().setDefaultButton(getFinishTruckButton());
			} else {
				getComponent().getRootPane().setDefaultButton(getSaveTransactionButton());
			}
		}
	}


	/**
	 * get widget from array of {@link IFormWidget} by specific {@link MetafieldId}
	 *
	 * @param inFormWidgets formWidget
	 * @param inFieldId     metafieldId of widget
	 * @return formWidget if it is found or null if there is no such widget
	 */
	@Nullable
	private IFormWidget getWidget(IFormWidget[] inFormWidgets, MetafieldId inFieldId) {
		for (IFormWidget formWidget : inFormWidgets) {
			// Null entries in the array are skipped. The first widget with a matching id wins.
			if (formWidget != null && formWidget.getMetafieldId().equals(inFieldId)) {
				return formWidget;
			}
		}
		return null;
	}

	/* Returns whether the truck panel has a search panel.
	 */
	public boolean hasSearchPanel() {
		return _hasTruckSearchPanel;
	}

	/* Returns the value of flag _isTruckPanelEnabled.
	 */
	public boolean isTruckPanelEnabled() {
		return _isTruckPanelEnabled;
	}

	public boolean getHasTruckDetailsPanel() {
		return _hasTruckDetailsPanel;
	}

	/* Shows the hardware id of the user's console, if there is one, in the console label.
	 */
	public void setConsoleId() {
		ArgoUserContext context = (ArgoUserContext) getUlcRequestContext().getUserContext();
		Serializable consoleGkey = context.getConsoleGkey();

		// Without a console the label keeps its current text.
		if(consoleGkey == null) {
			return;
		}

		String consoleId = (String) ViewHelper.getEntityFieldValue("Console", consoleGkey, ArgoField.HW_ID);
		_consoleLabel.setText(consoleId);
	}

	public void setTimeLiveIndicator(int inPollingInterval) {
		ArgoUserContext userContext = (ArgoUserContext) getRequestContext().getUserContext();
		// The live indicator only advances for a user with a console.
		if (userContext.getConsoleGkey() != null) {
			// The dot count cycles 1..interval; with an interval of 3 it goes 0, 1, 2, 3, 1, 2, 3.
			// A count above the interval matches neither branch and stays as it is.
			if (_numOfTimerDots >= 0 && _numOfTimerDots < inPollingInterval) {
				_numOfTimerDots++;
			} else if (_numOfTimerDots == inPollingInterval) {
				_numOfTimerDots = 1;
			}
			String dots = constructTimerDots();
			_timerLiveIndicatorLabel.setText(dots);
		}
	}

	public void setTimeLiveIndicatorToManual() {
		_timerLiveIndicatorLabel.setText("MANUAL");
	}
}
