// Stand-in for the host platform's com.talbero.argo.EdiHazard: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiHazard {

    public java.lang.String getImdgClass() { return null; }
}
