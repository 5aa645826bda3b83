// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipDamageItem: a stored damage item (type, component, severity, size, dates) of a damages set, holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipDamageItem extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long dmgitemGkey;
    private com.talbero.inventory.business.units.UnitEquipDamages dmgitemDmgs;
    private com.talbero.argo.business.reference.EquipDamageType dmgitemType;
    private com.talbero.argo.business.reference.EqComponent dmgitemComponent;
    private com.talbero.inventory.business.atoms.EqDamageSeverityEnum dmgitemSeverity;
    private java.lang.String dmgitemLocation;
    private java.lang.Long dmgitemQuantity;
    private java.lang.Double dmgitemLength;
    private java.lang.Double dmgitemWidth;
    private java.lang.Double dmgitemDepth;
    private java.util.Date dmgitemReported;
    private java.util.Date dmgitemRepaired;
    private java.lang.String dmgitemDescription;

    /**
     * @return a new item with this item's values (of no set yet)
     */
    public com.talbero.inventory.business.units.UnitEquipDamageItem deepClone() {
        UnitEquipDamageItem clone = new UnitEquipDamageItem();
        clone.update(this);
        return clone;
    }

    public com.talbero.argo.business.reference.EqComponent getDmgitemComponent() { return dmgitemComponent; }

    public void setDmgitemComponent(com.talbero.argo.business.reference.EqComponent a0) { dmgitemComponent = a0; }

    public java.lang.Object getDmgitemDepth() { return dmgitemDepth; }

    public void setDmgitemDepth(java.lang.Double a0) { dmgitemDepth = a0; }

    public java.lang.Object getDmgitemDescription() { return dmgitemDescription; }

    public void setDmgitemDescription(java.lang.String a0) { dmgitemDescription = a0; }

    public com.talbero.inventory.business.units.UnitEquipDamages getDmgitemDmgs() { return dmgitemDmgs; }

    public void setDmgitemDmgs(com.talbero.inventory.business.units.UnitEquipDamages a0) { dmgitemDmgs = a0; }

    public java.lang.Long getDmgitemGkey() { return dmgitemGkey; }

    public void setDmgitemGkey(java.lang.Long a0) { dmgitemGkey = a0; }

    public java.lang.Object getDmgitemLength() { return dmgitemLength; }

    public void setDmgitemLength(java.lang.Double a0) { dmgitemLength = a0; }

    public java.lang.Object getDmgitemLocation() { return dmgitemLocation; }

    public void setDmgitemLocation(java.lang.String a0) { dmgitemLocation = a0; }

    public java.lang.Long getDmgitemQuantity() { return dmgitemQuantity; }

    public void setDmgitemQuantity(java.lang.Long a0) { dmgitemQuantity = a0; }

    public java.util.Date getDmgitemRepaired() { return dmgitemRepaired; }

    public void setDmgitemRepaired(java.util.Date a0) { dmgitemRepaired = a0; }

    public java.util.Date getDmgitemReported() { return dmgitemReported; }

    public void setDmgitemReported(java.util.Date a0) { dmgitemReported = a0; }

    public com.talbero.inventory.business.atoms.EqDamageSeverityEnum getDmgitemSeverity() { return dmgitemSeverity; }

    public void setDmgitemSeverity(com.talbero.inventory.business.atoms.EqDamageSeverityEnum a0) { dmgitemSeverity = a0; }

    public com.talbero.argo.business.reference.EquipDamageType getDmgitemType() { return dmgitemType; }

    public void setDmgitemType(com.talbero.argo.business.reference.EquipDamageType a0) { dmgitemType = a0; }

    public java.lang.Object getDmgitemWidth() { return dmgitemWidth; }

    public void setDmgitemWidth(java.lang.Double a0) { dmgitemWidth = a0; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldId a0) { return getValueObject(); }

    public static com.talbero.inventory.business.units.UnitEquipDamageItem hydrate(java.io.Serializable a0) {
        return (UnitEquipDamageItem) com.talbero.framework.persistence.HibernateApi.getInstance().get(UnitEquipDamageItem.class, a0);
    }

    public static com.talbero.inventory.business.units.UnitEquipDamageItem hydrate(java.lang.Long a0) { return hydrate((java.io.Serializable) a0); }

    public boolean isAccessoryDamage() { return isOfClass(com.talbero.argo.business.atoms.EquipClassEnum.ACCESSORY); }

    public boolean isChassisDamage() { return isOfClass(com.talbero.argo.business.atoms.EquipClassEnum.CHASSIS); }

    public boolean isContainerDamage() { return isOfClass(com.talbero.argo.business.atoms.EquipClassEnum.CONTAINER); }

    private boolean isOfClass(com.talbero.argo.business.atoms.EquipClassEnum inClass) {
        return dmgitemType != null && inClass.equals(dmgitemType.getEqdmgtypEqClass());
    }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.reference.EqComponent a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.reference.EquipDamageType a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    /** Takes the other item's values (its set and key stay). */
    public void update(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {
        dmgitemType = a0.dmgitemType;
        dmgitemComponent = a0.dmgitemComponent;
        dmgitemSeverity = a0.dmgitemSeverity;
        dmgitemLocation = a0.dmgitemLocation;
        dmgitemQuantity = a0.dmgitemQuantity;
        dmgitemLength = a0.dmgitemLength;
        dmgitemWidth = a0.dmgitemWidth;
        dmgitemDepth = a0.dmgitemDepth;
        dmgitemReported = a0.dmgitemReported;
        dmgitemRepaired = a0.dmgitemRepaired;
        dmgitemDescription = a0.dmgitemDescription;
    }

    /** Takes the values present in the holder (a type or component given by its key is loaded); the set and key stay. */
    public void updateDamageItemFromVao(com.talbero.framework.util.ValueHolder a0) {
        for (com.talbero.framework.metafields.MetafieldId field : a0.getFields()) {
            if (com.talbero.inventory.InventoryField.DMGITEM_GKEY.equals(field) || com.talbero.inventory.InventoryField.DMGITEM_DMGS.equals(field)) {
                continue;
            }
            java.lang.Object value = a0.getFieldValue(field);
            if (com.talbero.inventory.InventoryField.DMGITEM_TYPE.equals(field) && value instanceof java.io.Serializable && !(value instanceof com.talbero.argo.business.reference.EquipDamageType)) {
                value = com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.argo.business.reference.EquipDamageType.class, (java.io.Serializable) value);
            } else if (com.talbero.inventory.InventoryField.DMGITEM_COMPONENT.equals(field) && value instanceof java.io.Serializable && !(value instanceof com.talbero.argo.business.reference.EqComponent)) {
                value = com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.argo.business.reference.EqComponent.class, (java.io.Serializable) value);
            }
            setFieldValue(field, value);
        }
    }

    public java.io.Serializable getPrimaryKey() { return dmgitemGkey; }
}
