// Stand-in for the host platform's com.talbero.argo.business.reference.Chassis: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Chassis extends com.talbero.argo.business.reference.Equipment {

    public static com.talbero.argo.business.reference.Chassis createChassis(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.argo.business.reference.Chassis findChassis(java.lang.String a0) { return null; }

    public static java.lang.String findFullIdOrPadCheckDigit(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Chassis findOrCreateChassis(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DataSourceEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.argo.business.reference.EquipType getEqEquipType() { return null; }

    public java.lang.Long getEqGkey() { return null; }

    public java.lang.String getEqIdFull() { return null; }

    public java.lang.Double getEqSafeWeightKg() { return null; }

    public java.lang.Double getEqTareWeightKg() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEquipmentOperator() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public void upgradeEqTareWeight(java.lang.Double a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void upgradeEqType(java.lang.String a0, com.talbero.argo.business.atoms.DataSourceEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) {}

    public void updateEqTareWtKg(double a0) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}

    public void updateEqSafeWtKg(double a0) {}

    public java.lang.Object getEqLifeCycleState() { return null; }
}
