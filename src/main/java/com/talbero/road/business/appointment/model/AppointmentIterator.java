package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.util.TransactionTypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppointmentIterator {
    /**
     * Constructor that takes a TruckVisitAppointment key.
     * @param inTvapptGkey a TruckVisitAppointment GKey
     */
    public AppointmentIterator(UserContext inUserContext, Long inTvapptGkey,
                               Date inAppointmentDate, Gate inGate, String inTruckLicenseNbr) {
        _tvapptGkey = inTvapptGkey;
        // The date is copied so later changes to the caller's Date cannot shift the day searched;
        // a null date throws here.
        _appointmentDate = new Date(inAppointmentDate.getTime());
        _gate = inGate;
        _truckLicenseNbr = inTruckLicenseNbr;
        _userContext = inUserContext;
    }

    /**
     * Iterates through all valid appointments.
     * @throws BizViolation
     */
    public void iterate() throws BizViolation {
        // A null action means no calling context is identified to the handlers.
        iterate(null);
    }

    /**
     * Iterates through all valid appointments.
     * @param inAction String that identifies the context through which this method is called.
     * @throws BizViolation
     */
    public void iterate(final String inAction) throws BizViolation {
        // The count is reset so it reflects only the latest iterate call, not a running total.
        _appointmentCount = 0;
        List<TranSubTypeEnum> pickupTypes = TransactionTypeUtil.getTransactionTypesForClass(TransactionClassEnum.PICKUP);
        final GeneralTransactionTypeEnum[] generalPickupTypes = TransactionTypeUtil.getGeneralTransactionTypesAsArray(pickupTypes);
        final TruckerFriendlyTranSubTypeEnum[] truckerPickupTypes = TransactionTypeUtil.getTruckerFriendlyTransactionTypesAsArray(pickupTypes);

        final List<GateAppointment> appointments = new ArrayList<GateAppointment>();
        final List<Equipment> eqList = new ArrayList<Equipment>();
        final List<EquipmentOrderItem> eqois = new ArrayList<EquipmentOrderItem>();
        final List<Unit> units = new ArrayList<Unit>();

        // Get active appointments.
        CarinaPersistenceCallback aptCb = new CarinaPersistenceCallback(_userContext) {
            protected void doInTransaction() {
                // When a TruckVisitAppointment key is given, the gate, truck license and date are
                // not used for the lookup.
                if (_tvapptGkey != null) {
                    // Get active appointments from the TruckVisitAppointment
                    TruckVisitAppointment tvappt =
                        (TruckVisitAppointment)Roastery.getHibernateApi().load(TruckVisitAppointment.class, _tvapptGkey);

                    appointments.addAll(tvappt.getAppointments(GateAppointment.AppointmentStateGroupEnum.ACTIVE, TransactionClassEnum.PICKUP));
                } else {
                    // Get active appointments for truck that matches truck license nbr.
                    AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");

                    // Find open appointments of the truck in the pickup time slots of the appointment day.
                    List<AppointmentTimeSlot> timeSlotList = AppointmentTimeSlot.findSlotsForTransactionTypesAndDay(_appointmentDate, generalPickupTypes);
                    AppointmentTimeSlot[] timeSlots = timeSlotList.toArray(new AppointmentTimeSlot[timeSlotList.size()]);
                    appointments.addAll(af.findOpenAppointmentsForTruck(_gate, _truckLicenseNbr, timeSlots, truckerPickupTypes));
                }

                // Build parallel lists with one element per appointment: the equipment, the unit
                // and the equipment order item (unused entries are null).
                for (GateAppointment appt : appointments) {
                    _appointmentCount++;
                    Equipment eq = null;
                    Unit unit = null;
                    EquipmentOrderItem eqoi = null;
                    if (appt.getGapptUnit() != null) {
                        unit = appt.getGapptUnit();
                        Roastery.getHibernateApi().load(Unit.class,
                                                        unit.getPrimaryKey());
                        // A unit linked to an appointment is expected to have a primary equipment;
                        // a null one would fail on the next line.
                        UnitEquipment ue = unit.getUnitPrimaryUe();
                        eq = ue.getUeEquipment();
                    } else if (appt.getGapptCtrId() != null) {
                        // If no equipment matches the container id, eq and unit stay null and the
                        // appointment is not handled.
                        eq = Equipment.findEquipment(appt.getGapptCtrId());
                        if (eq != null) {
                            // Find unit.
                            UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
                            unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                        }
                    } else if (appt.getGapptOrder() != null &&
                               appt.getGapptOrderItem() != null) {
                        // Order items are used only when the appointment has neither a unit nor a
                        // container id and both the order and the item are set.
                        eqoi = (EquipmentOrderItem)HibernateApi.getInstance().downcast(appt.getGapptOrderItem(),
                                                                                       EquipmentOrderItem.class);
                    }

                    // Entries are added even when null so each list keeps one slot per appointment
                    // and stays aligned with appointments.
                    eqList.add(eq);
                    units.add(unit);
                    eqois.add(eqoi);
                }
            }
        };

        // The lists are filled only inside this call, so the handlers below run after the lookup
        // callback has returned, not inside it.
        new PersistenceTemplatePropagationRequired(_userContext).invoke(aptCb);

        // Index i addresses the same appointment in all four lists. An order item takes precedence
        // over equipment. Appointments with neither are skipped, yet they still count in
        // getAppointmentCount.
        for (int i=0; i<appointments.size(); i++) {
            if (eqois.get(i) != null) {
                handleAppointment(inAction, appointments.get(i), eqois.get(i));
            } else if (eqList.get(i) != null) {
                handleAppointment(inAction, appointments.get(i), eqList.get(i), units.get(i));
            }
        }
    }

    protected abstract void handleAppointment(String inAction,
                                              GateAppointment inAppointment,
                                              Equipment inEquipment,
                                              Unit inUnit) throws BizViolation;

    protected abstract void handleAppointment(String inAction,
                                              GateAppointment inAppointment,
                                              EquipmentOrderItem inOrderItem) throws BizViolation;

    /**
     * Performs initialization.
     */
    public abstract void initialize();

    /**
     * Returns a value for the given key.
     * @param inKey
     * @return Object that matches the given key
     */
    public Object getValue(String inKey) {
        // Returns null for a key that was never set.
        return _values.get(inKey);
    }

    /**
     * Sets a value for the given key.
     * @param inKey String key
     * @param inValue Object value
     */
    public void setValue(String inKey, Object inValue) {
        _values.put(inKey, inValue);
    }

    /**
     * Returns the number of appointments found during iterate.
     * @return int number of appointments found
     */
    public int getAppointmentCount() { return _appointmentCount; }

    protected UserContext _userContext;
    // Map for values created and used during iterations.
    protected Map<String, Object> _values = new HashMap<String, Object>();
    private Long _tvapptGkey;
    private int _appointmentCount;
    private Date _appointmentDate;
    private String _truckLicenseNbr;
    private Gate _gate;
}
