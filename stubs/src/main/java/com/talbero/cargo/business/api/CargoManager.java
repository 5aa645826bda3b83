// Stand-in for the host platform's com.talbero.cargo.business.api.CargoManager: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.api;

public class CargoManager {

    public void cancelManifestCargoLot(com.talbero.cargo.business.model.CargoLot a0) {}

    public java.lang.Object cancelTruckDevan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    public java.lang.Object cancelTruckVan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }
}
