// Stand-in for the host platform's com.talbero.argo.TranLoadPointDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranLoadPointDocument {

    public static class TranLoadPoint {

        public void setPointId(java.lang.String a0) {}
    }
}
