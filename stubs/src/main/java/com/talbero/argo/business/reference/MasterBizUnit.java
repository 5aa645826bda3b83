// Stand-in for the host platform's com.talbero.argo.business.reference.MasterBizUnit: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class MasterBizUnit extends com.talbero.framework.persistence.HibernatingEntity {

    public static com.talbero.argo.business.reference.MasterBizUnit findBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }

    public static com.talbero.argo.business.reference.MasterBizUnit findOrCreateBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1, com.talbero.security.business.organization.Organization a2) { return null; }

    public void setBizuIsEqOperator(boolean a0) {}

    public void setBizuIsEqOwner(boolean a0) {}

    public java.lang.Object getBizuGkey() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }
}
