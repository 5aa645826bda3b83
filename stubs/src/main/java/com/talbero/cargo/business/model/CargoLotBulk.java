// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLotBulk: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLotBulk extends com.talbero.cargo.business.model.CargoLot {

    public static com.talbero.cargo.business.model.CargoLotBulk createCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1) { return null; }

    public static com.talbero.cargo.business.model.CargoLotBulk createCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1, double a2, boolean a3) { return null; }

    public static com.talbero.cargo.business.model.CargoLotBulk findOrCreateCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1, com.talbero.argo.business.model.LocPosition a2) { return null; }

    public void updateLotPosition(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateLotQuantity(java.lang.Double a0) {}
}
