// Stand-in for the host platform's com.talbero.argo.EdiOrderPurpose: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiOrderPurpose {

    public java.lang.String getOrderPurposeId() { return null; }

    public java.lang.String getOrderPurposeDescription() { return null; }
}
