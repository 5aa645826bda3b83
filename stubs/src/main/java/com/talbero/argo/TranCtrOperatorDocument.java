// Stand-in for the host platform's com.talbero.argo.TranCtrOperatorDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCtrOperatorDocument {

    public static class TranCtrOperator {

        public void setBizuId(java.lang.String a0) {}

        public void setBizuIsDeprecated(java.lang.String a0) {}
    }
}
