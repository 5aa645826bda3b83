// Stand-in for the host platform's com.talbero.argo.TranUnitBlsDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranUnitBlsDocument {

    public static class TranUnitBls {

        public void setBlNbrArray(java.lang.String[] a0) {}
    }
}
