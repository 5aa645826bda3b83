/*
 * Builds the truck visit appointment form and wires listeners that keep its widgets in step as the
 * user edits it. A change to the requested date repaints the gate-specific dynamic field panel
 * through the layout made in createLayout, then reloads the time slot openings list. A change to
 * the trucking company also reloads that list. Each reload refills _openSlots and _openSlotMapper,
 * and the openings listener reads those two maps to copy the chosen slot's key, quota rule, start
 * and end dates into their fields, so a choice is always resolved against the most recent load.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.presentation.appointment.AppointmentDelegate;
import com.talbero.road.ulc.server.application.appointment.view.form.TruckVisitAppointmentLayoutStrategy;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class controls the logic behind the Truck Visit Appointment Form.
 */
public class TruckVisitAppointmentFormViewFactory extends DefaultHiddenMetafieldFormViewFactory {

    /**
     * Kept from createLayout so the date listener can repaint the dynamic field panel; while it is
     * null that repaint is skipped.
     */
    private TruckVisitAppointmentLayoutStrategy _layout;
    /**
     * Slots from the latest openings query, keyed by date; each call to getAvailableOpenings
     * replaces the whole map.
     */
    private Map<Date, TimeSlotBean> _openSlots;
    /**
     * Maps the value stored in the openings list (a slot's start date as text) back to that slot's
     * key in _openSlots.
     */
    private Map<String, Date> _openSlotMapper;

    public TruckVisitAppointmentFormViewFactory(Form inForm, FormAction inFormAction) {
        super(inForm, inFormAction);
    }

    public TruckVisitAppointmentFormViewFactory(Form inForm, FormAction inFormAction, Serializable[] inGateApptGkeys) {
        super(inForm, inFormAction);
    }

    /**
     * The layout is kept in a field as well as returned, because the date listener needs it later.
     */
    protected ILayoutStrategy createLayout() {
        _layout = new TruckVisitAppointmentLayoutStrategy();
        return _layout;
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {
        // Listeners are added after the base configuration, and widgets are looked up on the
        // view's form.
        super.configureView(inView);
        IMetafieldForm form = inView.getForm();
        defineListenerForStaticFields(form);
    }

    /**
     * Any looked-up widget may be null, so each listener is added only when its own widget exists,
     * and the listeners test the other widgets they touch.
     */
    private void defineListenerForStaticFields(final IMetafieldForm inForm) {
        final IFormWidget gateWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_GATE);
        final IFormWidget requestedDateWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_REQUESTED_DATE);
        final IFormWidget slotStartDateWidget = inForm.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
        final IFormWidget openingsWidget = inForm.getFormWidget(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS);
        final IFormWidget truckCoWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_TRUCKING_COMPANY);
        if (requestedDateWidget != null) {
            requestedDateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                    // With no date, no dynamic fields are fetched and the panel is repainted from
                    // an empty array.
                    Date requestedDate = (Date) requestedDateWidget.getValue();
                    boolean requestedDateSelected = requestedDate != null;
                    UserContext uc = getRequestContext().getUserContext();
                    ValueHolder[] dynamicFieldVh = null;
                    if (requestedDateSelected) {
                        Serializable gateKey = (Serializable) gateWidget.getValue();
                        dynamicFieldVh = AppointmentDelegate.getGateAppointmentTvFormFields(uc, gateKey);
                    }
                    // A null result from the delegate is turned into an empty array, so the
                    // repaint never receives null.
                    if (dynamicFieldVh == null) {
                        dynamicFieldVh = new ValueHolder[0];
                    }
                    if (_layout != null) {
                        // The repaint gets every configurable field along with the ones set up for
                        // the selected gate.
                        MetafieldIdList allFields = AppointmentDelegate.getAllConfigurableAppointmentFields(uc);
                        _layout.repaintDynamicFieldPanel(dynamicFieldVh, allFields);
                    }

                    // Passes the selected trucking company, so a date change reloads openings
                    // for that company.
                    if (openingsWidget != null) {
                        // When the form has no trucking company widget, openings are loaded with a
                        // null company.
                        Serializable truckCoGkey = truckCoWidget == null ? null : (Serializable) truckCoWidget.getValue();
                        setOpeningsLovKey(inForm, openingsWidget, truckCoGkey);
                    }
                }
            });
        }

        if (openingsWidget != null) {
            openingsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                    openingsWidget.accept(new AbstractFormWidgetVisitor() {
                        public void visit(AbstractLovFormWidget inTarget) {
                            IFormWidget slotKeyWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_TIME_SLOT);
                            IFormWidget ruleKeyWidget = inForm.getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
                            IFormWidget slotEndDateWidget = inForm.getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);

                            // The list value is a start-date string, not the label. It goes
                            // through _openSlotMapper to a date, then through _openSlots to the
                            // slot.
                            String mapperKey = (String) openingsWidget.getValue();
                            Date key = mapperKey == null ? null : _openSlotMapper.get(mapperKey);
                            TimeSlotBean selectedSlot = key == null ? null : _openSlots.get(key);
                            // When nothing matches (no value, or a value from an older load), the
                            // four fields keep what they held before.
                            if (selectedSlot != null) {
                                if (slotKeyWidget != null) {
                                    slotKeyWidget.setValue(selectedSlot.getSlotGkey());
                                }
                                if (ruleKeyWidget != null) {
                                    ruleKeyWidget.setValue(selectedSlot.getQuotaRuleGkey());
                                }
                                if (slotStartDateWidget != null) {
                                    slotStartDateWidget.setValue(selectedSlot.getStartDate());
                                }
                                if (slotEndDateWidget != null) {
                                    slotEndDateWidget.setValue(selectedSlot.getEndDate());
                                }
                            }
                        }
                    });
                }
            });
            // Starts disabled; setOpeningsLovKey enables it only once a date gives a non-empty
            // list.
            openingsWidget.setEnabled(false);
        }

        if (truckCoWidget != null) {
            truckCoWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                    Serializable truckCoGkey = (Serializable) truckCoWidget.getValue();
                    if (openingsWidget != null) {
                        setOpeningsLovKey(inForm, openingsWidget, truckCoGkey);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the openings list for the form's current gate and date and the given trucking
     * company, and sets whether the widget is enabled.
     */
    private void setOpeningsLovKey(final IMetafieldForm inForm, final IFormWidget inOpeningsWidget, final Serializable inTruckCoGkey) {
        final IFormWidget gateWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_GATE);
        final IFormWidget requestedDateWidget = inForm.getFormWidget(RoadApptsField.TVAPPT_REQUESTED_DATE);
        // The date is read once, when the method is called, and the visitor uses that value.
        final Date requestedDate = (Date) requestedDateWidget.getValue();
        inOpeningsWidget.accept(new AbstractFormWidgetVisitor() {
            @Override
            public void visit(AbstractLovFormWidget inTarget) {


                // Read before the reload so it can be checked against the new openings below.
                String currentOpeningsValue = (String) inOpeningsWidget.getValue();
                LinkedHashMap<String, String> openings;
                // No date means no query: the list is empty and the widget is disabled.
                if (requestedDate == null) {
                    openings = new LinkedHashMap<String, String>();
                    inOpeningsWidget.setEnabled(false);
                } else {
                    Serializable originalSlot = null;
                    /* For an existing appointment, keep its current slot selectable only if it still requests
                    the gate and date shown on the form */
                    ValueHolder values = inForm.getValues();
                    // A primary key means the appointment is already saved, so its stored gate,
                    // date and slot can be compared with the form.
                    if (values.getEntityPrimaryKey() != null) {
                        Object currentGateValue = gateWidget.getValue();
                        Timestamp persistedRequestedTimestamp = (Timestamp) values.getFieldValue(RoadApptsField.TVAPPT_REQUESTED_DATE);
                        if (persistedRequestedTimestamp != null) {
                            // The stored Timestamp is turned into a plain Date because
                            // Timestamp.equals returns false for any argument that is not a
                            // Timestamp. Both dates are then compared by their millisecond time.
                            Date persistedRequestedDate = new Date(persistedRequestedTimestamp.getTime());
                            Object persistedGate = values.getFieldValue(RoadApptsField.TVAPPT_GATE);
                            // The saved slot is passed on only when both gate and date are
                            // unchanged; otherwise originalSlot stays null.
                            if (persistedGate != null && persistedGate.equals(currentGateValue) && persistedRequestedDate.equals(requestedDate)) {
                                originalSlot = (Serializable) values.getFieldValue(RoadApptsField.TVAPPT_TIME_SLOT);
                            }
                        }
                    }
                    // No transaction type is passed here. The date, gate, saved slot and company
                    // go to the delegate.
                    openings = getAvailableOpenings(requestedDate, (Serializable) gateWidget.getValue(), null, originalSlot, inTruckCoGkey);
                    if (openings != null && !openings.isEmpty()) {
                        inOpeningsWidget.setEnabled(true);
                    } else {
                        // An empty result shows a warning and disables the widget; the empty list
                        // is still set below.
                        OptionDialog.showWarning(RoadApptsPropertyKeys.WARNING_NO_SLOTS_FOR_DATE_MESSAGE, RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE);
                        inOpeningsWidget.setEnabled(false);
                    }
                }
                // The list is replaced only when the current value is missing from the new
                // openings. If it is still there, the old list stays. An empty result with a null
                // current value fails containsValue, so the empty list is set.
                if (openings != null && !openings.containsValue(currentOpeningsValue)) {
                    DynamicLovKey lovKey = new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", openings);
                    inTarget.setLovKey(lovKey);
                }
            }
        });
    }

    /**
     * Returns label-to-value pairs for the list, where the label is the slot's toString and the
     * value is its start date as text. As a side effect it refills _openSlots and _openSlotMapper.
     */
    private LinkedHashMap<String, String> getAvailableOpenings(Date inRequestedDate, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTransactionType, Serializable inPrimarySlotGkey, Serializable inTrkCoGkey) {

        // LinkedHashMap keeps the entries in the order _openSlots returns them, so the list shows
        // them in that order.
        LinkedHashMap<String, String> openings = new LinkedHashMap<String, String>();
        _openSlots = AppointmentDelegate.getTimeslotOpenings(getUserContext(), inRequestedDate, inGateGkey, inTransactionType, inPrimarySlotGkey, inTrkCoGkey);
        if (LOGGER.isDebugEnabled()) {
            // A null result from the delegate is logged as zero openings.
            LOGGER.debug("Amount of slot openings found is: " + (_openSlots == null ? 0 : _openSlots.size()));
        }
        // When the delegate returns null, _openSlotMapper is not rebuilt and the returned map is
        // empty.
        if (_openSlots != null) {
            _openSlots.keySet();
            // A new mapper is made on each load, so keys from an earlier load no longer resolve.
            _openSlotMapper = new TreeMap<String, Date>();
            for (Map.Entry<Date, TimeSlotBean> dateTimeSlotBeanEntry : _openSlots.entrySet()) {
                TimeSlotBean slot = dateTimeSlotBeanEntry.getValue();
                // Two slots whose start dates give the same text share one mapper key, so the
                // later one overwrites the earlier. Two slots with the same label likewise leave
                // one list entry.
                String mapperKey = slot.getStartDate().toString();
                _openSlotMapper.put(mapperKey, dateTimeSlotBeanEntry.getKey());
                openings.put(slot.toString(), mapperKey);
            }
        }
        return openings;
    }

    /**
     * Looks up the request context for the current request on every call instead of holding it.
     */
    protected final UlcRequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    @Nullable
    protected final UserContext getUserContext() {
        // The user context comes from the current request context each time.
        UlcRequestContext requestContext = getRequestContext();
        return requestContext.getUserContext();
    }

    private static final Logger LOGGER = Logger.getLogger(TruckVisitAppointmentFormViewFactory.class);
}
