// Stand-in for the host platform's com.talbero.orders.business.api.OrdersFinder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.api;

/**
 * Lookups here scan every stored entity of one name through HibernateApi and filter in memory, so
 * no result takes a facility into account. The number search builds a fresh list that the line,
 * booking and rail searches then prune in place. Most other members return null, false or their
 * input unchanged.
 */
public class OrdersFinder {

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> filterCurrentFcyEDO(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0) { return a0; }

    public void filterOrdersByCarrierVisit(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public void filterOrdersByOrderType(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, java.lang.String a1) {}

    public void filterOrdersByPhase(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0) {}

    public void filterOrdersForPurpose(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, java.lang.String a1) {}

    public com.talbero.orders.business.eqorders.Booking findBooking(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    /**
     * @return the stored bookings of that number
     */
    public java.util.List findBookingByNbr(java.lang.String a0) { return ordersOfKind(findEquipmentOrderByNbrNoFacilityFilter(a0), com.talbero.orders.business.eqorders.Booking.class); }

    /**
     * @return the stored bookings of that number and line
     */
    public java.util.List findBookingByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return ordersOfKind(findEquipmentOrderByNbrAndLineNoFacilityFilter(a0, a1), com.talbero.orders.business.eqorders.Booking.class); }

    /**
     * Removes in place, through the iterator, each order that is not an instance of inKind; the
     * list passed in is changed and returned, so callers only hand it lists fresh from the number
     * search.
     */
    private static java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> ordersOfKind(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> inOrders, java.lang.Class inKind) {
        for (java.util.Iterator<com.talbero.orders.business.eqorders.EquipmentOrder> it = inOrders.iterator(); it.hasNext(); ) {
            if (!inKind.isInstance(it.next())) {
                it.remove();
            }
        }
        return inOrders;
    }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, com.talbero.argo.business.atoms.EquipNominalHeightEnum a3) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.reference.EquipType a1) { return null; }

    /**
     * @return the order's items for that equipment type
     */
    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> findEqoItemsByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.reference.EquipType a1) {
        java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> items = new java.util.ArrayList<com.talbero.orders.business.eqorders.EquipmentOrderItem>();
        if (a0 != null && a0.getEqboOrderItems() != null) {
            for (com.talbero.orders.business.eqorders.EquipmentOrderItem item : a0.getEqboOrderItems()) {
                if (a1 != null && a1.equals(item.getEqoiSampleEquipType())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * @return the items of the stored equipment orders of that trucking company (an unknown company: null), of
     * that equipment size (the size's key, e.g. NOM40) when one is given; with a2 only items not yet fully
     * received
     */
    public java.util.List findEqoItemsByTrkcAndEqSizeForDelivery(java.lang.String a0, java.lang.String a1, boolean a2) {
        // Null means no haulier of that id exists, unlike an empty list, which means a known
        // company with no orders.
        java.util.List eqos = findEqosByTrkc(a0);
        if (eqos == null) {
            return null;
        }
        java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> items = new java.util.ArrayList<com.talbero.orders.business.eqorders.EquipmentOrderItem>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EquipmentOrderItem")) {
            com.talbero.orders.business.eqorders.EquipmentOrderItem item = (com.talbero.orders.business.eqorders.EquipmentOrderItem) entity;
            boolean sizeMatches = a1 == null || item.getEqoiEqSize() != null && a1.equals(item.getEqoiEqSize().getKey());
            // An item with no quantity or no receive tally counts as open; e.g. quantity 3 with
            // tally 2 is open, tally 3 is not.
            boolean open = !a2 || item.getEqoiQty() == null || item.getEqoiTallyReceive() == null
                    || item.getEqoiTallyReceive().longValue() < item.getEqoiQty().longValue();
            if (eqos.contains(com.talbero.orders.business.eqorders.EquipmentOrder.resolveEqoFromEqbo(item.getEqboiOrder())) && sizeMatches && open) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * @return the stored equipment orders of the trucking company of that id; null when there is no such company
     */
    public java.util.List findEqosByTrkc(java.lang.String a0) {
        if (com.talbero.argo.business.reference.ScopedBizUnit.findScopedBizUnit(a0, com.talbero.argo.business.atoms.BizRoleEnum.HAULIER) == null) {
            return null;
        }
        java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> eqos = new java.util.ArrayList<com.talbero.orders.business.eqorders.EquipmentOrder>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EquipmentOrder")) {
            com.talbero.orders.business.eqorders.EquipmentOrder eqo = (com.talbero.orders.business.eqorders.EquipmentOrder) entity;
            if (eqo.getEqoTruckCo() != null && a0.equals(eqo.getEqoTruckCo().getBzuId())) {
                eqos.add(eqo);
            }
        }
        return eqos;
    }

    public com.talbero.orders.business.eqorders.EquipmentOrder findEquipmentOrderByGkey(java.lang.Long a0) { return (com.talbero.orders.business.eqorders.EquipmentOrder) com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.orders.business.eqorders.EquipmentOrder.class, a0); }

    public java.util.List findEquipmentOrderByNbr(java.lang.String a0) { return findEquipmentOrderByNbrNoFacilityFilter(a0); }

    public java.util.List findEquipmentOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return findEquipmentOrderByNbrAndLineNoFacilityFilter(a0, a1); }

    public java.util.List findEquipmentOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) { return null; }

    /**
     * @return the stored equipment orders of that number and line, of any facility
     */
    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> findEquipmentOrderByNbrAndLineNoFacilityFilter(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) {
        java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> orders = findEquipmentOrderByNbrNoFacilityFilter(a0);
        for (java.util.Iterator<com.talbero.orders.business.eqorders.EquipmentOrder> it = orders.iterator(); it.hasNext(); ) {
            // A null line removes every order, so the result is empty.
            if (a1 == null || !a1.equals(it.next().getEqoLine())) {
                it.remove();
            }
        }
        return orders;
    }

    /**
     * @return the stored equipment orders of that number, of any facility (none for no number)
     */
    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> findEquipmentOrderByNbrNoFacilityFilter(java.lang.String a0) {
        java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> orders = new java.util.ArrayList<com.talbero.orders.business.eqorders.EquipmentOrder>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("EquipmentOrder")) {
            com.talbero.orders.business.eqorders.EquipmentOrder eqo = (com.talbero.orders.business.eqorders.EquipmentOrder) o;
            if (a0 != null && a0.equals(eqo.getEqboNbr())) {
                orders.add(eqo);
            }
        }
        return orders;
    }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEquipmentOrderItemByGkey(java.lang.Long a0) { return null; }

    public java.util.List findEquivalentEquipTypeTriplets(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.orders.business.eqorders.EquipmentOrderItem a1, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a2) { return null; }

    public java.util.List findRailOrderByNbr(java.lang.String a0) { return ordersOfKind(findEquipmentOrderByNbrNoFacilityFilter(a0), com.talbero.orders.business.eqorders.RailOrder.class); }

    public java.util.List findRailOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return ordersOfKind(findEquipmentOrderByNbrAndLineNoFacilityFilter(a0, a1), com.talbero.orders.business.eqorders.RailOrder.class); }

    public boolean hasSubstitutions(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.reference.EquipType a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a3) { return false; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemBySequenceNbr(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1) { return null; }
}
