// Stand-in for the host platform's com.talbero.argo.EdiContainer: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiContainer {

    public java.lang.String getContainerIntendedOutboundMode() { return null; }
}
