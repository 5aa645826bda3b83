/*
 * Drives the gate appointment form: it optionally loads an interceptor extension library, hides
 * the slot bookkeeping widgets, and wires listeners so that each choice the user makes refills the
 * fields that depend on it. Changing the gate re-keys the transaction type lov. Changing the
 * transaction type rebuilds the dynamic field panel and clears the requested date. Picking a date
 * fetches the time slot openings into _openSlots and _openSlotMapper, which the openings listener
 * reads back to fill the hidden slot key, rule and start/end dates. Container, order, BL and cargo
 * order lookups fill the related widgets. On submit, getFieldChanges adds the order, BL and
 * equipment type gkeys held in fields.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.extension.handler.IExtensionContext;
import com.talbero.extension.handler.IExtensionResponse;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.portal.IExtensionService;
import com.talbero.external.framework.EExtensionCallback;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.external.road.EGateAppointmentFormInterceptor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.orders.OrdersField;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.appointment.AppointmentDelegate;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.appointment.DependentEqOrderLovKey;
import com.talbero.road.web.RoadApptsGuiMetafield;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Custom subclass of the AppointmentFormController that displays the dynamic fields based on the line and transaction type.
 *
 */
@SuppressWarnings("serial")
public class GateAppointmentFormController
        extends AppointmentFormController {
    /**
     * Set in initForm only when an extension library named FORM_INTERCEPTOR_NAME is found, and
     * null otherwise. Each call to postInitialize, gateWidgetValueChanged and
     * transactionTypeWidgetValueChanged checks it for null first, so the form works the same
     * without the library.
     */
    private EGateAppointmentFormInterceptor _formInterceptor;
    /**
     * The same name is used twice in initForm: first to check through the extension service that
     * the library exists, then to load it with ExtensionUtils.
     */
    private static final String FORM_INTERCEPTOR_NAME = "GateAppointmentFormInterceptor";
    /**
     * Result of the last getTimeslotOpenings call, with TimeSlotBean values under the delegate's
     * own keys. It is replaced on every call to getAvailableOpenings and may be null. The openings
     * listener reads it through _openSlotMapper.
     */
    private Map                                _openSlots;
    /**
     * TreeMap built in getAvailableOpenings from each slot's start date string to that slot's key
     * in _openSlots. The openings widget holds the start date string, so this map turns the user's
     * selection back into a TimeSlotBean.
     */
    private Map                                       _openSlotMapper;
    /**
     * When not null, it is written to GAPPT_ORDER in getFieldChanges on create and update.
     * defineListenerForStaticFields sets it to null.
     */
    private Long _eqoGkey;
    /**
     * Filled only by the equipment id popup listener, and only when the form has no
     * GAPPT_CTR_EQUIP_TYPE widget to take the value. getFieldChanges sends it as
     * GAPPT_CTR_EQUIP_TYPE on create only.
     */
    private Long _eqTypeGkey;
    /**
     * Set by populateBlAndItem once a BL gkey has been resolved, whether from a single lookup hit
     * or a choice in the duplicate dialog. getFieldChanges sends it as GAPPT_BL on create and
     * update.
     */
    private Serializable  _blGkey;


    /**
     * Overridden, validates the gate configuration, loads the form interceptor and then calls super.
     */
    @Override
    public boolean initForm() {
        // Validate the gate configuration of an existing appointment
        if (getEntityGkey() != null) {
            // The check runs only when the form has an entity gkey, that is, when it opens an
            // existing appointment. New appointments skip it.
            MessageCollector messageCollector = new MessageCollectorImpl();
            AppointmentDelegate.validateAppointmentGateConfiguration(FrameworkPresentationUtils.getUserContext(), getEntityGkey(), messageCollector);
            // When the collector's messages are shown at SEVERE level under the load-problem
            // label, the method returns false before super.initForm runs, so the interceptor is
            // never looked up for that form.
            if (FrameworkPresentationUtils.displayMessagesIfNeeded(messageCollector, MessageLevel.SEVERE, null, RoadApptsPropertyKeys.LABEL_APPT_LOAD_PROBLEM)) {
                return false;
            }
        }
        // Interceptor lookup. Finding the library first means ExtensionUtils.getLibrary is called
        // only for a library the extension service knows. A BizViolation or NullPointerException
        // during the lookup is caught, which leaves _formInterceptor null so the form opens
        // without custom behaviour.
        try {
            // The raw cast to IExtensionService fits the bean to the generic variable type. The
            // bean is looked up by the name "extensionService" in the portal application context.
            IExtensionService<IExtensionContext, EExtensionCallback, IExtensionResponse> extensionService
                    = (IExtensionService) PortalApplicationContext.getBean("extensionService");
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            IExtension extension = extensionService.findLibraryByName(FrameworkPresentationUtils.getUserContext(), mc, FORM_INTERCEPTOR_NAME);
            if (extension != null) {
                _formInterceptor = (EGateAppointmentFormInterceptor) ExtensionUtils.getLibrary(FrameworkPresentationUtils.getUserContext(), FORM_INTERCEPTOR_NAME);
            }
        } catch (BizViolation ignored) {
            // interceptor library could not be looked up
        } catch (NullPointerException ignored) {
            // no interceptor available
        }
        // super.initForm runs after the interceptor has been resolved and before postInitialize,
        // so the interceptor gets an already initialised controller. The base result is returned
        // unchanged, whatever the interceptor does.
        boolean response = super.initForm();
        if (_formInterceptor != null) {
            _formInterceptor.postInitialize(this);
        }
        return response;
    }

    /**
     * Runs the base configuration first, then adds the listeners for fixed fields, then those for
     * configurable fields, then the equipment id popup. The container id widget therefore gets two
     * listeners: the one from defineListenersForConfigurableFields and the EquipmentIdListener
     * from addCtrIdPopup.
     */
    @Override
    public void configure() {
        super.configure();
        defineListenerForStaticFields();
        defineListenersForConfigurableFields();
        addCtrIdPopup();
    }

    /**
     * These three fields are dropped from the fetch list. In update mode afterValuesAssigned fills
     * their widgets from the compound fields through populateOrder, populateBl and populateUnitId.
     */
    @Override
    public MetafieldIdList getMetafieldsToFetch() {
        MetafieldIdList list = super.getMetafieldsToFetch();
        list.remove(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
        list.remove(RoadApptsBizMetafield.GAPPT_BL_NBR);
        list.remove(RoadApptsBizMetafield.GAPPT_UNIT_ID);
        return list;
    }

    /**
     * Override: start by hiding slot start/end date, time slot, state and rule key - they are only set by the user selecting an opening
     *
     * If this is a create form, DON'T fully populate dynamic field panel here.
     * Instead, just hit the dynamic field panel with an empty array. The below listeners will take care of actually updating
     * the panel as appropriate.
     */
    @Override
    public void afterValuesAssigned() {
        // Every hide step below only logs a warning when its widget is absent from the variform,
        // so a trimmed form definition still opens.
        super.afterValuesAssigned();

        ICarinaWidget startDateWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
        if (startDateWidget != null) {
            startDateWidget.setVisible(false);
        } else {
            LOGGER.warn("configureView: startDateWidget is null. Field 'gapptSlotStartDate' might be missing from the variform definition");
        }

        ICarinaWidget slotEndDateWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);
        if (slotEndDateWidget == null) {
            LOGGER.warn("configureView: slotEndDateWidget is null. Field 'gapptSlotEndDate' might be missing from the variform definition");
        } else {
            slotEndDateWidget.setVisible(false);
        }

        ICarinaWidget slotKeyWidget = this.getFormWidget(RoadApptsField.GAPPT_TIME_SLOT);
        if (slotKeyWidget != null) {
            slotKeyWidget.setVisible(false);
        } else {
            LOGGER.warn("configureView: slotKeyWidget is null. Field 'tvapptTimeSlot' might be missing from the variform definition");
        }

        ICarinaWidget stateWidget = this.getFormWidget(RoadApptsGuiMetafield.GAPPT_STATE);
        if (stateWidget == null) {
            LOGGER.warn("configureView: stateWidget is null. Field 'gapptState' might be missing from the variform definition");
        } else {
            stateWidget.setVisible(false);
        }

        ICarinaWidget ruleKeyWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
        if (ruleKeyWidget != null) {
            ruleKeyWidget.setVisible(false);
        } else {
            LOGGER.warn("configureView: ruleKeyWidget is null. Field 'gapptRuleGkey' might be missing from the variform definition");
        }

        // Can be null on any form. The UPDATE branch checks for that, but the CREATE branch
        // disables the widget without a check.
        ICarinaWidget slotOpeningWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS);
        // On update, the openings widget is set to the stored slot start date's toString(). This
        // is the same string form that getAvailableOpenings stores as each opening's value and as
        // the _openSlotMapper key.
        if (FormAction.UPDATE.equals(getFormAction())) {
            Date startDate = (startDateWidget != null) ? (Date) startDateWidget.getValue() : null;
            if (startDate != null && slotOpeningWidget != null) {
                slotOpeningWidget.setValue(startDate.toString());
            }

            // The three widgets removed in getMetafieldsToFetch are filled here from the loaded
            // compound values. Each helper skips a widget the form does not define.
            populateOrder();
            populateBl();
            populateUnitId();

            ICarinaWidget transTypeWidget = getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
            ICarinaWidget gateWidget = getFormWidget(RoadApptsField.GAPPT_GATE);
            // In update mode the gate and transaction type widgets are read without a null check,
            // so both must be defined in the variform for this branch.
            Serializable gateKey = (Serializable) gateWidget.getValue();
            Object transactionType = transTypeWidget.getValue();
            // Loads the dynamic field definitions for the saved gate and transaction type so that
            // an existing appointment opens with its configured fields. A null result is replaced
            // by an empty array before the repaint.
            ValueHolder[] dynamicFieldVh = AppointmentDelegate.getGateAppointmentTTFormFields(FrameworkPresentationUtils.getUserContext(), gateKey, (TruckerFriendlyTranSubTypeEnum) transactionType);
            if (dynamicFieldVh == null) {
                dynamicFieldVh = new ValueHolder[0];
            }
            this.repaintDynamicFieldPanel(dynamicFieldVh, null);
        } else if (FormAction.CREATE.equals(getFormAction())) {
            // On create, the openings stay disabled and the panel is repainted with no fields. The
            // gate and transaction type listeners fill the panel once the user chooses values.
            slotOpeningWidget.setEnabled(false);

            ValueHolder[] dynamicFieldVh = new ValueHolder[0];
            this.repaintDynamicFieldPanel(dynamicFieldVh, null);
        }
    }

    /**
     * Copies GAPPT_APPT_ORDER_NBR from the loaded values into the GAPPT_EQO_NBR widget, if the
     * form defines it.
     */
    private void populateOrder() {
        ICarinaWidget bkgNbr = this.getFormWidget(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
        if (bkgNbr != null) {
            bkgNbr.setValue(getValues().getFieldValue(RoadCompoundField.GAPPT_APPT_ORDER_NBR));
        }
    }

    /**
     * Copies the loaded compound BL number into the GAPPT_BL_NBR widget when that widget exists.
     * The GAPPT_BL listener also calls this, so it always rereads the loaded values, not the
     * widget state.
     */
    private void populateBl() {
        ICarinaWidget blNbr = this.getFormWidget(RoadApptsBizMetafield.GAPPT_BL_NBR);
        if (blNbr != null) {
            blNbr.setValue(getValues().getFieldValue(RoadCompoundField.GAPPT_APPT_BL_NBR));
        }
    }

    /**
     * Copies the loaded compound unit id into the GAPPT_UNIT_ID widget when present. Setting it
     * may fire the unit id listener, which forces the quantity to 1.0.
     */
    private void populateUnitId() {
        ICarinaWidget unitIdWdg = this.getFormWidget(RoadApptsBizMetafield.GAPPT_UNIT_ID);
        if (unitIdWdg != null) {
            unitIdWdg.setValue(getValues().getFieldValue(RoadCompoundField.GAPPT_UNIT_ID));
        }
    }

    /**
     * Override to add the order, BL and equipment type keys.
     */
    @Override
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        // The base changes come first. This method only adds gkeys that the controller holds in
        // fields rather than in bound widgets, and each is added only when not null.
        FieldChanges fcs = super.getFieldChanges(inValidate);

        // Other form actions get only the base changes, still passed through
        // removeChangesIfFieldNotExistInForm.
        if (FormAction.CREATE == getFormAction() || FormAction.UPDATE == getFormAction()) {
            if (_eqoGkey != null) {
                fcs.setFieldChange(RoadApptsField.GAPPT_ORDER, _eqoGkey);
            }
            if (_blGkey != null) {
                fcs.setFieldChange(RoadApptsField.GAPPT_BL, _blGkey);
            }
            // The equipment type from the popup is sent only for new appointments. On update it is
            // left as stored.
            if (FormAction.CREATE == getFormAction()) {
                if (_eqTypeGkey != null) {
                    fcs.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, _eqTypeGkey);
                }
            }
            // On update, a change to the transaction type also sends the slot start date from the
            // hidden widget, so the date chosen under the new type travels with it. The hidden
            // start date widget is dereferenced without a null check here.
            if (FormAction.UPDATE == getFormAction() && fcs.hasFieldChange(RoadApptsField.GAPPT_TRAN_TYPE)) {
                // The transaction type changed, so the slot start date is sent along with it
                fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, this.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE).getValue());
            }
        }
        // All changes, including those added above, go through the inherited filter before they
        // are returned.
        return removeChangesIfFieldNotExistInForm(fcs);
    }

    /**
     * Create listener for fields with fixed definitions on the form, such as Gate and Line
     */
    private void defineListenerForStaticFields() {
        //Gate, it affects the Transaction type lov and the variable fields
        final ICarinaWidget gateWidget = this.getFormWidget(RoadApptsField.GAPPT_GATE);
        // Gate listener. It empties the dynamic panel, re-keys the transaction type lov to the new
        // gate while trying to keep the current type, and then lets the interceptor react. The
        // gate value is cast to Long, so the widget is expected to hold a Long gkey.
        if (gateWidget != null) {
            gateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    //Gate changed, dynamic fields are cleared
                    repaintDynamicFieldPanel(new ValueHolder[0], null);
                    Long gateKey = (Long) gateWidget.getValue();
                    setTransactionTypeLovKey(gateKey);
                    if (_formInterceptor != null) {
                        _formInterceptor.gateWidgetValueChanged(gateWidget, gateKey, GateAppointmentFormController.this);
                    }
                }
            });
        }

        //Requested date
        final ICarinaWidget requestedDateWidget = this.getFormWidget(RoadApptsField.GAPPT_REQUESTED_DATE);

        //Line operator
        final ICarinaWidget lineOpWidget = this.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR);

        //Transaction Types
        final ICarinaWidget transTypeWidget = this.getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
        // Transaction type listener. It decides which dynamic fields show, rebuilds the order lov,
        // defaults the chassis owner flag and resets the requested date, in that order.
        if (transTypeWidget != null) {
            transTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    final Object transactionType = transTypeWidget.getValue();
                    Serializable gateKey;
                    ValueHolder[] dynamicFieldVh;
                    // Whether a type is chosen drives two things: whether dynamic fields are
                    // loaded, and whether the requested date widget is enabled later in this
                    // listener.
                    boolean transTypeSelected = (transactionType != null);
                    if (transTypeSelected) {
                        //Gets the details from other widgets, and populate the Dynamic fields
                        gateKey = (Serializable) gateWidget.getValue();
                        dynamicFieldVh = AppointmentDelegate.getGateAppointmentTTFormFields(FrameworkPresentationUtils.getUserContext(), gateKey, (TruckerFriendlyTranSubTypeEnum) transactionType);
                    } else {
                        gateKey = null;
                        dynamicFieldVh = null;
                    }
                    if (dynamicFieldVh == null) {
                        dynamicFieldVh = new ValueHolder[0];
                    }
                    //Get all the dynamic fields
                    MetafieldIdList allFields = AppointmentDelegate.getAllConfigurableAppointmentFields(FrameworkPresentationUtils.getUserContext());
                    // Passes the full list of configurable appointment fields along with the
                    // selected definitions. With no type chosen the selection is an empty array.
                    repaintDynamicFieldPanel(dynamicFieldVh, allFields);

                    //There was a change and for that reason is needed to change the OrderBooking Lov
                    final ICarinaWidget bookingWidget = getFormWidget(RoadApptsField.GAPPT_ORDER);
                    // The order lov depends on both the line operator and the transaction type, so
                    // it is rebuilt here and also in the line operator listener. Both widgets must
                    // exist.
                    if (bookingWidget != null && lineOpWidget != null) {
                        //Set the booking keys which are associated with the line and transactionType
                        setBookingKeyToTarget((ICarinaLovWidget) bookingWidget, lineOpWidget, transTypeWidget);
                    }

                    ICarinaWidget chassisIsOwners = getFormWidget(RoadApptsField.GAPPT_CHS_IS_OWNERS);
                    ICarinaWidget chassisNbr = getFormWidget(RoadApptsField.GAPPT_CHASSIS_ID);
                    if (chassisNbr != null && chassisIsOwners != null) {
                        //Default the chassis-is-owners flag when both chassis fields are among the dynamic fields
                        if (hasChassisIsOwnerFlagAndChsIdExists(dynamicFieldVh)) {
                            // The flag is set to the configured default only when both chassis
                            // widgets are on the form and both field ids are among the new dynamic
                            // definitions. For example, definitions whose DFIELD_ID values include
                            // GAPPT_CHS_IS_OWNERS and GAPPT_CHASSIS_ID get DEFAULT_CHS_IS_OWNERS;
                            // if either id is missing, the flag is left alone.
                            boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(FrameworkPresentationUtils.getUserContext());
                            chassisIsOwners.setValue(defaultChsIsOwners);
                        }
                    }

                    // The date is cleared on every type change and enabled only when a type is
                    // chosen. The openings list is rebuilt only by the requested date listener, so
                    // the user must pick the date again under the new type. The requested date
                    // widget is used here without a null check.
                    requestedDateWidget.setValue(null);
                    requestedDateWidget.setEnabled(transTypeSelected);

                    // The interceptor gets the raw widget value, which is null when the type was
                    // cleared.
                    if (_formInterceptor != null) {
                        _formInterceptor.transactionTypeWidgetValueChanged(transTypeWidget, (TruckerFriendlyTranSubTypeEnum) transactionType, GateAppointmentFormController.this);
                    }
                }
            });
        }

        final ICarinaWidget slotStartDateWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
        final ICarinaWidget openingsWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS);
        final ICarinaWidget truckCoWidget = this.getFormWidget(RoadApptsField.GAPPT_TRUCKING_COMPANY);
        // Requested date listener. It rebuilds the openings lov from the date, gate, transaction
        // type and trucking company. Without both a date and a type, it installs an empty lov and
        // disables the openings widget.
        if (requestedDateWidget != null) {
            requestedDateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    LinkedHashMap openings;
                    Date requestedDate = (Date) requestedDateWidget.getValue();
                    if (requestedDate == null || (transTypeWidget.getValue() == null)) {
                        openings = new LinkedHashMap();
                        openingsWidget.setEnabled(false);
                    } else {
                        // originalSlot is filled only for a stored appointment whose gate,
                        // transaction type and requested date all still equal the persisted
                        // values. For example, a saved appointment reopened on its own date passes
                        // its stored GAPPT_TIME_SLOT; moving the date by one day passes null. The
                        // slot goes to the delegate as the primary slot gkey.
                        Serializable originalSlot = null;
                        ValueHolder values = getValues();
                        if (values.getEntityPrimaryKey() != null) {
                            Object currentGateValue = gateWidget.getValue();
                            Object currentTransTypeValue = transTypeWidget.getValue();
                            Timestamp persistedRequestedTimestamp = (Timestamp) values.getFieldValue(RoadApptsField.GAPPT_REQUESTED_DATE);
                            // The persisted Timestamp is turned into a plain java.util.Date so the
                            // comparison below uses Date.equals, which compares millisecond
                            // values. The dates must match to the millisecond for the stored slot
                            // to be passed.
                            Date persistedRequestedDate = new Date(persistedRequestedTimestamp.getTime());
                            Object persistedGate = values.getFieldValue(RoadApptsField.GAPPT_GATE);
                            Object persitedTransType = values.getFieldValue(RoadApptsField.GAPPT_TRAN_TYPE);
                            if (persistedGate.equals(currentGateValue) && persitedTransType.equals(currentTransTypeValue) && persistedRequestedDate.equals(requestedDate)) {
                                originalSlot = (Serializable) values.getFieldValue(RoadApptsField.GAPPT_TIME_SLOT);
                            }
                        }
                        // The trucking company is optional. When its widget is missing, a null
                        // gkey is passed to the openings lookup.
                        Serializable truckCoGkey = (truckCoWidget == null) ? null : (Serializable) truckCoWidget.getValue();
                        openings = getAvailableOpenings(requestedDate, (Serializable) gateWidget.getValue(), (TruckerFriendlyTranSubTypeEnum) transTypeWidget.getValue(), originalSlot, truckCoGkey);
                        // With no openings the user gets a warning, yet the widget is still
                        // enabled, holding an empty list.
                        if (openings.isEmpty()) {
                            OptionDialog.showWarning(RoadApptsPropertyKeys.WARNING_NO_SLOTS_FOR_DATE_MESSAGE,
                                                                    RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE);
                        }
                        openingsWidget.setEnabled(true);
                    }

                    // A new DynamicLovKey is installed each time, built from the openings map,
                    // which is empty in the no-date and no-type case. The openings widget is cast
                    // to ICarinaLovWidget without a null check.
                    DynamicLovKey lovKey = new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", openings);
                    ((ICarinaLovWidget) openingsWidget).setLovKey(lovKey);
                }
            });
        }

        // Openings listener. It turns the chosen start date string into its TimeSlotBean through
        // _openSlotMapper and _openSlots, then writes the slot gkey, quota rule gkey, start and
        // end dates into the hidden widgets and sets the bean text as the tooltip.
        if (openingsWidget != null) {
            openingsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    final ICarinaWidget slotKeyWidget = getFormWidget(RoadApptsField.GAPPT_TIME_SLOT);
                    final ICarinaWidget ruleKeyWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
                    final ICarinaWidget slotEndDateWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);
                    Object mapperKey = openingsWidget.getValue();
                    // A null selection leaves the hidden slot widgets as they were.
                    if (mapperKey != null) {
                        Object key = _openSlotMapper.get(mapperKey);
                        TimeSlotBean selectedSlot = (TimeSlotBean) _openSlots.get(key);
                        // When the bean has no slot gkey, the value already in the slot key widget
                        // is kept. For example, a bean without a gkey keeps the slot loaded with
                        // the appointment, while a bean with gkey 42 replaces it with 42.
                        Serializable slotGkey = (selectedSlot.getSlotGkey() != null) ? selectedSlot.getSlotGkey() : (Serializable) slotKeyWidget.getValue();
                        slotKeyWidget.setValue(slotGkey);
                        ruleKeyWidget.setValue(selectedSlot.getQuotaRuleGkey());
                        slotStartDateWidget.setValue(selectedSlot.getStartDate());
                        slotEndDateWidget.setValue(selectedSlot.getEndDate());
                        openingsWidget.setToolTipText(selectedSlot.toString());
                    }
                }
            });
        }

        // Line operator listener. It rebuilds the order lov using the current transaction type,
        // which may be null, in which case the lov key gets a null sub type.
        if (lineOpWidget != null) {
            lineOpWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    //There was a change and for that reason is needed to change the OrderBooking Lov
                    final ICarinaWidget bookingWidget = getFormWidget(RoadApptsField.GAPPT_ORDER);
                    if (bookingWidget != null) {
                        //Set the booking keys which are associated with the line and transactionType only
                        setBookingKeyToTarget((ICarinaLovWidget) bookingWidget, lineOpWidget, transTypeWidget);
                    }
                }
            });
        }
        // Resets the order gkey each time the static listeners are defined.
        _eqoGkey = null;

        // Initially disable fields. They will be enabled once the user selects the transaction type and date
        if (requestedDateWidget != null) {
            // The date and openings widgets start disabled. The transaction type listener enables
            // the date, and the requested date listener enables the openings.
            requestedDateWidget.setEnabled(false);
        }
        if (openingsWidget != null) {
            openingsWidget.setEnabled(false);
        }

    }

    /**
     * Builds a DependentEqOrderLovKey from the line operator gkey and the internal sub type of the
     * chosen transaction type. Either part may be null when its widget holds no value, and the key
     * is installed on the target without further checks.
     */
    private void setBookingKeyToTarget(ICarinaLovWidget inTarget, ICarinaWidget inLineOpWidget, ICarinaWidget inTransTypeWidget) {
        Serializable lineOpGkey = (Serializable) inLineOpWidget.getValue();
        TranSubTypeEnum tranSubType;
        TruckerFriendlyTranSubTypeEnum transType = (TruckerFriendlyTranSubTypeEnum) inTransTypeWidget.getValue();
        if (transType != null) {
            tranSubType = transType.getInternalTranSubTypeEnum();
        } else {
            tranSubType = null;
        }
        DependentEqOrderLovKey lovKey = new DependentEqOrderLovKey(lineOpGkey, tranSubType);
        inTarget.setLovKey(lovKey);
    }


    /**
     * Fetches the openings from AppointmentDelegate and keeps the raw result in _openSlots. It
     * then builds two maps: _openSlotMapper (start date string to slot key) and the returned lov
     * map (slot toString to start date string). The returned LinkedHashMap keeps the iteration
     * order of _openSlots.
     */
    private LinkedHashMap getAvailableOpenings(Date inRequestedDate, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTransactionType,
                                               Serializable inPrimarySlotGkey, Serializable inTruckCoGkey) {
        LinkedHashMap openings = new LinkedHashMap();
        _openSlots = AppointmentDelegate.getTimeslotOpenings(FrameworkPresentationUtils.getUserContext(),
                inRequestedDate, inGateGkey, inTransactionType, inPrimarySlotGkey, inTruckCoGkey);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Amount of slot openings found is: " + (_openSlots == null ? 0 : _openSlots.size()));
        }


        // A null result from the delegate gives an empty openings map. _openSlotMapper is rebuilt
        // only when there is a result.
        if (_openSlots != null) {
            Set keys = _openSlots.keySet();
            _openSlotMapper = new TreeMap();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                TimeSlotBean slot = (TimeSlotBean) _openSlots.get(key);

                // The start date string is both the lov value and the mapper key. If two slots
                // share the same start date string, the later one overwrites the earlier in
                // _openSlotMapper, so both entries resolve to the slot iterated last.
                String mapperKey = slot.getStartDate().toString();
                _openSlotMapper.put(mapperKey, key);
                openings.put(slot.toString(), mapperKey);
            }
        }
        return openings;
    }

    /**
     * Re-keys the transaction type lov to the given gate with a ParentDependentLovKey, then writes
     * back the value held before the change. The transaction type widget is used without a null
     * check, and a null gate key is passed through to the lov key.
     */
    private void setTransactionTypeLovKey(Serializable inGateKey) {
        ICarinaWidget transTypeWidget = this.getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
        Object tranTypeValue = transTypeWidget.getValue();
        //Transaction type parent dependent Lov, is created and set
        ParentDependentLovKey lovKey = new ParentDependentLovKey("appointmentsLov.gateApptTransactionTypes", inGateKey);
        ((ICarinaLovWidget) transTypeWidget).setLovKey(lovKey);
        //Restore the previously selected value after the lov change
        transTypeWidget.setValue(tranTypeValue);
    }

    /**
     * Create listener for dynamic fields, such as EQO, ctr id, etc.
     */
    private void defineListenersForConfigurableFields() {
        //Container Id, populates the container type, unit values and order values
        final ICarinaWidget ctrIdWidget = this.getFormWidget(RoadApptsField.GAPPT_CTR_ID);
        // Container id listener. It looks up the container's equipment type, then for a non-null
        // id fills unit values (with overwrite true) and order values, using the internal sub type
        // of the chosen transaction type.
        if (ctrIdWidget != null) {
            ctrIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    //Get transaction type
                    final ICarinaWidget transTypeWidget = getFormWidget(RoadApptsField.GAPPT_TRAN_TYPE);
                    TruckerFriendlyTranSubTypeEnum tranTypeValue = (TruckerFriendlyTranSubTypeEnum) transTypeWidget.getValue();

                    // The equipment properties lookup runs even when the id is null.
                    // populateFieldsForCtr ignores a null holder or a null equipment type.
                    ValueHolder equipFieldsVh = getEquipmentProperties((String) ctrIdWidget.getValue(), EquipClassEnum.CONTAINER);

                    populateFieldsForCtr(equipFieldsVh);

                    // Both follow-up lookups use the raw widget string. populateValuesForUnit
                    // trims it itself, and populateOrderValuesForCtrNbr trims it through
                    // getEqoGkeyByCtrNbr.
                    if (ctrIdWidget.getValue() != null) {
                        //populate reference fields
                        populateValuesForUnit((String) ctrIdWidget.getValue(), tranTypeValue.getInternalTranSubTypeEnum(), true);
                        //populate order fields and set the equipOrderAppointmentLov
                        populateOrderValuesForCtrNbr((String) ctrIdWidget.getValue(), tranTypeValue.getInternalTranSubTypeEnum());
                    }
                }
            });
        }

        //Chassis Id, if the chassis id is available and visible, chassis type will be populated based on the chassis
        final ICarinaWidget chassisIdWidget = this.getFormWidget(RoadApptsField.GAPPT_CHASSIS_ID);
        // Chassis id listener. It copies the chassis's equipment type into
        // GAPPT_CHASSIS_EQUIP_TYPE only when the lookup returns a holder with a non-null type and
        // that widget exists.
        if (chassisIdWidget != null) {
            chassisIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    ValueHolder equipFieldsVh = getEquipmentProperties((String) chassisIdWidget.getValue(), EquipClassEnum.CHASSIS);
                    if (equipFieldsVh != null) {
                        Long eqtypeGkey = (Long) equipFieldsVh.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
                        if (eqtypeGkey != null) {
                            final ICarinaWidget chassisTypeWidget = getFormWidget(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE);
                            if (chassisTypeWidget != null) {
                                chassisTypeWidget.setValue(eqtypeGkey);
                            }
                        }
                    }

                }
            });
        }

        //Booking field, if the booking is available and visible, we will get the booking information
        final ICarinaWidget eqoWidget = this.getFormWidget(RoadApptsField.GAPPT_ORDER);
        // Order listener. For a non-null gkey it fills the order related widgets from the
        // rodAutoPopulate result, then rebuilds the order item lov for that order.
        if (eqoWidget != null) {
            eqoWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Long eqoGkey = (Long) eqoWidget.getValue();
                    // A cleared order selection changes nothing else on the form.
                    if (eqoGkey != null) {
                        //Previous values were updated and auto populated with booking information if possible
                        populateFieldsForOrder(findOrderByBookingGkey(eqoGkey));
                        //New bookingItem Lov is created
                        setEqoiLov(FrameworkPresentationUtils.getUserContext(), RoadApptsField.GAPPT_ORDER_ITEM, eqoGkey);
                    }
                }
            });
        }

        //Booking Nbr field, if the booking is available and visible, we will get the booking information
        final ICarinaWidget eqoNbrWidget = this.getFormWidget(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
        final ICarinaWidget lineWidget = this.getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR);
        // Order number listener. It resolves the typed number, optionally scoped by the line's
        // BZU_ID, through rodFindEquipmentOrderByNbr. With more than one match it opens the
        // DUPLICATE_BOOKING_TABLE dialog; with exactly one it fills the order and item at once;
        // with none or a null result it does nothing.
        if (eqoNbrWidget != null) {
            eqoNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String eqoNbr = (String) eqoNbrWidget.getValue();
                    Long lineOp = (Long) ((lineWidget != null) ? lineWidget.getValue() : null);
                    Serializable eqoGkey = null;
                    String lineId = null;
                    if (lineOp != null) {
                        // The line is sent by its id string, read from the ScopedBizUnit entity,
                        // not by its gkey.
                        lineId = (String) FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", lineOp, ArgoRefField.BZU_ID);
                    }
                    if (eqoNbr != null) {
                        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
                        req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), eqoNbr);
                        req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), lineId);

                        BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodFindEquipmentOrderByNbr");
                        ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
                        if (vaos != null) {
                            final ICarinaWidget unitNbrWidget = getFormWidget(RoadApptsField.GAPPT_CTR_ID);
                            if (vaos.length > 1) {
                                List<ValueObject> vaoList = Arrays.asList(vaos);
                                VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BOOKING_TABLE");
                                vuc.setDestination(DestinationEnum.DIALOG);
                                Map argMap = new HashMap();
                                argMap.put("duplicateBookingsVaos", vaoList);
                                // The dialog gets the candidate list under
                                // "duplicateBookingsVaos", and the callback reads the chosen gkey
                                // back under the same key from the data the dialog returns.
                                argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
                                    @Override
                                    public void process(Map<String, Object> inData) {
                                        Serializable eqoGkey = (Serializable) inData.get("duplicateBookingsVaos");
                                        populateBookingOrderAndItem(eqoGkey, unitNbrWidget);
                                    }
                                });
                                // If the dialog command fails, a warning under
                                // GATE__DUP_BOOKING_DIALOG_ERROR is shown instead, and no order is
                                // filled.
                                try {
                                    vuc.execute(argMap);
                                } catch (Exception e) {
                                    BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR, null, null, null);
                                    MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__DUP_BOOKING_DIALOG_ERROR);
                                }
                            } else if (vaos.length == 1) {
                                ValueObject vo = vaos[0];
                                populateBookingOrderAndItem(vo.getEntityPrimaryKey(), unitNbrWidget);
                            }
                        }
                    }
                }
            });
        }

        //Bl Nbr field, if the Bl is available and visible, we will get the Bl information
        final ICarinaWidget blWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_BL_NBR);
        // BL number listener. It looks the number up through rodfindAllBillsOfLading, filtered by
        // line operator gkey when one is set. With exactly one match it defaults the line operator
        // from the BL when none was chosen, then calls populateBlAndItem. With several matches it
        // opens the DUPLICATE_BL_TABLE dialog.
        if (blWidget != null) {
            blWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String blNbr = (String) blWidget.getValue();
                    Long lineOp = (Long) ((lineWidget != null) ? lineWidget.getValue() : null);
                    Serializable blGkey = null;
                    if (blNbr != null) {
                        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
                        req.setParameter(RoadField.TRAN_BL_NBR.getFieldId(), blNbr);
                        if (lineOp != null) {
                            req.setParameter(RoadField.TRAN_LINE.getFieldId(), lineOp);
                        }
                        BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodfindAllBillsOfLading");
                        ValueObject[] vaos = (ValueObject[]) bizres.getReturnValue();
                        if (vaos != null) {
                            // With one match and no line selected, the line widget takes the BL's
                            // line operator. The line widget is dereferenced here without a null
                            // check.
                            if (vaos.length == 1) {
                                ValueObject vo = vaos[0];
                                if (lineOp == null) {
                                    lineWidget.setValue(vo.getFieldValue(InventoryCargoField.BL_LINE_OPERATOR));
                                }
                                populateBlAndItem(vo.getEntityPrimaryKey());
                            } else if (vaos.length > 1) {
                                List<ValueObject> vaoList = Arrays.asList(vaos);
                                VariformUiCommand vuc = new VariformUiCommand("DUPLICATE_BL_TABLE");
                                vuc.setDestination(DestinationEnum.DIALOG);
                                Map argMap = new HashMap();
                                argMap.put("duplicateBookingsVaos", vaoList);
                                argMap.put("actionCommand", new IDialogCallback<Map<String, Object>>() {
                                    @Override
                                    public void process(Map<String, Object> inData) {
                                        // As in the order number dialog, the chosen BL gkey comes
                                        // back under the key "duplicateBookingsVaos".
                                        Serializable blGkey = (Serializable) inData.get("duplicateBookingsVaos");
                                        populateBlAndItem(blGkey);
                                    }
                                });
                                vuc.execute(argMap);
                            }
                        }


                    }
                }
            });
        }

        // GAPPT_UNIT_ID, setting appt_qty to 1
        final ICarinaWidget unitIdWidget = this.getFormWidget(RoadApptsBizMetafield.GAPPT_UNIT_ID);
        // Any non-null unit id sets the appointment quantity to 1.0, when the quantity widget
        // exists.
        if (unitIdWidget != null) {

            unitIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String unitId = (String) unitIdWidget.getValue();
                    if (unitId != null) {
                        final ICarinaWidget apptQtyWdg = getFormWidget(RoadApptsField.GAPPT_QTY);
                        if (apptQtyWdg != null) {
                            apptQtyWdg.setValue(1.0D);
                        }
                    }
                }
            });
        }

        // APPT_QTY, checking for quantity when unit is defined
        final ICarinaWidget apptQtyWidget = this.getFormWidget(RoadApptsField.GAPPT_QTY);
        // Quantity listener. With a unit id present, any quantity other than 1.0 is rejected: for
        // example, entering 3.0 shows the invalid-quantity warning, puts the value back to 1.0 and
        // returns focus to the field. With no unit id, any quantity is accepted.
        if (apptQtyWidget != null) {

            apptQtyWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Double apptQty = (Double) apptQtyWidget.getValue();
                    if (apptQty != null) {
                        ICarinaWidget apptUnitIdWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_UNIT_ID);
                        boolean isUnitSpecified = (apptUnitIdWidget != null && apptUnitIdWidget.getValue() != null);
                        if (isUnitSpecified && apptQty.doubleValue() != 1.0D) {
                            BizViolation warning = BizWarning.create(RoadPropertyKeys.GATE__ERROR_INVALID_APPT_QTY_FOR_IDENTIFIED_CARGO, null, null, null);
                            MessageDialog.showMessageDialog(warning, null, RoadPropertyKeys.GATE__ERROR_INVALID_APPT_QTY_FOR_IDENTIFIED_CARGO);
                            apptQtyWidget.setValue(1.0D);
                            apptQtyWidget.requestFocus();
                        }
                    }
                }
            });
        }

        final ICarinaWidget vesselVisitWidget = this.getFormWidget(RoadApptsField.GAPPT_VESSEL_VISIT);
        if (vesselVisitWidget != null) {
            vesselVisitWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Long cvGkey = (Long) vesselVisitWidget.getValue();
                    // A non-null vessel visit re-keys both the POL and POD1 lovs to that visit's
                    // itinerary. A cleared visit leaves them as they are.
                    if (cvGkey != null) {
                        setPOLLov(cvGkey, RoadApptsField.GAPPT_POL);
                        setPODLov(cvGkey, RoadApptsField.GAPPT_POD1);
                    }
                }
            });
        }

        //BL
        final ICarinaWidget gapptBlWidget = this.getFormWidget(RoadApptsField.GAPPT_BL);
        // BL gkey listener. For a non-null gkey it calls populateBl, keys the BL item lov to the
        // BL through "roadLov.blItems", and auto-selects the item when the lov holds exactly one.
        // The method returns early when the form has no BL item widget.
        if (gapptBlWidget != null) {
            gapptBlWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Long blGkey = (Long) gapptBlWidget.getValue();
                    if (blGkey != null) {
                        populateBl();
                        final ICarinaWidget blItemwdgt = getFormWidget(RoadApptsField.GAPPT_BL_ITEM);
                        if (blItemwdgt == null) {
                            return;
                        }

                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.blItems", (Serializable) blGkey);
                        ((ICarinaLovWidget) blItemwdgt).setLovKey(lovKey);

                        Collection blItemGkeyCollection = ((ICarinaLovWidget) blItemwdgt).getLov().getCollection(PresentationContextUtils.getRequestContext(), null);
                        Iterator blIt = blItemGkeyCollection.iterator();
                        // Checks for exactly one entry by taking the first element and testing
                        // that no second exists. With one entry the lov collection is fetched a
                        // second time and its single LovValue is set. With zero or two or more
                        // entries the widget is left unchanged.
                        if (blIt.hasNext()) {
                            blIt.next();
                            if (!blIt.hasNext()) {
                                // if there is only one BL Item associated with BL then , select it even if the lov doesn't have details filled
                                blItemwdgt.setValue(((LovValue) (((ICarinaLovWidget) blItemwdgt).getLov().getCollection(PresentationContextUtils.getRequestContext(), null).iterator().next())).getValue());
                            }
                        }
                    }
                }
            });
        }

        //Cargo service order
        final ICarinaWidget gapptCrgSrvOrdWidget = getFormWidget(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER);
        // Cargo service order listener. It works like the BL listener, keying the item lov through
        // "roadLov.doItems" and auto-selecting a single entry.
        if (gapptCrgSrvOrdWidget != null) {
            gapptCrgSrvOrdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {

                    Long crgSrvOrdGkey = (Long) gapptCrgSrvOrdWidget.getValue();
                    ICarinaWidget crgSrvOrdItemWdg = null;
                    if (crgSrvOrdGkey != null) {

                        crgSrvOrdItemWdg = getFormWidget(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM);

                        if (crgSrvOrdItemWdg == null) {
                            return;
                        }

                        ParentDependentLovKey lovKey = new ParentDependentLovKey("roadLov.doItems", (Serializable) crgSrvOrdGkey);
                        ((ICarinaLovWidget) crgSrvOrdItemWdg).setLovKey(lovKey);

                        Collection gkeyCollection = ((ICarinaLovWidget) crgSrvOrdItemWdg).getLov().getCollection(PresentationContextUtils.getRequestContext(), null);
                        Iterator it = gkeyCollection.iterator();
                        if (it.hasNext()) {
                            it.next();
                            // Unlike the BL item case, the single LovValue string is parsed with
                            // Long.parseLong before it is set, so this item widget receives a
                            // Long. A non-numeric value would throw NumberFormatException.
                            if (!it.hasNext()) {
                                // if there is only one OrdItem associated with Order , select it even if the lov doesn't have details filled
                                crgSrvOrdItemWdg.setValue(Long.parseLong(((LovValue) (((ICarinaLovWidget) crgSrvOrdItemWdg).getLov().getCollection(PresentationContextUtils.getRequestContext(), null).iterator().next())).getValue()));
                            }
                        }
                    }
                }
            });
        }

        //Cargo service order item
        final ICarinaWidget gapptCrgSrvOrdItemWidget = getFormWidget(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM);
        // Cargo service order item listener. It runs only when the BL item widget exists and an
        // item is chosen. It reads the crgSoiFields of the item, copies the ordered quantity, then
        // selects the item's BL and BL item in their widgets.
        if (gapptCrgSrvOrdItemWidget != null) {
            gapptCrgSrvOrdItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    ValueObject crgSoiVao = null;
                    Serializable crgSrvOrdItemGkey = null;
                    ICarinaWidget gapptBlItemWidgetPre = getFormWidget(RoadApptsField.GAPPT_BL_ITEM);
                    if (gapptBlItemWidgetPre != null) {
                        crgSrvOrdItemGkey = (Serializable) gapptCrgSrvOrdItemWidget.getValue();
                        if (crgSrvOrdItemGkey != null) {
                            // The final false argument to getEntityFieldValues is passed as given.
                            // crgSoiVao is used below without a null check.
                            crgSoiVao = FrameworkPresentationUtils.getEntityFieldValues("CargoServiceOrderItem", crgSrvOrdItemGkey, crgSoiFields, false);
                            final ICarinaWidget gapptDoItemQtyWdg = getFormWidget(RoadApptsBizMetafield.GAPPT_DO_ITEM_QTY);
                            if (gapptDoItemQtyWdg != null) {
                                setWidgetValue(getFormWidget(RoadApptsBizMetafield.GAPPT_DO_ITEM_QTY), crgSoiVao.getFieldValue(OrdersField.CRGSOI_QTY_ORDERED));
                            }
                            Object crgBlItemGkey = crgSoiVao.getFieldValue(OrdersField.CRGSOI_BL_ITEM);
                            // The BL gkey comes from the BlItem entity that the cargo service
                            // order item points to. When it is null, the BL widget is left
                            // unchanged while the BL item is still set below.
                            Object blGkey = FrameworkPresentationUtils.getEntityFieldValue("BlItem", (Serializable) crgBlItemGkey, InventoryCargoField.BLITEM_BL);
                            if (blGkey != null) {
                                //populate BL for DO Item
                                ICarinaWidget gapptBlWidgetPre = getFormWidget(RoadApptsField.GAPPT_BL);
                                // The BL lov is narrowed to a query that matches only this one BL
                                // gkey, so the value set next is present in the lov. This replaces
                                // any lov the BL widget had before. The BL widget is not checked
                                // for null here.
                                DomainQuery dqBl = QueryUtils.createDomainQuery("BillOfLading").addDqField(InventoryCargoField.BL_NBR).addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_GKEY, blGkey));
                                IDomainQueryLovKey lovKeyBl = LovKeyFactory.valueOf(dqBl);
                                ((ICarinaLovWidget) gapptBlWidgetPre).setLovKey(lovKeyBl);
                                gapptBlWidgetPre.setValue(blGkey);
                            }

                            //Populate Bl Item for DO Item
                            DomainQuery dqBlItemPre = QueryUtils.createDomainQuery("BlItem").addDqField(InventoryCargoField.BLITEM_NBR).addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_GKEY, crgBlItemGkey));
                            IDomainQueryLovKey lovKeyBlItemPre = LovKeyFactory.valueOf(dqBlItemPre);
                            ((ICarinaLovWidget) gapptBlItemWidgetPre).setLovKey(lovKeyBlItemPre);
                            gapptBlItemWidgetPre.setValue(crgBlItemGkey);
                        }
                    }
                }
            });
        }

        // Bl Item
        final ICarinaWidget gapptBlItemWidget = getFormWidget(RoadApptsField.GAPPT_BL_ITEM);
        // BL item listener. It loads the blFields of the chosen item and copies quantity,
        // commodity, package type and bulk unit into whichever of those widgets exist. The bulk
        // unit widget is disabled after the copy so the value from the item is kept.
        if (gapptBlItemWidget != null) {
            gapptBlItemWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    Long crgItemGkey = (Long) gapptBlItemWidget.getValue();
                    if (crgItemGkey != null) {

                        ValueObject blItemVao = FrameworkPresentationUtils.getEntityFieldValues("BlItem", crgItemGkey, blFields, false);

                        final ICarinaWidget gapptBlItemQtyWdg = getFormWidget(RoadApptsField.GAPPT_BL_ITEM_QTY);
                        if (gapptBlItemQtyWdg != null) {
                            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_BL_ITEM_QTY), blItemVao.getFieldValue(InventoryCargoField.BLITEM_QUANTITY));
                        }

                        final ICarinaWidget gapptCommodity = getFormWidget(RoadApptsField.GAPPT_COMMODITY);
                        if (gapptCommodity != null) {
                            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_COMMODITY), blItemVao.getFieldValue(InventoryCargoField.BLITEM_COMMODITY));
                        }

                        final ICarinaWidget gapptPackageType = getFormWidget(RoadApptsField.GAPPT_PACKAGE_TYPE);
                        if (gapptPackageType != null) {
                            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_PACKAGE_TYPE), blItemVao.getFieldValue(InventoryCargoField.BLITEM_PACKAGE_TYPE));
                        }

                        final ICarinaWidget gapptBlItemBulkUnit = getFormWidget(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM);
                        if (gapptBlItemBulkUnit != null) {
                            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM), blItemVao.getFieldValue(InventoryCargoField.BLITEM_BULK_UNIT));
                            gapptBlItemBulkUnit.setEnabled(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Only the RE, RM, DM and DE sub types look for an order by container number; other sub types
     * leave the order widgets alone. When an order is found, its gkey and number go to
     * setEqoWidgetIfUnset with true as the last argument.
     */
    private void populateOrderValuesForCtrNbr(String inCtrNbr, TranSubTypeEnum inTranSubTypeEnum) {
        if (inTranSubTypeEnum.equals(TranSubTypeEnum.RE) || inTranSubTypeEnum.equals(TranSubTypeEnum.RM) ||
                inTranSubTypeEnum.equals(TranSubTypeEnum.DM) || inTranSubTypeEnum.equals(TranSubTypeEnum.DE)) {
            ValueObject orderVao = getEqoGkeyByCtrNbr(inCtrNbr, inTranSubTypeEnum);
            if (orderVao != null) {
                Serializable eqoGkey = (Serializable) orderVao.getFieldValue(InventoryField.EQBO_GKEY);
                String eqoNbr = (String) orderVao.getFieldValue(InventoryField.EQBO_NBR);
                Serializable lineGkey = (Serializable) orderVao.getFieldValue(OrdersField.EQO_LINE);

                setEqoWidgetIfUnset(eqoGkey, eqoNbr, lineGkey, inTranSubTypeEnum, true);
            }
        }
    }

    /**
     * When a booking was selected by the user, now the attributes will be updated for the related unit
     * Also, the bookingItem lov is replaced to have the booking items associated with the new order
     *
     * @param inEqoGkey,        selected booking
     * @param inUnitNbrWidget , container id widget
     */
    private void populateBookingOrderAndItem(Serializable inEqoGkey, ICarinaWidget inUnitNbrWidget) {
        // Null gkeys are ignored. The container id is sent as the widget's UI text together with
        // the order gkey to rodGetVAOAfterSetEquipmentOrderResult, and the response fills the
        // widgets in the same way as a direct order lookup. The order item lov is then rebuilt.
        if (inEqoGkey != null) {
            BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
            request.setParameter(RoadField.TRAN_EQO.toString(), inEqoGkey);
            request.setParameter(RoadField.TRAN_CTR_NBR.toString(), inUnitNbrWidget.getUiValue());
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetVAOAfterSetEquipmentOrderResult");
            populateFieldsForOrder(response);
            //New bookingItem Lov is created
            setEqoiLov(FrameworkPresentationUtils.getUserContext(), RoadApptsField.GAPPT_ORDER_ITEM, inEqoGkey);
        }
    }

    /**
     * When a BL was selected by the user, its gkey is kept, the line operator is defaulted from it
     * and the BL item lov is replaced to have the items of the selected BL
     *
     * @param inBlGkey, selected BL gkey
     */
    private void populateBlAndItem(Serializable inBlGkey) {
        // Stores the gkey in _blGkey for getFieldChanges. It defaults the line operator from the
        // BillOfLading only when no line is chosen, then builds a BL item lov from a domain query
        // on BLITEM_BL and auto-selects a single item. Without a BL item widget it stops after the
        // line step.
        if (inBlGkey != null) {

            _blGkey = inBlGkey;
            if (inBlGkey != null) {

                //When a Bl is changed you must populate the line operator and Bl Item fields.
                Long lineOpgkey = (Long) FrameworkPresentationUtils.getEntityFieldValue("BillOfLading", inBlGkey, InventoryCargoField.BL_LINE_OPERATOR);
                final ICarinaWidget lineOpWdg = getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR);
                if (lineOpWdg != null && lineOpWdg.getValue() == null) {
                    lineOpWdg.setValue(lineOpgkey);
                }
                final ICarinaWidget blItemwdgt = getFormWidget(RoadApptsField.GAPPT_BL_ITEM);

                if (blItemwdgt == null) {
                    return;
                }

                DomainQuery dq = QueryUtils.createDomainQuery("BlItem").
                        addDqField(InventoryCargoField.BLITEM_NBR).
                        addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_BL, inBlGkey));

                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);

                ((ICarinaLovWidget) blItemwdgt).setLovKey(lovKey);
                Collection blItemGkeyCollection = ((ICarinaLovWidget) blItemwdgt).getLov().getCollection(PresentationContextUtils.getRequestContext(), null);
                Iterator blIt = blItemGkeyCollection.iterator();
                // The single item check works as in the BL gkey listener: exactly one lov entry is
                // selected; zero or several leave the widget empty or unchanged.
                if (blIt.hasNext()) {
                    blIt.next();
                    if (!blIt.hasNext()) {
                        // if there is only one BL Item associated with BL then , select it even if the lov doesn't have details filled
                        blItemwdgt.setValue(((LovValue) (((ICarinaLovWidget) blItemwdgt).getLov().getCollection(PresentationContextUtils.getRequestContext(), null).iterator().next())).getValue());
                    }
                }
            }
        }
    }

    /**
     * Adds the equipment id popup to the container id field and takes over the equipment type from it.
     */
    private void addCtrIdPopup() {
        // The popup listener passes the equipment type to GAPPT_CTR_EQUIP_TYPE when that widget
        // exists. Otherwise it keeps the type in _eqTypeGkey so getFieldChanges can still send it
        // on create.
        ICarinaWidget widget = this.getFormWidget(RoadApptsField.GAPPT_CTR_ID);
        if (widget != null) {
            widget.addFormValueListener(new EquipmentIdListener(true, false) {
                public void populateAdditionalFields(ValueHolder inEquipmentValues) {
                    final ICarinaWidget eqTypeWidget = getFormWidget(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                    if (eqTypeWidget != null) {
                        eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                    } else {
                        Long eqtypeGkey = (Long) inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
                        _eqTypeGkey = eqtypeGkey;
                    }
                }
            });
        }
    }

    /**
     * Populates fields related with ctr
     *
     * @param inValues - ValueHolder with query result
     */
    private void populateFieldsForCtr(ValueHolder inValues) {
        // Writes the equipment type only when the holder, the type and the widget are all present.
        // Otherwise nothing changes.
        if (inValues != null) {
            Long eqtypeGkey = (Long) inValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
            if (eqtypeGkey != null) {
                ICarinaWidget ctrTypeWidget = this.getFormWidget(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
                if (ctrTypeWidget != null) {
                    ctrTypeWidget.setValue(eqtypeGkey);
                }
            }
        }
    }

    /**
     * Get the specified equipment's properties, using Carina Bizrequest
     *
     * @param inId        - Container number or chassis number for the request
     * @param inClassType - Equipment class
     * @return ValueHolder that contains the information for the equipment, such as the equipment type
     */
    private ValueHolder getEquipmentProperties(String inId, EquipClassEnum inClassType) {
        // Sends the equipment class and full id to argGetEquipmentProperties and returns the first
        // row of the query result. The id may be null, because the container id listener calls
        // this before its own null check.
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        request.setParameter(ArgoRefField.EQ_CLASS.toString(), inClassType);
        request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);
        BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
        QueryResult queryResult = response.getQueryResult();
        return queryResult.getValueHolder(0);
    }

    /**
     * Find order related to booking gkey
     *
     * @param inEqoGkey, Gkey filter in query to find the order
     * @return BizResponse with the order found, or null if no gkey is given
     */
    private BizResponse findOrderByBookingGkey(Long inEqoGkey) {
        // Returns null for a null gkey, and populateFieldsForOrder treats a null response as
        // nothing to fill. Otherwise it asks rodAutoPopulate to run findByBkgGkey.
        if (inEqoGkey == null) {
            return null;
        }
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(RoadField.TRAN_EQO.getFieldId(), inEqoGkey);
        req.setParameter("autoApiToCall", "findByBkgGkey");

        return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
    }

    /**
     * Find order related to booking nbr and line
     *
     * @param inEqoNbr, booking nbr
     * @param inLine,   line id
     * @return BizResponse with the order found, or null if no number is given
     */
    private BizResponse findOrderByOrderNbrAndLine(String inEqoNbr, String inLine) {
        // Returns null for a null number. Otherwise it sends the number and line id to
        // rodAutoPopulate with findByBkgNbrAndLine.
        if (inEqoNbr == null) {
            return null;
        }
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(RoadField.TRAN_EQO_NBR.getFieldId(), inEqoNbr);
        req.setParameter(RoadField.TRAN_LINE_ID.getFieldId(), inLine);
        req.setParameter("autoApiToCall", "findByBkgNbrAndLine");

        return CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
    }

    /**
     * Populate the form widgets with the order found in the response
     *
     * @param inResponse, contain the result related to order entities Booking, DeliveryOrder, etc
     * @return Long, primary key of the order found
     */
    private Long populateFieldsForOrder(BizResponse inResponse) {
        // Only the first order kind found in the response is used, checked in the order Booking,
        // EquipmentDeliveryOrder, EquipmentReceiveOrder, RailOrder. A Booking fills thirteen
        // widgets; each of the other kinds fills only the line operator. Every write uses
        // setWidgetValue with true as the flag argument.
        if (inResponse == null) {
            return null;
        }

        Long eqoGkey = null;

        ValueObject bkgVao = inResponse.getValueObject("Booking");
        ValueObject edoVao = inResponse.getValueObject("EquipmentDeliveryOrder");
        ValueObject eroVao = inResponse.getValueObject("EquipmentReceiveOrder");
        ValueObject roVao = inResponse.getValueObject("RailOrder");

        if (bkgVao != null) {
            eqoGkey = bkgVao.getFieldLong(InventoryField.EQBO_GKEY);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_VESSEL_VISIT), bkgVao.getFieldValue(OrdersField.EQO_VESSEL_VISIT), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POL), bkgVao.getFieldValue(OrdersField.EQO_POL), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD1), bkgVao.getFieldValue(OrdersField.EQO_POD1), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD2), bkgVao.getFieldValue(OrdersField.EQO_POD2), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD1_OPTIONAL), bkgVao.getFieldValue(OrdersField.EQO_POD_OPTIONAL), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_SHIPPER), bkgVao.getFieldValue(OrdersField.EQO_SHIPPER), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CONSIGNEE), bkgVao.getFieldValue(OrdersField.EQO_CONSIGNEE), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_ORIGIN), bkgVao.getFieldValue(OrdersField.EQO_ORIGIN), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_DESTINATION), bkgVao.getFieldValue(OrdersField.EQO_DESTINATION), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), bkgVao.getFieldValue(OrdersField.EQO_LINE), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_AGENT1), bkgVao.getFieldValue(OrdersField.EQO_AGENT), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_UNIT_CATEGORY), bkgVao.getFieldValue(OrdersField.EQO_CATEGORY), true);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_FREIGHT_KIND), bkgVao.getFieldValue(OrdersField.EQO_EQ_STATUS), true);

        } else if (edoVao != null) {
            eqoGkey = edoVao.getFieldLong(InventoryField.EQBO_GKEY);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), edoVao.getFieldValue(OrdersField.EQO_LINE), true);
        } else if (eroVao != null) {
            eqoGkey = eroVao.getFieldLong(InventoryField.EQBO_GKEY);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), eroVao.getFieldValue(OrdersField.EQO_LINE), true);
        } else if (roVao != null) {
            eqoGkey = roVao.getFieldLong(InventoryField.EQBO_GKEY);
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_LINE_OPERATOR), roVao.getFieldValue(OrdersField.EQO_LINE), true);
        }
        return eqoGkey;
    }

    /**
     * Both the widget and its value can be null
     */
    private void setWidgetValue(ICarinaWidget inFormWidget, Object inValue, boolean inSuppressNotification) {
        // The flag is passed straight through to the widget's two-argument setValue.
        if (inFormWidget != null) {
            inFormWidget.setValue(inValue, inSuppressNotification);
        }
    }

    /**
     * Re-keys the given widget's lov to the outbound POD list of the carrier visit. If the text
     * shown before still matches an entry of the new lov, that entry's value is selected again;
     * otherwise the old selection is not restored.
     */
    private void setPODLov(Serializable inCvGkey, MetafieldId inPod) {
        final ICarinaWidget podWidget = this.getFormWidget(inPod);
        if (inCvGkey == null) {
            return;
        }

        if (podWidget == null) {
            return;
        }

        String value = podWidget.getUiValue();
        ((ICarinaLovWidget) podWidget).setLovKey(new ItineraryLovKey(inCvGkey, "OB_POD"));

        // findValue looks up the old UI text in the new lov. A null text or no match leaves the
        // widget as the lov change left it.
        String valueExists = ((ICarinaLovWidget) podWidget).getLov().findValue(PresentationContextUtils.getRequestContext(), value);
        if (value != null && valueExists != null) {
            podWidget.setValue(valueExists);
        }
    }

    /**
     * Same steps as setPODLov, but keyed with "OB_POL". The parameter name inPod is kept even
     * though callers pass the POL field.
     */
    private void setPOLLov(Serializable inCvGkey, MetafieldId inPod) {
        final ICarinaWidget podWidget = this.getFormWidget(inPod);
        if (inCvGkey == null) {
            return;
        }

        if (podWidget == null) {
            return;
        }

        String value = podWidget.getUiValue();
        ((ICarinaLovWidget) podWidget).setLovKey(new ItineraryLovKey(inCvGkey, "OB_POL"));

        String valueExists = ((ICarinaLovWidget) podWidget).getLov().findValue(PresentationContextUtils.getRequestContext(), value);
        if (value != null && valueExists != null) {
            podWidget.setValue(valueExists);
        }
    }

    /**
     * Set Bkg Item Lov
     *
     * @param inUserContext,   user context
     * @param inEqoiFieldId,   bkgItem metafield (field in variform)
     * @param inEqoGkey,       bkg Gkey
     */
    @SuppressWarnings("rawtypes")
	public void setEqoiLov(UserContext inUserContext, MetafieldId inEqoiFieldId, Serializable inEqoGkey) {
        // Rebuilds the order item lov for an order. When DISPLAY_ORDER_ITEM_WIDGET is on, the lov
        // lists only items returned by findEquipmentOrderItemsQtyNotMet, and it returns without
        // changing the lov when there are none. Otherwise, or with a null user context, it lists
        // every item of the order.
        final ICarinaWidget eqoiwdgt = getFormWidget(inEqoiFieldId);
        if (eqoiwdgt == null) {
            return;
        }
        DomainQuery dq = null;
        if (inUserContext != null && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(inUserContext)) {
            BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(inUserContext, (Long) inEqoGkey);
            QueryResult rslt = rsp.getQueryResult();
            List<Serializable> eqoigkeys = new ArrayList<Serializable>();
            if (rslt != null) {
                for (Iterator itr = rslt.getIterator(); itr.hasNext();) {
                    ValueObject eqoivao = (ValueObject) itr.next();
                    eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                }
            }
            if (!eqoigkeys.isEmpty()) {
                // The domain query carries both the order predicate and an IN list of the
                // qualifying item gkeys, so the lov shows only items of this order that are in
                // that list.
                dq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                        .addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                        .addDqField(InventoryField.EQBOI_GKEY)
                        .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
                        .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
            }
        } else {
            dq = QueryUtils.createDomainQuery("EquipmentOrderItem")
                    .addDqField(InventoryBizMetafield.EQBOI_HEIGHT_WIDTH_GRP)
                    .addDqField(InventoryField.EQBOI_GKEY)
                    .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey));
        }
        if (dq == null) {
            return;
        }
        // The selection is read before the lov key changes so it can be put back afterwards.
        Object prevValue = eqoiwdgt.getValue();
        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
        ((ICarinaLovWidget) eqoiwdgt).setLovKey(lovKey);

        BizResponse response = OrdersDelegate.findEquipmentOrderItems(inUserContext, (Long) (inEqoGkey));
        List vaos;
        // If the order items cannot be read as value objects, an empty list is used, so neither
        // the restore nor the auto-select below happens.
        try {
            vaos = response.getValueObjects();
        } catch (Exception ignored) {
            vaos = new ArrayList();
        }

        // The previous item is set again only if it is among the order's items from
        // findEquipmentOrderItems.
        if (prevValue != null) {
            for (Iterator it = vaos.iterator(); it.hasNext();) {
                ValueObject vao = (ValueObject) it.next();
                if (prevValue.equals(vao.getEntityPrimaryKey())) {
                    eqoiwdgt.setValue(vao.getEntityPrimaryKey());
                }
            }
        }

        // When the order has exactly one item in total, that item is selected, overriding any
        // restored value. For example, an order with a single item gkey 7 ends with 7 selected.
        if (vaos != null && vaos.size() == 1) {
            ValueObject vao = (ValueObject) vaos.get(0);
            eqoiwdgt.setValue(vao.getEntityPrimaryKey());
        }
    }

    /**
     * Overrides the inherited hook with a constant true. The slot key, rule key and slot date
     * widgets that afterValuesAssigned hides are the ones the openings listener fills.
     */
    protected boolean includeNonVisibleWidgetsInFieldChanges() {
        return true;
    }

    /**
     * Each submit gets the inner listener below, which adds the appointment number message after a
     * successful save.
     */
    @Override
    public ISubmitFormListener createSubmitFormListener() {
        return new GateAppointmentFormListener();
    }

    /**
     * SubmitListener for GateAppointmentFormController.
     * Changes the confirmation modal to include the appointment number.
     */
    private class GateAppointmentFormListener extends DefaultCreateAndUpdateListener {

        /**
         * After the base handling, reads the GAPPT_NBR of the created GateAppointment and shows it
         * in an OK dialog titled with LABEL_APPT_CREATED.
         */
        @Override
        public void createSuccessful(IFormController inSource, BizResponse inResponse) {
            super.createSuccessful(inSource, inResponse);
            Serializable appointmentGkey = inResponse.getCreatedPrimaryKey();
            Object apptNbr = FrameworkPresentationUtils.getEntityFieldValue("GateAppointment", appointmentGkey, RoadApptsField.GAPPT_NBR);
            MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();
            String message = translator.getMessage(RoadApptsPropertyKeys.INFO_APPOINTMENT_ID, new Object[]{String.valueOf(apptNbr)});
            String title = translator.getMessage(RoadApptsPropertyKeys.LABEL_APPT_CREATED);
            OptionDialog.showMessage(message, title, ButtonTypes.OK, "informationMessage", null);
        }

        @Override
        public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
            // The number dialog appears only when the crud result carries a new instance key that
            // differs from the form's entity gkey. For example, editing gkey 100 with a new key of
            // 205 shows the dialog; a new key of 100, or none, shows nothing. The number shown is
            // read through getCreatedPrimaryKey.
            super.updateSuccessful(inSource, inResponse);
            // In case the Appointment was re-created with the updated details.
            if (inResponse.getCrudResult(null).getNewInstanceKey() != null  && !inResponse.getCrudResult(null).getNewInstanceKey().equals(inSource.getEntityGkey())) {
                Serializable appointmentGkey = inResponse.getCreatedPrimaryKey();
                Object apptNbr = FrameworkPresentationUtils.getEntityFieldValue("GateAppointment", appointmentGkey, RoadApptsField.GAPPT_NBR);
                MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();
                String message = translator.getMessage(RoadApptsPropertyKeys.INFO_APPOINTMENT_ID, new Object[]{String.valueOf(apptNbr)});
                String title = translator.getMessage(RoadApptsPropertyKeys.LABEL_APPT_CREATED);
                OptionDialog.showMessage(message, title, ButtonTypes.OK, "informationMessage", null);
            }
        }
    }

    /**
     * Sets the eqo widget and, if it is empty, the eqo number widget.
     * @param inEqoGkey - the gkey to set
     * @param inEqoNbr - the order number to set
     * @param inLineGkey - unused
     * @param inTranSubType - unused
     * @param inNotify - whether or not to set the value as new
     */
    private void setEqoWidgetIfUnset(Serializable inEqoGkey, String inEqoNbr, Serializable inLineGkey, TranSubTypeEnum inTranSubType, boolean inNotify) {
        // Nothing happens for a null gkey. The order widget is written whenever it exists; the
        // order number widget is written only when it is empty. The order item lov is rebuilt
        // after each of those writes, so it can be rebuilt twice in one call.
        if (inEqoGkey != null) {
            final ICarinaWidget widget = getFormWidget(RoadApptsField.GAPPT_ORDER);
            if (widget != null) {
                widget.setValue(inEqoGkey, inNotify);
                //New bookingItem Lov is created
                setEqoiLov(FrameworkPresentationUtils.getUserContext(), RoadApptsField.GAPPT_ORDER_ITEM, inEqoGkey);
            }
            final ICarinaWidget eqoNbrWidget = getFormWidget(RoadApptsGuiMetafield.GAPPT_EQO_NBR);
            if (eqoNbrWidget != null) {
                String eqoNbrVao = (String) eqoNbrWidget.getValue();
                if (eqoNbrVao == null) {
                    eqoNbrWidget.setValue(inEqoNbr, inNotify);
                    //New bookingItem Lov is created
                    setEqoiLov(FrameworkPresentationUtils.getUserContext(), RoadApptsField.GAPPT_ORDER_ITEM, inEqoGkey);
                }
            }
        }
    }

    /**
     * Based on the unit (id), fill out the unit information
     *
     * @param inCtrId Container number
     */
    private void populateValuesForUnit(String inCtrId, TranSubTypeEnum inSubType, boolean inOverwrite) {
        // Looks the unit up by the trimmed container number and sub type. A null number or no unit
        // returns without touching the form. Most fields are copied only when the unit value is
        // non-null, and all are copied with the inOverwrite flag.
        if (inCtrId == null) {
            return;
        }
        ValueObject unitvao = RoadDelegate.populateUnitByCtrNbr(FrameworkPresentationUtils.getUserContext(), inCtrId.trim(), inSubType);
        if (unitvao == null) {
            return;
        }

        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_SEAL_NBR1), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR1), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_SEAL_NBR2), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR2), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_SEAL_NBR3), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR3), inOverwrite);
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_SEAL_NBR4), unitvao.getFieldValue(InventoryField.UNIT_SEAL_NBR4), inOverwrite);
        }
        // The gross weight, VGM weight and VGM entity are filled only while their widgets are
        // still empty, so values the user typed are not replaced.
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG) != null) {
            if(getValueForWidget(getFormWidget(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT)) == null) {
                setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG), inOverwrite);
            }
        }
        if (unitvao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS) != null) {
            if(getValueForWidget(getFormWidget(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT)) == null) {
                setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT), unitvao.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS), inOverwrite);
            }
        }

        if (unitvao.getFieldValue(InventoryField.UNIT_VGM_ENTITY) != null) {
            if(getValueForWidget(getFormWidget(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY)) == null) {
                setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY), unitvao.getFieldValue(UnitField.UNIT_VGM_ENTITY), inOverwrite);
            }
        }

        // eqtyp_gkey
        if (unitvao.getFieldValue(ArgoRefField.EQTYP_GKEY) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_EQUIP_TYPE), unitvao.getFieldValue(ArgoRefField.EQTYP_GKEY), inOverwrite);

        }

        // shipper
        if (unitvao.getFieldValue(UnitField.GDS_SHIPPER_BZU) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_SHIPPER), (Serializable) unitvao.getFieldValue(UnitField.GDS_SHIPPER_BZU), inOverwrite);
        }

        // consignee
        if (unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_BZU) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CONSIGNEE), (Serializable) unitvao.getFieldValue(UnitField.GDS_CONSIGNEE_BZU), inOverwrite);
        }

        // agent 1
        if (unitvao.getFieldValue(UnitField.UNIT_AGENT1) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_AGENT1), (Serializable) unitvao.getFieldValue(UnitField.UNIT_AGENT1), inOverwrite);
        }

        // VOYAGE
        Serializable cvGkey;
        // Picks which declared visit becomes the vessel visit. DE uses the outbound visit; any
        // delivery sub type or RI uses the inbound visit; all others use the outbound visit. For
        // example, RI with inbound visit gkey 55 sends 55 on to the CarrierVisit id check.
        if (TranSubTypeEnum.DE.equals(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        } else if (TransactionTypeUtil.isDelivery(inSubType) || TranSubTypeEnum.RI.equals(inSubType)) {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_IB_CV);
        } else {
            cvGkey = (Serializable) unitvao.getFieldValue(UnitField.UNIT_DECLARED_OB_CV);
        }

        // The visit is copied only when its CV_ID is not "GEN_VESSEL"; a null visit gkey copies
        // nothing.
        if (cvGkey != null) {
            String cvid = (String) FrameworkPresentationUtils.getEntityFieldValue("CarrierVisit", cvGkey, ArgoField.CV_ID);
            if (!"GEN_VESSEL".equals(cvid)) {
                setWidgetValue(getFormWidget(RoadApptsField.GAPPT_VESSEL_VISIT), cvGkey, inOverwrite);
            }
        }

        // POD1
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD1) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD1), unitvao.getFieldValue(UnitField.UNIT_RTG_POD1), inOverwrite);
        }

        // POD2
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POD2) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD2), unitvao.getFieldValue(UnitField.UNIT_RTG_POD2), inOverwrite);
        }

        // POL
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_POL) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POL), unitvao.getFieldValue(UnitField.UNIT_RTG_POL), inOverwrite);
        }

        // POD1_OPTIONAL
        if (unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_POD1_OPTIONAL), unitvao.getFieldValue(UnitField.UNIT_RTG_OPT1), inOverwrite);
        }

        //Freight Kind
        if (unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_FREIGHT_KIND), unitvao.getFieldValue(UnitField.UNIT_FREIGHT_KIND), inOverwrite);
        }

        // Destination
        if (unitvao.getFieldValue(UnitField.GDS_DESTINATION) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_DESTINATION), unitvao.getFieldValue(UnitField.GDS_DESTINATION), inOverwrite);
        }

        // Origin
        if (unitvao.getFieldValue(UnitField.GDS_ORIGIN) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_ORIGIN), unitvao.getFieldValue(UnitField.GDS_ORIGIN), inOverwrite);
        }

        //category
        if (unitvao.getFieldValue(UnitField.UNIT_CATEGORY) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_UNIT_CATEGORY), unitvao.getFieldValue(UnitField.UNIT_CATEGORY), inOverwrite);
        }

        // Import_release_Nbr
        if (unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR), unitvao.getFieldValue(RoadField.TRAN_IMPORT_RELEASE_NBR), inOverwrite);
        }

        // GAPPT_CTR_ACCESSORY_ID
        if (getFormWidget(RoadApptsField.GAPPT_CTR_ACCESSORY_ID) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_CTR_ACCESSORY_ID), unitvao.getFieldValue(RoadField.TRAN_CTR_ACC_NBR), inOverwrite);
        }

        // GAPPT_NOTES
        if (unitvao.getFieldValue(InventoryField.UNIT_REMARK) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.GAPPT_NOTES), unitvao.getFieldValue(InventoryField.UNIT_REMARK), inOverwrite);
        }

        // The flex fields are handled last, after the standard unit fields.
        populateValuesForUnitWithFlex(unitvao, inOverwrite);
    }

    /**
     * Copies fifteen unit flex strings directly, plus ten flex strings and four flex dates from
     * the unit's active UFV through compound metafield ids. Unlike most of populateValuesForUnit,
     * null values are written too, so any flex widget on the form is cleared when the unit has no
     * value.
     */
    private void populateValuesForUnitWithFlex(ValueObject inUnitvao, boolean inOverwrite) {
        if (inUnitvao == null) {
            return;
        }

        // unit_flex_string01
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING01), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING01), inOverwrite);
        // unit_flex_string02
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING02), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING02), inOverwrite);
        // unit_flex_string03
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING03), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING03), inOverwrite);
        // unit_flex_string04
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING04), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING04), inOverwrite);
        // unit_flex_string05
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING05), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING05), inOverwrite);
        // unit_flex_string06
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING06), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING06), inOverwrite);
        // unit_flex_string07
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING07), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING07), inOverwrite);
        // unit_flex_string08
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING08), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING08), inOverwrite);
        // unit_flex_string09
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING09), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING09), inOverwrite);
        // unit_flex_string10
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING10), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING10), inOverwrite);
        // unit_flex_string11
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING11), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING11), inOverwrite);
        // unit_flex_string12
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING12), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING12), inOverwrite);
        // unit_flex_string13
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING13), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING13), inOverwrite);
        // unit_flex_string14
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING14), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING14), inOverwrite);
        // unit_flex_string15
        setWidgetValue(getFormWidget(InventoryField.UNIT_FLEX_STRING15), inUnitvao.getFieldValue(InventoryField.UNIT_FLEX_STRING15), inOverwrite);

        // ufv_flex_string01
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING01)), inOverwrite);
        // ufv_flex_string02
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING02)), inOverwrite);
        // ufv_flex_string03
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING03)), inOverwrite);
        // ufv_flex_string04
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING04)), inOverwrite);
        // ufv_flex_string05
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING05), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING05)), inOverwrite);
        // ufv_flex_string06
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING06), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING06)), inOverwrite);
        // ufv_flex_string07
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING07), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING07)), inOverwrite);
        // ufv_flex_string08
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING08), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING08)), inOverwrite);
        // ufv_flex_string09
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING09), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING09)), inOverwrite);
        // ufv_flex_string10
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_STRING10), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_STRING10)), inOverwrite);

        // ufv_flex_date01
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_DATE01), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE01)), inOverwrite);
        // ufv_flex_date02
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_DATE02), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE02)), inOverwrite);
        // ufv_flex_date03
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_DATE03), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE03)), inOverwrite);
        // ufv_flex_date04
        setWidgetValue(getFormWidget(InventoryField.UFV_FLEX_DATE04), inUnitvao.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_ACTIVE_UFV, InventoryField.UFV_FLEX_DATE04)), inOverwrite);
    }

    /**
     * Get the equipment order based on container number
     *
     * @param inCtrNbr container number
     * @return ValueObject of the order found, or null
     */
    private ValueObject getEqoGkeyByCtrNbr(String inCtrNbr, TranSubTypeEnum inSubTypeEnum) {
        // Sends the trimmed container number and sub type to rodAutoPopulate with findEqoByCtrNbr
        // and returns one order by precedence: Booking, then RailOrder, then
        // EquipmentReceiveOrder, then EquipmentDeliveryOrder. An EquipmentReceiveOrder is returned
        // only for sub type RM; for any other sub type that branch returns null without looking at
        // EquipmentDeliveryOrder.
        Serializable eqoGkey = null;
        if (inCtrNbr != null) {
            BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
            req.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr.trim());
            req.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubTypeEnum);
            req.setParameter("autoApiToCall", "findEqoByCtrNbr");

            // The request carries a crud operation on the GateAppointment entity along with the
            // parameters, built with the arguments exactly as given.
            CrudOperation crudopr = new CrudOperation(null, 5, "GateAppointment", null, null);
            req.addCrudOperation(crudopr);

            BizResponse bizres = CrudDelegate.executeBizRequest(req, "rodAutoPopulate");
            ValueObject bkgvao = bizres.getValueObject("Booking");
            ValueObject rovao = bizres.getValueObject("RailOrder");
            ValueObject erovao = bizres.getValueObject("EquipmentReceiveOrder");
            ValueObject edovao = bizres.getValueObject("EquipmentDeliveryOrder");

            if (bkgvao != null) {
                return bkgvao;
            } else if (rovao != null) {
                return rovao;
            } else if (erovao != null) {
                if (!TranSubTypeEnum.RM.equals(inSubTypeEnum)) {
                    erovao = null;
                }
                return erovao;
            } else if (edovao != null) {
                return edovao;
            }
        }
        return null;
    }

    /**
     * Checks whether both the chassis is owner flag and the chassis id are among the dynamic fields
     *
     * @param inDynamicFieldVh dynamic field definitions
     * @return true if both fields are present
     */
    private boolean hasChassisIsOwnerFlagAndChsIdExists(ValueHolder[] inDynamicFieldVh) {
        // Collects the DFIELD_ID of every definition into a set of MetafieldIds and needs both the
        // chassis owner flag and the chassis id. For example, definitions for GAPPT_CHASSIS_ID and
        // GAPPT_CHS_IS_OWNERS give true; definitions for GAPPT_CHASSIS_ID alone give false. An
        // empty array gives false.
        int fieldCount = inDynamicFieldVh.length;
        Set<MetafieldId> metafieldIds = new HashSet<MetafieldId>(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            ValueHolder fieldVh = inDynamicFieldVh[i];
            String metafieldIdString = (String) fieldVh.getFieldValue(ArgoFormsField.DFIELD_ID);
            MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString);
            metafieldIds.add(metafieldId);
        }
        if (metafieldIds.contains(RoadApptsField.GAPPT_CHS_IS_OWNERS) && metafieldIds.contains(RoadApptsField.GAPPT_CHASSIS_ID)) {
            return true;
        }
        return false;
    }

    /**
     * Fields loaded for the selected cargo service order item in its listener, which reads the BL
     * item and ordered quantity from them.
     */
    private static MetafieldIdList crgSoiFields = new MetafieldIdList(new MetafieldId[]
            {
                    OrdersField.CRGSOI_BL_ITEM,
                    OrdersField.CRGSOI_QTY_ORDERED,
                    OrdersField.CRGSOI_LOT
            });

    /**
     * Fields loaded for the selected BL item. The BL item listener copies quantity, commodity,
     * package type and bulk unit from them.
     */
    private static MetafieldIdList blFields = new MetafieldIdList(new MetafieldId[]
            {
                    InventoryCargoField.BLITEM_QUANTITY,
                    InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG,
                    InventoryCargoField.BLITEM_PACKAGE_VOLUME_CM3,
                    InventoryCargoField.BLITEM_COMMODITY,
                    InventoryCargoField.BLITEM_PACKAGE_TYPE,
                    InventoryCargoField.BLITEM_BULK_UNIT

            });

    /**
     * Shared by every instance; used for the warnings about missing hidden widgets and for the
     * debug count of slot openings.
     */
    private static final Logger LOGGER = Logger.getLogger(GateAppointmentFormController.class);
}
