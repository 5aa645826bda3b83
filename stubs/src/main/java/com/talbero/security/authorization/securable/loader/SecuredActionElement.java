// Stand-in for the host platform's com.talbero.security.authorization.securable.loader.SecuredActionElement: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.securable.loader;

public class SecuredActionElement {

    public SecuredActionElement(com.talbero.security.authorization.IMutablePrivilege a0, java.lang.String a1, java.lang.Object a2) {
        }
}
