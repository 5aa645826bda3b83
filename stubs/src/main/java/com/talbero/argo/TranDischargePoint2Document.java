// Stand-in for the host platform's com.talbero.argo.TranDischargePoint2Document: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranDischargePoint2Document {

    public static class TranDischargePoint2 {

        public void setPointId(java.lang.String a0) {}
    }
}
