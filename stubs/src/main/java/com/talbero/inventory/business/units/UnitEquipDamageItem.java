// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipDamageItem: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipDamageItem {

    public com.talbero.inventory.business.units.UnitEquipDamageItem deepClone() { return null; }

    public com.talbero.argo.business.reference.EqComponent getDmgitemComponent() { return null; }

    public java.lang.Object getDmgitemDepth() { return null; }

    public java.lang.Object getDmgitemDescription() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getDmgitemDmgs() { return null; }

    public java.lang.Long getDmgitemGkey() { return null; }

    public java.lang.Object getDmgitemLength() { return null; }

    public java.lang.Object getDmgitemLocation() { return null; }

    public java.lang.Long getDmgitemQuantity() { return null; }

    public java.util.Date getDmgitemRepaired() { return null; }

    public java.util.Date getDmgitemReported() { return null; }

    public com.talbero.inventory.business.atoms.EqDamageSeverityEnum getDmgitemSeverity() { return null; }

    public com.talbero.argo.business.reference.EquipDamageType getDmgitemType() { return null; }

    public java.lang.Object getDmgitemWidth() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public static com.talbero.inventory.business.units.UnitEquipDamageItem hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.inventory.business.units.UnitEquipDamageItem hydrate(java.lang.Long a0) { return null; }

    public boolean isAccessoryDamage() { return false; }

    public boolean isChassisDamage() { return false; }

    public boolean isContainerDamage() { return false; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.reference.EqComponent a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.reference.EquipDamageType a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void update(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {}

    public void updateDamageItemFromVao(com.talbero.framework.util.ValueHolder a0) {}
}
