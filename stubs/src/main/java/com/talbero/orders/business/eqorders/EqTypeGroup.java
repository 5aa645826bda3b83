// Stand-in for the host platform's com.talbero.orders.business.eqorders.EqTypeGroup: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * Every method ignores its arguments, and both finders always return null.
 */
public class EqTypeGroup {

    public void addGroupItem(com.talbero.argo.business.atoms.EquipNominalLengthEnum a0, com.talbero.argo.business.atoms.EquipIsoGroupEnum a1, com.talbero.argo.business.atoms.EquipNominalHeightEnum a2) {}

    public void addGroupItem(com.talbero.argo.business.reference.EquipType a0) {}

    public static com.talbero.orders.business.eqorders.EqTypeGroup findOrCreateEqTypeGroup(java.lang.String a0, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a1, com.talbero.argo.business.reference.LineOperator a2) { return null; }

    public static com.talbero.orders.business.eqorders.EqTypeGroup findOrCreateEqTypeGroup(java.lang.String a0, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a1, com.talbero.argo.business.reference.ScopedBizUnit a2) { return null; }

    public void setEqtypegrpLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
