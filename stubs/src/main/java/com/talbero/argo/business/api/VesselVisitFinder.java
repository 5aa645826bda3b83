// Stand-in for the host platform's com.talbero.argo.business.api.VesselVisitFinder: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class VesselVisitFinder {

    public com.talbero.argo.business.model.CarrierVisit createTestVesselVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3, java.lang.String a4, java.lang.String a5, java.lang.String a6, java.lang.String a7, java.lang.String a8, java.lang.String a9, java.lang.String a10, java.lang.Object a11) { return null; }

}
