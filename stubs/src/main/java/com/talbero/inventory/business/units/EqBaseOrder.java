// Stand-in for the host platform's com.talbero.inventory.business.units.EqBaseOrder: a stored order (number, sub type) holding only the members the module calls.
package com.talbero.inventory.business.units;

public class EqBaseOrder extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.Serviceable {

    private java.lang.Long eqboGkey;
    private java.lang.String eqboNbr;
    private com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum eqboSubType;

    public void setEqboGkey(java.lang.Long a0) { eqboGkey = a0; }

    public void setEqboNbr(java.lang.String a0) { eqboNbr = a0; }

    public void setEqboSubType(com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum a0) { eqboSubType = a0; }

    public java.lang.Long getEqboGkey() { return eqboGkey; }

    public java.lang.String getEqboNbr() { return eqboNbr; }

    public java.lang.Object getEqboSubType() { return eqboSubType; }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getLogicalEntityType() { return null; }

    public java.io.Serializable getPrimaryKey() { return eqboGkey; }


    public void recordOrderEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.String a2) {}

    public java.lang.Object getEqoQuantity() { return null; }
}
