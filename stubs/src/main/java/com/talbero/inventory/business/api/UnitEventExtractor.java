// Stand-in for the host platform's com.talbero.inventory.business.api.UnitEventExtractor: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitEventExtractor {

    public void extractUnitEvents(java.io.Serializable[] a0) {}
}
