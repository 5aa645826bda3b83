// Stand-in for the host platform's com.talbero.inventory.business.units.Unit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Unit extends com.talbero.argo.business.api.LogicalEntity {

    public com.talbero.inventory.business.units.UnitFacilityVisit adviseToFacility(com.talbero.argo.business.model.Facility a0, java.lang.Object a1, java.lang.Object a2) { return null; }

    public void assignToOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.Equipment a1) throws com.talbero.framework.util.BizViolation {}

    public com.talbero.inventory.business.units.UnitEquipment attachAccessory(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitEquipment attachAccessoryOnChassis(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.UnitEquipment attachCarriage(com.talbero.argo.business.reference.Equipment a0, java.lang.Object a1, boolean a2) throws com.talbero.framework.util.BizViolation { return null; }

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void attachHazards(java.lang.Object a0) {}

    public void attachNewBaseGoods() {}

    public com.talbero.inventory.business.units.UnitEquipment attachPayload(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }

    public void attachPayload(java.lang.Object a0) {}

    public void cancelReservation() {}

    public static com.talbero.argo.business.api.Serviceable createUnitProxy(java.lang.String a0) { return null; }

    public void deliverOutOfFacility(com.talbero.argo.business.model.Facility a0) throws com.talbero.framework.util.BizViolation {}

    public void detach() throws com.talbero.framework.util.BizViolation {}

    public void detachAccessoriesOnChassis(java.lang.String a0) {}

    public void detachCarriage(java.lang.String a0) {}

    public void detachPayload(java.lang.String a0) {}

    public com.talbero.inventory.business.units.Unit dismount() throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.framework.portal.FieldChanges endTrackingFieldChanges() { return null; }

    public com.talbero.inventory.business.units.Goods ensureGoods() { return null; }

    public com.talbero.argo.business.model.LocPosition findCurrentPosition() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getAccessoryOnChs() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getAccessoryOnCtr() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getActiveUfvNowActiveInAnyUnit() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getArrivalOrder() { return null; }

    public com.talbero.inventory.business.units.Unit getAttachedUnit(com.talbero.argo.business.reference.Chassis a0) { return null; }

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return null; }

    public com.talbero.inventory.business.units.Unit getCarriageUnit() { return null; }

    public com.talbero.inventory.business.units.Routing getCopyOfRouting() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getCurrentlyAttachedUe(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public java.lang.Object getCvGkey() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getDamages(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getDepartureOrder() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getEqsGradeID() { return null; }

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.inventory.business.units.Goods getGoods() { return null; }

    public com.talbero.framework.util.ValueHolder[] getHazardsHazItemsVao() { return null; }

    public java.lang.Object getInboundCv() { return null; }

    public com.talbero.inventory.business.units.ReeferRecord getLatestReeferRecord() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getOutboundCv() { return null; }

    public java.util.Collection<com.talbero.inventory.business.units.Unit> getPayloadUnits() { return null; }

    public com.talbero.argo.business.reference.Equipment getPrimaryEq() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public com.talbero.inventory.business.units.Routing getSafeRoutingCopy() { return null; }

    public java.lang.Object getUeDamageVao() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeDepartureOrderItem() { return null; }

    public java.lang.Object getUeEqRole() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityCompletedOnly(com.talbero.argo.business.model.Facility a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityLiveOnly(com.talbero.argo.business.model.Facility a0) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityNewest(com.talbero.argo.business.model.Facility a0) { return null; }

    public java.lang.String getUnitAcryId() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUnitActiveUfvNowActive() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitAgent1() { return null; }

    public java.lang.Double getUnitCargoQuantity() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getUnitCarriageUe() { return null; }

    public com.talbero.inventory.business.units.Unit getUnitCarriageUnit() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getUnitCategory() { return null; }

    public java.lang.String getUnitChsAcryId() { return null; }

    public com.talbero.inventory.business.units.UnitCombo getUnitCombo() { return null; }

    public com.talbero.argo.business.reference.EquipCondition getUnitConditionID() { return null; }

    public java.util.Date getUnitCreateTime() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getUnitDamages() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getUnitDeclaredIbCv() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUnitDepartureOrderItem() { return null; }

    public com.talbero.argo.business.atoms.DrayStatusEnum getUnitDrayStatus() { return null; }

    public java.lang.Object getUnitEqRole() { return null; }

    public com.talbero.argo.business.reference.Equipment getUnitEquipment() { return null; }

    public java.lang.Object getUnitExam() { return null; }

    public java.lang.String getUnitFlexString01() { return null; }

    public java.lang.String getUnitFlexString02() { return null; }

    public java.lang.String getUnitFlexString03() { return null; }

    public java.lang.String getUnitFlexString04() { return null; }

    public java.lang.String getUnitFlexString05() { return null; }

    public java.lang.String getUnitFlexString06() { return null; }

    public java.lang.String getUnitFlexString07() { return null; }

    public java.lang.String getUnitFlexString08() { return null; }

    public java.lang.String getUnitFlexString09() { return null; }

    public java.lang.String getUnitFlexString10() { return null; }

    public java.lang.String getUnitFlexString11() { return null; }

    public java.lang.String getUnitFlexString12() { return null; }

    public java.lang.String getUnitFlexString13() { return null; }

    public java.lang.String getUnitFlexString14() { return null; }

    public java.lang.String getUnitFlexString15() { return null; }

    public com.talbero.argo.business.atoms.FreightKindEnum getUnitFreightKind() { return null; }

    public java.lang.Object getUnitGkey() { return null; }

    public com.talbero.inventory.business.units.Goods getUnitGoods() { return null; }

    public java.lang.Double getUnitGoodsAndCtrWtKg() { return null; }

    public java.lang.Double getUnitGoodsAndCtrWtKgAdvised() { return null; }

    public java.lang.Double getUnitGoodsAndCtrWtKgVerfiedGross() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getUnitGradeID() { return null; }

    public com.talbero.inventory.business.atoms.GrossWeightSourceEnum getUnitGrossWeightSource() { return null; }

    public boolean getUnitHasPayloadEquipment() { return false; }

    public java.lang.String getUnitId() { return null; }

    public com.talbero.inventory.business.units.ImportDeliveryOrder getUnitImportDeliveryOrder() { return null; }

    public boolean getUnitIsBundle() { return false; }

    public java.lang.Boolean getUnitIsHazard() { return null; }

    public java.lang.Boolean getUnitIsOog() { return null; }

    public boolean getUnitIsPowered() { return false; }

    public boolean getUnitIsReserved() { return false; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitLineOperator() { return null; }

    public com.talbero.argo.business.reference.MnrStatus getUnitMnrStatus() { return null; }

    public java.util.Set getUnitObservedPlacards() { return null; }

    public java.lang.Long getUnitOogBackCm() { return null; }

    public java.lang.Long getUnitOogFrontCm() { return null; }

    public java.lang.Long getUnitOogLeftCm() { return null; }

    public java.lang.Long getUnitOogRightCm() { return null; }

    public java.lang.Long getUnitOogTopCm() { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getUnitPrimaryUe() { return null; }

    public java.lang.String getUnitRemark() { return null; }

    public java.lang.Boolean getUnitRequiresPower() { return null; }

    public com.talbero.inventory.business.units.Routing getUnitRouting() { return null; }

    public java.lang.Object getUnitRtgTruckingCompany() { return null; }

    public java.lang.String getUnitSealNbr1() { return null; }

    public java.lang.String getUnitSealNbr2() { return null; }

    public java.lang.String getUnitSealNbr3() { return null; }

    public java.lang.String getUnitSealNbr4() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow2() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow3() { return null; }

    public java.util.Set getUnitUeSet() { return null; }

    public java.lang.String getUnitVgmEntity() { return null; }

    public com.talbero.inventory.business.atoms.UnitVisitStateEnum getUnitVisitState() { return null; }

    public static com.talbero.inventory.business.units.UnitYardVisit getUyvForUnit(java.io.Serializable a0, java.io.Serializable a1, java.io.Serializable a2, com.talbero.inventory.business.units.Unit a3) { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public static com.talbero.inventory.business.units.Unit hydrate(java.io.Serializable a0) { return null; }

    public boolean isActive() { return false; }

    public boolean isBreakBulk() { return false; }

    public boolean isChassis() { return false; }

    public boolean isContainer() { return false; }

    public java.lang.Boolean isDamaged(com.talbero.argo.business.reference.Container a0) { return null; }

    public java.lang.Boolean isDamaged(java.lang.Object a0) { return null; }

    public boolean isDirectDelivery(com.talbero.inventory.business.units.UnitFacilityVisit a0) { return false; }

    public boolean isDrayOff() { return false; }

    public boolean isLiveUnit() { return false; }

    public boolean isNewlyCreatedUnit() { return false; }

    public java.lang.Object isOutOfGuage() { return null; }

    public boolean isReefer() { return false; }

    public boolean isUnitBeingSeized() { return false; }

    public boolean isUnitBundled() { return false; }

    public boolean isUnitMarkedForOffisteExam() { return false; }

    public boolean isUnitPreadvised() { return false; }

    public boolean isUnitPreadvisedForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) { return false; }

    public void makeRetired() throws com.talbero.framework.util.BizViolation {}

    public void modifyGoodsDetails(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {}

    public void move(com.talbero.argo.business.model.LocPosition a0) throws com.talbero.framework.util.BizViolation {}

    public void move(java.lang.Object a0) throws com.talbero.framework.util.BizViolation {}

    public void purge() {}

    public void receiveIntoFacility(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.LocPosition a1) {}

    public void recordUnitEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.Object a2) {}

    public void reserveForOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.inventory.business.units.UnitEquipment a1) {}

    public void reserveForOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.Equipment a1) {}

    public void revertActiveToAdvised() {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void setUeOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public void setUnitActiveUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public void setUnitRouting(com.talbero.inventory.business.units.Routing a0) {}

    public void setUnitRtgTruckingCompany(java.lang.Object a0, java.lang.String a1) {}

    public void startTrackingFieldChanges() {}

    public java.lang.Boolean stopBookingRtgDetailsUpdate(java.lang.Object a0) { return null; }

    public java.lang.Boolean stopRoutingUpdate(java.lang.Object a0) { return null; }

    public void swipeChsByOwnersChs() {}

    public void touch() {}

    public void updateApptDetailsToUnitEvent(java.lang.Long a0, java.util.Date a1, java.lang.String a2) {}

    public void updateCategory(com.talbero.argo.business.atoms.UnitCategoryEnum a0) {}

    public void updateCommodity(com.talbero.argo.business.reference.Commodity a0) {}

    public void updateDeclaredIbCv(com.talbero.argo.business.model.CarrierVisit a0) {}

    public void updateDrayStatus(com.talbero.argo.business.atoms.DrayStatusEnum a0) {}

    public void updateExam(java.lang.Object a0) {}

    public void updateFreightKind(com.talbero.argo.business.atoms.FreightKindEnum a0) {}

    public void updateGoodsAndCtrWtKg(java.lang.Double a0) {}

    public void updateGoodsAndCtrWtKg(java.lang.Object a0) {}

    public void updateGoodsAndCtrWtKgAdvised(java.lang.Double a0) {}

    public void updateGradeID(com.talbero.argo.business.reference.EquipGrade a0) {}

    public void updateLineOperator(com.talbero.argo.business.reference.LineOperator a0) {}

    public void updateLineOperator(com.talbero.argo.business.reference.ScopedBizUnit a0) {}

    public void updateOnPowerStatus(boolean a0, java.lang.Boolean a1, java.lang.Boolean a2) {}

    public void updateOog(java.lang.Long a0, java.lang.Long a1, java.lang.Long a2, java.lang.Long a3, java.lang.Long a4) throws com.talbero.framework.util.BizViolation {}

    public java.lang.Object updateOog(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void updateRequiresPower(java.lang.Boolean a0) {}

    public java.lang.Object updateSeals(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.Boolean a4) { return null; }

    public void updateSpecialStow(com.talbero.argo.business.reference.SpecialStow a0) {}

    public void updateSpecialStow2(com.talbero.argo.business.reference.SpecialStow a0) {}

    public void updateSpecialStow3(com.talbero.argo.business.reference.SpecialStow a0) {}

    public void updateUnitCargoQuantity(double a0) {}

    public void updateUnitCargoQuantity(java.lang.Double a0) {}

    public void updateUnitDepartureOrderItem(java.lang.Object a0) {}

    public void updateUnitEqRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum a0) {}

    public void updateUnitRouting(com.talbero.inventory.business.units.Routing a0) {}

    public void updateVerifiedEntity(java.lang.String a0) {}

    public void updateVerifiedGrossMassWtKg(java.lang.Double a0) {}

    public void updateWantPowered(java.lang.Boolean a0) {}

    public void verifyExportOrTranship() throws com.talbero.framework.util.BizViolation {}

    public void verifyImportOrTranshipDrayIn() throws com.talbero.framework.util.BizViolation {}

    public void verifyImportOrTranshipOrDomestic() throws com.talbero.framework.util.BizViolation {}

    public void verifyStorageEmpty() throws com.talbero.framework.util.BizViolation {}

    public com.talbero.inventory.business.units.EquipmentState getUnitEquipmentState() { return null; }

    public java.lang.Object getLocFacility() { return null; }

    public java.lang.Object getComplexEntryTime() { return null; }

    public boolean isUnitInYard() { return false; }

    public java.lang.Object getAttachedPayloadCount() { return null; }

    public java.lang.String getUnitAttachedPayloadEquipIds() { return null; }

    public java.lang.Object isReservedForBooking() { return null; }

    public void addDamageItem(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.reference.EquipDamageType a1, com.talbero.argo.business.reference.EqComponent a2, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a3, java.util.Date a4, java.lang.Object a5) {}

    public java.lang.Object getCvCvd() { return null; }

    public java.lang.Object getField(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public java.util.Set getUnitUfvSet() { return null; }

    public com.talbero.inventory.business.units.EquipmentState getUeEquipmentState() { return null; }

    public void attachEquipment(com.talbero.argo.business.reference.Chassis a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum a1, boolean a2, boolean a3, boolean a4, boolean a5) {}

    public com.talbero.inventory.business.units.UnitEquipment getUeInRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum a0) { return null; }

    public void deleteUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}

    public void attachDamages(com.talbero.argo.business.reference.Container a0, com.talbero.inventory.business.units.UnitEquipDamages a1) {}

    public java.lang.Object getUnitIsCtrSealed() { return null; }

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}

    public void updateImportDeliveryOrder(com.talbero.inventory.business.units.ImportDeliveryOrder a0) {}

    public void updateInbond(com.talbero.argo.business.atoms.InbondEnum a0) {}

    public java.lang.Object getUnitImpediments() { return null; }

    public java.lang.Object getPayloadCount() { return null; }

    public java.lang.Object getUeEqOperator() { return null; }

    public java.lang.Object getBzuId() { return null; }

    public void detachAccessories(java.lang.String a0) {}

    public void attachEquipment(com.talbero.argo.business.reference.Container a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum a1, boolean a2) {}

    public java.lang.Object getUnitAgent2() { return null; }

    public void makeActive() {}

    public java.lang.String getUnitAppliedHoldOrRequiredPermView() { return null; }

    public java.lang.Object getUnitRelatedUnit() { return null; }

    public void updateRemarks(java.lang.String a0) {}

    public void attachDamages(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public java.lang.Object getUnitArePlacardsMismatched() { return null; }

    public com.talbero.framework.metafields.Measured getUnitGoodsAndCtrWtKgGateMeasured() { return null; }

    public void setCvVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public void safelyUpdateVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit findMostRecentHistoryUfv() { return null; }

    public java.lang.Object getKey() { return null; }
}
