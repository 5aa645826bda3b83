// Stand-in for the host platform's com.talbero.inventory.business.units.UnitYardVisit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitYardVisit {

    public java.lang.Long getUyvGkey() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUyvUfv() { return null; }

    public java.util.List<com.talbero.inventory.business.moves.WorkInstruction> getUyvWiList() { return null; }

    public void ensureWiList() {}
}
