// Stand-in for the host platform's com.talbero.security.authorization.entity.AbstractQueryBasedPrivilegeManager: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.entity;

public class AbstractQueryBasedPrivilegeManager {

    public static java.lang.Object NAME_SEPARATOR;

    protected com.talbero.framework.portal.query.DomainQuery getDomainQuery() { return null; }

    protected java.lang.String getPrivilegeName(com.talbero.framework.persistence.Entity a0, java.lang.String a1) { return null; }

    protected void preProcessInsert(com.talbero.security.authorization.IMutablePrivilege a0, com.talbero.framework.persistence.Entity a1, java.lang.String a2) {}

    protected boolean supports(com.talbero.security.authorization.privilege.IPrivilegeId a0) { return false; }
}
