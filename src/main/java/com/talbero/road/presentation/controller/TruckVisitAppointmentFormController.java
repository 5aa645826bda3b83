/*
 * Runs the form for creating or updating a truck visit appointment that may be linked to gate
 * appointments whose keys arrive as a form attribute. initForm refuses to open the form when any
 * of those gate appointments already has a truck visit appointment or is USED. Changing the
 * requested date or the trucking company rebuilds the openings list through setOpeningsLovKey and
 * getAvailableOpenings. Those two methods refill the shared _openSlots and _openSlotMapper maps,
 * which the openings listener then reads to copy the chosen slot's key, rule and times into hidden
 * widgets. Truck licence and truck ID widgets fill each other from a server lookup, and on create
 * the gate appointment keys are added to the submitted changes.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.DynamicLovKey;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.portal.appointment.AppointmentDelegate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class TruckVisitAppointmentFormController extends AppointmentFormController {

  @Override
  public boolean initForm() {
    // Kept in a field because getFieldChanges adds these keys to the changes on create. A null
    // attribute means no gate appointments are being linked.
    _gateApptGkeys = (Serializable[]) getAttribute(GATE_APPT_GKEYS);

    // Returning false here skips super.initForm entirely, so the base form is never initialised
    // for a rejected association.
    if (!isAssociationAllowed()){
      OptionDialog.showError(RoadApptsPropertyKeys.TRAN_APPOINTMENT_ALREADY_ASSOCIATED, null);
      return false;
    }

    return super.initForm();
  }

  /**
   * Association of an appointment to existing tran is allowed only if all gate appointments selected don't have associated tvappts
   * @return - true when it is allowed to associate an appointment
   */
  private boolean isAssociationAllowed() {

    // No keys means there is nothing to link, so the form may open.
    if (_gateApptGkeys == null) {
      return true;
    }

    // Starts false, so an empty, non-null key array also makes this return false and initForm
    // shows the error.
    boolean allowed = false;
    for (Serializable inPrimaryKey : _gateApptGkeys) {
      Serializable tva = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
          "GateAppointment", inPrimaryKey,
          RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT);
      AppointmentStateEnum state = (AppointmentStateEnum) FrameworkPresentationUtils.getEntityFieldValue(
          "GateAppointment", inPrimaryKey, RoadApptsField.GAPPT_STATE);

      // Each key needs both conditions. For example, with keys A (no tv appointment, state not
      // USED) and B (has a tv appointment), A gives true, B gives false, and the loop stops at B.
      allowed = (tva == null && state != AppointmentStateEnum.USED);
      if (!allowed) {
        break;
      }
    }

    return allowed;
  }

  @Override
  public void configure() {
    // Listeners are attached only to the widgets that getFormWidget returns after the base
    // configuration; any field missing from the form gets no listener.
    super.configure();

    defineListenerForStaticFields();
    defineListenersForConfigurableFields();
  }

  @Override
  public void afterValuesAssigned() {
    super.afterValuesAssigned();

    // The slot start, slot key, rule key and slot end widgets are hidden because the openings
    // listener fills them. includeNonVisibleWidgetsInFieldChanges returning true keeps them in the
    // submitted changes.
    final ICarinaWidget startDateWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);
    if (startDateWidget != null) {
      startDateWidget.setVisible(false);
    }
    else {
      LOGGER.warn("configureView: startDateWidget is null. Field 'gapptSlotStartDate' might be missing from the variform definition");
    }

    final ICarinaWidget slotKeyWidget = getFormWidget(RoadApptsField.TVAPPT_TIME_SLOT);
    if (slotKeyWidget != null) {
      slotKeyWidget.setVisible(false);
    }
    else {
      LOGGER.warn("configureView: slotKeyWidget is null. Field 'tvapptTimeSlot' might be missing from the variform definition");
    }

    final ICarinaWidget ruleKeyWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
    if (ruleKeyWidget != null) {
      ruleKeyWidget.setVisible(false);
    }
    else {
      LOGGER.warn("configureView: ruleKeyWidget is null. Field 'gapptRuleGkey' might be missing from the variform definition");
    }

    final ICarinaWidget slotEndDateWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);
    if (slotEndDateWidget == null) {
      LOGGER.warn("configureView: slotEndDateWidget is null. Field 'gapptSlotEndDate' might be missing from the variform definition");
    }
    else {
      slotEndDateWidget.setVisible(false);
    }

    // This widget is only checked for presence and logged; nothing else here uses it.
    final ICarinaWidget apptChildTableWidget = getFormWidget(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT_CHILD_TABLE_KEY);
    if (apptChildTableWidget == null) {
      LOGGER.warn("configureView: gateAppointmentTable parent window is null. Field 'gateAppointmentTable' might be missing from the variform definition");
    }

    final ICarinaWidget slotOpeningWidget = getFormWidget(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS);
    // On update the stored slot start date is written into the openings widget using toString, the
    // same conversion getAvailableOpenings uses for the opening values.
    if (FormAction.UPDATE.equals(getFormAction())) {
      if (startDateWidget != null) {
        final Date startDate = (Date) startDateWidget.getValue();
        if (startDate != null && slotOpeningWidget != null) {
          slotOpeningWidget.setValue(startDate.toString());
        }

        final ICarinaWidget gateWidget = getFormWidget(RoadApptsField.TVAPPT_GATE);
        if (gateWidget != null) {
          //Retrieve all the metafields which are configured to be shown in the variform.
          final Serializable gateKey = (Serializable) gateWidget.getValue();

          // A null result from the delegate becomes an empty array before repainting. The second
          // argument is null here, whereas the requested-date listener passes the full
          // configurable field list.
          ValueHolder[] dynamicFieldVh = AppointmentDelegate.getGateAppointmentTvFormFields(
              FrameworkPresentationUtils.getUserContext(), gateKey);
          if (dynamicFieldVh == null) {
            dynamicFieldVh = new ValueHolder[0];
          }
          repaintDynamicFieldPanel(dynamicFieldVh, null);
        }
      }
    }
    else if (FormAction.CREATE.equals(getFormAction())) {
      slotOpeningWidget.setEnabled(false);

      final ValueHolder[] dynamicFieldVh = new ValueHolder[0];
      repaintDynamicFieldPanel(dynamicFieldVh, null);
    }
  }

  @Override
  public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    final FieldChanges changes = super.getFieldChanges(inValidate);
    if (FormAction.CREATE.equals(getFormAction())) {
      // The stored gate appointment keys are sent under the gate appointment field, and may be
      // null when none were passed. Only the changes kept by removeChangesIfFieldNotExistInForm
      // are returned.
      changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, _gateApptGkeys);
    }

    return removeChangesIfFieldNotExistInForm(changes);
  }

  private void defineListenerForStaticFields() {

    // These widgets are looked up once and captured by the anonymous listeners below; a null gate
    // widget would be used as-is inside them.
    final ICarinaWidget gateWidget = getFormWidget(RoadApptsField.TVAPPT_GATE);
    final ICarinaWidget requestedDateWidget = getFormWidget(RoadApptsField.TVAPPT_REQUESTED_DATE);
    final ICarinaWidget slotStartDateWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE);

    final ICarinaWidget openingsWidget = getFormWidget(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS);
    final ICarinaWidget truckCoWidget = getFormWidget(RoadApptsField.TVAPPT_TRUCKING_COMPANY);

    if (requestedDateWidget != null) {

      // A set date loads the configured fields for the current gate, and a cleared date leaves the
      // panel empty. In both cases the openings are rebuilt without a trucking company filter.
      requestedDateWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          final Date requestedDate = (Date) requestedDateWidget.getValue();
          final boolean requestedDateSelected = requestedDate != null;

          final UserContext uc = FrameworkPresentationUtils.getUserContext();
          ValueHolder[] dynamicFieldVh = null;
          if (requestedDateSelected) {
            final Serializable gateKey = (Serializable) gateWidget.getValue();

            dynamicFieldVh = AppointmentDelegate.getGateAppointmentTvFormFields(uc, gateKey);
          }
          if (dynamicFieldVh == null) {
            dynamicFieldVh = new ValueHolder[0];
          }
          MetafieldIdList allFields = AppointmentDelegate.getAllConfigurableAppointmentFields(uc);
          repaintDynamicFieldPanel(dynamicFieldVh, allFields);
          setOpeningsLovKey(openingsWidget, null);
        }
      });
    }

    if (openingsWidget != null) {

      // The selected value is a mapper key string. _openSlotMapper turns it into the Date that
      // keys _openSlots, and both maps come from the most recent getAvailableOpenings call.
      // Clearing the selection (null) leaves the hidden widgets with their previous values.
      openingsWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          final ICarinaWidget slotKeyWidget = getFormWidget(RoadApptsField.TVAPPT_TIME_SLOT);
          final ICarinaWidget ruleKeyWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
          final ICarinaWidget slotEndDateWidget = getFormWidget(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);

          final String mapperKey = (String) openingsWidget.getValue();
          if (mapperKey != null) {
            final Date key = _openSlotMapper.get(mapperKey);
            final TimeSlotBean selectedSlot = _openSlots.get(key);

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
      // Disabled until setOpeningsLovKey finds at least one opening for a requested date.
      openingsWidget.setEnabled(false);
    }

    if (truckCoWidget != null) {
      // Rebuilds the openings filtered by the newly chosen trucking company key, which may be
      // null.
      truckCoWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          final Serializable truckCoGkey = (Serializable) truckCoWidget.getValue();
          setOpeningsLovKey(openingsWidget, truckCoGkey);
        }
      });
    }
  }

  /**
   * Rebuilds the choice list for the openings widget from the current gate, requested date and
   * given trucking company, and enables the widget only when openings exist. With no requested
   * date the list is empty and the widget is disabled.
   */
  private void setOpeningsLovKey(ICarinaWidget inOpeningsWidget, Serializable inTruckCoGkey) {
    final ICarinaWidget gateWidget = getFormWidget(RoadApptsField.TVAPPT_GATE);
    final ICarinaWidget requestedDateWidget = getFormWidget(RoadApptsField.TVAPPT_REQUESTED_DATE);

    final Date requestedDate = (Date) requestedDateWidget.getValue();
    final String currentOpeningsValue = (String) inOpeningsWidget.getValue();

    LinkedHashMap<String, String> openings;
    if (requestedDate == null) {
      openings = new LinkedHashMap<String, String>();
      inOpeningsWidget.setEnabled(false);
    }
    else {
      Serializable originalSlot = null;
      ValueHolder values = getValues();
      // Only a saved appointment (one with a primary key) can have an original slot. That slot is
      // passed on only when both the gate and the requested date still equal the persisted values.
      if (values.getEntityPrimaryKey() != null) {
        Object currentGateValue = gateWidget.getValue();
        Timestamp persistedRequestedTimestamp = (Timestamp) values.getFieldValue(RoadApptsField.TVAPPT_REQUESTED_DATE);
        if (persistedRequestedTimestamp != null) {
          // The stored Timestamp is converted to a plain Date so the comparison uses Date.equals
          // on millisecond times; Timestamp.equals only matches another Timestamp.
          final Date persistedRequestedDate = new Date(persistedRequestedTimestamp.getTime());
          Object persistedGate = values.getFieldValue(RoadApptsField.TVAPPT_GATE);
          if (persistedGate != null && persistedGate.equals(currentGateValue) && persistedRequestedDate.equals(requestedDate)) {
            originalSlot = (Serializable) values.getFieldValue(RoadApptsField.TVAPPT_TIME_SLOT);
          }
        }
      }

      openings = getAvailableOpenings(requestedDate, (Serializable) gateWidget.getValue(), null,
                                      originalSlot, inTruckCoGkey);
      // Both a null and an empty result show the no-slots warning and disable the widget.
      if (openings == null || openings.isEmpty()) {
        OptionDialog.showWarning(RoadApptsPropertyKeys.WARNING_NO_SLOTS_FOR_DATE_MESSAGE, RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE);
        inOpeningsWidget.setEnabled(false);
      }
      else {
        inOpeningsWidget.setEnabled(true);
      }
    }

    // The LOV key is always replaced with the new openings. A still-valid selection is set again
    // on the new list.
    if (openings != null) {
      final DynamicLovKey lovKey = new DynamicLovKey("com.talbero.framework.lov.DYNAMIC", openings);
      ((ICarinaLovWidget) inOpeningsWidget).setLovKey(lovKey);
      // containsValue checks the mapper key strings, not the display labels. A previous selection
      // survives only if a slot with the same start date string is still offered.
      if (currentOpeningsValue != null && openings.containsValue(currentOpeningsValue)) {
        inOpeningsWidget.setValue(currentOpeningsValue);
      }
    }
  }

  /**
   * The only caller passes null for the transaction type. As a side effect this replaces
   * _openSlots, and replaces _openSlotMapper only when slots are returned; after a null result the
   * mapper keeps its old entries while the returned map is empty.
   */
  private LinkedHashMap<String, String> getAvailableOpenings(Date inRequestedDate, final Serializable inGateGkey,
                                                                    final TruckerFriendlyTranSubTypeEnum inTransactionType,
                                                                    final Serializable inPrimarySlotGkey,
                                                                    final Serializable inTrkCoGkey) {

    // LinkedHashMap keeps the labels in the iteration order of the returned slots. Each entry maps
    // a slot's toString label to its mapper key.
    LinkedHashMap<String, String> openings = new LinkedHashMap<String, String>();
    _openSlots = AppointmentDelegate.getTimeslotOpenings(FrameworkPresentationUtils.getUserContext(),
                                                                inRequestedDate, inGateGkey,
                                                                inTransactionType, inPrimarySlotGkey,
                                                                inTrkCoGkey);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Amount of slot openings found is: " + (_openSlots == null ? 0 : _openSlots.size()));
    }
    if (_openSlots != null) {
      _openSlots.keySet();

      _openSlotMapper = new TreeMap<String, Date>();

      for (Map.Entry<Date, TimeSlotBean> dateTimeSlotBeanEntry : _openSlots.entrySet()) {
        TimeSlotBean slot = dateTimeSlotBeanEntry.getValue();

        // Slots whose start dates give the same string share one mapper key, so the later slot
        // replaces the earlier one in _openSlotMapper.
        final String mapperKey = slot.getStartDate().toString();
        _openSlotMapper.put(mapperKey, dateTimeSlotBeanEntry.getKey());
        // Two slots with the same label keep one entry: its position is that of the first slot,
        // and its value is the later slot's key.
        openings.put(slot.toString(), mapperKey);
      }
    }
    return openings;
  }

  /**
   * Should we include the field changes for non-visible widgets?
   *
   * @return true
   */
  @Override
  protected boolean includeNonVisibleWidgetsInFieldChanges() {
    // Required so the hidden slot key, rule key and slot date widgets filled from the chosen
    // opening are submitted.
    return true;
  }

  @Override
  public ISubmitFormListener createSubmitFormListener() {
    return new TruckVisitAppointmentFormListener();
  }

  /**
   * On create, shows the returned appointment number and closes the window. On update, shows a
   * message only when the returned number differs from the one on the form.
   */
  private class TruckVisitAppointmentFormListener extends DefaultCreateAndUpdateListener {

    @Override
    public void createSuccessful(final IFormController inSource, BizResponse inResponse) {
      super.createSuccessful(inSource, inResponse);

      // The create response's return value is the new appointment number shown in the message.
      Serializable tvapptNbr = (Serializable) inResponse.getReturnValue();

      String message = FrameworkPresentationUtils.getTranslation(RoadApptsPropertyKeys.INFO_TV_APPOINTMENT_ID,
          new Object[]{String.valueOf(tvapptNbr)});
      String title = FrameworkPresentationUtils.getTranslation(RoadApptsPropertyKeys.LABEL_TVAPPT_CREATED);
      OptionDialog.showMessage(message, title, ButtonTypes.OK,
          "informationMessage", null);


      // Hides the outer controller's window, not inSource.
      getFormUiProcessor().hideWindow(TruckVisitAppointmentFormController.this);

    }

    @Override
    public void updateSuccessful(final IFormController inSource, BizResponse inResponse) {
      super.updateSuccessful(inSource, inResponse);

      // Both numbers are unboxed to long, so the comparison is by value rather than by reference.
      long tvapptNbr = (Long) inResponse.getReturnValue();
      if (inSource.getValues() != null) {
        long inTVAppmtNbr = (Long) inSource.getValues().getFieldValue(RoadApptsField.TVAPPT_NBR);
        if(inTVAppmtNbr != tvapptNbr) {
            String message = FrameworkPresentationUtils.getTranslation(RoadApptsPropertyKeys.INFO_TV_APPOINTMENT_ID,
                    new Object[]{String.valueOf(tvapptNbr)});
            String title = FrameworkPresentationUtils.getTranslation(RoadApptsPropertyKeys.LABEL_TVAPPT_CREATED);

            OptionDialog.showMessage(message, title, ButtonTypes.OK,
                    "informationMessage", null);
        }
      }
    }
  }

  /**
   * The licence and ID widgets fill each other: each change runs populateTruckDetails with only
   * its own value, and clears the other widget when no match comes back.
   */
  private void defineListenersForConfigurableFields() {
    final ICarinaWidget trkLicNbrWidget = getFormWidget(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR);
    if (trkLicNbrWidget != null) {
      trkLicNbrWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

        @Override
        protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
          String truckLicenseNbr = (String) trkLicNbrWidget.getValue();
          ValueObject truckVao = populateTruckDetails(truckLicenseNbr, null);
          if (truckVao != null && truckVao.getFieldValue(RoadApptsField.TVAPPT_TRUCK_ID) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.TVAPPT_TRUCK_ID),
                           truckVao.getFieldValue(RoadApptsField.TVAPPT_TRUCK_ID));
          }
          else {
            setWidgetValue(getFormWidget(RoadApptsField.TVAPPT_TRUCK_ID), null);
          }
        }
      });
    }

    final ICarinaWidget trkIdWidget = getFormWidget(RoadApptsField.TVAPPT_TRUCK_ID);
    if (trkIdWidget != null) {
      trkIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

        @Override
        protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
          String truckId = (String) trkIdWidget.getValue();
          ValueObject truckVao = populateTruckDetails(null, truckId);
          if (truckVao != null && truckVao.getFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR) != null) {
            setWidgetValue(getFormWidget(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR),
                           truckVao.getFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR));
          }
          else {
            setWidgetValue(getFormWidget(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR), null);
          }
        }
      });
    }
  }

  /**
   * Builds a request carrying whichever of licence or ID is non-null. It adds one CrudOperation on
   * "Truck", executes it as "rodPopulateTruck", and returns the "Truck" value object from the
   * response.
   */
  private ValueObject populateTruckDetails(String inTruckLicNbr, String inTruckId) {
    ValueObject vao = null;
    BizRequest req = new BizRequest(getUserContext());
    if (inTruckLicNbr != null) {
      req.setParameter(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR.getFieldId(), inTruckLicNbr);
    }
    if (inTruckId != null) {
      req.setParameter(RoadApptsField.TVAPPT_TRUCK_ID.getFieldId(), inTruckId);
    }
    CrudOperation crud = new CrudOperation(null, 5, "Truck", null, null);

    req.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodPopulateTruck");

    vao = response.getValueObject("Truck");
    return vao;
  }



  private static final Logger LOGGER = Logger.getLogger(TruckVisitAppointmentFormController.class);

  /**
   * Map of slot date to TimeSlotBean, the key represents the start date of an opening slot.
   */
  private Map<Date, TimeSlotBean> _openSlots;

  /**
   * Translation map of slot date to its date key.
   * Mapping between: slot date string -> slot key.
   * The slot date string is a String of the starting date's slot
   */
  private Map<String, Date> _openSlotMapper;

  /*
  * The gate appt gkeys
  * */
  private Serializable[] _gateApptGkeys;

  /**
   * The attribute that initForm reads and casts to Serializable[]; callers put the gate
   * appointment keys under this name.
   */
  public static final String GATE_APPT_GKEYS = "gateApptGkeys";
}
