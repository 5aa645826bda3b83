// Stand-in for the host platform's com.talbero.inventory.web.InventoryMobileUtil: a plain shell holding only the members the module calls.
package com.talbero.inventory.web;

/**
 * Helpers of the mobile damage forms. A damage form shows five damages; the further ones go to its "-1" form (the
 * "more damages" form).
 */
public final class InventoryMobileUtil {

    private InventoryMobileUtil() {
    }

    /** @return whether damage codes are set up: the JSFManager bean shares a non-empty "cDamageCodes" map */
    public static boolean damageCodesConfigured(com.talbero.framework.web.context.WebRequestContext inContext) {
        java.lang.Object manager = inContext.getListableBeanFactory().containsBean("JSFManager") ? inContext.getBean("JSFManager") : null;
        java.lang.Object codes = manager instanceof com.talbero.framework.web.JSFManager
                ? ((com.talbero.framework.web.JSFManager) manager).getSharedData("cDamageCodes") : null;
        return codes instanceof java.util.Map && !((java.util.Map) codes).isEmpty();
    }

    /** Swaps the data of a damage form and of its "-1" form. */
    public static void exchangeDamages(java.lang.String inVariformId, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData) {
        if (inVariformId == null || inProgramData == null) {
            return;
        }
        com.talbero.framework.portal.FieldChanges main = inProgramData.get(inVariformId);
        com.talbero.framework.portal.FieldChanges more = inProgramData.get(inVariformId + "-1");
        inProgramData.put(inVariformId, more);
        inProgramData.put(inVariformId + "-1", main);
    }

    /** @return the names of the fields the user's settings say not to fill in advance; none here */
    public static java.util.List<java.lang.String> getFieldsNotToPrepopulate(com.talbero.framework.portal.UserContext inUserContext) {
        return new java.util.ArrayList<java.lang.String>();
    }

    /** @return the values entered on the damage form, or null when its damage field is empty */
    public static com.talbero.framework.util.ValueHolder getOneContainerNewDamage(com.talbero.framework.web.context.WebRequestContext inContext,
                                                                                  java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData,
                                                                                  java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inDamageField) {
        com.talbero.framework.portal.FieldChanges changes = inProgramData == null ? null : inProgramData.get(inVariformId);
        if (changes == null || changes.getFieldChange(inDamageField) == null || changes.getFieldChange(inDamageField).getNewValue() == null) {
            return null;
        }
        com.talbero.framework.util.ValueObject values = new com.talbero.framework.util.ValueObject(null);
        for (java.util.Iterator it = changes.getIterator(); it.hasNext();) {
            com.talbero.framework.portal.FieldChange change = (com.talbero.framework.portal.FieldChange) it.next();
            values.setFieldValue(change.getMetafieldId(), change.getNewValue());
        }
        return values;
    }

    /** @return the unit's values about its slave (bundled) equipment: no bundles are held here */
    public static com.talbero.framework.util.ValueHolder getUnitSlavesVao(java.io.Serializable inUnitGkey, com.talbero.framework.web.context.WebRequestContext inContext) {
        com.talbero.framework.util.ValueObject values = new com.talbero.framework.util.ValueObject("Unit");
        values.setEntityPrimaryKey(inUnitGkey);
        values.setFieldValue(com.talbero.inventory.InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES,
                new java.util.HashMap<java.lang.String, com.talbero.framework.util.ValueHolder[]>());
        return values;
    }

    /** Fills the form's fields from the values: each form field from its value field in the map. */
    public static void populateFormFields(com.talbero.framework.web.context.WebRequestContext inContext, java.lang.String inVariformId,
                                          java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData,
                                          com.talbero.framework.util.ValueObject inValues,
                                          java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.metafields.MetafieldId> inFieldMap) {
        if (inValues == null || inFieldMap == null) {
            return;
        }
        for (java.util.Map.Entry<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.metafields.MetafieldId> entry : inFieldMap.entrySet()) {
            java.lang.Object value = inValues.getFieldValue(entry.getValue());
            if (value != null) {
                com.talbero.framework.mobile.configuration.N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, inVariformId, entry.getKey(), value);
            }
        }
    }

    /** Fills the unit's flex fields on the form; the stand-in holds no flex fields. */
    public static void populateUnitFlexFieldForm(com.talbero.framework.web.context.WebRequestContext inContext, java.io.Serializable inUnitGkey,
                                                 java.lang.String inVariformId, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData) {
    }

    /** @return a copy of the form's field changes (empty when it has none) */
    public static com.talbero.framework.portal.FieldChanges prepareFormFieldsForSaving(com.talbero.framework.web.context.WebRequestContext inContext,
                                                                                       java.lang.String inVariformId,
                                                                                       java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData) {
        com.talbero.framework.portal.FieldChanges changes = inProgramData == null ? null : inProgramData.get(inVariformId);
        return changes == null ? new com.talbero.framework.portal.FieldChanges() : new com.talbero.framework.portal.FieldChanges(changes);
    }

    /** With more than five damages, fills the "-1" form from the values holding the further ones. */
    public static void setMoreDamagesFormFields(com.talbero.framework.web.context.WebRequestContext inContext,
                                                java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData,
                                                java.lang.String inVariformId, com.talbero.framework.util.ValueObject inMoreValues,
                                                com.talbero.framework.util.ValueHolder[] inDamages,
                                                java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.metafields.MetafieldId> inFieldMap) {
        if (inDamages != null && inDamages.length > 5) {
            populateFormFields(inContext, inVariformId + "-1", inProgramData, inMoreValues, inFieldMap);
        }
    }

    /** @return the problems of the damages entered on the form: none are checked here */
    public static com.talbero.framework.util.message.MessageCollector validateNewDamageSet(com.talbero.framework.web.context.WebRequestContext inContext,
                                                                                          java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inProgramData,
                                                                                          java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId[] inFields) {
        return com.talbero.framework.util.message.MessageCollectorFactory.createMessageCollector();
    }
}
