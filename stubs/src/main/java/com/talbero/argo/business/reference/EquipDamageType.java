// Stand-in for the host platform's com.talbero.argo.business.reference.EquipDamageType: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipDamageType {

    public static com.talbero.argo.business.reference.EquipDamageType findEquipDamageType(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public static com.talbero.argo.business.reference.EquipDamageType findOrCreateEquipDamageType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipClassEnum a2) { return null; }

    public java.lang.Object getEqdmgtypDescription() { return null; }

    public com.talbero.argo.business.atoms.EquipClassEnum getEqdmgtypEqClass() { return null; }

    public java.io.Serializable getEqdmgtypGkey() { return null; }

    public java.lang.String getEqdmgtypId() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
