package com.talbero.road.business.appointment.api;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jdom.Element;

/**
 * This is the appointment service for road gates. Gates, carriers and slots are passed as
 * Serializable gkeys rather than entities, and configuration problems surface as BizViolation.
 * Open time slots are returned as a Map keyed by slot start Date, so two slots starting at the
 * same instant cannot both be returned; the later put replaces the earlier.
 */
public interface IAppointmentManager {

    /**
     * Implementations must be registered under this id for lookups by BEAN_ID to find them.
     * Changing the string breaks every such lookup.
     */
    String BEAN_ID = "appointmentManager";

    /**
     * Gets all open time slots for the specified gate and tran sub type for the submitted date.
     *
     * @param inGateGkey         PK of the Gate
     * @param inTranSubTypeEnum  TRUCKER_FRIENDLY transaction sub type
     * @param inDate             Date for which to retrieve time slots
     * @param inCheckAvailability whether to check availability for the user's carrier
     * @param inCarrierGkey slot carrier
     * @return Map containing open time slots keyed by slot start time and an additional (optional) 'User has availability' slot
     * @throws BizViolation's are thrown if there are configuration issues
     */
    Map<Date, TimeSlotBean> getOpenTimeSlotsForDate(Serializable inGateGkey, TranSubTypeEnum inTranSubTypeEnum, Date inDate, Boolean inCheckAvailability, Serializable inCarrierGkey, Serializable inSlotGkey) throws BizViolation;

    /**
     * Gets the AppointmentTimeSlot for a specific gate+trantype+date+carrier.
     */
    AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey, TranSubTypeEnum inTranSubTypeEnum, Date inDate, Serializable inCarrierGkey, Boolean inIncludeCanceled) throws BizViolation;

    /**
     * Gets the AppointmentTimeSlot for a specific gate+trantype+date+carrier, additionally taking a form element.
     */
    AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey, TranSubTypeEnum inTranSubTypeEnum, Date inDate, Serializable inCarrierGkey, Boolean inIncludeCanceled, Element inFormElement) throws BizViolation;

    /**
     * This is the widest overload. It adds inSlotGkey to the gate, tran type, date, carrier,
     * include-canceled and form element criteria of the shorter forms.
     */
    AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey, TranSubTypeEnum inTranSubTypeEnum, Date inDate, Serializable inCarrierGkey, Boolean inIncludeCanceled, Element inFormElement, Serializable inSlotGkey) throws BizViolation;

    /**
     * Returns form fields for one appointment transaction type at the gate. The truck visit
     * counterpart, without a tran type, is getAppointmentTvFormFields.
     */
    ValueHolder [] getAppointmentTransTypeFormFields (Serializable inGateGkey, TranSubTypeEnum inTranType) throws BizViolation;

    /**
     * Gets the ValueHolder list for displaying fields on the page for appointment transaction
     */
    ValueHolder [] getAppointmentTvFormFields (Serializable inGateGkey) throws BizViolation;

    /**
     * Gets the GateConfigAppointmentStage for the specified Gate.
     */
    GateConfigAppointmentStage getAppointmentStageConfigByGate(Serializable inGateGkey) throws BizViolation;

    /**
     * Gets the AppointmentQuotaRuleSet for a specified Gate
     */
    AppointmentQuotaRuleSet getAppointmentQuotaRuleSetByGate(Serializable inGateGkey);

    /**
     * Retrieves the GateStageTranType used by the Gate for appointments for the specified TranSubTypeEnum
     *
     * Note: to minimize the number of DB round trips accessing a GateConfigAppointmentStage, an implementation of this api should
     * retrieve the GateConfigAppointmentStage for the selected Gate (once per session) and then search the tran types to find the one with
     * matching transsubtype
     *
     * @param inGateGkey - Gate
     * @param inTranSubTypeEnum - TranSubType with Tran Type APPOINTMENT
     * @return GateStageTranType found
     * @throws BizViolation
     */
    GateStageTranType getAppointmentGateStageTranType(Serializable inGateGkey, TranSubTypeEnum inTranSubTypeEnum) throws BizViolation;

    /**
     * Gets the field ids for configurable appointment transactions.
     */
    MetafieldIdList getConfigurableAppointmentFields();

    /**
     * Gets the field ids for configurable appointment truck visits.
     */
    MetafieldIdList getConfigurableAppointmentTvFields();

    /**
     * Gets the Gate Ids of the additional gates associated to the Carrier Handlers that are configured to use the Appointment Rule Set
     * for the specified Gate
     * @param inGateGkey - Gate associated to the appointment
     * @param inCarrierGkey - carrier associated to the appointment
     * @return Gate Ids found
     */
    String[] getAdditionalGateIdsUsingAppointmentRuleSet(Serializable inGateGkey, Serializable inCarrierGkey);

    /**
     * Clears the various references the appointment manager has to the specified unit.
     */
    void clearReferencesToUnit(Unit unit);

    /**
     * Submission method for appointments booked via road.  Based on logic built upon the framework, this method assumes
     * that appointments made via outbound transactions are being made in an attempt to _reserve_ that specific piece of
     * equipment.
     */
    void submitGateAppointment(GateAppointment inAppointment, boolean isLate, String inNote, boolean inTurnOverAppointment, GateClientTypeEnum inGateClientTypeEnum) throws BizViolation;

    /**
     * Submission method for appointments
     *
     * @param inAppointment         - the GateAppointment bean
     * @param isLate                - late type
     * @param inNote                - notes
     * @param inTurnOverAppointment - if true set the Register Status to REGISTERED
     * @param inGateClientTypeEnum  - Client type
     * @param determineUnitNotLinked Determines whether Unit number is a Unit that is not linked in Navis ONE
     * @throws BizViolation
     */
    void submitGateAppointment(GateAppointment inAppointment, boolean isLate, String inNote, boolean inTurnOverAppointment, GateClientTypeEnum inGateClientTypeEnum, boolean determineUnitNotLinked) throws BizViolation;

    /**
     * Submits a TVA. Attach GateAppointments provided.
     */
    void submitTruckVisitAppointment(TruckVisitAppointment inTruckVisitAppointment, GateAppointment[] inAppointments, GateClientTypeEnum inGateClientTypeEnum) throws BizViolation;


    /**
     * updateDeliveryApptTime is called from the framework when Delivery Appointments are made, allowing us to update certain attributes of the
     * system so that RoAD is aware of the appointment and restricts the trucking companies properly.
     * @param inUfvGkey - the unit facility visit
     * @param inDeliveryApptNbr - the appointment number given to the delivery
     * @param inDeliverAppointmentAllowed - if the delivery appointment was allowed in the first place
     * @param inDeliverAppointmentStarttime - the time as a string, if clean
     */
    @Deprecated
    void updateDeliveryApptTime(Long inUfvGkey, String inDeliveryApptNbr, boolean inDeliverAppointmentAllowed, String inDeliverAppointmentStarttime);

    /**
     * updateApptNbrAndDate is called from the framework when Delivery Appointments are made and being used for a pickup, 
     * allowing us to update  the system reservation (appointment number) and updated start date so that RoAD is aware of the appointment and
     * restricts the trucking companies properly.
     * 
     * @param inUfvGkey - the unit facility visit
     * @param inApptNbr - the appointment number for the unit
     * @param inDeliverAppointmentAllowed - if the delivery appointment was allowed in the first place
     * @param inDeliverApptStarttime - the start time as a string
     *
     */
    void updateApptNbrAndDate(Long inUfvGkey, String inApptNbr, boolean inDeliverAppointmentAllowed, String inDeliverApptStarttime);

    /**
     * Gets the GateStageTruckVisitType used by the specified Gate.
     */
    GateStageTruckVisitType getAppointmentGateStageTvType(Serializable inGateGkey) throws BizViolation;

    /**
     * Expires late appointments.
     */
    void expireLateAppointments();

    /**
     * Marks appointments as late once they are past their end date.
     */
    void markAppointmentsAsLateIfAfterEndDate();

    /**
     * Marks appointments as canceled and not reused once they are past the late tolerance.
     */
    void markAppointmentsAsCanceledNotReusedIfAfterLateTolerance();
}
