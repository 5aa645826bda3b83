// Stand-in for the host platform's com.talbero.argo.business.reference.Equipment: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Equipment {

    public static com.talbero.argo.business.reference.Equipment findEquipment(java.lang.String a0) { return null; }

    public java.lang.Object getEqClass() { return null; }

    public boolean getEqCscExpiration() { return false; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public java.lang.String getEqIdPrefix() { return null; }

    public java.lang.Object getEqMaterial() { return null; }

    public boolean getEquipmentOperator() { return false; }

    public boolean getEquipmentOwner() { return false; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }
}
