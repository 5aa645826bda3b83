// Stand-in for the host platform's com.talbero.argo.EdiVesselVisit: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiVesselVisit {

    public java.lang.Object getLoadPort() { return null; }

    public java.lang.Object getVesselVisitFlexFields() { return null; }
}
