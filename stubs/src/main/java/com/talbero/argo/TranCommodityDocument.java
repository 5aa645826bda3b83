// Stand-in for the host platform's com.talbero.argo.TranCommodityDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCommodityDocument {

    public static class TranCommodity {

        public void setCmdyId(java.lang.String a0) {}
    }
}
