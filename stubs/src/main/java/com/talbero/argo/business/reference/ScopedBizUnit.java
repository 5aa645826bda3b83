// Stand-in for the host platform's com.talbero.argo.business.reference.ScopedBizUnit: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class ScopedBizUnit extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long bzuGkey;
    private java.lang.String bzuId;
    private java.lang.String bzuName;
    private java.lang.String bzuScac;
    private java.lang.String bzuBic;
    private com.talbero.argo.business.atoms.BizRoleEnum bzuRole;
    /** A new business unit is active. */
    private com.talbero.framework.business.atoms.LifeCycleStateEnum bzuLifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;
    private java.lang.String bzuNotes;
    private com.talbero.argo.business.reference.ContactInfo bzuCtct;

    public static com.talbero.argo.business.reference.ScopedBizUnit findEquipmentOperator(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit findEquipmentOperatorProxy(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit findEquipmentOwner(java.lang.String a0) { return null; }

    /**
     * @return the stored business unit of that id and role (one without a role matches any role), or null
     */
    public static com.talbero.argo.business.reference.ScopedBizUnit findScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ScopedBizUnit")) {
            ScopedBizUnit bzu = (ScopedBizUnit) o;
            if (a0 != null && a0.equals(bzu.getBzuId()) && (bzu.getBzuRole() == null || bzu.getBzuRole().equals(a1))) {
                return bzu;
            }
        }
        return null;
    }

    public java.lang.Long getBzuGkey() { return bzuGkey; }

    protected void setBzuGkey(java.lang.Long inBzuGkey) { bzuGkey = inBzuGkey; }

    /** The groups the unit belongs to (none at first). */
    private java.util.Set bzuGrpSet = new java.util.HashSet();

    public java.util.Set getBzuGrpSet() { return bzuGrpSet; }

    public void setBzuGrpSet(java.util.Set a0) { bzuGrpSet = a0; }

    public java.lang.String getBzuId() { return bzuId; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getBzuLifeCycleState() { return bzuLifeCycleState; }

    public void setBzuLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { bzuLifeCycleState = a0; }

    public java.lang.String getBzuNotes() { return bzuNotes; }

    public void setBzuNotes(java.lang.String a0) { bzuNotes = a0; }

    public com.talbero.argo.business.reference.ContactInfo getBzuCtct() { return bzuCtct; }

    public void setBzuCtct(com.talbero.argo.business.reference.ContactInfo a0) { bzuCtct = a0; }

    public java.lang.String getBzuName() { return bzuName; }

    public com.talbero.argo.business.atoms.BizRoleEnum getBzuRole() { return bzuRole; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return bzuLifeCycleState; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { bzuLifeCycleState = a0; }

    public java.io.Serializable getPrimaryKey() { return bzuGkey; }

    public java.lang.String getBzuScac() { return bzuScac; }

    public java.lang.String getBzuBic() { return bzuBic; }

    public static com.talbero.argo.business.reference.ScopedBizUnit hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit hydrate(java.lang.Long a0) { return null; }

    public void initializeDefaultProperties() {}

    public static com.talbero.argo.business.reference.ScopedBizUnit resolveScopedBizUnit(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.BizRoleEnum a2) { return null; }

    protected void setBzuBic(java.lang.String a0) { bzuBic = a0; }

    public void setBzuId(java.lang.String a0) { bzuId = a0; }

    public void setBzuName(java.lang.String a0) { bzuName = a0; }

    public void setBzuRole(com.talbero.argo.business.atoms.BizRoleEnum a0) { bzuRole = a0; }

    protected void setBzuScac(java.lang.String a0) { bzuScac = a0; }

    public com.talbero.framework.util.BizViolation validateDeletion() { return null; }

    public void setBzuBizRoleMisc(java.lang.String a0) {}

    public static com.talbero.argo.business.reference.ScopedBizUnit findOrCreateScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }

    public static java.lang.Object findOrCreateLeasingCompany(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.ScopedBizUnit loadByPrimaryKey(java.io.Serializable a0) { return null; }
}
