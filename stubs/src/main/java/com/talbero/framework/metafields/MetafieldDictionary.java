// Stand-in for the host platform's com.talbero.framework.metafields.MetafieldDictionary: the loaded modules' fields, a field declared only by their business field (*BizMetafield) declarations, by none of their entity field declarations, being synthetic.
package com.talbero.framework.metafields;

public class MetafieldDictionary implements com.talbero.framework.metafields.IMetafieldDictionary {

    /** The declarations of the business fields: fields computed by the business layer, stored with no entity. */
    private static final String[] BIZ_METAFIELD_DECLARATIONS = {
            "com.talbero.framework.FrameworkBizMetafield", "com.talbero.framework.SecurityBizMetafield",
            "com.talbero.argo.ArgoBizMetafield", "com.talbero.argo.BiBizMetafield", "com.talbero.inventory.InventoryBizMetafield",
            "com.talbero.orders.OrdersBizMetafield", "com.talbero.cargo.CargoBizMetafield", "com.talbero.services.ServicesBizMetafield",
            "com.talbero.road.RoadBizMetafield", "com.talbero.road.RoadApptsBizMetafield"};

    /** The declarations of the entities' stored fields. */
    private static final String[] ENTITY_FIELD_DECLARATIONS = {
            "com.talbero.argo.ArgoField", "com.talbero.argo.ArgoRefField", "com.talbero.argo.CarrierField",
            "com.talbero.argo.ArgoFormsField", "com.talbero.inventory.InventoryField", "com.talbero.inventory.InvField",
            "com.talbero.inventory.MovesField", "com.talbero.orders.OrdersField", "com.talbero.orders.BookingField",
            "com.talbero.orders.EquipmentOrderField", "com.talbero.orders.ServiceOrderField", "com.talbero.services.ServicesField",
            "com.talbero.reference.ReferenceField", "com.talbero.vessel.VesselField", "com.talbero.cargo.InventoryCargoField",
            "com.talbero.road.RoadField", "com.talbero.road.RoadApptsField"};

    private static java.util.Set<String> _syntheticFieldIds;

    /**
     * @return the field's entry: every field id has one; it is synthetic when a business field declaration names
     * it and no entity field declaration does
     */
    public com.talbero.framework.metafields.Metafield findMetafield(com.talbero.framework.metafields.MetafieldId a0) {
        if (a0 == null) {
            return null;
        }
        return new com.talbero.framework.metafields.Metafield(a0, getSyntheticFieldIds().contains(a0.getFieldId()));
    }

    private static synchronized java.util.Set<String> getSyntheticFieldIds() {
        if (_syntheticFieldIds == null) {
            java.util.Set<String> ids = declaredFieldIds(BIZ_METAFIELD_DECLARATIONS);
            ids.removeAll(declaredFieldIds(ENTITY_FIELD_DECLARATIONS));
            _syntheticFieldIds = ids;
        }
        return _syntheticFieldIds;
    }

    /**
     * @return the ids of the MetafieldId constants of the declarations that are loaded
     */
    private static java.util.Set<String> declaredFieldIds(String[] inDeclarations) {
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (String declaration : inDeclarations) {
            Class<?> type;
            try {
                type = Class.forName(declaration);
            } catch (ClassNotFoundException e) {
                // a module that is not loaded
                continue;
            }
            for (java.lang.reflect.Field field : type.getFields()) {
                if (com.talbero.framework.metafields.MetafieldId.class.isAssignableFrom(field.getType())) {
                    try {
                        Object id = field.get(null);
                        if (id != null) {
                            ids.add(((com.talbero.framework.metafields.MetafieldId) id).getFieldId());
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * @return the entity's entry: its stored fields, the instance fields its class (found by the entity's name)
     * declares, up its class hierarchy; null for an entity of no class
     */
    public com.talbero.framework.metafields.entity.MetafieldEntity getEntityEntry(com.talbero.framework.metafields.entity.EntityId a0) {
        Class<?> type;
        try {
            type = com.talbero.framework.portal.CrudRequestHandler.findEntityClass(a0.getEntityName());
        } catch (RuntimeException e) {
            return null;
        }
        java.util.List<com.talbero.framework.metafields.MetafieldId> fields = new java.util.ArrayList<com.talbero.framework.metafields.MetafieldId>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("_")) {
                    fields.add(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(field.getName()));
                }
            }
        }
        return new com.talbero.framework.metafields.entity.MetafieldEntity(fields);
    }

    /**
     * Custom fields are defined by the host's users in its field dictionary; the stand-in has no such
     * definitions, so no entity has enabled custom fields.
     */
    public java.util.Set<Metafield> getEnabledCustomedMetafields(String inEntityName) {
        return java.util.Collections.emptySet();
    }
}
