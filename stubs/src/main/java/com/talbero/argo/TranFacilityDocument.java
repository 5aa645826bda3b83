// Stand-in for the host platform's com.talbero.argo.TranFacilityDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranFacilityDocument {

    public static class TranFacility {

        public void setFcyId(java.lang.String a0) {}
    }
}
