// Stand-in for the host platform's com.talbero.argo.EdiBooking: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiBooking {

    public java.lang.String getBookingNbr() { return null; }

    public com.talbero.argo.EdiOrderPurpose getEqoOrderPurpose() { return null; }
}
