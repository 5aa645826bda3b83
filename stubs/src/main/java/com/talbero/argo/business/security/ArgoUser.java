// Stand-in for the host platform's com.talbero.argo.business.security.ArgoUser: a plain shell holding only the members the module calls.
package com.talbero.argo.business.security;

public class ArgoUser {

    public static com.talbero.argo.business.security.ArgoUser findArgoUser(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.security.ArgoUser findByPrimaryKey(java.io.Serializable a0) { return null; }

    public static com.talbero.argo.business.security.ArgoUser findOrCreateArgoUser(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) { return null; }

    public com.talbero.inventory.business.units.Unit getArgouserCompanyBizUnit() { return null; }

    public com.talbero.framework.util.scope.ScopeCoordinates getBroadestAllowedScope() { return null; }

    public java.lang.Long getBuserGkey() { return null; }

    public java.lang.Object getBuserUid() { return null; }

    public void setBuserRoleList(java.util.Set<com.talbero.security.business.user.SecRole> a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.KeySetOwnerEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void setScope(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {}
}
