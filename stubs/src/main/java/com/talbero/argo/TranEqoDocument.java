// Stand-in for the host platform's com.talbero.argo.TranEqoDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranEqoDocument {

    public static class TranEqo {

        public void setEqboNbr(java.lang.String a0) {}

        public void setEqoLineId(java.lang.String a0) {}

        public void setEqoLineName(java.lang.String a0) {}
    }
}
