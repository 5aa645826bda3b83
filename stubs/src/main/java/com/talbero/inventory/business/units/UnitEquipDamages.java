// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEquipDamages: a stored set of damage items (of the entity it is attached to) holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEquipDamages extends com.talbero.framework.persistence.HibernatingEntity implements java.io.Serializable {

    private java.lang.Long dmgsGkey;
    private java.util.List<com.talbero.inventory.business.units.UnitEquipDamageItem> dmgsItems = new java.util.ArrayList<com.talbero.inventory.business.units.UnitEquipDamageItem>();
    private java.lang.String dmgsOwnerEntityName;
    private java.lang.Long dmgsOwnerEntityGkey;

    /**
     * @return a new item of this set, of that type, component and severity, reported (and repaired) at those times
     */
    public com.talbero.inventory.business.units.UnitEquipDamageItem addDamageItem(com.talbero.argo.business.reference.EquipDamageType a0, com.talbero.argo.business.reference.EqComponent a1, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a2, java.lang.Object a3, java.lang.Object a4) {
        UnitEquipDamageItem item = new UnitEquipDamageItem();
        item.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_TYPE, a0);
        item.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_COMPONENT, a1);
        item.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_SEVERITY, a2);
        item.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_REPORTED, a3);
        item.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_REPAIRED, a4);
        addDamageItem(item);
        return item;
    }

    /** Adds a new item holding the values given. */
    public void addDamageItem(com.talbero.framework.util.ValueHolder a0) {
        UnitEquipDamageItem item = new UnitEquipDamageItem();
        item.updateDamageItemFromVao(a0);
        addDamageItem(item);
    }

    public void addDamageItem(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {
        a0.setFieldValue(com.talbero.inventory.InventoryField.DMGITEM_DMGS, this);
        dmgsItems.add(a0);
    }

    /** Records the entity (its name and key) that holds these damages. */
    public void attachDamagesToEntity(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1) {
        if (a0 instanceof com.talbero.framework.persistence.HibernatingEntity) {
            com.talbero.framework.persistence.HibernatingEntity owner = (com.talbero.framework.persistence.HibernatingEntity) a0;
            dmgsOwnerEntityName = owner.getEntityName();
            java.io.Serializable key = owner.getPrimaryKey();
            dmgsOwnerEntityGkey = key instanceof java.lang.Long ? (java.lang.Long) key : null;
        }
    }

    /**
     * @return the worst severity of the items not repaired (MAJOR over MINOR), NONE when there is none
     */
    public com.talbero.inventory.business.atoms.EqDamageSeverityEnum calculateDamageSeverity() {
        com.talbero.inventory.business.atoms.EqDamageSeverityEnum worst = com.talbero.inventory.business.atoms.EqDamageSeverityEnum.NONE;
        for (UnitEquipDamageItem item : dmgsItems) {
            if (item.getDmgitemRepaired() != null) {
                continue;
            }
            if (com.talbero.inventory.business.atoms.EqDamageSeverityEnum.MAJOR.equals(item.getDmgitemSeverity())) {
                return com.talbero.inventory.business.atoms.EqDamageSeverityEnum.MAJOR;
            }
            if (com.talbero.inventory.business.atoms.EqDamageSeverityEnum.MINOR.equals(item.getDmgitemSeverity())) {
                worst = com.talbero.inventory.business.atoms.EqDamageSeverityEnum.MINOR;
            }
        }
        return worst;
    }

    /**
     * @return a new set holding a copy of each item
     */
    public com.talbero.inventory.business.units.UnitEquipDamages cloneDamages() {
        UnitEquipDamages clone = new UnitEquipDamages();
        for (UnitEquipDamageItem item : dmgsItems) {
            clone.addDamageItem(item.deepClone());
        }
        return clone;
    }

    public com.talbero.inventory.business.units.UnitEquipDamages cloneDamages(java.lang.Object a0) {
        UnitEquipDamages clone = cloneDamages();
        clone.attachDamagesToEntity(a0, null);
        return clone;
    }

    public void deleteDamageItem(com.talbero.inventory.business.units.UnitEquipDamageItem a0) {
        dmgsItems.remove(a0);
        if (a0.getDmgitemGkey() != null) {
            com.talbero.framework.persistence.HibernateApi.getInstance().delete(a0);
        }
    }

    public java.util.Iterator<com.talbero.inventory.business.units.UnitEquipDamageItem> getDamageItemsIterator() { return dmgsItems.iterator(); }

    /**
     * @return the values of each item
     */
    public com.talbero.framework.util.ValueHolder[] getDmgsDamageItemsVao() {
        com.talbero.framework.util.ValueHolder[] vaos = new com.talbero.framework.util.ValueObject[dmgsItems.size()];
        for (int i = 0; i < vaos.length; i++) {
            vaos[i] = dmgsItems.get(i).getValueObject();
        }
        return vaos;
    }

    public java.lang.Long getDmgsGkey() { return dmgsGkey; }

    public void setDmgsGkey(java.lang.Long a0) { dmgsGkey = a0; }

    public java.util.List<com.talbero.inventory.business.units.UnitEquipDamageItem> getDmgsItems() { return dmgsItems; }

    public void setDmgsItems(java.util.List<com.talbero.inventory.business.units.UnitEquipDamageItem> a0) { dmgsItems = a0; }

    public java.lang.Long getDmgsOwnerEntityGkey() { return dmgsOwnerEntityGkey; }

    public java.lang.String getDmgsOwnerEntityName() { return dmgsOwnerEntityName; }

    public com.talbero.framework.util.ValueHolder[] getMobileDmgsDamageItemsVao() { return getDmgsDamageItemsVao(); }

    public static com.talbero.inventory.business.units.UnitEquipDamages hydrate(java.io.Serializable a0) {
        return (UnitEquipDamages) com.talbero.framework.persistence.HibernateApi.getInstance().get(UnitEquipDamages.class, a0);
    }

    public static com.talbero.inventory.business.units.UnitEquipDamages hydrate(java.lang.Long a0) { return hydrate((java.io.Serializable) a0); }

    /** Adds one item per value holder. */
    public void setDmgsDamageItemsVao(com.talbero.framework.util.ValueHolder[] a0) {
        if (a0 != null) {
            for (com.talbero.framework.util.ValueHolder vao : a0) {
                addDamageItem(vao);
            }
        }
    }

    public void setDmgsDamageItemsVao(com.talbero.framework.util.ValueObject[] a0) { setDmgsDamageItemsVao((com.talbero.framework.util.ValueHolder[]) a0); }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.io.Serializable a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    public java.io.Serializable getPrimaryKey() { return dmgsGkey; }
}
