// Stand-in for the host platform's com.talbero.argo.business.reference.EqComponent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EqComponent {

    public static com.talbero.argo.business.reference.EqComponent findEqComponent(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public java.lang.String getEqcmpDescription() { return null; }

    public java.lang.String getEqcmpId() { return null; }

    public java.lang.Long getEqcmpGkey() { return null; }

    public static com.talbero.argo.business.reference.EqComponent findOrCreateEqComponent(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipClassEnum a2) { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
