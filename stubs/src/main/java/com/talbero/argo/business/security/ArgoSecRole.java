// Stand-in for the host platform's com.talbero.argo.business.security.ArgoSecRole: a plain shell holding only the members the module calls.
package com.talbero.argo.business.security;

public class ArgoSecRole extends com.talbero.security.business.user.SecRole {

    public void addPrivilege(java.lang.Object a0) {}

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}

    public static com.talbero.argo.business.security.ArgoSecRole findArgoSecRole(java.lang.String a0) {
        for (Object role : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ArgoSecRole")) {
            if (a0 != null && a0.equals(((ArgoSecRole) role).getRoleSecName())) {
                return (ArgoSecRole) role;
            }
        }
        return null;
    }

    public static com.talbero.argo.business.security.ArgoSecRole findOrCreateSecRole(java.lang.String a0) { return null; }

    public java.lang.Object getRolePrivileges() { return null; }

    public void setArgroleOperator(com.talbero.argo.business.model.Operator a0) {}

    public void setRoleCreator(java.lang.String a0) {}

    public void setRoleDescription(java.lang.String a0) {}
}
