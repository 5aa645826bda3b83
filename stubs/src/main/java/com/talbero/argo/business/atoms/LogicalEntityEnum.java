// Stand-in for the host platform's logical entity enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Pairs each logical entity key with a domain class name, kept as a string and loaded only when
 * getDomainClass runs, so a bad name fails late. forDomainClass climbs from the given class
 * through its superclasses, not interfaces, and scans every value for that exact name at each
 * level; a subclass of Unit thus yields UNIT, and null input yields null. RO has no class name, so
 * getDomainClass always throws for it and forDomainClass never returns it.
 */
public class LogicalEntityEnum extends AtomizedEnum {

    public static final LogicalEntityEnum BKG = new LogicalEntityEnum("BKG", "com.talbero.orders.business.eqorders.Booking");
    public static final LogicalEntityEnum BL = new LogicalEntityEnum("BL", "com.talbero.cargo.business.model.BillOfLading");
    public static final LogicalEntityEnum CARGOLOT = new LogicalEntityEnum("CARGOLOT", "com.talbero.cargo.business.model.CargoLot");
    public static final LogicalEntityEnum DO = new LogicalEntityEnum("DO", "com.talbero.orders.business.eqorders.EquipmentDeliveryOrder");
    public static final LogicalEntityEnum EQ = new LogicalEntityEnum("EQ", "com.talbero.argo.business.reference.Equipment");
    public static final LogicalEntityEnum ERO = new LogicalEntityEnum("ERO", "com.talbero.orders.business.eqorders.EquipmentReceiveOrder");
    public static final LogicalEntityEnum GAPPT = new LogicalEntityEnum("GAPPT", "com.talbero.road.business.appointment.model.GateAppointment");
    public static final LogicalEntityEnum RO = new LogicalEntityEnum("RO", null);
    public static final LogicalEntityEnum TAPPT = new LogicalEntityEnum("TAPPT", "com.talbero.road.business.appointment.model.TruckVisitAppointment");
    public static final LogicalEntityEnum TV = new LogicalEntityEnum("TV", "com.talbero.road.business.model.TruckVisitDetails");
    public static final LogicalEntityEnum UNIT = new LogicalEntityEnum("UNIT", "com.talbero.inventory.business.units.Unit");

    private final String _domainClassName;

    protected LogicalEntityEnum(String inKey, String inValue) {
        super(inKey, "atom.LogicalEntityEnum." + inKey + ".description", "atom.LogicalEntityEnum." + inKey + ".code", "", "", "");
        _domainClassName = inValue;
    }

    /**
     * @return the entity class this logical entity stands for
     * @throws IllegalStateException when none is known or it cannot be loaded
     */
    public Class getDomainClass() {
        if (_domainClassName == null) {
            throw new IllegalStateException("No domain class for logical entity " + getKey());
        }
        try {
            return Class.forName(_domainClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Domain class of logical entity " + getKey() + " cannot be loaded: " + _domainClassName, e);
        }
    }

    /**
     * @return the logical entity whose domain class is that class or the nearest of its superclasses, or null
     */
    public static LogicalEntityEnum forDomainClass(Class inClass) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            for (Object value : getEnumList(LogicalEntityEnum.class)) {
                if (c.getName().equals(((LogicalEntityEnum) value)._domainClassName)) {
                    return (LogicalEntityEnum) value;
                }
            }
        }
        return null;
    }
}
