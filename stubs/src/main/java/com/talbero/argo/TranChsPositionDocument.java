// Stand-in for the host platform's com.talbero.argo.TranChsPositionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranChsPositionDocument {

    public static class TranChsPosition {

        public void setPosLocId(java.lang.Object a0) {}
    }
}
