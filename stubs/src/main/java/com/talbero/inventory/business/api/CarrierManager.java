// Stand-in for the host platform's com.talbero.inventory.business.api.CarrierManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class CarrierManager {

    public void transitionCarrierAndUnitsOnboard(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.Object a2, boolean a3) {}
}
