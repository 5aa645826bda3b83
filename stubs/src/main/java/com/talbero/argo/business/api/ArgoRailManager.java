// Stand-in for the host platform's com.talbero.argo.business.api.ArgoRailManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoRailManager {

    public com.talbero.argo.business.model.CarrierVisit createOrUpdateTrainVisitDetails(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, java.util.Date a2) { return null; }
}
