// Stand-in for the host platform's com.talbero.argo.EdiTruckVisit: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiTruckVisit {

    public java.lang.String getTruckId() { return null; }

    public java.lang.Object getTruckLicenseNbr() { return null; }

    public com.talbero.argo.TruckingCompany getTruckingCompany() { return null; }
}
