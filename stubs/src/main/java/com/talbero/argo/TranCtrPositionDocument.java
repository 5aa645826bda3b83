// Stand-in for the host platform's com.talbero.argo.TranCtrPositionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCtrPositionDocument {

    public static class TranCtrPosition {

        public void setPosLocId(java.lang.Object a0) {}
    }
}
