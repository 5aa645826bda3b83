// Stand-in for the host platform's com.talbero.security.license.ILicenseManager: a plain shell holding only the members the module calls.
package com.talbero.security.license;

public interface ILicenseManager {

    default boolean isPrivilegeLicensed(com.talbero.framework.util.scope.ScopeCoordinates a0, com.talbero.security.authorization.privilege.IPrivilegeId a1, boolean a2) { return false; }
}
