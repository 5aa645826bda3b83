// Stand-in for the host platform's com.talbero.orders.business.eqorders.EquipmentOrderItem: a stored item of an equipment order (quantity, size, ISO group, height, tallies) holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * Only create, hydrate and the resolve overloads do real work. create sets the order, quantity,
 * size, ISO group and height, starts both tallies at 0, adds the item to the order's item set and
 * saves it through HibernateApi. Because of that add, the order passed to create must not be null.
 * hydrate loads an item by key through HibernateApi. Most other getters return null, boolean
 * checks return false, and validators, updaters and reserve methods do nothing, so checks such as
 * limits or type matches never fail in this stub.
 */
public class EquipmentOrderItem extends com.talbero.inventory.business.units.EqBaseOrderItem {

    private java.lang.Long eqoiQty;
    private com.talbero.argo.business.atoms.EquipNominalLengthEnum eqoiEqSize;
    private com.talbero.argo.business.atoms.EquipIsoGroupEnum eqoiEqIsoGroup;
    private com.talbero.argo.business.atoms.EquipNominalHeightEnum eqoiEqHeight;
    private java.lang.Long eqoiTally;
    private java.lang.Long eqoiTallyReceive;

    /**
     * @return a new, stored item of the order (added to its items) for that quantity of equipment of that size, ISO
     * group and height, with nothing tallied yet
     */
    public static com.talbero.orders.business.eqorders.EquipmentOrderItem create(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1, com.talbero.argo.business.atoms.EquipNominalLengthEnum a2, com.talbero.argo.business.atoms.EquipIsoGroupEnum a3, com.talbero.argo.business.atoms.EquipNominalHeightEnum a4) {
        EquipmentOrderItem item = new EquipmentOrderItem();
        item.setEqboiOrder(a0);
        item.eqoiQty = a1;
        item.eqoiEqSize = a2;
        item.eqoiEqIsoGroup = a3;
        item.eqoiEqHeight = a4;
        item.eqoiTally = 0L;
        item.eqoiTallyReceive = 0L;
        a0.getEqboOrderItems().add(item);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(item);
        return item;
    }

    public boolean equipTypeMatchesOrderType(com.talbero.argo.business.atoms.EquipNominalHeightEnum a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2) { return false; }

    public com.talbero.argo.business.reference.EquipType findEquipType() { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem findOrCreateOrderItem(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1, com.talbero.argo.business.reference.EquipType a2) { return null; }

    public java.lang.Long getEqboiGkey() { return super.getEqboiGkey(); }

    public com.talbero.inventory.business.units.EqBaseOrder getEqboiOrder() { return super.getEqboiOrder(); }

    public com.talbero.framework.util.AtomizedEnum getEqoiAccType() { return null; }

    public java.lang.Double getEqoiCo2Required() { return null; }

    public com.talbero.argo.business.reference.Commodity getEqoiCommodity() { return null; }

    public java.lang.String getEqoiCommodityDesc() { return null; }

    public java.lang.String getEqoiCscExpiration() { return null; }

    public com.talbero.argo.business.reference.EquipCondition getEqoiEqCondition() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getEqoiEqGrade() { return null; }

    public com.talbero.argo.business.atoms.EquipNominalHeightEnum getEqoiEqHeight() { return eqoiEqHeight; }

    public com.talbero.argo.business.atoms.EquipIsoGroupEnum getEqoiEqIsoGroup() { return eqoiEqIsoGroup; }

    public com.talbero.argo.business.atoms.EquipMaterialEnum getEqoiEqMaterial() { return null; }

    public com.talbero.argo.business.atoms.EquipNominalLengthEnum getEqoiEqSize() { return eqoiEqSize; }

    public com.talbero.argo.business.reference.EquipFeature getEqoiFtr() { return null; }

    public java.lang.Double getEqoiGrossWeight() { return null; }

    public com.talbero.inventory.business.imdg.Hazards getEqoiHazards() { return null; }

    public java.lang.Double getEqoiHumidityRequired() { return null; }

    public java.lang.Boolean getEqoiIsOog() { return null; }

    public java.util.Date getEqoiManufactureDateMax() { return null; }

    public java.util.Date getEqoiManufactureDateMin() { return null; }

    public java.lang.Double getEqoiO2Required() { return null; }

    public java.lang.Long getEqoiOogBackCm() { return null; }

    public java.lang.Long getEqoiOogFrontCm() { return null; }

    public java.lang.Long getEqoiOogLeftCm() { return null; }

    public java.lang.Long getEqoiOogRightCm() { return null; }

    public java.lang.Long getEqoiOogTopCm() { return null; }

    public java.lang.Long getEqoiQty() { return eqoiQty; }

    public java.lang.Long getEqoiReceiveLimit() { return null; }

    public com.talbero.framework.util.ValueHolder getEqoiReeferVao() { return null; }

    public java.lang.Object getEqoiRemarks() { return null; }

    public java.lang.Double getEqoiSafeWeightMin() { return null; }

    public com.talbero.argo.business.reference.EquipType getEqoiSampleEquipType() { return null; }

    public java.lang.Long getEqoiSeqNbr() { return null; }

    public java.lang.String getEqoiSerialRanges() { return null; }

    public java.lang.Long getEqoiTally() { return eqoiTally; }

    public java.lang.Long getEqoiTallyLimit() { return null; }

    public java.lang.Long getEqoiTallyReceive() { return eqoiTallyReceive; }

    public java.lang.Double getEqoiTareWeightMax() { return null; }

    public java.lang.Double getEqoiTareWeightMin() { return null; }

    public java.lang.Double getEqoiTempRequired() { return null; }

    public java.lang.Double getEqoiVentRequired() { return null; }

    public com.talbero.argo.business.atoms.VentUnitEnum getEqoiVentUnit() { return null; }


    public java.util.Collection getOrderItemReservedUnits() { return null; }

    public java.io.Serializable getPrimaryKey() { return super.getPrimaryKey(); }

    public com.talbero.inventory.business.units.ReeferRqmnts getReeferRqmnts() { return null; }

    public boolean hasReeferRequirements() { return false; }

    public static boolean isCSCDateValid(java.lang.String a0) { return false; }

    public boolean isDispatchedTallyLimitReached() { return false; }

    public boolean isHazardous() { return false; }

    public boolean isPreadvisedAndReceiveLimitReached() { return false; }

    public boolean isReceiveLimitReached() { return false; }

    public void preadviseUnit(com.talbero.inventory.business.units.Unit a0) throws com.talbero.framework.util.BizViolation {}

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem resolveEqoiFromEqboi(com.talbero.inventory.business.units.EqBaseOrderItem a0) { return a0 instanceof EquipmentOrderItem ? (EquipmentOrderItem) a0 : null; }

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem resolveEqoiFromEqboi(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) { return a0; }

    public void updateCommodity(com.talbero.argo.business.reference.Commodity a0, java.lang.Object a1) throws com.talbero.framework.util.BizViolation {}

    public java.lang.Object updateReeferDetails(java.lang.Double a0, java.lang.Double a1, java.lang.Double a2, com.talbero.argo.business.atoms.VentUnitEnum a3, java.lang.Double a4, java.lang.Object a5) throws com.talbero.framework.util.BizViolation { return null; }

    public void validateEmptyDispatch(boolean a0, boolean a1) throws com.talbero.framework.util.BizViolation {}

    public void validateEqMaterial(com.talbero.argo.business.reference.Container a0) throws com.talbero.framework.util.BizViolation {}

    public void validateEqType(com.talbero.argo.business.reference.Equipment a0, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a1) {}

    public void validateSerialRange(java.lang.String a0) throws com.talbero.framework.util.BizViolation {}

    public void validateUnitEquipmentCondition(com.talbero.inventory.business.units.UnitEquipment a0) {}

    public void validateUnitEquipmentConformsToOrderItem(com.talbero.inventory.business.units.UnitEquipment a0, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a1) throws com.talbero.framework.util.BizViolation {}

    public void validateUnitEquipmentGrade(com.talbero.inventory.business.units.UnitEquipment a0) {}

    public void reserveEq(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation {}


    public static com.talbero.orders.business.eqorders.EquipmentOrderItem createOrderItem(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1, com.talbero.argo.business.reference.EquipType a2) { return null; }

    public void setEqoiIsOog(boolean a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem hydrate(java.io.Serializable a0) { return (EquipmentOrderItem) com.talbero.framework.persistence.HibernateApi.getInstance().get(EquipmentOrderItem.class, a0); }

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem createOrderItem(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1, com.talbero.argo.business.reference.EquipType a2, java.lang.Long a3) { return null; }

    public void updateCscExpiryDate(java.lang.Object a0) {}

    public void updateTareWeightMax(java.lang.Double a0) {}

    public void updateRequiredTemp(double a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemBySequenceNbr(com.talbero.orders.business.eqorders.EquipmentOrder a0, long a1) { return null; }

    public void updateGrossWeight(double a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrderItem findOrCreateOrderItem(com.talbero.orders.business.eqorders.EquipmentOrder a0, java.lang.Long a1, com.talbero.argo.business.atoms.EquipNominalLengthEnum a2, com.talbero.argo.business.atoms.EquipIsoGroupEnum a3, com.talbero.argo.business.atoms.EquipNominalHeightEnum a4) { return null; }

    public void reservePrimaryEquipmentByUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.argo.business.model.Facility a1) throws com.talbero.framework.util.BizViolation {}
}
