// Stand-in for the host platform's com.talbero.security.authentication.system.SystemUserAuthentication: a plain shell holding only the members the module calls.
package com.talbero.security.authentication.system;

public class SystemUserAuthentication {

    public static java.lang.Object getInstance() { return null; }
}
