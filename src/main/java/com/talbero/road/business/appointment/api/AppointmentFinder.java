/*
 * Declares lookups over gate appointments and truck visit appointments. The keys are a vessel
 * visit, external reference, order item, equipment or container id, truck, unit, appointment
 * number, time slot with trucking company, and quota rule. Some methods return one appointment and
 * others a list; the state filter is a single enum in some and an array in others. Only the forms
 * that take an inIsRequired flag declare BizViolation.
 */
package com.talbero.road.business.appointment.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds gate appointments and truck visit appointments, bean "appointmentFinder".
 */
public interface AppointmentFinder {

    /**
     * Filters by arrays of transaction types and states, so one call can cover several of each.
     */
    List<GateAppointment> findAppointmentsForVesselVisit(VesselVisitDetails inVesselVisitDetails, TruckerFriendlyTranSubTypeEnum[] inTranTypes, AppointmentStateEnum[] inApptStates);

    /**
     * List form; the single-result lookup by external reference takes the same two arguments.
     */
    List<GateAppointment> findGateAppointmentsByExternalReferenceNbr(String inExternalReferenceNbr, AppointmentStateEnum inState);

    /**
     * Narrows by order item, trucker-friendly type, unit id and appointment number in one call.
     */
    List<GateAppointment> findApptsForOrderItem(EquipmentOrderItem inEqoi, TruckerFriendlyTranSubTypeEnum inTruckFriendlyTranType, String inUnitId, String inApptNbr);

    /**
     * Takes no arguments, so nothing in the call itself narrows the result.
     */
    List<GateAppointment> findGateAppointmentsForUser();

    GateAppointment findGateAppointmentByExternalReferenceNbr(String inExternalReferenceNbr, AppointmentStateEnum inState);

    List<GateAppointment> findGateAppointmentsByFields(Map<MetafieldId, Object> inQueryFields, TruckerFriendlyTranSubTypeEnum[] inTransactionTypes, AppointmentStateEnum inState);

    /**
     * Adds the inIsRequired flag and declares BizViolation, unlike the two-argument list form.
     */
    List<GateAppointment> findGateAppointmentsByExternalReferenceNbr(String inExternalReferenceNbr, AppointmentStateEnum inState, Boolean inIsRequired) throws BizViolation;

    GateAppointment findAppointmentByEquipmentId(Gate inGate, String inEqId, TruckerFriendlyTranSubTypeEnum inTranType, AppointmentStateEnum inState);

    /**
     * Same as the equipment id lookup, with the truck license number as one more filter.
     */
    GateAppointment findAppointmentByEquipmentIdAndTruckLic(Gate inGate, String inEqId, TruckerFriendlyTranSubTypeEnum inTranType, String inTruckLicNbr, AppointmentStateEnum inState);

    /**
     * Takes no gate, unlike the equipment id lookups, and accepts several transaction types.
     */
    GateAppointment findAppointmentByContainerId(String inEqId, TruckerFriendlyTranSubTypeEnum[] inTranTypes, AppointmentStateEnum inState);

    /**
     * Names the gate by id and filters by TranSubTypeEnum rather than the trucker-friendly type.
     */
    List<GateAppointment> findAppointmentsForContainerTranType(String inEquipmentId, String inGateId, TranSubTypeEnum inSubType, AppointmentStateEnum inState);

    List<GateAppointment> findAppointmentsByUnit(Unit inUnit);

    List<GateAppointment> findOpenAppointmentsForTruck(Gate inGate, String inTruckIdOrLicenseNbr, AppointmentTimeSlot[] inTimeSlots, TruckerFriendlyTranSubTypeEnum[] inTransactionTypes);

    /**
     * Overload with only the truck id or license number: no gate, slot or type filter.
     */
    List<GateAppointment> findOpenAppointmentsForTruck(String inTruckIdOrLicenseNbr);

    /**
     * Looks up many appointment numbers at once, against an array of states.
     */
    List<GateAppointment> findAppointmentsByNbr(Collection<Long> inApptNbrs, AppointmentStateEnum[] inStates);

    /**
     * Takes an appointment number and a reference number together, plus the inIsRequired flag that
     * goes with BizViolation.
     */
    GateAppointment findGateAppointmentByIdOrReferenceNbr(Long inApptNbr, String inReferenceNbr, Boolean inIsRequired) throws BizViolation;

    GateAppointment findOldestCanceledGateAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo);

    GateAppointment findOldestCanceledReusedGateAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo);

    TruckVisitAppointment findOldestCanceledTruckVisitAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo);

    /**
     * Of the four oldest-canceled lookups, which share the slot and trucking company arguments,
     * this one returns the IAppointment type.
     */
    IAppointment findOldestCanceledAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo);

    List<GateAppointment> findAppointmentsByQuotaRule(AppointmentQuotaRule inAppointmentQuotaRule, AppointmentTimeSlot inApptTimeSlot);

    /**
     * Overload keyed by a bin and a serializable slot key instead of a time slot entity.
     */
    List<GateAppointment> findAppointmentsByQuotaRule(AppointmentQuotaRule inAppointmentQuotaRule, AbstractBin inBin, Serializable inApptSlotKey);
}
