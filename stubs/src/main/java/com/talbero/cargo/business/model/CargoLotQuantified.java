// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLotQuantified: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLotQuantified {

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }
}
