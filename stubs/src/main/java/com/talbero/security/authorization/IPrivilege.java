// Stand-in for the host platform's com.talbero.security.authorization.IPrivilege: a plain shell holding only the members the module calls.
package com.talbero.security.authorization;

public interface IPrivilege {

    default com.talbero.security.authorization.privilege.IPrivilegeId getPrivilegeId() { return null; }

    default boolean isAllowed(com.talbero.framework.portal.UserContext a0) { return false; }
}
