// Stand-in for the host platform's com.talbero.inventory.business.units.EqBaseOrder: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EqBaseOrder extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.Serviceable {

    public java.lang.Long getEqboGkey() { return null; }

    public java.lang.String getEqboNbr() { return null; }

    public java.lang.Object getEqboSubType() { return null; }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getLogicalEntityType() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }


    public void recordOrderEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.String a2) {}

    public java.lang.Object getEqoQuantity() { return null; }
}
