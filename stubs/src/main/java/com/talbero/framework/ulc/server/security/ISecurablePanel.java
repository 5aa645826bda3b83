// Stand-in for the host platform's com.talbero.framework.ulc.server.security.ISecurablePanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.security;

public interface ISecurablePanel {

    default com.talbero.security.authorization.securable.ISecurableObject getSecuredObject() { return null; }
}
