// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLotIdentified: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLotIdentified extends com.talbero.cargo.business.model.CargoLot {

    public static com.talbero.cargo.business.model.CargoLotIdentified findCargoLot(com.talbero.cargo.business.model.BlItem a0, java.lang.String a1) { return null; }

    public static com.talbero.cargo.business.model.CargoLotIdentified findOrCreateCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1, java.lang.String a2) { return null; }

    public com.talbero.cargo.business.model.CargoLot findOrCreateCargoLot(com.talbero.cargo.business.model.BlItem a0, java.lang.Object a1, java.lang.String a2) { return null; }

    public void purge() {}

    public void updateLotQuantity(double a0) {}
}
