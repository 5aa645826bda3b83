// Stand-in for the host platform's com.talbero.argo.business.model.FacilityRelay: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class FacilityRelay {

    public static com.talbero.argo.business.model.FacilityRelay findFacilityRelay(java.lang.Object a0, java.lang.Object a1) { return null; }

    public static com.talbero.argo.business.model.FacilityRelay findOrCreateFacilityRelay(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.Facility a1, com.talbero.argo.business.atoms.LocTypeEnum a2, java.lang.Long a3, java.lang.Long a4) { return null; }

    public java.lang.Long getFcyrelayGkey() { return null; }
}
