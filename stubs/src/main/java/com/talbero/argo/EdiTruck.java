// Stand-in for the host platform's com.talbero.argo.EdiTruck: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiTruck {

    public java.lang.String getLicenseNbr() { return null; }

    public java.lang.String getTruckId() { return null; }
}
