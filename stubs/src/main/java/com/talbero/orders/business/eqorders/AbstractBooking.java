// Stand-in for the host platform's com.talbero.orders.business.eqorders.AbstractBooking: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class AbstractBooking extends com.talbero.inventory.business.units.EqBaseOrder {

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return null; }

    public com.talbero.argo.business.atoms.DrayStatusEnum getEqoDrayOff() { return null; }

    public com.talbero.inventory.business.imdg.Hazards getEqoHazards() { return null; }

    public boolean isHazardous() { return false; }

    public static com.talbero.orders.business.eqorders.AbstractBooking resolveAbstractBookingFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }
}
