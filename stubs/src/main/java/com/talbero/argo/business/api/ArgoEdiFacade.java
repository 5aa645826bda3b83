// Stand-in for the host platform's EDI facade of the argo layer: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoEdiFacade {

    public com.talbero.argo.business.model.CarrierVisit findVesselVisit(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiFacility a1, com.talbero.argo.EdiVesselVisit a2, java.lang.Object a3, com.talbero.argo.business.reference.RoutingPoint a4, boolean a5) throws com.talbero.framework.util.BizViolation { return null; }
}
