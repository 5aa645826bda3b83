// Stand-in for the host platform's com.talbero.argo.EdiDriver: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiDriver {

    public java.lang.String getCardId() { return null; }

    public java.lang.String getLicenseNbr() { return null; }
}
