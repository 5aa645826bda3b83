// Stand-in for the host platform's com.talbero.argo.portal.LogicalEntityIdentifier: a plain shell holding only the members the module calls.
package com.talbero.argo.portal;

public class LogicalEntityIdentifier {

    public java.lang.Object getGkey() { return null; }
}
