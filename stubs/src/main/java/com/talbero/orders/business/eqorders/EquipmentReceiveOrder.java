// Stand-in for the host platform's com.talbero.orders.business.eqorders.EquipmentReceiveOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * create sets the number, the ERO subtype, the line and the freight kind, then saves through
 * HibernateApi, and hydrate loads by key. The other finders and resolvers return null. getEqoPol
 * and getEqoPod1 also return null here, even after the inherited setters have stored a value.
 */
public class EquipmentReceiveOrder extends com.talbero.orders.business.eqorders.EquipmentOrder {

    /**
     * @return a new, stored receive order of that number, line and freight kind
     */
    public static com.talbero.orders.business.eqorders.EquipmentOrder create(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.atoms.FreightKindEnum a2) {
        EquipmentReceiveOrder ero = new EquipmentReceiveOrder();
        ero.setEqboNbr(a0);
        ero.setEqboSubType(com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum.ERO);
        ero.setEqoLine(a1);
        ero.setEqoEqStatus(a2);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(ero);
        return ero;
    }

    public static com.talbero.orders.business.eqorders.EquipmentReceiveOrder findOrCreateEquipmentReceiveOrder(java.lang.String a0, java.lang.Object a1, com.talbero.argo.business.atoms.FreightKindEnum a2, long a3, com.talbero.argo.business.model.Facility a4) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentReceiveOrder resolveEroFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentReceiveOrder findEroByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) throws com.talbero.framework.util.BizViolation { return null; }

    public static EquipmentReceiveOrder hydrate(java.io.Serializable a0) { return (EquipmentReceiveOrder) com.talbero.framework.persistence.HibernateApi.getInstance().get(EquipmentReceiveOrder.class, a0); }

    public java.lang.Long getEqoTallyReceive() { return null; }

    public void purge() {}

    public java.lang.Object getEroFacility() { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentReceiveOrder findOrCreateEquipmentReceiveOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.FreightKindEnum a2) throws com.talbero.framework.util.BizViolation { return null; }
}
