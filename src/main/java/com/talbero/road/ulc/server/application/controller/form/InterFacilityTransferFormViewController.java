/*
 * Drives the inter-facility transfer gate screen: a search form takes a unit id, a dropdown picks
 * a transaction sub type, and a card pane shows one transaction form per sub type. Typing a unit
 * id asks the road facade for a sub type and selects it in the dropdown. Choosing a real sub type
 * switches the card and fills that form from the unit's details. The validate button sends the
 * search and transaction changes to the server. _selectedTransactionType and
 * _transactionTypeDropdownIndex hold the current selection and map dropdown positions to sub
 * types, so the dropdown must be filled before any selection is set.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.canoo.ulc.community.lookup.application.ULCLookupTextField;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager;
import com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.presentation.EqOrderLovKey;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * ~ InterFacilityTransferFormViewController
 *
 * This controller handles the inter facility transfer gate form view, which is the top level container
 * that holds PanelForm (for searching unit by vbs) and the transaction panel (for editing unit).
 *
 */
@SuppressWarnings({"deprecation", "UnusedParameters"})
public class InterFacilityTransferFormViewController extends ConfigGateFormViewController
{

	/**
	 * Constructor.
	 *
	 * @param inStageId
	 * @param inGateId
	 * @param inStageType
	 */
	public InterFacilityTransferFormViewController(String inStageId, String inGateId, String inStageType)
	{
		super(inStageId, inGateId, inStageType);
	}

	// Order matters here: createView must replace _view before configureView reads it, and the
	// navigation listener is attached only once the view exists.
	@Override
	protected void preparePanel()
	{
		super.preparePanel();
		createView();
		configureView();
		attachNodeListener();
	}

	@Override
	protected void createView()
	{
		super.createView();
		// _panel is set to the same object so the superclass shows this IFT view rather than the
		// one its own createView built.
		_view = new InterFacilityTransferFormView(_stageId);
		_panel = _view;
	}

	private void configureView()
	{
		// One FieldChanges instance is shared by the validate button listener and
		// addFieldListeners, so every validate click reuses it and overwrites its unit id entry.
		final FieldChanges moreChanges = new FieldChanges();

		final IMetafieldForm searchForm = getSearchForm();
		updateTranHelpButton();
		final IFormWidget unitIdWidget = searchForm.getFormWidget(InventoryField.UNIT_ID);

		// The value listener is attached only when the search form actually has a unit id widget.
		if (unitIdWidget != null)
		{
			unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener()
			{
				@Override
				protected void safeValueChanged(FormValueEvent inEvent)
				{
					// Each non-null unit id is resolved to a sub type on the server; a null sub
					// type selects index 0, the placeholder entry.
					if (unitIdWidget.getUiValue() != null) {
						TranSubTypeEnum subType = determineSubTypeForUnit(unitIdWidget.getUiValue());
						setTransactionTypeLovSelection(subType);
					}
				}
			});
		}

		_view.getTransactionTypeDropdown().addActionListener(new AbstractCarinaActionListener()
		{
			@Override
			public void safeActionPerformed(ActionEvent inEvent)
			{
				// Reacts only while the superclass flag isTransactionTypeListenerEnabled() is
				// true.
				if (isTransactionTypeListenerEnabled())
				{
					showTransactionPane();
					// Unit details are loaded only for a real sub type, because index 0 is the
					// placeholder and has no transaction panel.
					if (unitIdWidget.getValue() != null && _view.getTransactionTypeDropdown().getSelectedIndex() > 0)
						populateUnitInfo((String)unitIdWidget.getValue());
				}
			}
		});

		final ULCButton validateUnitButton = ((InterFacilityTransferFormView)_view).getValidateUnitButton();
		validateUnitButton.addActionListener(new AbstractCarinaActionListener()
		{
			@Override
			public void safeActionPerformed(ActionEvent inEvent)
			{
				// The typed unit id is put into moreChanges under UNIT_PRIMARY_EQ_ID_FULL before
				// validating; executeCustomCodePostTaskFailures reads it back from there after a
				// severe failure.
				moreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, unitIdWidget.getUiValue());
				validateUnit(moreChanges);
			}
		});


		final ULCButton clearTransactionButton = ((InterFacilityTransferFormView)_view).getClearTransactionButton();
		clearTransactionButton.addActionListener(new AbstractCarinaActionListener()
		{
			@Override
			public void safeActionPerformed(ActionEvent inEvent)
			{
				clearTranAndSearchPanel();
			}
		});

		// Panels must exist before they are added to the card pane, and the dropdown is filled
		// afterwards so every entry has a card; the final clear starts the screen empty.
		createTransactionTypePanels();
		addTransactionTypePanelsToCardsPane();
		fillTransactionTypeDropdown();
		addFieldListeners(moreChanges);
		clearTranAndSearchPanel();
	}

	// Called for each form the superclass wires up; only the equipment order number listener is
	// added, and inMoreChanges is not used.
	@Override
	protected void addListenersToForm(FieldChanges inMoreChanges, IMetafieldForm inForm) {
		eqoNbrListenerToPopulateEqoFields(inForm);
	}

	@SuppressWarnings({"unchecked"})
	@Nullable
	private TranSubTypeEnum determineSubTypeForUnit(String inUnitId) {
		// Messages gathered in mc are not inspected, so the caller only sees the returned sub
		// type, which may be null.
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		return roadBizFacade.deriveTranSubTypeForIFTUnit(getUserContext(), mc, inUnitId);
	}

	// A null unit id does nothing. Details are fetched for the unit and the currently selected sub
	// type.
	private void populateUnitInfo(String inUnitId) {
		if (inUnitId == null) return;

		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		final ValueObject unitDetails = roadBizFacade.getUnitDetailsForIFT(getUserContext(), mc, inUnitId, _selectedTransactionType);

		// Any message at all, not only a severe one, clears the transaction and is shown with
		// SEVERE level; the fields are filled only when no message came back.
		if (mc.containsMessage()) {
			clearTransaction();
			ViewHelper.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
		} else if (unitDetails != null) {
			populateUnitFields(unitDetails);
			populateFlexFields(unitDetails);
		}
	}

	// Copies unit values into the form of the selected sub type; with no sub type selected there
	// is no panel and nothing is written.
	private void populateUnitFields(ValueObject inUnitFieldsVao) {
		final IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {
			IMetafieldForm form = tranPanel.getForm();
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_PRIMARY_EQTYPE);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_LINE_OPERATOR);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_DECLARED_OB_CV);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_RTG_POD1);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_RTG_POD2);

			setWidgetValue(form, inUnitFieldsVao, RoadBizMetafield.IFT_NOTES);

			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_FREIGHT_KIND);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_VGM_ENTITY);

			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_RTG_GROUP);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_DESTIN);

			setWidgetValue(form, inUnitFieldsVao, UnitField.UFV_ACTUAL_IB_CV);

			// This pair of field ids differs, unlike the other calls, so the value is written to
			// the field named by the last argument.
			setWidgetValue(form, inUnitFieldsVao, UnitField.UFV_DECLARED_OB_OPERATOR, OrdersField.EQO_RAIL_ROAD);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_CMDTY);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_IS_OOG);
			setWidgetValue(form, inUnitFieldsVao, RoadField.TRAN_CTR_ACC_NBR);
			setWidgetValue(form, inUnitFieldsVao, UnitField.UNIT_GDS_IS_HAZARDOUS);

			setWidgetValue(form, inUnitFieldsVao, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
			// The order is set only if the order widget is empty, and true asks the widget to
			// notify listeners, which can trigger the booking lookup in
			// eqoNbrListenerToPopulateEqoFields.
			setEqoWidgetIfUnset((Serializable) inUnitFieldsVao.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY), true);

			// OOG and reefer values are grouped into their own value objects; when none of their
			// fields are set the extract methods return null and the widget is set to null.
			final ValueObject oogVao = extractOogValue(inUnitFieldsVao);
			setWidgetValue(form, RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);

			final ValueObject reeferVao = extractReeferValue(inUnitFieldsVao);
			setWidgetValue(form, RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
		}
	}

	private void populateFlexFields(ValueObject inUnitFieldsVao) {
		// Flex strings live in a nested value object stored under "Unit"; without it the method
		// returns before touching the form.
		ValueObject unitVao = (ValueObject) inUnitFieldsVao.getFieldValue("Unit");
		if (unitVao == null) return;
		final IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null) {
			IMetafieldForm form = tranPanel.getForm();
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING01);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING02);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING03);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING04);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING05);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING06);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING07);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING08);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING09);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING10);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING10);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING11);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING12);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING13);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING14);
			setWidgetValue(form, unitVao, InventoryField.UNIT_FLEX_STRING15);
		}
	}
	// When the order widget changes, the booking behind the chosen order is fetched and its values
	// copied into the same form.
	private void eqoNbrListenerToPopulateEqoFields(final IMetafieldForm inForm) {
		addFormValueListener(inForm, RoadBizMetafield.IFT_EQO_NBR_AND_GKEY, new AbstractCarinaFormValueListener() {
			@Override
			protected void safeValueChanged(FormValueEvent inEvent)
			{
				// The widget value is a value object whose IFT_EQO_NBR_AND_GKEY entry holds the
				// order gkey; an empty widget or a missing gkey ends the handler quietly.
				final ValueHolder eqoVh = (ValueObject)getWidgetValue(inForm, RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
				if (eqoVh == null) return;
				final Long eqoGkey = (Long) eqoVh.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
				if (eqoGkey == null) return;

				// The container number from the search form is sent along with the order gkey; it
				// stays null when the search form has no unit id widget.
				IFormWidget unitIdWidget = getSearchForm().getFormWidget(InventoryField.UNIT_ID);
				String ctrNbr = null;
				if (unitIdWidget != null) {
					ctrNbr = (String) unitIdWidget.getUiValue();
				}
				final BizRequest req =	new BizRequest(getUserContext());
				// The request names the server method findByBkgGkey and asks for a "Booking"
				// result, which is read back from the response under that same name.
				req.setParameter("autoApiToCall", "findByBkgGkey");
				req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
				req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), ctrNbr);
				CrudOperation crud = new CrudOperation(null, 5, "Booking", null, null);
				req.addCrudOperation(crud);
				BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
				final ValueObject bkgVao = (ValueObject) response.getValueObject("Booking");
				if (bkgVao == null) return;
				populateEqoValues(inForm, bkgVao);
			}
		});
	}

	private void populateEqoValues(IMetafieldForm inForm, final ValueObject inBkgVao) {
		// Each call pairs a booking field with the transaction form field it fills, so booking
		// line, vessel visit, ports, notes and hazards land in the unit fields.
		setWidgetValue(inForm, inBkgVao, OrdersField.EQO_LINE, UnitField.UNIT_LINE_OPERATOR);
		setWidgetValue(inForm, inBkgVao, OrdersField.EQO_VESSEL_VISIT, UnitField.UNIT_DECLARED_OB_CV);
		setWidgetValue(inForm, inBkgVao, OrdersField.EQO_POD1, UnitField.UNIT_RTG_POD1);
		setWidgetValue(inForm, inBkgVao, OrdersField.EQO_POD2, UnitField.UNIT_RTG_POD2);
		setWidgetValue(inForm, inBkgVao, OrdersField.EQO_NOTES, RoadBizMetafield.IFT_NOTES);
		setWidgetValue(inForm, inBkgVao, OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
		// The reefer settings sit in a nested value object of the booking; extractReeferValue
		// returns null for a missing one, which blanks the reefer widget.
		ValueObject rfrVao = (ValueObject)inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
		setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, extractReeferValue(rfrVao));
	}

	// Builds the card pane: an empty card named EMPTY_PANEL_KEY first, then one card per sub type
	// named by its key, which is the name showTransactionPane selects.
	public void addTransactionTypePanelsToCardsPane()
	{
		((InterFacilityTransferFormView)_view).addEmptyCardPane(EMPTY_PANEL_KEY);

		for (final TranSubTypeEnum subType : _subTypes)
		{
			final ULCBoxPane pane = new ULCBoxPane();
			// Requires createTransactionTypePanels to have put a form view for every sub type in
			// _subTypes, since the view is used without a null check.
			final IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
			pane.add(ULCBoxPane.BOX_EXPAND_TOP, formView.getComponent());

			String subTypeKey = subType.getKey();
			pane.setName(subTypeKey);
			((InterFacilityTransferFormView)_view).addTransactionTypesToCardsPane(subTypeKey, pane);
		}
	}

	// Switches the visible card to match the dropdown and records the choice in
	// _selectedTransactionType.
	private void showTransactionPane() {

		final int index = _view.getTransactionTypeDropdown().getSelectedIndex();
		final String panelKey;

		// Index 0 is the placeholder and -1 means nothing is selected; both show the empty card,
		// clear the selection and disable the validate button.
		if (index > 0)
		{
			// The dropdown index is mapped through _transactionTypeDropdownIndex, so position 2
			// gives the second non-UK sub type added by fillTransactionTypeDropdown.
			_selectedTransactionType = _transactionTypeDropdownIndex[index];
			panelKey = _selectedTransactionType.getKey();
			((InterFacilityTransferFormView)_view).enableValidateButton(true);
			showMessage(null);
		}
		else
		{
			_selectedTransactionType = null;
			panelKey = EMPTY_PANEL_KEY;
			((InterFacilityTransferFormView)_view).enableValidateButton(false);
		}

		((InterFacilityTransferFormView)_view).getUnitDetailsCardPane().setSelectedName(panelKey);

		final IMetafieldFormView tranPanel = getCurrentTransactionPanel();
		if (tranPanel != null)
		{
			// The transaction form's own buttons are removed, and focus moves from the validate
			// button to the form's first widget when it has any.
			tranPanel.removeAllButtons();
			final IFormWidget[] formWidgets = tranPanel.getForm().getFormWidgets();
			if (formWidgets.length > 0)
			{
				ULCComponent first = formWidgets[0].getComponent();
				((InterFacilityTransferFormView)_view).getValidateUnitButton().setNextFocusableComponent(first);
			}
		}
	}

	private void updateTranHelpButton()
	{
		InterFacilityTransferFormView iFTView = (InterFacilityTransferFormView)_view;
		// Enabling and attaching the help topic happens only while the button is still disabled,
		// so repeated calls do not attach it again.
		if (!iFTView.getTranHelpButton().isEnabled()) {
			iFTView.getTranHelpButton().setEnabled(true);
			HelpManager.getHelp().enableHelpOnButton(iFTView.getTranHelpButton(), "FORM_IFT_HELP");
		}
	}

	// A null text clears the label; a view without a message label is skipped.
	private void showMessage(String inMessage) {
		ULCLabel label = ((InterFacilityTransferFormView)_view).getMsgLabel();
		if (label != null) {
			label.setText(inMessage);
		}
	}

	private void fillTransactionTypeDropdown()
	{
		clearTransactionTypes();
		// Slot 0 belongs to the placeholder, so the array has one more slot than there are sub
		// types; with sub types A, UK and RE it becomes [null, A, RE, null] and the labels read
		// "1. A" and "2. RE".
		_transactionTypeDropdownIndex = new TranSubTypeEnum[_subTypes.size() + 1];


		addTransactionTypeItem(ViewHelper.getTranslation(RoadPropertyKeys.LABEL_SELECT));

		int ttIdx = 0;
		for (final TranSubTypeEnum subType : _subTypes)
		{
			// UK is never offered in the dropdown and does not advance the numbering.
			if(!TranSubTypeEnum.UK.equals(subType)){
				ttIdx++;
				final String tranTypeLabel = ttIdx + ". " + ViewHelper.getTranslation(subType.getDescriptionPropertyKey());
				_transactionTypeDropdownIndex[ttIdx] = subType;
				addTransactionTypeItem(tranTypeLabel);
			}

		}

		// With no offerable sub type the dropdown is both disabled and hidden.
		_view.getTransactionTypeDropdown().setEnabled(ttIdx > 0);
		_view.getTransactionTypeDropdown().setVisible(ttIdx > 0);
	}

	private void attachNodeListener()
	{
		// Kept in _navigationListener; activating the node brings the gate view card forward,
		// while deactivation does nothing.
		_navigationListener = new NodeNavigationListener(this)
		{
			@Override
			protected void handleNavigationNodeDeactivated(INavigation inNavigation)
			{
			}

			/**
			 * Callback from Navigation Node Listener when Node is selected
			 *
			 * @param inNavigation navigation model
			 */
			@Override
			protected void handleNavigationNodeActivated(INavigation inNavigation)
			{
				selectMatchingCardPane();
			}

		};
		INavigationListenerManager manager = ControllerHelper.getNavigationListenerManager();
		manager.addNavigationListener(_navigationListener);
	}

	/**
	 * Returns the IMetafieldFormView corresponding to the currently selected the transaction sub type
	 *
	 * @return
	 */
	@Override
	@Nullable
	protected IMetafieldFormView getCurrentTransactionPanel()
	{
		// Null whenever no sub type is selected, so every caller must check the result.
		return _selectedTransactionType == null ? null : _view.getTransactionPanels().get(_selectedTransactionType);
	}

	private void selectMatchingCardPane()
	{
		((InterFacilityTransferFormView)_view).setSelectedCard("gateView");
	}

	// Validation runs the search form's own checks first; a BizViolation is shown in a dialog and
	// no server request is made.
	private void validateUnit(final FieldChanges inMoreChanges) {
		LOGGER.warn("validateUnit: ");
		final BizRequest req =	new BizRequest(getUlcRequestContext().getUserContext());
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), this._stageId);
		req.setParameter(RoadField.GATE_ID.getFieldId(), this._gateId);
		try {
			if (getSearchForm() != null) {
				getSearchForm().validate();
			}
		} catch (BizViolation bv) {
			MessageDialog.showMessageDialog(new MetafieldUserMessageImp(bv),
					RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
			return;
		}

		// A null from getFieldChanges stops validation without a message.
		FieldChanges fcs = getFieldChanges(req);
		if (fcs == null){
			return;
		}
		fcs.addFieldChanges(inMoreChanges);

		// The merged changes go to the server as a "TruckTransaction" operation through the
		// rodValidateIFTUnit request.
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodValidateIFTUnit");
		// On severe messages the custom failure hook runs and the errors are shown, while the form
		// stays filled for correction.
		if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
			executeCustomCodePostTaskFailures(inMoreChanges);
			showErrors(MSG_BUTTONS, response, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
		} else {
			// Warnings are shown but leave the panels filled; only a result without warnings shows
			// the success text and clears both panels.
			if (response.getMessageCount(MessageLevel.WARNING)>0)
			{
				showMessages(null, MessageLevel.WARNING, response, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
			}
			else
			{
				if (response.containsMessageLevel(MessageLevel.INFO))
				{
					showMessages(null,MessageLevel.INFO, response,RoadPropertyKeys.IFT_VALIDATION_SUCCESS,RoadPropertyKeys.IFT_VALIDATION_SUCCESS);
				}
				else
				{
					String message = ViewHelper.getTranslation(RoadPropertyKeys.IFT_VALIDATION_SUCCESS);
					showMessage(message);
				}

				clearTranAndSearchPanel();
			}
		}
	}

	// Passes the unit id taken from inMoreChanges to the server hook; the validate button sets
	// that entry before validateUnit runs, so it is present here.
	private void executeCustomCodePostTaskFailures(FieldChanges inMoreChanges) {
		Map args = new HashMap();
		args.put(InventoryField.UNIT_ID, inMoreChanges.getFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL).getNewValue());
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IRoadBizFacade roadBizFacade = (IRoadBizFacade)PortalApplicationContext.getBean("roadBizFacade");
		roadBizFacade.executeCustomCodePostIFTTaskFailure(getUserContext(), mc, null, args);

	}

	@Nullable
	private IMetafieldForm getCurrentTransactionForm()
	{
		final IMetafieldFormView formView = getCurrentTransactionPanel();
		// Null-safe: with no sub type selected it returns null rather than a form.
		return formView != null ? formView.getForm() : null;
	}

	/**
	 * This method will clear all the transaction panel fields.
	 */
	@Override
	public void clearTransactionFields()
	{
		// Every sub type panel is cleared, not only the selected one, so switching types later
		// shows no stale values.
		initIfNeeded();
		//Clear Transaction Panel Fields
		for (final TranSubTypeEnum subType : _subTypes)
		{
			IMetafieldFormView transactionPanel = _view.getTransactionPanels().get(subType);
			if (transactionPanel != null)
			{
				clearPanel(transactionPanel);
			}
		}
	}

	public void clearTranAndSearchPanel()
	{
		// The search panel is cleared before the transaction part.
		clearSearchPanel();
		clearTransaction();
	}

	public void clearSearchPanel()
	{
		// true selects clear mode in refreshOrClearPanel.
		refreshOrClearPanel(((InterFacilityTransferFormView)_view).getSearchPanel(), true);
	}

	// Two modes: clearing sets every widget to null and then re-applies LOV keys, while refreshing
	// reloads LOV lists of combo and lookup widgets and damage lists, keeping current values.
	@Override
	public void refreshOrClearPanel(final IMetafieldFormView inPanel, final boolean inClearPanel)
	{
		if (inPanel != null)
		{
			final IMetafieldForm form = 	inPanel.getForm();
			final IFormWidget[] formWidgets = form.getFormWidgets();
			AbstractFormWidgetVisitor widgetVisitor = new AbstractFormWidgetVisitor()
			{
				@Override
				public void visit(LookupTwoFieldFormWidget inFormWidget)
				{
					visit((AbstractLovFormWidget)inFormWidget);
				}

				@Override
				public void visit(AbstractLovFormWidget inFormWidget)
				{
					final Object value = inFormWidget.getValue();
					// In the RE panel the order widget's LOV key is rebuilt from the current line
					// value, so its list offers only bookings for that line.
					if(_view.getTransactionPanels().get(TranSubTypeEnum.RE) != null){
						final IMetafieldFormView formView = _view.getTransactionPanels().get(TranSubTypeEnum.RE);
						if (form.equals(formView.getForm()) && inFormWidget.getMetafieldId().equals(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY)){
							final IFormWidget lineWidget = form.getFormWidget(InventoryField.UNIT_LINE_OPERATOR);
							setEqoLovKey(inFormWidget, lineWidget, TranSubTypeEnum.RE);
						}
					}

					// Setting the same key again forces the list to reload, and the saved value is
					// put back because reloading can drop it.
					inFormWidget.setLovKey(inFormWidget.getLovKey());
					if (value != null)
					{
						inFormWidget.setValue(value);
					}
				}
			};
			for (int i = 0; i < formWidgets.length; i++)
			{
				final IFormWidget formWidget = formWidgets[i];
				if (inClearPanel)
				{
					// Clearing notifies listeners, so dependent fields react to the blank value.
					formWidget.setValue(null, true);
				}
				// Combo boxes and lookup fields are refreshed through the visitor
				else if (formWidget.getComponent() instanceof ULCComboBox || formWidget.getComponent() instanceof ULCLookupTextField)
				{
					formWidget.accept(widgetVisitor);
				}
				else if (formWidget.getMetafieldId().equals(RoadBizMetafield.T_TRAN_CTR_DMG_VAO))
				{
					// The damage field is expected to be an OpenInDialogFormWidget wrapping an
					// EqDamageFormWidget; only its component and type lists are refreshed.
					final OpenInDialogFormWidget dlgwdgt = (OpenInDialogFormWidget)formWidget;
					final EqDamageFormWidget dmgwdgt = (EqDamageFormWidget)dlgwdgt.getWrappedWidget();
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_COMPONENT));
					refreshLovsForDamages(dmgwdgt.getFormWidget(InventoryField.DMGITEM_TYPE));
				}
			}

			//When clearing, the lov keys of all lov widgets are re-applied.
			for (final IFormWidget formWidget : formWidgets)
			{
				if (inClearPanel && formWidget instanceof AbstractLovFormWidget)
				{
					formWidget.accept(widgetVisitor);
				}
			}

		}
	}

	private void refreshLovsForDamages(final IFormWidget inFormWidget)
	{
		// A damage form without the requested field is skipped.
		if (inFormWidget != null)
		{
			inFormWidget.accept(new AbstractFormWidgetVisitor()
			{
				@Override
				public void visit(AbstractLovFormWidget inFormWidget)
				{
					final Object value = inFormWidget.getValue();
					inFormWidget.setLovKey(inFormWidget.getLovKey());
					if (value != null)
					{
						inFormWidget.setValue(value);
					}
				}
			});
		}
	}

	// Builds the order LOV key from the line widget: a String value is taken as the line id and
	// any other value, null included, as the line gkey.
	private static void setEqoLovKey(final AbstractLovFormWidget inEqoWidget, final IFormWidget inLineWidget, TranSubTypeEnum inTranSubType) {
		String lineId  = null;
		Serializable lineGkey = null;
		if (inLineWidget != null) {
			Object lineValue = inLineWidget.getValue();
			if (lineValue instanceof String) {
				lineId = (String) lineValue;
			} else {
				lineGkey = (Serializable) lineValue;
			}

		}
		EqOrderLovKey lovKey;
		// RE limits the list to BOOK orders; any other sub type passes no order sub type filter.
		if (TranSubTypeEnum.RE.equals(inTranSubType)) {
			lovKey = new EqOrderLovKey(
					lineGkey,
					lineId,
					new EquipmentOrderSubTypeEnum[]{EquipmentOrderSubTypeEnum.BOOK});
		}  else {
			lovKey = new EqOrderLovKey(lineGkey, lineId, null);
		}
		// The order value is saved before the key changes and restored with notification, so
		// listeners see it again.
		final Object eqoValue = inEqoWidget.getValue();
		inEqoWidget.setLovKey(lovKey);
		if (eqoValue != null) {
			inEqoWidget.setValue(eqoValue, true);
		}
	}

	@Nullable
	private ValueObject extractReeferValue(ValueObject inVao) {
		// A null input yields null; otherwise a reefer object is built only when at least one of
		// the six reefer fields is set.
		if (inVao == null) {
			return null;
		}
		// only create an eqoi-reefer value if there is data to populate it.
		ValueObject eqoiReeferVao = null;
		if (inVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null || inVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null
				|| inVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null
				|| inVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null
				|| inVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null
				|| inVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null) {
			// With only the temperature present, the result holds that temperature and null for
			// the other five fields.
			eqoiReeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
			eqoiReeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, inVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED));
			eqoiReeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, inVao.getFieldValue(RoadField.TRAN_O2_REQUIRED));
			eqoiReeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, inVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED));
			eqoiReeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, inVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED));
			eqoiReeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, inVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED));
			eqoiReeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, inVao.getFieldValue(RoadField.TRAN_VENT_UNIT));
		}
		return eqoiReeferVao;
	}

	@Nullable
	private ValueObject extractOogValue(ValueObject inVao) {
		// Returns null unless at least one of the five OOG dimensions is set, in which case all
		// five are copied, unset ones as null.
		ValueObject eqoiOogVao = null;
		if (inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM) != null || inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM) != null
				|| inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM) != null
				|| inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM) != null
				|| inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM) != null) {
			eqoiOogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
			eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_BACK_CM, inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM));
			eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_FRONT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM));
			eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_RIGHT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM));
			eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_LEFT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM));
			eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_TOP_CM, inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM));
		}
		return eqoiOogVao;
	}

	// Blanks all five OOG dimension widgets and the hazard list of the given form.
	private void setOogAndHazardsToNull(IMetafieldForm inForm)    {
		setNull(inForm, UnitField.UNIT_OOG_BACK_CM);
		setNull(inForm,UnitField.UNIT_OOG_RIGHT_CM);
		setNull(inForm,UnitField.UNIT_OOG_LEFT_CM);
		setNull(inForm,UnitField.UNIT_OOG_TOP_CM);
		setNull(inForm, UnitField.UNIT_OOG_FRONT_CM);
		setNull(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
	}
	private void setNull(IMetafieldForm inForm, MetafieldId inFieldId)   {
		setWidgetValue(inForm, inFieldId, null);
	}

	private IMetafieldForm getSearchForm() {
		// The form is read from the view on each call rather than cached.
		return ((InterFacilityTransferFormView)_view).getSearchPanel().getForm();
	}

	/**
	 * Sets the selected item in the Transaction Type components
	 *
	 * @param inTranType
	 */
	public void setTransactionTypeLovSelection(TranSubTypeEnum inTranType)
	{
		int idx = 0;
		if (inTranType != null) {
			// Searches from slot 1 and stops at the first match; a null or unlisted sub type, UK
			// for example, leaves idx at 0, the placeholder.
			for (int i = 1; i < _transactionTypeDropdownIndex.length && idx == 0; i++) {
				if (inTranType.equals(_transactionTypeDropdownIndex[i])) {
					idx = i;
				}
			}
		}
		_view.getTransactionTypeDropdown().setSelectedIndex(idx);
	}
	private void setEqoWidgetIfUnset(Serializable inEqoGkey, boolean inNotify) {
		if (inEqoGkey != null) {
			// The order number is looked up on the "EqBaseOrder" entity so the widget can show the
			// number next to the gkey.
			String eqoNbr = (String) ViewHelper.getEntityFieldValue("EqBaseOrder", inEqoGkey, InventoryField.EQBO_NBR);
			setEqoWidgetIfUnset(inEqoGkey, eqoNbr, inNotify);
		}
	}
	private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, boolean inNotify) {
		if (inEqoGkey != null) {
			IMetafieldFormView tranPanel = getCurrentTransactionPanel();
			if (tranPanel != null) {
				IMetafieldForm form = tranPanel.getForm();
				IFormWidget widget = form.getFormWidget(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
				if (widget != null) {
					ValueObject eqoVao = (ValueObject) widget.getValue();
					// An order already chosen in the widget is kept; the new value goes in only
					// when the widget or its gkey entry is empty.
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

	// Listener registered with the navigation listener manager in attachNodeListener.
	protected NodeNavigationListener _navigationListener;
	// Maps each dropdown position to its sub type; slot 0 and any unused trailing slots are null.
	private TranSubTypeEnum[]	_transactionTypeDropdownIndex;

	// Card name of the empty pane, a translated label computed once when the class loads.
	private static final String EMPTY_PANEL_KEY = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_EMPTY);
	// Single OK button set used for the severe validation error dialog.
	@SuppressWarnings("deprecation")
	private static final ButtonTypes MSG_BUTTONS = new ButtonTypes("interFacilityTransferTranMessage",
			new ButtonType[] { ButtonType.OK });

	private static final Logger LOGGER = Logger.getLogger(InterFacilityTransferFormViewController.class);
}
