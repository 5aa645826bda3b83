// Stand-in for the host platform's com.talbero.inventory.business.units.ArchiveImportDeliveryOrder: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class ArchiveImportDeliveryOrder {

    public static com.talbero.inventory.business.units.ArchiveImportDeliveryOrder findbyOriginalGkey(java.lang.Object a0) { return null; }
}
