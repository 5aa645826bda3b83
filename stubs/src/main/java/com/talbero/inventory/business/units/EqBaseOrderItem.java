// Stand-in for the host platform's com.talbero.inventory.business.units.EqBaseOrderItem: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EqBaseOrderItem extends com.talbero.framework.persistence.HibernatingEntity {

    public java.lang.Long getEqboiGkey() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getEqboiOrder() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }
}
