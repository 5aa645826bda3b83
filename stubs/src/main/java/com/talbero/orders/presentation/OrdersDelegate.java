// Stand-in for the host platform's com.talbero.orders.presentation.OrdersDelegate: a plain shell holding only the members the module calls.
package com.talbero.orders.presentation;

/**
 * Only findPreadvisedUnitByEquipmentNbr does any work in this stub; each other method returns null
 * instead of a response.
 */
public class OrdersDelegate {

    public static com.talbero.framework.portal.BizResponse assignPreAdvisedStorageEmpty(com.talbero.framework.portal.UserContext a0, com.talbero.framework.portal.FieldChanges a1, java.lang.Long a2) { return null; }

    public static com.talbero.framework.portal.BizResponse assignPreAdvisedStorageEmpty(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1, java.lang.Long a2) { return null; }

    public static com.talbero.framework.portal.BizResponse cancelServiceOrder(java.lang.Object a0, java.lang.Long a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrder(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByEquipType(com.talbero.framework.portal.UserContext a0, java.lang.Long a1, java.lang.String a2, java.lang.Long a3) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByGkey(com.talbero.framework.portal.UserContext a0, java.io.Serializable a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByGkey(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItems(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    /**
     * @return a response holding the value object "Unit" of those fields (a reference as its key) of the unit advised
     * to the user's facility, of that category (any, for none), carrying the equipment of that number; nothing when none is
     */
    public static com.talbero.framework.portal.BizResponse findPreadvisedUnitByEquipmentNbr(com.talbero.framework.portal.UserContext a0, final java.lang.String a1,
            final com.talbero.framework.metafields.MetafieldIdList a2, final com.talbero.argo.business.atoms.UnitCategoryEnum a3) {
        final com.talbero.framework.portal.BizResponse response = new com.talbero.framework.portal.BizResponse();
        new com.talbero.framework.persistence.hibernate.PersistenceTemplate(a0).invoke(new com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                com.talbero.argo.business.reference.Equipment eq = com.talbero.argo.business.reference.Equipment.findEquipment(a1);
                // An unknown equipment number leaves ufv null, so the response comes back with no
                // result rather than an error.
                com.talbero.inventory.business.units.UnitFacilityVisit ufv = eq == null ? null
                        : ((com.talbero.inventory.business.api.UnitFinder) com.talbero.framework.business.Roastery.getBean("unitFinder"))
                        .findPreadvisedUnit(com.talbero.argo.ContextHelper.getThreadFacility(), eq, a3);
                if (ufv != null) {
                    com.talbero.framework.util.ValueObject vao = new com.talbero.framework.util.ValueObject("Unit");
                    vao.setEntityPrimaryKey(ufv.getUfvUnit().getPrimaryKey());
                    // A null field list gives a value object that holds only the unit's primary
                    // key.
                    for (int i = 0; a2 != null && i < a2.size(); i++) {
                        vao.setFieldValue(a2.get(i), com.talbero.framework.persistence.EntityProperties.keyOf(ufv.getUfvUnit().getFieldValue(a2.get(i))));
                    }
                    response.setResult(vao);
                }
            }
        });
        return response;
    }

    public static com.talbero.framework.portal.BizResponse preadviseAgainstGateContainerForOrderItem(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1) { return null; }

    public static com.talbero.framework.portal.BizResponse updateBookingAndHazards(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1, java.io.Serializable a2) { return null; }
}
