// Stand-in for the host platform's com.talbero.inventory.business.units.UnitCombo: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitCombo {

    public java.lang.Object getUcGkey() { return null; }

    public java.util.Set<com.talbero.inventory.business.units.Unit> getUcUnits() { return null; }

    public java.util.Iterator<com.talbero.inventory.business.units.UnitNode> iterator() { return null; }

    public java.lang.Object size() { return null; }
}
