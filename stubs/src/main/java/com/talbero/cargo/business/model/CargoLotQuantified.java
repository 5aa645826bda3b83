// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLotQuantified: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLotQuantified extends com.talbero.cargo.business.model.CargoLot {
}
