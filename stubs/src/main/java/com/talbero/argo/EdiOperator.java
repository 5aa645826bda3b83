// Stand-in for the host platform's com.talbero.argo.EdiOperator: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiOperator {

    public java.lang.String getOperator() { return null; }

    public java.lang.String getOperatorCodeAgency() { return null; }
}
