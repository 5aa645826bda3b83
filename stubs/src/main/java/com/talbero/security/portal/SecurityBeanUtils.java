// Stand-in for the host platform's com.talbero.security.portal.SecurityBeanUtils: a plain shell holding only the members the module calls.
package com.talbero.security.portal;

public class SecurityBeanUtils {

    public static com.talbero.security.license.ILicenseManager getLicenseManager() { return null; }

    public static com.talbero.security.authorization.securable.ISecuredObjectManager getSecuredObjectManager() { return null; }
}
