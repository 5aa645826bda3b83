// Stand-in for the host platform's com.talbero.argo.TranOperatorDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranOperatorDocument {

    public static class TranOperator {

        public void setOprId(java.lang.String a0) {}
    }
}
