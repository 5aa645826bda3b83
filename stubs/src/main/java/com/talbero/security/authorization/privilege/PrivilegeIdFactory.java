// Stand-in for the host platform's com.talbero.security.authorization.privilege.PrivilegeIdFactory: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.privilege;

public class PrivilegeIdFactory {

    public static com.talbero.security.authorization.privilege.IPrivilegeId valueOf(java.lang.Object a0) { return null; }
}
