// Stand-in for the host platform's com.talbero.orders.business.eqorders.AbstractBooking: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class AbstractBooking extends com.talbero.inventory.business.units.EqBaseOrder {

    private com.talbero.argo.business.atoms.UnitCategoryEnum eqoCategory;

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return eqoCategory; }

    public void setEqoCategory(com.talbero.argo.business.atoms.UnitCategoryEnum a0) { eqoCategory = a0; }

    public com.talbero.argo.business.atoms.DrayStatusEnum getEqoDrayOff() { return null; }

    private com.talbero.inventory.business.imdg.Hazards eqoHazards;

    public com.talbero.inventory.business.imdg.Hazards getEqoHazards() { return eqoHazards; }

    /**
     * The order's hazards become these.
     */
    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) { eqoHazards = a0; }

    public boolean isHazardous() { return false; }

    /**
     * @return the order as the booking it is (every equipment order is one)
     */
    public static com.talbero.orders.business.eqorders.AbstractBooking resolveAbstractBookingFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return a0; }
}
