// Stand-in for the host platform's com.talbero.inventory.business.units.GoodsDeclaration: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class GoodsDeclaration {

    public java.util.Set<com.talbero.inventory.business.units.GoodsDocuments> getGdsdeclDocuments() { return null; }
}
