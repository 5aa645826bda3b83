// Stand-in for the host platform's com.talbero.inventory.business.units.StorageRule: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class StorageRule {

    public static com.talbero.inventory.business.units.StorageRule createPowerStorageRule(java.lang.String a0, java.lang.String a1, java.lang.String a2, com.talbero.argo.business.calendar.ArgoCalendar a3) { return null; }

    public static com.talbero.inventory.business.units.StorageRule findOrCreateStorageRule(java.lang.String a0, java.lang.Boolean a1, java.lang.Boolean a2, java.lang.Boolean a3, java.lang.Boolean a4, java.lang.String a5, java.lang.String a6, com.talbero.argo.business.calendar.ArgoCalendar a7) { return null; }

    public static com.talbero.inventory.business.units.StorageRule findStorageRule(java.lang.String a0) { return null; }

    public java.lang.Long getSruleGkey() { return null; }

    public java.lang.String getSruleId() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.PowerChargeEnum a1) {}
}
