// Stand-in for the host platform's com.talbero.argo.EdiTruckingCompany: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiTruckingCompany {

    public java.lang.String getTruckingCompanyCode() { return null; }

    public java.lang.String getTruckingCompanyCodeAgency() { return null; }

    public java.lang.String getTruckingCompanyId() { return null; }

    public java.lang.String getTruckingCompanyName() { return null; }
}
