// Stand-in for the host platform's com.talbero.argo.TranHazardPlacardDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranHazardPlacardDocument {

    public static class TranHazardPlacard {

        public void setHzrdipDescription(java.lang.Object a0) {}

        public void setPlacardFurtherExplanation(java.lang.Object a0) {}

        public void setPlacardMinWtKg(java.lang.Object a0) {}

        public void setPlacardText(java.lang.String a0) {}
    }
}
