// Stand-in for the host platform's com.talbero.inventory.business.units.Unit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Unit {

    public com.talbero.inventory.business.units.UnitFacilityVisit adviseToFacility(com.talbero.argo.business.model.Facility a0, java.lang.Object a1, java.lang.Object a2) { return null; }

    public void assignToOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.Equipment a1) {}

    public com.talbero.inventory.business.units.UnitEquipment attachAccessory(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment attachAccessoryOnChassis(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment attachCarriage(com.talbero.argo.business.reference.Equipment a0, java.lang.Object a1, boolean a2) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment attachPayload(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public void cancelReservation() {}

    public void deliverOutOfFacility(com.talbero.argo.business.model.Facility a0) {}

    public void detachCarriage(java.lang.String a0) {}

    public com.talbero.inventory.business.units.Goods ensureGoods() { return null; }

    public com.talbero.argo.business.model.LocPosition findCurrentPosition() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getAccessoryOnCtr() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getActiveUfvNowActiveInAnyUnit() { return null; }

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return null; }

    public com.talbero.inventory.business.units.Unit getCarriageUnit() { return null; }

    public com.talbero.inventory.business.units.Routing getCopyOfRouting() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getCurrentlyAttachedUe(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public java.lang.Object getDamages(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public boolean getDepartureOrder() { return false; }

    public boolean getEqsGradeID() { return false; }

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.inventory.business.units.Goods getGoods() { return null; }

    public com.talbero.framework.util.ValueHolder[] getHazardsHazItemsVao() { return null; }

    public java.lang.Object getInboundCv() { return null; }

    public java.lang.Object getLatestReeferRecord() { return null; }

    public java.lang.Object getOutboundCv() { return null; }

    public java.util.Collection<com.talbero.inventory.business.units.Unit> getPayloadUnits() { return null; }

    public java.lang.Object getPrimaryEq() { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public java.lang.Object getUeDamageVao() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeDepartureOrderItem() { return null; }

    public java.lang.Object getUeEqRole() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityCompletedOnly(com.talbero.argo.business.model.Facility a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityLiveOnly(com.talbero.argo.business.model.Facility a0) { return null; }

    public java.lang.Object getUfvForFacilityNewest(com.talbero.argo.business.model.Facility a0) { return null; }

    public java.lang.Object getUnitAcryId() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUnitActiveUfvNowActive() { return null; }

    public boolean getUnitAgent1() { return false; }

    public java.lang.Object getUnitCargoQuantity() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getUnitCarriageUe() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getUnitCategory() { return null; }

    public boolean getUnitChsAcryId() { return false; }

    public boolean getUnitConditionID() { return false; }

    public java.util.Date getUnitCreateTime() { return null; }

    public boolean getUnitDeclaredIbCv() { return false; }

    public java.lang.Object getUnitDrayStatus() { return null; }

    public java.lang.Object getUnitEquipment() { return null; }

    public java.lang.Object getUnitFlexString01() { return null; }

    public java.lang.Object getUnitFlexString02() { return null; }

    public java.lang.Object getUnitFlexString03() { return null; }

    public java.lang.Object getUnitFlexString04() { return null; }

    public java.lang.Object getUnitFlexString05() { return null; }

    public java.lang.Object getUnitFlexString06() { return null; }

    public java.lang.Object getUnitFlexString07() { return null; }

    public java.lang.Object getUnitFlexString08() { return null; }

    public java.lang.Object getUnitFlexString09() { return null; }

    public java.lang.Object getUnitFlexString10() { return null; }

    public java.lang.Object getUnitFlexString11() { return null; }

    public java.lang.Object getUnitFlexString12() { return null; }

    public java.lang.Object getUnitFlexString13() { return null; }

    public java.lang.Object getUnitFlexString14() { return null; }

    public java.lang.Object getUnitFlexString15() { return null; }

    public java.lang.Object getUnitFreightKind() { return null; }

    public java.lang.Object getUnitGkey() { return null; }

    public com.talbero.inventory.business.units.Goods getUnitGoods() { return null; }

    public java.lang.Double getUnitGoodsAndCtrWtKg() { return null; }

    public java.lang.Object getUnitGoodsAndCtrWtKgVerfiedGross() { return null; }

    public boolean getUnitHasPayloadEquipment() { return false; }

    public java.lang.String getUnitId() { return null; }

    public com.talbero.inventory.business.units.ImportDeliveryOrder getUnitImportDeliveryOrder() { return null; }

    public boolean getUnitIsBundle() { return false; }

    public java.lang.Object getUnitIsHazard() { return null; }

    public boolean getUnitIsOog() { return false; }

    public boolean getUnitIsPowered() { return false; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitLineOperator() { return null; }

    public boolean getUnitMnrStatus() { return false; }

    public java.lang.Object getUnitObservedPlacards() { return null; }

    public java.lang.Long getUnitOogBackCm() { return null; }

    public java.lang.Long getUnitOogFrontCm() { return null; }

    public java.lang.Long getUnitOogLeftCm() { return null; }

    public java.lang.Long getUnitOogRightCm() { return null; }

    public java.lang.Long getUnitOogTopCm() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getUnitPrimaryUe() { return null; }

    public java.lang.String getUnitRemark() { return null; }

    public boolean getUnitRequiresPower() { return false; }

    public com.talbero.inventory.business.units.Routing getUnitRouting() { return null; }

    public java.lang.String getUnitSealNbr1() { return null; }

    public java.lang.String getUnitSealNbr2() { return null; }

    public java.lang.String getUnitSealNbr3() { return null; }

    public java.lang.String getUnitSealNbr4() { return null; }

    public boolean getUnitSpecialStow() { return false; }

    public boolean getUnitSpecialStow2() { return false; }

    public boolean getUnitSpecialStow3() { return false; }

    public java.util.Set getUnitUeSet() { return null; }

    public java.lang.Object getUnitVgmEntity() { return null; }

    public java.lang.Object getUnitVisitState() { return null; }

    public java.lang.Object getValueObject() { return null; }

    public static com.talbero.inventory.business.units.Unit hydrate(java.io.Serializable a0) { return null; }

    public boolean isBreakBulk() { return false; }

    public boolean isChassis() { return false; }

    public java.lang.Object isDamaged(com.talbero.argo.business.reference.Container a0) { return null; }

    public java.lang.Object isDamaged(java.lang.Object a0) { return null; }

    public boolean isDirectDelivery(com.talbero.inventory.business.units.UnitFacilityVisit a0) { return false; }

    public java.lang.Object isNewlyCreatedUnit() { return null; }

    public java.lang.Object isOutOfGuage() { return null; }

    public boolean isReefer() { return false; }

    public boolean isUnitBundled() { return false; }

    public void recordUnitEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.Object a2) {}

    public void updateDrayStatus(com.talbero.argo.business.atoms.DrayStatusEnum a0) {}

    public void updateGoodsAndCtrWtKg(java.lang.Double a0) {}

    public void updateGoodsAndCtrWtKg(java.lang.Object a0) {}

    public void updateGoodsAndCtrWtKgAdvised(java.lang.Double a0) {}

    public void updateRequiresPower(java.lang.Boolean a0) {}

    public void updateUnitCargoQuantity(double a0) {}

    public void updateUnitCargoQuantity(java.lang.Double a0) {}

    public void updateWantPowered(java.lang.Boolean a0) {}
}
