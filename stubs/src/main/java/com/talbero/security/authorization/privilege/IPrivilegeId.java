// Stand-in for the host platform's com.talbero.security.authorization.privilege.IPrivilegeId: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.privilege;

public interface IPrivilegeId {

    default java.lang.String getKey() { return null; }
}
