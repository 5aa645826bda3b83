// Stand-in for the host platform's com.talbero.argo.business.reference.Equipment: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Equipment {

    public static com.talbero.argo.business.reference.Equipment findEquipment(java.lang.String a0) { return null; }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqClass() { return null; }

    public java.lang.String getEqCscExpiration() { return null; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.Long getEqHeightMm() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public java.lang.String getEqIdPrefix() { return null; }

    public com.talbero.argo.business.reference.Group getEqIsoGroup() { return null; }

    public java.lang.Long getEqLengthMm() { return null; }

    public com.talbero.argo.business.atoms.EquipMaterialEnum getEqMaterial() { return null; }

    public java.lang.Double getEqSafeWeightKg() { return null; }

    public java.lang.Double getEqTareWeightKg() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOperator() { return null; }

    public java.lang.Object getEquipmentOperatorId() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOwner() { return null; }

    public java.lang.Object getEquipmentOwnerId() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public void upgradeEqType(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void upgradeEqCsc(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public java.lang.Object getEqStrengthCode() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) {}

    public void updateEqTareWtKg(double a0) {}

    public void updateEqSafeWtKg(double a0) {}

    public void purge() {}

    public java.lang.Object getEqGkey() { return null; }
}
