// Stand-in for the host platform's com.talbero.argo.EdiShippingLine: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiShippingLine {

    public java.lang.String getShippingLineCode() { return null; }

    public java.lang.String getShippingLineCodeAgency() { return null; }
}
