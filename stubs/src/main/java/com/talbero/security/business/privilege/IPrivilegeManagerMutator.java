// Stand-in for the host platform's com.talbero.security.business.privilege.IPrivilegeManagerMutator: a plain shell holding only the members the module calls.
package com.talbero.security.business.privilege;

public interface IPrivilegeManagerMutator {

    default void addPrivilege(com.talbero.security.authorization.IMutablePrivilege a0) {}

    default com.talbero.security.authorization.IPrivilege findPrivilege(com.talbero.security.authorization.privilege.IPrivilegeId a0) { return null; }
}
