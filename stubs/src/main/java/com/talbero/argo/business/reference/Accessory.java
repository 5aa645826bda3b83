// Stand-in for the host platform's com.talbero.argo.business.reference.Accessory: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Accessory extends com.talbero.argo.business.reference.Equipment {

    public static com.talbero.argo.business.reference.Accessory createAccessory(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.argo.business.reference.Accessory findAccessory(java.lang.String a0) { return null; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public java.lang.Double getEqTareWeightKg() { return null; }

    public static com.talbero.argo.business.reference.Accessory resolveAccFromEq(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public void findOrCreateAccessory(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) {}
}
