// Stand-in for the host platform's com.talbero.security.test.AuthenticationUtils: a plain shell holding only the members the module calls.
package com.talbero.security.test;

public class AuthenticationUtils {

    public static com.talbero.framework.portal.UserContext getAuthenticatedUserContext(java.lang.String a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return null; }
}
