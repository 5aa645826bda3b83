// Stand-in for the host platform's com.talbero.argo.EdiCarrierVisit: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiCarrierVisit {

    public com.talbero.argo.EdiTruckVisit getEdiTruckVisit() { return null; }

    public com.talbero.argo.EdiVesselVisit getEdiVesselVisit() { return null; }
}
