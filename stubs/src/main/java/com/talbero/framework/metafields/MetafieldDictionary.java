// Stand-in for the host platform's com.talbero.framework.metafields.MetafieldDictionary: the loaded modules' fields, the business (synthetic) fields known from their *BizMetafield declarations.
package com.talbero.framework.metafields;

public class MetafieldDictionary implements com.talbero.framework.metafields.IMetafieldDictionary {

    /** The declarations of the business fields: fields computed by the business layer, stored with no entity. */
    private static final String[] BIZ_METAFIELD_DECLARATIONS = {
            "com.talbero.framework.FrameworkBizMetafield", "com.talbero.framework.SecurityBizMetafield",
            "com.talbero.argo.ArgoBizMetafield", "com.talbero.argo.BiBizMetafield", "com.talbero.inventory.InventoryBizMetafield",
            "com.talbero.orders.OrdersBizMetafield", "com.talbero.cargo.CargoBizMetafield", "com.talbero.services.ServicesBizMetafield",
            "com.talbero.road.RoadBizMetafield", "com.talbero.road.RoadApptsBizMetafield"};

    private static java.util.Set<String> _syntheticFieldIds;

    /**
     * @return the field's entry: every field id has one; it is synthetic when a business field declaration names it
     */
    public com.talbero.framework.metafields.Metafield findMetafield(com.talbero.framework.metafields.MetafieldId a0) {
        if (a0 == null) {
            return null;
        }
        return new com.talbero.framework.metafields.Metafield(a0, getSyntheticFieldIds().contains(a0.getFieldId()));
    }

    private static synchronized java.util.Set<String> getSyntheticFieldIds() {
        if (_syntheticFieldIds == null) {
            java.util.Set<String> ids = new java.util.HashSet<String>();
            for (String declaration : BIZ_METAFIELD_DECLARATIONS) {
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
            _syntheticFieldIds = ids;
        }
        return _syntheticFieldIds;
    }
}
