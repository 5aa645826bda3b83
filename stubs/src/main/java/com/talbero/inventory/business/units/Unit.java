// Stand-in for the host platform's com.talbero.inventory.business.units.Unit: a stored unit (its equipment, category, freight kind, line, visit state and its visits to facilities) holding only the members the module calls.
package com.talbero.inventory.business.units;

public class Unit extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.LogicalEntity, com.talbero.argo.business.api.Serviceable {

    private java.lang.Long unitGkey;

    public java.lang.Long getUnitGkey() { return unitGkey; }

    public void setUnitGkey(java.lang.Long a0) { unitGkey = a0; }

    private java.lang.String unitId;
    private com.talbero.argo.business.model.Complex unitComplex;
    private com.talbero.argo.business.atoms.UnitCategoryEnum unitCategory;
    private com.talbero.argo.business.atoms.FreightKindEnum unitFreightKind;
    private com.talbero.argo.business.reference.ScopedBizUnit unitLineOperator;
    private com.talbero.inventory.business.atoms.UnitVisitStateEnum unitVisitState;
    private com.talbero.inventory.business.units.UnitEquipment unitPrimaryUe;
    private java.util.Set unitUeSet = new java.util.LinkedHashSet();
    private java.util.Set unitUfvSet = new java.util.LinkedHashSet();
    private com.talbero.inventory.business.units.UnitFacilityVisit unitActiveUfv;
    private com.talbero.argo.business.atoms.DrayStatusEnum unitDrayStatus;
    private java.lang.String unitSealNbr1;
    private java.lang.String unitSealNbr2;
    private java.lang.String unitSealNbr3;
    private java.lang.String unitSealNbr4;
    private java.lang.Boolean unitIsCtrSealed;
    private java.lang.String unitRemark;
    private java.lang.Double unitGoodsAndCtrWtKg;
    private java.lang.Double unitGoodsAndCtrWtKgAdvised;
    private java.lang.Double unitGoodsAndCtrWtKgVerfiedGross;
    private java.lang.String unitVgmEntity;
    private java.util.Date unitCreateTime;
    private com.talbero.argo.business.model.CarrierVisit unitDeclaredIbCv;
    private com.talbero.inventory.business.units.Routing unitRouting;
    private com.talbero.argo.business.reference.Commodity unitCommodity;
    private java.lang.Boolean unitIsOog;
    private java.lang.Long unitOogBackCm;
    private java.lang.Long unitOogFrontCm;
    private java.lang.Long unitOogLeftCm;
    private java.lang.Long unitOogRightCm;
    private java.lang.Long unitOogTopCm;
    private java.lang.Boolean unitRequiresPower;
    private com.talbero.argo.business.reference.EquipGrade unitGradeID;
    private com.talbero.argo.business.reference.SpecialStow unitSpecialStow;
    private com.talbero.argo.business.reference.SpecialStow unitSpecialStow2;
    private com.talbero.argo.business.reference.SpecialStow unitSpecialStow3;
    private com.talbero.argo.business.reference.ScopedBizUnit unitRtgTruckingCompany;

    /**
     * @return a new, stored unit of the complex, named after its primary equipment (which it carries in role PRIMARY),
     * in visit state ADVISED
     */
    public static com.talbero.inventory.business.units.Unit create(com.talbero.argo.business.model.Complex inComplex, java.lang.String inUnitId,
                                                                  com.talbero.argo.business.reference.Equipment inPrimaryEq,
                                                                  com.talbero.argo.business.atoms.UnitCategoryEnum inCategory,
                                                                  com.talbero.argo.business.atoms.FreightKindEnum inFreightKind) {
        Unit unit = new Unit();
        unit.unitId = inUnitId != null ? inUnitId : inPrimaryEq == null ? null : inPrimaryEq.getEqIdFull();
        unit.unitComplex = inComplex;
        unit.unitCategory = inCategory;
        unit.unitFreightKind = inFreightKind;
        unit.unitVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED;
        unit.unitCreateTime = new java.util.Date();
        unit.unitRouting = com.talbero.inventory.business.units.Routing.createEmptyRouting();
        com.talbero.framework.persistence.HibernateApi.getInstance().save(unit);
        if (inPrimaryEq != null) {
            unit.unitPrimaryUe = unit.addUe(inPrimaryEq, com.talbero.inventory.business.atoms.EqUnitRoleEnum.PRIMARY);
            unit.unitLineOperator = inPrimaryEq.getEquipmentOperator();
        }
        return unit;
    }

    public com.talbero.argo.business.model.Complex getUnitComplex() { return unitComplex; }

    public com.talbero.argo.business.reference.Commodity getUnitCommodity() { return unitCommodity; }

    /**
     * @return the unit's new, stored equipment in that role
     */
    private com.talbero.inventory.business.units.UnitEquipment addUe(com.talbero.argo.business.reference.Equipment inEq, com.talbero.inventory.business.atoms.EqUnitRoleEnum inRole) {
        com.talbero.inventory.business.units.UnitEquipment ue = new com.talbero.inventory.business.units.UnitEquipment(this, inEq, inRole);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(ue);
        unitUeSet.add(ue);
        return ue;
    }

    /**
     * @return the unit's equipment in that role that is still attached, or null
     */
    private com.talbero.inventory.business.units.UnitEquipment attachedUe(com.talbero.inventory.business.atoms.EqUnitRoleEnum inRole) {
        for (Object o : unitUeSet) {
            com.talbero.inventory.business.units.UnitEquipment ue = (com.talbero.inventory.business.units.UnitEquipment) o;
            if (inRole.equals(ue.getUeEqRole()) && ue.hasNotBeenDetached()) {
                return ue;
            }
        }
        return null;
    }

    /**
     * Detaches the unit's equipment in that role.
     */
    private void detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum inRole) {
        com.talbero.inventory.business.units.UnitEquipment ue;
        while ((ue = attachedUe(inRole)) != null) {
            ue.detachFromUnit();
        }
    }

    /**
     * @return the unit's visit to that facility (any, for none) that is not over (advised or active), or null
     */
    private com.talbero.inventory.business.units.UnitFacilityVisit liveUfv(com.talbero.argo.business.model.Facility inFacility) {
        for (Object o : unitUfvSet) {
            com.talbero.inventory.business.units.UnitFacilityVisit ufv = (com.talbero.inventory.business.units.UnitFacilityVisit) o;
            if ((inFacility == null || inFacility.equals(ufv.getUfvFacility())) && ufv.isLive()) {
                return ufv;
            }
        }
        return null;
    }

    /**
     * @return the unit's live visit to that facility, else a new, stored advised one; it is the unit's current visit
     * when the unit has no other live one
     */
    private com.talbero.inventory.business.units.UnitFacilityVisit ensureUfv(com.talbero.argo.business.model.Facility inFacility) {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = liveUfv(inFacility);
        if (ufv == null) {
            ufv = new com.talbero.inventory.business.units.UnitFacilityVisit(this, inFacility);
            com.talbero.framework.persistence.HibernateApi.getInstance().save(ufv);
            unitUfvSet.add(ufv);
        }
        if (unitActiveUfv == null || !unitActiveUfv.isLive()) {
            unitActiveUfv = ufv;
        }
        return ufv;
    }


    /**
     * @return the unit's live visit to the facility (a new advised one when none), arriving at that position and leaving
     * on that carrier visit where given
     */
    public com.talbero.inventory.business.units.UnitFacilityVisit adviseToFacility(com.talbero.argo.business.model.Facility a0, java.lang.Object a1, java.lang.Object a2) {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = ensureUfv(a0);
        if (a1 != null) {
            ufv.updateArrivePosition((com.talbero.argo.business.model.LocPosition) a1);
        }
        if (a2 != null) {
            ufv.updateObCv(a2);
        }
        return ufv;
    }

    public void assignToOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.Equipment a1) throws com.talbero.framework.util.BizViolation {}

    public com.talbero.inventory.business.units.UnitEquipment attachAccessory(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return addUe(a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY); }

    public com.talbero.inventory.business.units.UnitEquipment attachAccessoryOnChassis(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return addUe(a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY_ON_CHS); }

    public com.talbero.inventory.business.units.UnitEquipment attachCarriage(com.talbero.argo.business.reference.Equipment a0, java.lang.Object a1, boolean a2) throws com.talbero.framework.util.BizViolation { detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum.CARRIAGE); return addUe(a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum.CARRIAGE); }

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void attachHazards(java.lang.Object a0) {}

    public void attachNewBaseGoods() {}

    public com.talbero.inventory.business.units.UnitEquipment attachPayload(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return addUe(a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum.PAYLOAD); }

    public void attachPayload(java.lang.Object a0) {}

    public void cancelReservation() {}

    public static com.talbero.argo.business.api.Serviceable createUnitProxy(java.lang.String a0) { return null; }

    /**
     * Departs the unit from the facility: its visit there is departed, and so is the unit.
     */
    public void deliverOutOfFacility(com.talbero.argo.business.model.Facility a0) throws com.talbero.framework.util.BizViolation {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = liveUfv(a0);
        if (ufv != null) {
            ufv.makeDeparted();
        }
        unitVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED;
    }

    public void detach() throws com.talbero.framework.util.BizViolation {}

    public void detachAccessoriesOnChassis(java.lang.String a0) { detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY_ON_CHS); }

    public void detachCarriage(java.lang.String a0) { detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum.CARRIAGE); }

    public void detachPayload(java.lang.String a0) { detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum.PAYLOAD); }

    public com.talbero.inventory.business.units.Unit dismount() throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.framework.portal.FieldChanges endTrackingFieldChanges() { return null; }

    /** The unit's goods, made on first need (ensureGoods). */
    private com.talbero.inventory.business.units.Goods unitGoods;

    /**
     * @return the unit's goods, made when it has none yet
     */
    public com.talbero.inventory.business.units.Goods ensureGoods() {
        if (unitGoods == null) {
            unitGoods = new com.talbero.inventory.business.units.Goods();
            unitGoods.gdsUnit = this;
        }
        return unitGoods;
    }

    public com.talbero.argo.business.model.LocPosition findCurrentPosition() { return unitActiveUfv == null ? null : unitActiveUfv.getUfvLastKnownPosition(); }

    public com.talbero.inventory.business.units.UnitEquipment getAccessoryOnChs() { return attachedUe(com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY_ON_CHS); }

    public com.talbero.inventory.business.units.UnitEquipment getAccessoryOnCtr() { return attachedUe(com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY); }

    public com.talbero.inventory.business.units.UnitFacilityVisit getActiveUfvNowActiveInAnyUnit() { return getUnitActiveUfvNowActive(); }

    public com.talbero.inventory.business.units.EqBaseOrder getArrivalOrder() { return null; }

    public com.talbero.inventory.business.units.Unit getAttachedUnit(com.talbero.argo.business.reference.Chassis a0) { return null; }

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return null; }

    public com.talbero.inventory.business.units.Unit getCarriageUnit() { return null; }

    /**
     * @return a copy of the unit's routing (every field), or null when it has none
     */
    public com.talbero.inventory.business.units.Routing getCopyOfRouting() {
        if (unitRouting == null) {
            return null;
        }
        com.talbero.inventory.business.units.Routing copy = com.talbero.inventory.business.units.Routing.createEmptyRouting();
        try {
            for (java.lang.reflect.Field field : com.talbero.inventory.business.units.Routing.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(unitRouting));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    public com.talbero.inventory.business.units.UnitEquipment getCurrentlyAttachedUe(com.talbero.argo.business.reference.Equipment a0) {
        for (Object o : unitUeSet) {
            com.talbero.inventory.business.units.UnitEquipment ue = (com.talbero.inventory.business.units.UnitEquipment) o;
            if (ue.getUeEquipment() != null && ue.getUeEquipment().equals(a0) && ue.hasNotBeenDetached()) {
                return ue;
            }
        }
        return null;
    }

    public java.lang.Object getCvGkey() { return null; }

    public com.talbero.inventory.business.units.UnitEquipDamages getDamages(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.units.EqBaseOrder getDepartureOrder() { return null; }

    public com.talbero.argo.business.reference.EquipGrade getEqsGradeID() { return null; }

    public com.talbero.inventory.business.units.Goods getGoods() { return unitGoods; }

    public com.talbero.framework.util.ValueHolder[] getHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getInboundCv() { return unitActiveUfv == null ? null : unitActiveUfv.getUfvActualIbCv(); }

    public com.talbero.inventory.business.units.ReeferRecord getLatestReeferRecord() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getOutboundCv() { return unitActiveUfv == null ? null : unitActiveUfv.getUfvIntendedObCv(); }

    public java.util.Collection<com.talbero.inventory.business.units.Unit> getPayloadUnits() { return null; }

    public com.talbero.argo.business.reference.Equipment getPrimaryEq() { return unitPrimaryUe == null ? null : unitPrimaryUe.getUeEquipment(); }

    public java.io.Serializable getPrimaryKey() { return unitGkey; }

    public com.talbero.inventory.business.units.Routing getSafeRoutingCopy() { return null; }

    public java.lang.Object getUeDamageVao() { return null; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUeDepartureOrderItem() { return null; }

    public java.lang.Object getUeEqRole() { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityCompletedOnly(com.talbero.argo.business.model.Facility a0) {
        com.talbero.inventory.business.units.UnitFacilityVisit newest = getUfvForFacilityNewest(a0);
        return newest != null && com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED.equals(newest.getUfvVisitState()) ? newest : null;
    }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityLiveOnly(com.talbero.argo.business.model.Facility a0) { return liveUfv(a0); }

    /**
     * @return the unit's latest visit to that facility, or null
     */
    public com.talbero.inventory.business.units.UnitFacilityVisit getUfvForFacilityNewest(com.talbero.argo.business.model.Facility a0) {
        com.talbero.inventory.business.units.UnitFacilityVisit newest = null;
        for (Object o : unitUfvSet) {
            com.talbero.inventory.business.units.UnitFacilityVisit ufv = (com.talbero.inventory.business.units.UnitFacilityVisit) o;
            if (a0 == null || a0.equals(ufv.getUfvFacility())) {
                newest = ufv;
            }
        }
        return newest;
    }

    public java.lang.String getUnitAcryId() { return null; }

    /**
     * @return the unit's current visit while the unit is active, else null
     */
    public com.talbero.inventory.business.units.UnitFacilityVisit getUnitActiveUfvNowActive() {
        return isActive() ? unitActiveUfv : null;
    }

    public com.talbero.inventory.business.units.UnitFacilityVisit getUnitActiveUfv() { return unitActiveUfv; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitAgent1() { return null; }

    /**
     * @return the quantity of the stored cargo lots the unit's goods hold (null when it has no goods)
     */
    public java.lang.Double getUnitCargoQuantity() {
        if (unitGoods == null) {
            return null;
        }
        double quantity = 0;
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CargoLot")) {
            com.talbero.cargo.business.model.CargoLot lot = (com.talbero.cargo.business.model.CargoLot) o;
            if (lot.getLotGoods() == unitGoods) {
                quantity += lot.getQuantity();
            }
        }
        return quantity;
    }

    public com.talbero.inventory.business.units.UnitEquipment getUnitCarriageUe() { return attachedUe(com.talbero.inventory.business.atoms.EqUnitRoleEnum.CARRIAGE); }

    public com.talbero.inventory.business.units.Unit getUnitCarriageUnit() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getUnitCategory() { return unitCategory; }

    public java.lang.String getUnitChsAcryId() { return null; }

    public com.talbero.inventory.business.units.UnitCombo getUnitCombo() { return null; }

    public com.talbero.argo.business.reference.EquipCondition getUnitConditionID() { return null; }

    public java.util.Date getUnitCreateTime() { return unitCreateTime; }

    public com.talbero.inventory.business.units.UnitEquipDamages getUnitDamages() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getUnitDeclaredIbCv() { return unitDeclaredIbCv; }

    public com.talbero.inventory.business.units.EqBaseOrderItem getUnitDepartureOrderItem() { return null; }

    public com.talbero.argo.business.atoms.DrayStatusEnum getUnitDrayStatus() { return unitDrayStatus; }

    public java.lang.Object getUnitEqRole() { return null; }

    public com.talbero.argo.business.reference.Equipment getUnitEquipment() { return getPrimaryEq(); }

    /**
     * @return the unit's equipment record for the equipment with this id, or null
     */
    public com.talbero.inventory.business.units.UnitEquipment getUnitEquipment(java.lang.String inEqId) {
        for (Object o : unitUeSet) {
            com.talbero.inventory.business.units.UnitEquipment ue = (com.talbero.inventory.business.units.UnitEquipment) o;
            if (ue.getUeEquipment() != null && inEqId != null && inEqId.equals(ue.getUeEquipment().getEqIdFull())) {
                return ue;
            }
        }
        return null;
    }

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

    public com.talbero.argo.business.atoms.FreightKindEnum getUnitFreightKind() { return unitFreightKind; }



    public com.talbero.inventory.business.units.Goods getUnitGoods() { return unitGoods; }

    public java.lang.Double getUnitGoodsAndCtrWtKg() { return unitGoodsAndCtrWtKg; }

    public java.lang.Double getUnitGoodsAndCtrWtKgAdvised() { return unitGoodsAndCtrWtKgAdvised; }

    public java.lang.Double getUnitGoodsAndCtrWtKgVerfiedGross() { return unitGoodsAndCtrWtKgVerfiedGross; }

    public com.talbero.argo.business.reference.EquipGrade getUnitGradeID() { return unitGradeID; }

    public com.talbero.inventory.business.atoms.GrossWeightSourceEnum getUnitGrossWeightSource() { return null; }

    public boolean getUnitHasPayloadEquipment() { return false; }

    public java.lang.String getUnitId() { return unitId; }

    public com.talbero.inventory.business.units.ImportDeliveryOrder getUnitImportDeliveryOrder() { return null; }

    public java.lang.Boolean getUnitIsBundle() { return Boolean.valueOf(getUnitHasPayloadEquipment()); }

    public java.lang.Boolean getUnitIsHazard() { return null; }

    public java.lang.Boolean getUnitIsOog() { return unitIsOog; }

    private boolean unitIsPowered;

    public boolean getUnitIsPowered() { return unitIsPowered; }

    /** The reefer is plugged in (true) or unplugged (false) in the yard. */
    public void setUnitIsPowered(boolean a0) { unitIsPowered = a0; }

    public boolean getUnitIsReserved() { return false; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitLineOperator() { return unitLineOperator; }

    public com.talbero.argo.business.reference.MnrStatus getUnitMnrStatus() { return null; }

    private java.util.Set unitObservedPlacards = new java.util.HashSet();

    public java.util.Set getUnitObservedPlacards() { return unitObservedPlacards; }

    public java.lang.Long getUnitOogBackCm() { return unitOogBackCm; }

    public java.lang.Long getUnitOogFrontCm() { return unitOogFrontCm; }

    public java.lang.Long getUnitOogLeftCm() { return unitOogLeftCm; }

    public java.lang.Long getUnitOogRightCm() { return unitOogRightCm; }

    public java.lang.Long getUnitOogTopCm() { return unitOogTopCm; }

    public com.talbero.inventory.business.units.UnitEquipment getUnitPrimaryUe() { return unitPrimaryUe; }

    public java.lang.String getUnitRemark() { return unitRemark; }

    public java.lang.Boolean getUnitRequiresPower() { return unitRequiresPower; }

    public com.talbero.inventory.business.units.Routing getUnitRouting() { return unitRouting; }

    public java.lang.Object getUnitRtgTruckingCompany() { return unitRtgTruckingCompany; }

    public java.lang.String getUnitSealNbr1() { return unitSealNbr1; }

    public java.lang.String getUnitSealNbr2() { return unitSealNbr2; }

    public java.lang.String getUnitSealNbr3() { return unitSealNbr3; }

    public java.lang.String getUnitSealNbr4() { return unitSealNbr4; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow() { return unitSpecialStow; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow2() { return unitSpecialStow2; }

    public com.talbero.argo.business.reference.SpecialStow getUnitSpecialStow3() { return unitSpecialStow3; }

    public java.util.Set getUnitUeSet() { return unitUeSet; }

    public java.lang.String getUnitVgmEntity() { return unitVgmEntity; }

    public com.talbero.inventory.business.atoms.UnitVisitStateEnum getUnitVisitState() { return unitVisitState; }

    public static com.talbero.inventory.business.units.UnitYardVisit getUyvForUnit(java.io.Serializable a0, java.io.Serializable a1, java.io.Serializable a2, com.talbero.inventory.business.units.Unit a3) { return null; }

    public static com.talbero.inventory.business.units.Unit hydrate(java.io.Serializable a0) { return (Unit) com.talbero.framework.persistence.HibernateApi.getInstance().get(Unit.class, a0); }

    public boolean isActive() { return com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE.equals(unitVisitState); }

    public boolean isBreakBulk() { return com.talbero.argo.business.atoms.FreightKindEnum.BBK.equals(unitFreightKind); }

    public boolean isChassis() { return getPrimaryEq() instanceof com.talbero.argo.business.reference.Chassis; }

    public boolean isContainer() { return getPrimaryEq() instanceof com.talbero.argo.business.reference.Container; }

    public java.lang.Boolean isDamaged(com.talbero.argo.business.reference.Container a0) { return null; }

    public java.lang.Boolean isDamaged(java.lang.Object a0) { return null; }

    public boolean isDirectDelivery(com.talbero.inventory.business.units.UnitFacilityVisit a0) { return false; }

    public boolean isDrayOff() { return false; }

    public boolean isLiveUnit() { return isActive() || com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(unitVisitState); }

    public boolean isNewlyCreatedUnit() { return false; }

    public java.lang.Boolean isOutOfGuage() { return Boolean.TRUE.equals(unitIsOog); }

    public boolean isReefer() { return false; }

    public boolean isUnitBeingSeized() { return false; }

    public java.lang.Boolean isUnitBundled() { return false; }

    public boolean isUnitMarkedForOffisteExam() { return false; }

    public boolean isUnitPreadvised() { return com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(unitVisitState); }

    public boolean isUnitPreadvisedForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) { return false; }

    public void makeRetired() throws com.talbero.framework.util.BizViolation {
        unitVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.RETIRED;
        if (unitActiveUfv != null && unitActiveUfv.isLive()) {
            unitActiveUfv.makeRetired();
        }
    }

    /** Sets the goods' shipper, consignee, origin and destination. */
    public void modifyGoodsDetails(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {
        com.talbero.inventory.business.units.Goods goods = ensureGoods();
        goods.updateShipper(a0);
        goods.updateConsignee(a1);
        goods.setOrigin(a2);
        goods.setDestination(a3);
    }

    /**
     * Moves the unit to that position at its current facility: into the yard it is there (and active), onto a truck
     * from the yard it is loaded.
     */
    public void move(com.talbero.argo.business.model.LocPosition a0) throws com.talbero.framework.util.BizViolation {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = unitActiveUfv;
        if (ufv == null || !ufv.isLive()) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf("UNIT_HAS_NO_LIVE_VISIT"), null, unitId);
        }
        if (!isActive()) {
            makeActive();
        }
        ufv.moveTo(a0);
    }

    public void move(java.lang.Object a0) throws com.talbero.framework.util.BizViolation { move((com.talbero.argo.business.model.LocPosition) a0); }

    /**
     * Receives the unit into the facility at that position (inbound, on its carrier): its visit there becomes active.
     */
    public void receiveIntoFacility(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.LocPosition a1) {
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = ensureUfv(a0);
        unitActiveUfv = ufv;
        makeActive();
        ufv.receive(a1);
    }

    public void recordUnitEvent(com.talbero.argo.business.api.IEventType a0, java.lang.Object a1, java.lang.Object a2) {}

    public void reserveForOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.inventory.business.units.UnitEquipment a1) {}

    public void reserveForOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.Equipment a1) {}

    public void revertActiveToAdvised() { unitVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED; }

    public void setUeOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public void setUnitActiveUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0) { unitActiveUfv = a0; }

    public void setUnitRouting(com.talbero.inventory.business.units.Routing a0) { unitRouting = a0; }

    public void setUnitRtgTruckingCompany(java.lang.Object a0, java.lang.String a1) { setFieldValue(com.talbero.inventory.business.api.UnitField.UNIT_RTG_TRUCKING_COMPANY, a0); }

    public void startTrackingFieldChanges() {}

    public java.lang.Boolean stopBookingRtgDetailsUpdate(java.lang.Object a0) { return null; }

    public java.lang.Boolean stopRoutingUpdate(java.lang.Object a0) { return Boolean.FALSE; }

    public void swipeChsByOwnersChs() {}

    public void touch() {}

    public void updateApptDetailsToUnitEvent(java.lang.Long a0, java.util.Date a1, java.lang.String a2) {}

    public void updateCategory(com.talbero.argo.business.atoms.UnitCategoryEnum a0) { unitCategory = a0; }

    public void updateCommodity(com.talbero.argo.business.reference.Commodity a0) { unitCommodity = a0; }

    public void updateDeclaredIbCv(com.talbero.argo.business.model.CarrierVisit a0) { unitDeclaredIbCv = a0; }

    public void updateDrayStatus(com.talbero.argo.business.atoms.DrayStatusEnum a0) throws com.talbero.framework.util.BizViolation { unitDrayStatus = a0; }

    public void updateExam(java.lang.Object a0) {}

    public void updateFreightKind(com.talbero.argo.business.atoms.FreightKindEnum a0) { unitFreightKind = a0; }

    public void updateGoodsAndCtrWtKg(java.lang.Double a0) { unitGoodsAndCtrWtKg = a0; }

    public void updateGoodsAndCtrWtKg(java.lang.Object a0) { unitGoodsAndCtrWtKg = a0 == null ? null : ((java.lang.Number) a0).doubleValue(); }

    public void updateGoodsAndCtrWtKgAdvised(java.lang.Double a0) { unitGoodsAndCtrWtKgAdvised = a0; }

    public void updateGradeID(com.talbero.argo.business.reference.EquipGrade a0) { unitGradeID = a0; }

    public void updateLineOperator(com.talbero.argo.business.reference.LineOperator a0) { updateLineOperator((com.talbero.argo.business.reference.ScopedBizUnit) a0); }

    /**
     * Sets the line operator; none keeps the current one.
     */
    public void updateLineOperator(com.talbero.argo.business.reference.ScopedBizUnit a0) {
        if (a0 != null) {
            unitLineOperator = a0;
        }
    }

    public void updateOnPowerStatus(boolean a0, java.lang.Boolean a1, java.lang.Boolean a2) throws com.talbero.framework.util.BizViolation {}

    /**
     * Sets the out-of-gauge dimensions (back, front, left, right, top); the unit is out of gauge when any is given.
     */
    public void updateOog(java.lang.Long a0, java.lang.Long a1, java.lang.Long a2, java.lang.Long a3, java.lang.Long a4) throws com.talbero.framework.util.BizViolation {
        unitOogBackCm = a0;
        unitOogFrontCm = a1;
        unitOogLeftCm = a2;
        unitOogRightCm = a3;
        unitOogTopCm = a4;
        unitIsOog = a0 != null || a1 != null || a2 != null || a3 != null || a4 != null;
    }

    public java.lang.Object updateOog(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void updateRequiresPower(java.lang.Boolean a0) { unitRequiresPower = a0; }

    /**
     * Sets the four seal numbers and whether the container is sealed.
     *
     * @return null
     */
    public java.lang.Object updateSeals(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.Boolean a4) {
        unitSealNbr1 = a0;
        unitSealNbr2 = a1;
        unitSealNbr3 = a2;
        unitSealNbr4 = a3;
        unitIsCtrSealed = a4;
        return null;
    }

    public void updateSpecialStow(com.talbero.argo.business.reference.SpecialStow a0) { unitSpecialStow = a0; }

    public void updateSpecialStow2(com.talbero.argo.business.reference.SpecialStow a0) { unitSpecialStow2 = a0; }

    public void updateSpecialStow3(com.talbero.argo.business.reference.SpecialStow a0) { unitSpecialStow3 = a0; }

    public void updateUnitCargoQuantity(double a0) {}

    public void updateUnitCargoQuantity(java.lang.Double a0) {}

    public void updateUnitDepartureOrderItem(java.lang.Object a0) {}

    public void updateUnitEqRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum a0) {}

    public void updateUnitRouting(com.talbero.inventory.business.units.Routing a0) { unitRouting = a0; }

    public void updateVerifiedEntity(java.lang.String a0) { unitVgmEntity = a0; }

    public void updateVerifiedGrossMassWtKg(java.lang.Double a0) { unitGoodsAndCtrWtKgVerfiedGross = a0; }

    public void updateWantPowered(java.lang.Boolean a0) {}

    public void verifyExportOrTranship() throws com.talbero.framework.util.BizViolation {}

    public void verifyImportOrTranshipDrayIn() throws com.talbero.framework.util.BizViolation {}

    public void verifyImportOrTranshipOrDomestic() throws com.talbero.framework.util.BizViolation {}

    public void verifyStorageEmpty() throws com.talbero.framework.util.BizViolation {}

    public com.talbero.inventory.business.units.EquipmentState getUnitEquipmentState() { return null; }

    public java.lang.Object getLocFacility() { return null; }

    public java.lang.Object getComplexEntryTime() { return null; }

    public boolean isUnitInYard() { return isActive() && unitActiveUfv != null && com.talbero.inventory.business.atoms.UfvTransitStateEnum.S40_YARD.equals(unitActiveUfv.getUfvTransitState()); }

    public int getAttachedPayloadCount() { return 0; }

    public java.lang.String getUnitAttachedPayloadEquipIds() { return null; }

    public java.lang.Boolean isReservedForBooking() { return false; }

    public void addDamageItem(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.reference.EquipDamageType a1, com.talbero.argo.business.reference.EqComponent a2, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a3, java.util.Date a4, java.lang.Object a5) {}

    public java.lang.Object getCvCvd() { return null; }

    public java.util.Set getUnitUfvSet() { return unitUfvSet; }

    public com.talbero.inventory.business.units.EquipmentState getUeEquipmentState() { return null; }

    public com.talbero.inventory.business.units.Unit attachEquipment(com.talbero.argo.business.reference.Equipment a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum a1, boolean a2, boolean a3, boolean a4, boolean a5) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment getUeInRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum a0) { return attachedUe(a0); }

    public void deleteUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0) throws com.talbero.framework.util.BizViolation {
        unitUfvSet.remove(a0);
        if (a0 != null && a0.equals(unitActiveUfv)) {
            unitActiveUfv = null;
        }
        com.talbero.framework.persistence.HibernateApi.getInstance().delete(a0);
    }

    public void attachDamages(com.talbero.argo.business.reference.Equipment a0, com.talbero.inventory.business.units.UnitEquipDamages a1) throws com.talbero.framework.util.BizViolation {}

    public java.lang.Boolean getUnitIsCtrSealed() { return unitIsCtrSealed; }

    public void updateImportDeliveryOrder(com.talbero.inventory.business.units.ImportDeliveryOrder a0) {}

    public void updateInbond(com.talbero.argo.business.atoms.InbondEnum a0) {}

    public java.lang.Object getUnitImpediments() { return null; }

    public java.lang.Object getPayloadCount() { return null; }

    public java.lang.Object getUeEqOperator() { return null; }

    public java.lang.Object getBzuId() { return null; }

    public void detachAccessories(java.lang.String a0) { detachRole(com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY); }

    public com.talbero.inventory.business.units.Unit attachEquipment(com.talbero.argo.business.reference.Equipment a0, com.talbero.inventory.business.atoms.EqUnitRoleEnum a1, boolean a2) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getUnitAgent2() { return null; }

    public void makeActive() {
        unitVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE;
        if (unitActiveUfv != null && com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(unitActiveUfv.getUfvVisitState())) {
            unitActiveUfv.activate();
        }
    }

    public java.lang.String getUnitAppliedHoldOrRequiredPermView() { return null; }

    public java.lang.Object getUnitRelatedUnit() { return null; }

    public void updateRemarks(java.lang.String a0) { unitRemark = a0; }

    public void attachDamages(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public java.lang.Boolean getUnitArePlacardsMismatched() { return null; }

    public com.talbero.framework.metafields.Measured getUnitGoodsAndCtrWtKgGateMeasured() { return null; }

    public void setCvVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public void safelyUpdateVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public com.talbero.inventory.business.units.UnitFacilityVisit findMostRecentHistoryUfv() { return getUfvForFacilityNewest(null); }

    public java.lang.Object getKey() { return null; }

    public void updateSeals(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {}
    public com.talbero.inventory.business.units.UnitEquipment attachCarriage(com.talbero.argo.business.reference.Equipment a0) throws com.talbero.framework.util.BizViolation { return null; }

    public void setUnitRtgTruckingCompany(com.talbero.argo.business.reference.ScopedBizUnit a0) { unitRtgTruckingCompany = a0; }

    public void reserveForOrder(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.inventory.business.units.Unit a1) {}
}
