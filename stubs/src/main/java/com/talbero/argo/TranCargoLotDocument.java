// Stand-in for the host platform's com.talbero.argo.TranCargoLotDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCargoLotDocument {

    public static class TranCargoLot {

        public void setLotColor(java.lang.String a0) {}

        public void setLotId(java.lang.String a0) {}

        public void setLotModel(java.lang.String a0) {}

        public void setLotQuantity(java.lang.Double a0) {}
    }
}
