// Stand-in for the host platform's com.talbero.argo.TranUnitDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranUnitDocument {

    public static class TranUnit {

        public void setUnitId(java.lang.String a0) {}
    }
}
