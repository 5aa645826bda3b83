// Stand-in for the host platform's com.talbero.inventory.business.units.GoodsDocuments: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class GoodsDocuments {
}
