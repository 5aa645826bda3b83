// Stand-in for the host platform's com.talbero.argo.TranComplexDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranComplexDocument {

    public static class TranComplex {

        public void setCpxId(java.lang.String a0) {}
    }
}
