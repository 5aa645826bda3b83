// Stand-in for the host platform's com.talbero.argo.business.reference.EquipType: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipType {

    public static com.talbero.argo.business.reference.EquipType findEquipArcheType(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, com.talbero.argo.business.atoms.EquipClassEnum a3) { return null; }

    public static com.talbero.argo.business.reference.EquipType findEquipType(com.talbero.argo.business.atoms.EquipNominalHeightEnum a0, com.talbero.argo.business.atoms.EquipIsoGroupEnum a1, com.talbero.argo.business.atoms.EquipNominalLengthEnum a2, com.talbero.argo.business.atoms.EquipClassEnum a3) { return null; }

    public static com.talbero.argo.business.reference.EquipType findEquipType(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.EquipType findOrCreateEquipType(java.lang.String a0) { return null; }

    public boolean fits20() { return false; }

    public boolean fits24() { return false; }

    public boolean fits30() { return false; }

    public boolean fits40() { return false; }

    public boolean fits45() { return false; }

    public boolean fits48() { return false; }

    public boolean fits53() { return false; }

    public com.talbero.argo.business.reference.EquipType getEqtypArchetype() { return null; }

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getEqtypBasicLength() { return null; }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqtypClass() { return null; }

    public java.lang.String getEqtypDescription() { return null; }

    public java.lang.Long getEqtypGkey() { return null; }

    public java.lang.String getEqtypId() { return null; }

    public com.talbero.argo.business.atoms.EquipIsoGroupEnum getEqtypIsoGroup() { return null; }

    public java.lang.Long getEqtypMilliTeus() { return null; }

    public com.talbero.argo.business.atoms.EquipNominalHeightEnum getEqtypNominalHeight() { return null; }

    public com.talbero.argo.business.atoms.EquipNominalLengthEnum getEqtypNominalLength() { return null; }

    public java.lang.Double getEqtypSafeWeightKg() { return null; }

    public java.lang.Object getEqtypTareWeightKg() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.Double getTareWeightKg() { return null; }

    public static com.talbero.argo.business.reference.EquipType getUnknownEquipType() { return null; }

    public boolean isChassis() { return false; }

    public boolean isOogOk() { return false; }

    public boolean isTemperatureControlled() { return false; }

    public boolean isUnknownType() { return false; }

    public static com.talbero.argo.business.reference.EquipType createEquipType(java.lang.String a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.EquipNominalHeightEnum a1) {}

    public static com.talbero.argo.business.reference.EquipType updateOrCreateNonStandardType(java.lang.String a0, java.lang.String a1) { return null; }

    public void setTareKg(double a0) {}

    public java.lang.Object createEquipType(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public java.lang.Object hydrate(java.io.Serializable a0) { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public void setLengthMm(int a0) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
