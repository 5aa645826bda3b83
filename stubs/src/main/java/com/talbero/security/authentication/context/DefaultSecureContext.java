// Stand-in for the host platform's com.talbero.security.authentication.context.DefaultSecureContext: a plain shell holding only the members the module calls.
package com.talbero.security.authentication.context;

public class DefaultSecureContext {

    public static com.talbero.security.authentication.context.DefaultSecureContext create(com.talbero.security.apiobj.SecuritySessionID a0) { return null; }

    public java.lang.String getSecuritySessionId() { return null; }

    public void setAuthentication(java.lang.Object a0) {}
}
