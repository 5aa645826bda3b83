// Stand-in for the host platform's com.talbero.framework.ulc.server.security.SecurableNode: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.security;

public class SecurableNode {

    public static com.talbero.security.authorization.securable.ISecurableObject valueOf(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate a0) { return null; }
}
