// Stand-in for the host platform's com.talbero.security.portal.SecurityBeanUtils: a plain shell holding only the members the module calls.
package com.talbero.security.portal;

public class SecurityBeanUtils {

    public static com.talbero.security.license.ILicenseManager getLicenseManager() { return null; }

    /** The host's secured object manager: the launcher's one user holds every privilege, so an object secured by one stays open to him. */
    private static final com.talbero.security.authorization.securable.ISecuredObjectManager SECURED_OBJECT_MANAGER =
            new com.talbero.security.authorization.securable.ISecuredObjectManager() { };

    public static com.talbero.security.authorization.securable.ISecuredObjectManager getSecuredObjectManager() { return SECURED_OBJECT_MANAGER; }
}
