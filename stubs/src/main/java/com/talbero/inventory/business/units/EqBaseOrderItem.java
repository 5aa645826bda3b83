// Stand-in for the host platform's com.talbero.inventory.business.units.EqBaseOrderItem: a stored item (its key and order) of an equipment order, holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EqBaseOrderItem extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long eqboiGkey;
    private com.talbero.inventory.business.units.EqBaseOrder eqboiOrder;

    public java.lang.Long getEqboiGkey() { return eqboiGkey; }

    public void setEqboiGkey(java.lang.Long a0) { eqboiGkey = a0; }

    public com.talbero.inventory.business.units.EqBaseOrder getEqboiOrder() { return eqboiOrder; }

    public void setEqboiOrder(com.talbero.inventory.business.units.EqBaseOrder a0) { eqboiOrder = a0; }

    public java.io.Serializable getPrimaryKey() { return eqboiGkey; }
}
