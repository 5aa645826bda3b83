// Stand-in for the host platform's com.talbero.argo.business.ArgoDatabasePurgeBean: a plain shell holding only the members the module calls.
package com.talbero.argo.business;

public class ArgoDatabasePurgeBean {

    public static com.talbero.argo.business.model.ArchiveLocPosition cloneArchiveObject(com.talbero.argo.business.model.LocPosition a0) { return null; }

    public static java.lang.Object cloneArchiveObject(com.talbero.inventory.business.imdg.Hazards a0) { return null; }

    public static java.lang.Object cloneArchiveObject(com.talbero.inventory.business.units.ImportDeliveryOrder a0) { return null; }

    public static com.talbero.inventory.business.units.ArchiveUnitEquipDamages cloneArchiveObject(com.talbero.inventory.business.units.UnitEquipDamages a0) { return null; }

    public static <T> T cloneArchiveObject(java.lang.Object a0) { return null; }

    public static java.lang.String prependFlexLabel(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }

    public static java.lang.String prependFlexLabel(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) { return null; }
}
