// Stand-in for the host platform's com.talbero.argo.TruckingCompany: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TruckingCompany {

    public java.lang.String getTruckingCompanyCode() { return null; }

    public java.lang.String getTruckingCompanyCodeAgency() { return null; }
}
