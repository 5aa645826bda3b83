// Stand-in for the host platform's com.talbero.argo.EdiWeight: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiWeight {

    public java.lang.String getWtUnit() { return null; }

    public java.lang.String getWtValue() { return null; }
}
