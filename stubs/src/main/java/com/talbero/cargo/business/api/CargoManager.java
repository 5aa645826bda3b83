// Stand-in for the host platform's com.talbero.cargo.business.api.CargoManager: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.api;

public class CargoManager {

    public void cancelManifestCargoLot(com.talbero.cargo.business.model.CargoLot a0) {}

    public com.talbero.inventory.business.units.Unit cancelTruckDevan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    public com.talbero.inventory.business.units.Unit cancelTruckVan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    public com.talbero.cargo.business.model.CargoLot devanCargoLotCallback(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    public java.util.List<com.talbero.inventory.business.units.Unit> findUnitsOnTruck(java.lang.Long a0, com.talbero.cargo.business.model.BlItem a1) { return null; }

    public com.talbero.cargo.business.model.CargoLot manifestBlItemOnTruck(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.BlItem a1, java.lang.String a2, java.lang.Double a3) { return null; }

    public com.talbero.cargo.business.model.CargoLot vanCargoLotCallback(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }
}
