// Stand-in for the host platform's com.talbero.argo.TranDischargePoint1Document: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranDischargePoint1Document {

    public static class TranDischargePoint1 {

        public void setPointId(java.lang.String a0) {}
    }
}
