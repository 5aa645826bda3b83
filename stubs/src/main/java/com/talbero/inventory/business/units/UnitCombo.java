// Stand-in for the host platform's com.talbero.inventory.business.units.UnitCombo: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitCombo {

    public java.util.Set<com.talbero.inventory.business.units.Unit> getUcUnits() { return null; }
}
