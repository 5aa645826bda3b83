/*
 * Runs the gate screen for an inter facility transfer (IFT) of one unit. Keying a unit ID in the
 * search panel asks the road facade for the unit's transaction sub type and selects it in the
 * transaction type dropdown. The dropdown listener then swaps in that sub type's transaction pane
 * and fills it from the unit's details. An EQO listener on the pane copies booking values into it.
 * The validate button gathers the pane's field changes into a `BizRequest`, runs the
 * `rodValidateIFTUnit` business request, and shows errors, warnings or success, clearing the
 * screen only on success. `_selectedTransactionType` and `_currentTransactionPanelFormController`
 * are set by `showTransactionPane` and read by the population and validation methods, so a pane
 * must be shown before those methods do anything.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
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
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.util.GateFormTransactionPopulator;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *  Inter Facility Transfer Form Controller
 *
 */
public class GateIFTFormController extends ConfigurableGateFormController {


    /**
     * The only button set offered when validation returns `SEVERE` messages: a single OK button
     * under the `interFacilityTransferTranMessage` key.
     */
    private static final ButtonTypes MSG_BUTTONS =
            new ButtonTypes("interFacilityTransferTranMessage", new ButtonType[]{ButtonType.OK});
    private static final Logger LOGGER = Logger.getLogger(GateIFTFormController.class);


    /**
     * Assigned only in `configure`, and only when a gate configuration exists, so it is null
     * before configuration or without one.
     */
    private CarinaButton _validateUnitButton;


    //=======================================================================================================
    // Gate Configuration
    //=======================================================================================================
    protected void configure() {

        // Base configuration runs first; with no gate configuration the method stops here, so no
        // validate button is created and none of the listeners below are attached.
        super.configure();
        if (getGateConfiguration() == null) {
            return;
        }


        _validateUnitButton = PresentationViewHelper.createButton(RoadPropertyKeys.VALIDATE_UNIT, FrameworkIcons.OK_16x16_NORMAL);


        // Registers the dropdown listener that swaps transaction panes; the unit ID listener below
        // drives it by changing the selection or by firing `onChange` itself.
        addListenerForTransactionTypeDropDown();


        // After the number is keyed, we need to determine which standard IFT sub-transaction to pull a drop down for.
        final ICarinaWidget unitIdWidget = getSearchPanelFormController().getFormWidget(InventoryField.UNIT_ID);
        // The search form may not have a unit ID widget; then the sub type is never derived
        // automatically and the user picks it by hand.
        if (unitIdWidget != null) {

            unitIdWidget.addFormValueListener(
                    new AbstractCarinaFormValueListener() {
                        @Override
                        protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                            // Only a non-null keyed value triggers the lookup; clearing the field
                            // leaves the dropdown and pane as they are.
                            if (unitIdWidget.getUiValue() != null) {
                                // first remember what user previously selected
                                Object tranType = getTransactionTypeDropdown().getValue();
                                // figure out what the sub type of the inputted eqid
                                TranSubTypeEnum subType = determineSubTypeForUnit(unitIdWidget.getUiValue());
                                // select the derived sub type in the dropdown
                                setTransactionTypeLovSelection(subType);
                                // If user previously selected the same item in dropdown and the sub type of it is not changed,
                                // then simply fire the onChange event on the dropdown to rerender the IFT transaction panel.
                                // Otherwise onChange will be fired when user changes to a different item
                                if (getTransactionTypeDropdown().getValue() != null && getTransactionTypeDropdown().getValue().equals(tranType)) {
                                    // Example: the dropdown shows sub type X and the new unit also
                                    // derives X, so setting the selection changes nothing and no
                                    // change event would arrive; firing `onChange` rebuilds the
                                    // pane and refills it for the new unit. If the derived type
                                    // differs, the selection change itself triggers the listener.
                                    getTransactionTypeDropdown().fireEvent("onChange");
                                }
                            }
                        }
                    }
            );
        }


        // Validation only runs while a transaction pane is shown. The unit ID from the search
        // panel is passed as the full primary equipment ID, which
        // `executeCustomCodePostTaskFailures` later reads back.
        getValidateUnitButton().addListener(
                new AbstractCarinaEventListener() {
                    public void safeActionPerformed(CarinaUIEvent inEvent) {
                        if (getCurrentTransactionPanelFormController() != null) {
                            FieldChanges moreChanges = new FieldChanges();
                            moreChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, getSearchPanelFormController().getFormWidget(InventoryField.UNIT_ID).getUiValue());
                            validateUnit(moreChanges);
                        }
                    }
                }
        );

        // Clearing resets the search panel, the pane and the dropdown together through
        // `clearTranAndSearchPanel`.
        CarinaButton clearTransactionButton = getClearTransactionButton();
        clearTransactionButton.addListener(
                new AbstractCarinaEventListener() {
                    @Override
                    public void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                        clearTranAndSearchPanel();
                    }
                }
        );

    }


    /**
     * Also the reset used after a successful validation. The search panel is cleared first, then
     * the transaction, and finally the dropdown is put back to no selection.
     */
    public void clearTranAndSearchPanel() {
        clearSearch();
        clearTransaction();
        selectNullTransactionTypeInDropdown();
    }

    /**
     * The argument is the dropdown key. `EMPTY_PANEL_KEY` is the key of the leading select entry
     * and means no pane. Any other key is a sub type key and selects that sub type's pane
     * controller. Both shared fields are set before the help button and details pane are redrawn.
     */
    protected void showTransactionPane(String inSelectedTranSubTypeId) {

        if (!EMPTY_PANEL_KEY.equals(inSelectedTranSubTypeId)) {

            // The dropdown passes the key of the selected entry, which is the tran sub type id.
            _selectedTransactionType = TranSubTypeEnum.getEnum(inSelectedTranSubTypeId);
            // A sub type without a configured controller leaves this null, which is then handled
            // like the empty selection below.
            _currentTransactionPanelFormController = getTranSubTypeFormController(getSelectedTransactionType());
        } else {
            _selectedTransactionType = null;
            _currentTransactionPanelFormController = null;
        }

        getGateUiProcessor().updateTranHelpButton();

        // The details pane is redrawn from the dropdown's raw key, not from the enum just derived.
        getGateUiProcessor().redrawTransactionDetailsPane((String) _transactionTypeDropdown.getValue());

        if (_currentTransactionPanelFormController != null) {

            // If we have a transaction pane, do any necessary layout adjustments and controls association
            ICarinaWidget[] carinaWidgets = _currentTransactionPanelFormController.getFormWidgets();

            // Remove visibility for the Bill of Lading and associated items
             ICarinaWidget cargoLotWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO);
             // Each hidden widget is optional on a pane, so a missing one is skipped.
             if (cargoLotWidget != null) {
                 cargoLotWidget.setVisible(false);
             }

             ICarinaWidget yardPosWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
             if (yardPosWidget != null) {
                 yardPosWidget.setVisible(false);
             }

            // Remove visibility for Cargo Damage
             ICarinaWidget crgDmgWidget = _currentTransactionPanelFormController.getFormWidget(RoadBizMetafield.T_TRAN_CRG_DMG_VAO);
             if (crgDmgWidget != null) {
                 crgDmgWidget.setVisible(false);
             }

            // The validate button hands off focus to the first field of the transaction pane
            if (carinaWidgets.length > 0) {
                // Tab order: focus leaves the validate button for the first widget of the new
                // pane; a pane with no widgets keeps the existing focus chain.
                getGateUiProcessor().setNextFocusableComponent(_validateUnitButton, carinaWidgets[0]);
            }

        }

        // If we have no tran pane, then the default button is used; otherwise the validate button is enabled.

        boolean canCompleteTruck = _currentTransactionPanelFormController == null;

        // Example: choosing the select entry leaves no controller, so `canCompleteTruck` is true;
        // the validate button is disabled and the default button is turned on. Choosing a sub type
        // with a pane gives the opposite.
        enableValidateUnitButton(!canCompleteTruck);

        getGateUiProcessor().setDefaultButton(canCompleteTruck);

    }

    /**
     * Besides enabling or disabling the button, this rewires tab order from the clear button: to
     * the validate button when enabled, otherwise straight to the dropdown, so focus skips a
     * disabled button.
     */
    private void enableValidateUnitButton(boolean inEnable) {
        // The validate button is only usable while a transaction pane is shown
        getValidateUnitButton().setEnabled(inEnable);
        if (inEnable) {
            getGateUiProcessor().setNextFocusableComponent(getClearTransactionButton(), getValidateUnitButton());
        } else {
            getGateUiProcessor().setNextFocusableComponent(getClearTransactionButton(), getTransactionTypeDropdown());
        }

    }

    @Override
    public void fillTransactionTypeDropdown(String inStageId) {

        // The sub types come from the gate configuration for `getStageId()`, not from the
        // `inStageId` argument.
        _subTypes = getGateConfiguration().getTranSubTypesProcessedAtStage(getStageId());

        // Slot 0 belongs to the select entry, so real entries are stored from index 1. Example:
        // sub types [A, UK, B] give an array of length 4, with A at 1, B at 2 and slot 3 left null
        // because UK is skipped.
        _transactionTypeDropdownIndex = new TranSubTypeEnum[getSubTypes().size() + 1];

        LinkedHashMap<String, String> transactionTypeDropdownMap = new LinkedHashMap<String, String>();

        String selectLabel = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.LABEL_SELECT);
        // The map goes from label to key, and `LinkedHashMap` keeps insertion order, so the select
        // entry is listed first and the others follow in configuration order.
        transactionTypeDropdownMap.put(selectLabel, EMPTY_PANEL_KEY);
        int ttIdx = 0;
        for (TranSubTypeEnum subType : getSubTypes()) {

            // EXCLUDE UK NOT CLEAR
            if (TranSubTypeEnum.UK.equals(subType)) {
                // UK gets no number, no index slot and no dropdown entry.
                continue;
            }

            // `ttIdx` counts the entries actually shown, numbering labels from 1; after the loop
            // it equals the number of selectable sub types.
            ttIdx++;
            // Display the description of the tran sub type
            String tranTypeLabel = ttIdx + ". " + FrameworkPresentationUtils.getTranslation(subType.getDescriptionPropertyKey());

            // dropdown position to enum index, not same as normal ordinal because UK not clear enum excluded
            _transactionTypeDropdownIndex[ttIdx] = subType;
            // The dropdown reports the key of the selected entry, which is the tran sub type key.
            transactionTypeDropdownMap.put(tranTypeLabel, subType.getKey());

        }

        // Set the lov without triggering the dropdown listener
        setTransactionTypeDropdownListening(false);
        // Listening is switched off just around the LOV replacement and switched back on right
        // after, so swapping the entry list does not drive the pane-swapping listener.
        getTransactionTypeDropdown().setLovKey(new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", transactionTypeDropdownMap));
        setTransactionTypeDropdownListening(true);

        // at minimum, we always add a blank fake value
        getTransactionTypeDropdown().setEnabled(ttIdx > 0);
        // With no selectable sub type (for example, UK is the only one at this stage) `ttIdx`
        // stays 0, and the dropdown is hidden and disabled.
        getTransactionTypeDropdown().setVisible(ttIdx > 0);
        // The dropdown always starts on the select entry after a refill.
        getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);

        // When nothing can be selected, the default button is turned on, matching the no-pane
        // state in `showTransactionPane`.
        getGateUiProcessor().setDefaultButton(ttIdx == 0);

    }

    /**
     * Validate the unit
     */
    private void validateUnit(FieldChanges inMoreChanges) {

        // Sends the pane's changes plus `inMoreChanges` to the `rodValidateIFTUnit` business
        // request. The pane is validated here first, and again inside `getFieldChanges`. Any
        // failure before the request stops the method with a dialog and leaves the screen
        // untouched.
        LOGGER.warn("validateUnit: ");

        // Built from the framework user context; stage and gate parameters are set here and set
        // again in `getFieldChanges`.
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());

        // pass in the current stage as an argument to the custom pre and post tasks
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);

        try {
            if (getCurrentTransactionPanelFormController() != null) {
                // The pane validation runs before anything is collected, so a field-level
                // violation is reported under the IFT validation title rather than the truck
                // transaction title used in `getFieldChanges`.
                getCurrentTransactionPanelFormController().validate();
            }
        } catch (BizViolation bv) {
            MessageDialog.showMessageDialog(
                    new MetafieldUserMessageImp(bv),
                    RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT,
                    RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
            return;
        }

        // Grab all the fields from this section and transaction panel controllers.
        FieldChanges fcs = getFieldChanges(req);

        // Null means there was no pane, validation failed (a dialog was already shown), or
        // collecting the changes failed; nothing is sent in any of these cases.
        if (fcs == null) {
            return;
        }
        // Add any additional changed fields
        fcs.addFieldChanges(inMoreChanges);

        // We're invoking an algorithm so there is no particular entity we're editing, the nulls are okay since the api only checks to make sure there is exactly one CrudOp for the dbcontainer

        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
        req.addCrudOperation(crud);

        // The outcome is judged only by the message levels in the response: `SEVERE` comes first,
        // then `WARNING`, then success.
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodValidateIFTUnit");

        // Check if we have at least one SEVERE message

        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            // On a severe result, the post-failure custom code runs with the unit ID before the
            // errors are shown. The pane and search panel keep their values so the user can
            // correct them.
            executeCustomCodePostTaskFailures(inMoreChanges);
            showErrors(MSG_BUTTONS, response, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
        } else if (response.getMessageCount(MessageLevel.WARNING) > 0) {
            // Warnings are shown without clearing, so the user stays on the same unit.
            showMessages(null, MessageLevel.WARNING, response, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
        } else {
            // On success, any `INFO` messages replace the plain success text. Either way the
            // screen is then reset for the next unit.
            if (response.containsMessageLevel(MessageLevel.INFO)) {
                showMessages(null, MessageLevel.INFO, response, RoadPropertyKeys.IFT_VALIDATION_SUCCESS, RoadPropertyKeys.IFT_VALIDATION_SUCCESS);
            } else {
                String message = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.IFT_VALIDATION_SUCCESS);
                showMessage(message);
            }
            clearTranAndSearchPanel();
        }
    }


    /**
     * Passes the unit ID under `InventoryField.UNIT_ID` to the facade's post-failure hook. It
     * expects `inMoreChanges` to hold a `UNIT_PRIMARY_EQ_ID_FULL` change, which the validate
     * button listener always adds.
     */
    private void executeCustomCodePostTaskFailures(FieldChanges inMoreChanges) {
        Map args = new HashMap();
        args.put(InventoryField.UNIT_ID, inMoreChanges.getFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL).getNewValue());
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The facade bean is looked up from the portal application context on each call rather
        // than held in a field.
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        roadBizFacade.executeCustomCodePostIFTTaskFailure(
                getUserContext(),
                mc,
                null,
                args
        );
    }


    public CarinaButton getValidateUnitButton() {
        return _validateUnitButton;
    }


    public void clearSearch() {
        clearPanel(getSearchPanelFormController());
    }

    /**
     * Order of teardown: base dispose, then the disposed flag, then the view and populators, with
     * the notification sent last.
     */
    public void dispose() {
        super.dispose();
        _disposed = true;
        _transactionPopulators = null;
        disposeView();
        disposeTransactionPopulators();
        dispatchNotification();
    }

    /**
     * Each populator is disposed first, then each form controller used as a key, and finally the
     * map is emptied. A null map means there is nothing to release.
     */
    protected void disposeTransactionPopulators() {

        //================================================
            // Dispose the transaction populators
            //================================================
        if (getTransactionPopulators() != null) {

            //Dispose the values first then Dispose the transaction keys
            for (Map.Entry<FormController, GateFormTransactionPopulator> entry : getTransactionPopulators().entrySet()) {

                GateFormTransactionPopulator formTransactionPopulator = entry.getValue();
                formTransactionPopulator.dispose();
                formTransactionPopulator = null;

            }
            for (IFormController formController : getTransactionPopulators().keySet()) {
                formController.dispose();
                formController = null;
            }
            // Emptying the map means a repeated call finds no entries to dispose again.
            getTransactionPopulators().clear();
        }

    }

    /**
     * After the base cleanup, the validate button's listeners are removed and the dropdown and
     * details pane are disposed.
     */
    protected void clearComponents() {
        super.clearComponents();
        clearButtonListeners(getValidateUnitButton());

        getTransactionTypeDropdown().dispose();
        disposeTransactionDetailsPane();
    }



    /*
     * Validates the current transaction panel and collects its field changes, setting the stage and gate
     * parameters on the request. Returns null if there is no panel or validation fails.
     */
     protected FieldChanges getFieldChanges(BizRequest inReq) {

         // Flow: pane validation, pane field changes, reshaping of the EQO and position fields,
         // then request parameters for stage and gate.
         LOGGER.info("getFieldChanges: ");

         if (getCurrentTransactionPanelFormController() == null) {
             return null;
         }

         try {
             getCurrentTransactionPanelFormController().validate();
         } catch (BizViolation bv) {
             MessageDialog.showMessageDialog(
                     new MetafieldUserMessageImp(bv),
                     RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
                     RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
             return null;
         }

         // `slotIsEntered` depends only on the slot widget being present on this form, not on
         // whether it holds a value.
         ICarinaWidget slotWidget = getFormWidget(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
         if (slotWidget != null) {
             inReq.setParameter("slotIsEntered", true);
         }

         FieldChanges fcs = null;
         try {
             // A violation here leaves `fcs` null. The cleared-widget checks and the request
             // parameters below still run, and the method returns null.
             fcs = getCurrentTransactionPanelFormController().getFieldChanges(false);
         } catch (BizViolation violation) {
         }

         checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_HAZ_VAO, getCurrentTransactionPanelFormController(), fcs);
         checkForClearedWidget(RoadField.TRAN_CHS_NBR, getCurrentTransactionPanelFormController(), fcs);

         //check for cleared Damage Grid
         checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, getCurrentTransactionPanelFormController(), fcs);
         checkForClearedDetailWidget(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, getCurrentTransactionPanelFormController(), fcs);

         if (fcs != null) {

             // The compound EQO widget holds a `ValueHolder`. Its gkey goes to `TRAN_EQO` and its
             // number goes to `TRAN_EQO_NBR`, and then the compound field is dropped. Example: a
             // holder with gkey 42 and number BK1 becomes `TRAN_EQO` = 42 and `TRAN_EQO_NBR` =
             // BK1.
             FieldChange fc = fcs.getFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
             if (fc != null && fc.getNewValue() != null) {
                 ValueHolder vh = (ValueHolder) fc.getNewValue();
                 fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY));
                 fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));
                 fcs.removeFieldChange(RoadGuiMetafield.TRAN_EQO_NBR_AND_GKEY);
             }

             // Remove the attached BL fields from the changed fields so we don't modify the entity unnecessarily
             fcs.removeFieldChange(RoadGuiMetafield.T_TRAN_BILL_OF_LADING);
             // The last-known position and position name are dropped as well, so they are not sent
             // with the transaction.
             fcs.removeFieldChange(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
             fcs.removeFieldChange(RoadGuiMetafield.POS_NAME);

             // The guard skips walking the changes when debug logging is off.
             if (LOGGER.isDebugEnabled()) {
                 for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
                     fc = (FieldChange) iterator.next();
                     LOGGER.debug("saveTransaction: fc = " + fc);
                 }
             }

             // The sub type is set last, so the dropdown's selection is the one sent even if the
             // pane carried its own value.
             fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, getSelectedTransactionType());
         }

         // The stage parameter here uses `_effectiveStageId`, while `validateUnit` set it from
         // `_stageId` before calling this method.
         inReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _effectiveStageId);

         // In the trouble stage the gate is identified by its gkey, otherwise by its id.
         if (CachedGateStage.isTrouble(getStageId())) {
             // The trouble stage is tested with `getStageId()`, and in that case the gkey is sent
             // instead of the gate ID.
             inReq.setParameter(RoadField.GATE_GKEY.getFieldId(), _gateGkey);
         } else {
             inReq.setParameter(RoadField.GATE_ID.getFieldId(), getGateId());
         }

         return fcs;
     }


    /**
     * Asks the road facade to derive the sub type for a unit ID, with a fresh message collector
     * that is not read afterwards; the result may be null.
     */
    @Nullable
    private TranSubTypeEnum determineSubTypeForUnit(String inUnitId) {

        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        TranSubTypeEnum subType = roadBizFacade.deriveTranSubTypeForIFTUnit(getUserContext(), mc, inUnitId);

        return subType;

    }


    /**
     * Fills the shown pane for the unit under the currently selected sub type. A null unit ID does
     * nothing.
     */
    private void populateUnitInfo(String inUnitId) {

        if (inUnitId == null) {
            return;
        }

        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueObject unitDetails = roadBizFacade.getUnitDetailsForIFT(getUserContext(), mc, inUnitId, _selectedTransactionType);

        // Any message in the collector, whatever its level, drops the pane and resets the dropdown
        // before the `SEVERE` messages are displayed, so no partly filled pane is left behind.
        if (mc.containsMessage()) {
             clearTransaction();
             if (getTransactionTypeDropdown() != null) {
                 getTransactionTypeDropdown().setValue(EMPTY_PANEL_KEY);
             }
             FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT, RoadPropertyKeys.GATE__ERROR_VALIDATE_IFT);
        } else if (unitDetails != null) {
            // Unit fields are filled first and flex fields second; both do nothing without a
            // current pane.
            populateUnitFields(unitDetails);
            populateFlexFields(unitDetails);
        }

    }

    /**
     * Copies each listed field from the unit details into the pane widget with the same ID, except
     * where a second ID names a different target widget.
     */
    private void populateUnitFields(ValueObject inUnitFieldsVao) {

        FormController tranPanelController = getCurrentTransactionPanelFormController();
        if (tranPanelController != null) {
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_PRIMARY_EQTYPE);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_LINE_OPERATOR);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_DECLARED_OB_CV);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_RTG_POD1);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_RTG_POD2);
            setWidgetValue(tranPanelController, inUnitFieldsVao, RoadBizMetafield.IFT_NOTES);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_FREIGHT_KIND);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_GOODS_AND_CTR_WT_KG);

            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_VGM_ENTITY);

            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_RTG_GROUP);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_DESTIN);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UFV_ACTUAL_IB_CV);
            // Here the source and target differ: the declared outbound operator value fills the
            // EQO rail road widget.
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UFV_DECLARED_OB_OPERATOR, OrdersField.EQO_RAIL_ROAD);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_CMDTY);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_IS_OOG);
            setWidgetValue(tranPanelController, inUnitFieldsVao, RoadField.TRAN_CTR_ACC_NBR);
            setWidgetValue(tranPanelController, inUnitFieldsVao, UnitField.UNIT_GDS_IS_HAZARDOUS);
            setWidgetValue(tranPanelController, inUnitFieldsVao, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);

            // Set the EQO from the unit details if not set yet
            setEqoWidgetIfUnset((Serializable) inUnitFieldsVao.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY), true);

            // The OOG and reefer grids are built from the flat dimension and reefer fields, and
            // get null when none of those fields are present.
            setWidgetValue(tranPanelController, RoadBizMetafield.T_TRAN_OOG_VAO, extractOogValue(inUnitFieldsVao));
            setWidgetValue(tranPanelController, RoadBizMetafield.T_TRAN_REEFER_VAO, extractReeferValue(inUnitFieldsVao));

        }

    }

    /**
     * Flex strings are read from the nested "Unit" value object, not from the top-level details;
     * without it, nothing is set.
     */
    private void populateFlexFields(ValueObject inUnitFieldsVao) {

        ValueObject unitVao = (ValueObject) inUnitFieldsVao.getFieldValue("Unit");
        if (unitVao == null) {
            return;
        }

        FormController tranPanelController = getCurrentTransactionPanelFormController();
        if (tranPanelController != null) {
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING01);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING02);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING03);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING04);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING05);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING06);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING07);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING08);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING09);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING10);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING10);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING11);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING12);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING13);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING14);
            setWidgetValue(tranPanelController, unitVao, InventoryField.UNIT_FLEX_STRING15);
        }

    }

    /**
     * Returns null both when the widget is not on the form and when it holds no value.
     */
    @Nullable
    protected Object getWidgetValue(FormController inForm, MetafieldId inFieldId) {
        ICarinaWidget widget = inForm.getFormWidget(inFieldId);
        if (widget == null) {
            return null;
        }
        return widget.getValue();
    }

    protected void addListenersToForm(FieldChanges inMoreChanges, FormController inForm) {

        // The only listener added is the EQO one; the `inMoreChanges` argument is not read.
        eqoNbrListenerToPopulateEqoFields(inForm);
    }

    @Override
    protected void addListenerForTransactionTypeDropDown() {

         // Without a dropdown, no listener is attached and panes can only be changed by code.
         if (getTransactionTypeDropdown() == null) {
             return;
         }

                getTransactionTypeDropdown().addFormValueListener(
                     new AbstractCarinaFormValueListener() {
                         public void safeValueChanged(CarinaFormValueEvent inEvent) {


                             // The flag check lets `fillTransactionTypeDropdown` replace the LOV
                             // without swapping panes.
                             if (isTransactionTypeListenerEnabled()) {
                                 ICarinaWidget unitIdWidget = getSearchPanelFormController().getFormWidget(InventoryField.UNIT_ID);
                                 // The pane is swapped before population, so unit details go into
                                 // the newly selected pane.
                                 showTransactionPane();
                                     if (unitIdWidget != null) {
                                         // Example: unit ID entered and a sub type selected leads
                                         // to population; choosing the select entry shows no pane
                                         // and skips the lookup.
                                         if (unitIdWidget.getValue() != null && !EMPTY_PANEL_KEY.equals(getTransactionTypeDropdown().getValue())) {
                                             populateUnitInfo((String) unitIdWidget.getValue());
                                         }
                                     }
                                 }
                            }
                    }
        );
    }


    /**
     * When the pane's EQO widget changes, the booking for that EQO gkey and the pane's unit ID is
     * looked up and copied into the pane. Each missing piece (holder, gkey or booking) ends the
     * listener quietly.
     */
    private void eqoNbrListenerToPopulateEqoFields(final FormController inForm) {

        addFormValueListener(
                inForm,
                RoadBizMetafield.IFT_EQO_NBR_AND_GKEY,
                new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(CarinaFormValueEvent inEvent) {

                        // The widget value is cast to `ValueObject`; a null value stops here.
                        ValueHolder eqoVh = (ValueObject) getWidgetValue(inForm, RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
                        if (eqoVh == null) {
                            return;
                        }

                        Long eqoGkey = (Long) eqoVh.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
                        if (eqoGkey == null) {
                            return;
                        }

                        ICarinaWidget unitIdWidget = inForm.getFormWidget(InventoryField.UNIT_ID);
                        // The unit ID is read from the pane form passed in (`inForm`), not from
                        // the search panel, and stays null when that form has no unit ID widget.
                        String ctrNbr = null;
                        if (unitIdWidget != null) {
                            ctrNbr = unitIdWidget.getUiValue();
                        }

                        // Lookup the booking for this EQO and unit and populate the EQO values
                        BizRequest req = new BizRequest(getUserContext());
                        // The `autoApiToCall` parameter names the lookup that `rodAutoPopulate`
                        // should run.
                        req.setParameter("autoApiToCall", "findByBkgGkey");

                        req.setParameter(RoadField.TRAN_EQO.getFieldId(), eqoGkey);
                        req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), ctrNbr);

                        // The booking result is requested under the name "Booking" and read back
                        // from the response under the same name.
                        CrudOperation crud = new CrudOperation(null, 5, "Booking", null, null);
                        req.addCrudOperation(crud);
                        BizResponse response = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
                        ValueObject bkgVao = response.getValueObject("Booking");
                        if (bkgVao == null) {
                            return;
                        }

                        populateEqoValues(inForm, bkgVao);
                    }
                }
        );

    }

    /**
     * Listeners for widgets absent from the form are skipped silently.
     */
    protected void addFormValueListener(FormController inForm, MetafieldId inFieldId, AbstractCarinaFormValueListener inListener) {
        ICarinaWidget widget = inForm.getFormWidget(inFieldId);
        if (widget != null) {
            widget.addFormValueListener(inListener);
        }
    }

    private void populateEqoValues(FormController inForm, ValueObject inBkgVao) {

        // Each call reads the booking field named third and writes it to the pane widget named
        // fourth, for example the EQO line into the line operator widget.
        setWidgetValue(inForm, inBkgVao, OrdersField.EQO_LINE, UnitField.UNIT_LINE_OPERATOR);
        setWidgetValue(inForm, inBkgVao, OrdersField.EQO_VESSEL_VISIT, UnitField.UNIT_DECLARED_OB_CV);
        setWidgetValue(inForm, inBkgVao, OrdersField.EQO_POD1, UnitField.UNIT_RTG_POD1);
        setWidgetValue(inForm, inBkgVao, OrdersField.EQO_POD2, UnitField.UNIT_RTG_POD2);

        setWidgetValue(inForm, inBkgVao, OrdersField.EQO_NOTES, RoadBizMetafield.IFT_NOTES);
        setWidgetValue(inForm, inBkgVao, OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);

        // Reefer settings come from a nested value object; when it is null, `extractReeferValue`
        // returns null and the reefer grid is set to null.
        ValueObject rfrVao = (ValueObject) inBkgVao.getFieldValue(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
        setWidgetValue(inForm, RoadBizMetafield.T_TRAN_REEFER_VAO, extractReeferValue(rfrVao));


    }

    /**
     * Builds a reefer value object only when at least one of the six reefer fields is set. All six
     * are then copied, nulls included. Example: only the temperature is set, giving an object with
     * that temperature and five null fields.
     */
    @Nullable
    private ValueObject extractReeferValue(ValueObject inVao) {
        if (inVao == null) {
            return null;
        }
        ValueObject eqoiReeferVao = null;
        if (inVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED) != null ||
                inVao.getFieldValue(RoadField.TRAN_O2_REQUIRED) != null ||
                inVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED) != null ||
                inVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED) != null ||
                inVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED) != null ||
                inVao.getFieldValue(RoadField.TRAN_VENT_UNIT) != null) {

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

    /**
     * Same pattern as `extractReeferValue` for the five OOG dimensions, returning null when none
     * is set. Here the input has no null check; the caller `populateUnitFields` only runs with
     * non-null unit details.
     */
    @Nullable
    private ValueObject extractOogValue(ValueObject inVao) {

        ValueObject eqoiOogVao = null;
        if (inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM) != null ||
                inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM) != null ||
                inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM) != null ||
                inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM) != null ||
                inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM) != null) {

            eqoiOogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
            eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_BACK_CM, inVao.getFieldValue(UnitField.UNIT_OOG_BACK_CM));
            eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_FRONT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_FRONT_CM));
            eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_RIGHT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_RIGHT_CM));
            eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_LEFT_CM, inVao.getFieldValue(UnitField.UNIT_OOG_LEFT_CM));
            eqoiOogVao.setFieldValue(UnitField.UNIT_OOG_TOP_CM, inVao.getFieldValue(UnitField.UNIT_OOG_TOP_CM));
        }
        return eqoiOogVao;
    }

    /**
     * Clears the five OOG dimension widgets and the hazards grid on the given form.
     */
    private void setOogAndHazardsToNull(FormController inForm) {
        setNull(inForm, UnitField.UNIT_OOG_BACK_CM);
        setNull(inForm, UnitField.UNIT_OOG_RIGHT_CM);
        setNull(inForm, UnitField.UNIT_OOG_LEFT_CM);
        setNull(inForm, UnitField.UNIT_OOG_TOP_CM);
        setNull(inForm, UnitField.UNIT_OOG_FRONT_CM);
        setNull(inForm, InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
    }

    /**
     * ID of the search form used for this controller's search panel.
     */
    @Override
    public String getSearchFormId() {
        return "FORM_UNIT_SEARCH";
    }

}
