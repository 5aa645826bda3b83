// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipDamages: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipDamages implements java.io.Serializable {

    public com.talbero.inventory.business.units.UnitEquipDamageItem addDamageItem(com.talbero.argo.business.reference.EquipDamageType a0, com.talbero.argo.business.reference.EqComponent a1, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public void addDamageItem(com.talbero.framework.util.ValueHolder a0) {}

    public void addDamageItem(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {}

    public void attachDamagesToEntity(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1) {}

    public com.talbero.inventory.business.atoms.EqDamageSeverityEnum calculateDamageSeverity() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages cloneDamages() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages cloneDamages(java.lang.Object a0) { return null; }

    public void deleteDamageItem(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {}

    public java.util.Iterator<com.talbero.inventory.business.units.UnitEquipDamageItem> getDamageItemsIterator() { return null; }

    public com.talbero.framework.util.ValueHolder[] getDmgsDamageItemsVao() { return null; }

    public java.lang.Long getDmgsGkey() { return null; }

    public java.util.List<com.talbero.inventory.business.units.UnitEquipDamageItem> getDmgsItems() { return null; }

    public java.lang.Long getDmgsOwnerEntityGkey() { return null; }

    public java.lang.String getDmgsOwnerEntityName() { return null; }

    public com.talbero.framework.util.ValueHolder[] getMobileDmgsDamageItemsVao() { return null; }

    public static com.talbero.inventory.business.units.UnitEquipDamages hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.inventory.business.units.UnitEquipDamages hydrate(java.lang.Long a0) { return null; }

    public void setDmgsDamageItemsVao(com.talbero.framework.util.ValueHolder[] a0) {}

    public void setDmgsDamageItemsVao(com.talbero.framework.util.ValueObject[] a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.io.Serializable a1) {}
}
