// Stand-in for the host platform's com.talbero.argo.business.model.FacilityRelay: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class FacilityRelay {

    public static com.talbero.argo.business.model.FacilityRelay findFacilityRelay(java.lang.Object a0, java.lang.Object a1) { return null; }

    public java.lang.Object getFcyrelayGkey() { return null; }
}
