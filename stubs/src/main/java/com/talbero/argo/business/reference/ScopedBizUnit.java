// Stand-in for the host platform's com.talbero.argo.business.reference.ScopedBizUnit: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class ScopedBizUnit {

    public static com.talbero.argo.business.reference.ScopedBizUnit findEquipmentOperator(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit findEquipmentOwner(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit findScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }

    public java.lang.Long getBzuGkey() { return null; }

    public java.util.Set getBzuGrpSet() { return null; }

    public java.lang.String getBzuId() { return null; }

    public java.lang.Object getBzuLifeCycleState() { return null; }

    public java.lang.Object getBzuName() { return null; }

    public java.lang.Object getBzuRole() { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit hydrate(java.lang.Long a0) { return null; }

    public void initializeDefaultProperties() {}

    public static com.talbero.argo.business.reference.ScopedBizUnit resolveScopedBizUnit(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.BizRoleEnum a2) { return null; }

    protected void setBzuBic(java.lang.String a0) {}

    public void setBzuId(java.lang.String a0) {}

    public void setBzuName(java.lang.String a0) {}

    public void setBzuRole(com.talbero.argo.business.atoms.BizRoleEnum a0) {}

    protected void setBzuScac(java.lang.String a0) {}

    public com.talbero.framework.util.BizViolation validateDeletion() { return null; }
}
