// Stand-in for the host platform's com.talbero.security.business.privilege.loader.AbstractPrivilegeLoader: a plain shell holding only the members the module calls.
package com.talbero.security.business.privilege.loader;

public class AbstractPrivilegeLoader {

    public com.talbero.security.authorization.IPrivilege findPrivilege(com.talbero.security.authorization.privilege.IPrivilegeId a0) { return null; }

    public void loadPrivileges(com.talbero.security.business.privilege.IPrivilegeManagerMutator a0) {}
}
