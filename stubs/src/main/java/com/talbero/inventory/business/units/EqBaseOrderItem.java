// Stand-in for the host platform's com.talbero.inventory.business.units.EqBaseOrderItem: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EqBaseOrderItem {

    public java.lang.Long getEqboiGkey() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getEqboiOrder() { return null; }

    public java.lang.Object getPrimaryKey() { return null; }
}
