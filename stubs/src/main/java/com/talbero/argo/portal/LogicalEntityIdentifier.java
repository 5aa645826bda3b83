// Stand-in for the host platform's com.talbero.argo.portal.LogicalEntityIdentifier: a plain shell holding only the members the module calls.
package com.talbero.argo.portal;

public class LogicalEntityIdentifier {

    public LogicalEntityIdentifier(java.io.Serializable a0, com.talbero.argo.business.atoms.LogicalEntityEnum a1) {
        }

    public java.io.Serializable getGkey() { return null; }
}
