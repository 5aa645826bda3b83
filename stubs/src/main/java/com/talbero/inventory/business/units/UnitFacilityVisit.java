// Stand-in for the host platform's com.talbero.inventory.business.units.UnitFacilityVisit: a stored visit of a unit to a facility (visit and transit state, position, carriers, times) holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitFacilityVisit extends com.talbero.framework.persistence.HibernatingEntity {

    private com.talbero.inventory.business.units.Unit ufvUnit;
    private com.talbero.argo.business.model.Facility ufvFacility;
    private com.talbero.inventory.business.atoms.UnitVisitStateEnum ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED;
    private com.talbero.inventory.business.atoms.UfvTransitStateEnum ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S10_ADVISED;
    private com.talbero.argo.business.model.LocPosition ufvLastKnownPosition;
    private com.talbero.argo.business.model.LocPosition ufvArrivePosition;
    private com.talbero.argo.business.model.CarrierVisit ufvActualIbCv;
    private com.talbero.argo.business.model.CarrierVisit ufvActualObCv;
    private com.talbero.argo.business.model.CarrierVisit ufvIntendedObCv;
    private java.util.Date ufvTimeIn;
    private java.util.Date ufvTimeOut;
    private java.lang.Boolean ufvVisibleInSparcs = Boolean.TRUE;
    private java.lang.Long ufvGapptNbr;
    private java.util.Date ufvDlvTimeAppntmnt;
    private boolean ufvIsDirectIbToObMove;

    protected UnitFacilityVisit() {
    }

    /**
     * The unit's advised visit to that facility.
     */
    public UnitFacilityVisit(com.talbero.inventory.business.units.Unit inUnit, com.talbero.argo.business.model.Facility inFacility) {
        ufvUnit = inUnit;
        ufvFacility = inFacility;
    }

    /**
     * @return whether the visit is not over: advised or active
     */
    public boolean isLive() {
        return com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(ufvVisitState)
                || com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE.equals(ufvVisitState);
    }

    /**
     * The unit comes in at that position (on its inbound carrier): the visit is active and inbound.
     */
    public void receive(com.talbero.argo.business.model.LocPosition inPos) {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE;
        ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S20_INBOUND;
        if (inPos != null) {
            ufvLastKnownPosition = inPos;
            ufvArrivePosition = inPos;
            if (ufvActualIbCv == null) {
                ufvActualIbCv = inPos.resolveInboundCarrierVisit();
            }
        }
    }

    /**
     * The unit is moved to that position: in the yard it is in the yard (time in, when first); on a carrier from the yard
     * it is loaded onto that carrier.
     */
    public void moveTo(com.talbero.argo.business.model.LocPosition inPos) {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE;
        if (inPos != null && inPos.isYardPosition()) {
            ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S40_YARD;
            if (ufvTimeIn == null) {
                ufvTimeIn = new java.util.Date();
            }
        } else if (inPos != null && inPos.isCarrierPosition() && isTransitStateBeyond(com.talbero.inventory.business.atoms.UfvTransitStateEnum.S20_INBOUND)) {
            ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S60_LOADED;
            ufvActualObCv = inPos.resolveInboundCarrierVisit();
        }
        ufvLastKnownPosition = inPos;
    }

    /**
     * The visit is over: retired.
     */
    public void makeRetired() {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.RETIRED;
        ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S99_RETIRED;
    }

    public java.util.Date getUfvTimeIn() { return ufvTimeIn; }


    private java.lang.Long ufvGkey;

    public java.lang.Long getUfvGkey() { return ufvGkey; }

    public void setUfvGkey(java.lang.Long a0) { ufvGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return ufvGkey; }

    public void correctPosition(com.talbero.argo.business.model.LocPosition a0, boolean a1) {}

    public void depart(com.talbero.argo.business.model.CarrierVisit a0) { ufvActualObCv = a0; makeDeparted(); }

    public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() { return ufvUnit == null || ufvUnit.getPrimaryEq() == null || ufvUnit.getPrimaryEq().getEqEquipType() == null ? null : ufvUnit.getPrimaryEq().getEqEquipType().getEqtypBasicLength(); }

    public com.talbero.inventory.business.moves.WorkInstruction getCompletedWorkInstruction() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getInboundCarrierVisit() { return ufvActualIbCv; }

    public com.talbero.argo.business.model.LocPosition getLastYardPosition() { return ufvLastKnownPosition != null && ufvLastKnownPosition.isYardPosition() ? ufvLastKnownPosition : null; }

    public java.lang.String getPrimaryEqId() { return ufvUnit == null || ufvUnit.getPrimaryEq() == null ? null : ufvUnit.getPrimaryEq().getEqIdFull(); }


    /**
     * @return the state's number, e.g. 40 for S40_YARD
     */
    public static int getTransitStateValue(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) {
        return a0 == null ? 0 : Integer.parseInt(a0.getKey().substring(1, a0.getKey().indexOf('_')));
    }

    public com.talbero.argo.business.model.LocPosition getTruckPositionIfAvailable() { return ufvLastKnownPosition != null && ufvLastKnownPosition.isTruckPosition() ? ufvLastKnownPosition : null; }

    public com.talbero.argo.business.model.CarrierVisit getUfvActualIbCv() { return ufvActualIbCv; }

    public com.talbero.argo.business.model.Facility getUfvFacility() { return ufvFacility; }

    public java.util.Date getUfvFlexDate01() { return null; }

    public java.util.Date getUfvFlexDate02() { return null; }

    public java.util.Date getUfvFlexDate03() { return null; }

    public java.util.Date getUfvFlexDate04() { return null; }

    public java.lang.String getUfvFlexString01() { return null; }

    public java.lang.String getUfvFlexString02() { return null; }

    public java.lang.String getUfvFlexString03() { return null; }

    public java.lang.String getUfvFlexString04() { return null; }

    public java.lang.String getUfvFlexString05() { return null; }

    public java.lang.String getUfvFlexString06() { return null; }

    public java.lang.String getUfvFlexString07() { return null; }

    public java.lang.String getUfvFlexString08() { return null; }

    public java.lang.String getUfvFlexString09() { return null; }

    public java.lang.String getUfvFlexString10() { return null; }


    public com.talbero.argo.business.model.CarrierVisit getUfvIntendedObCv() { return ufvIntendedObCv; }

    public com.talbero.argo.business.model.LocPosition getUfvLastKnownPosition() { return ufvLastKnownPosition; }

    public com.talbero.argo.business.model.CarrierVisit getUfvObCv() { return ufvActualObCv != null ? ufvActualObCv : ufvIntendedObCv; }

    public java.util.Date getUfvTimeOut() { return ufvTimeOut; }

    public com.talbero.inventory.business.atoms.UfvTransitStateEnum getUfvTransitState() { return ufvTransitState; }

    public com.talbero.inventory.business.units.Unit getUfvUnit() { return ufvUnit; }

    /** @return the key of the visit's unit (ufvUnitGkey) */
    public java.io.Serializable getUfvUnitGkey() { return ufvUnit == null ? null : ufvUnit.getPrimaryKey(); }

    public java.lang.Object getUfvVisitState() { return ufvVisitState; }

    public com.talbero.inventory.business.units.UnitYardVisit getUyvForYard(com.talbero.argo.business.model.Yard a0) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit hydrate(java.io.Serializable a0) { return (UnitFacilityVisit) com.talbero.framework.persistence.HibernateApi.getInstance().get(UnitFacilityVisit.class, a0); }

    public void initiateDeliveryOrLoad() {}

    public boolean isDirectDelivery() { return false; }

    public boolean isFuture() { return false; }

    public boolean isNewlyCreated() { return false; }

    public boolean isTransitStateAtMost(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return getTransitStateValue(ufvTransitState) <= getTransitStateValue(a0); }

    public boolean isTransitStateBeyond(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0) { return getTransitStateValue(ufvTransitState) > getTransitStateValue(a0); }

    public void makeActive() throws com.talbero.framework.util.BizViolation {
        activate();
    }

    /**
     * The visit becomes active (inbound, when it was only advised).
     */
    void activate() {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE;
        if (!isTransitStateBeyond(com.talbero.inventory.business.atoms.UfvTransitStateEnum.S10_ADVISED)) {
            ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S20_INBOUND;
        }
    }

    public void rectify(com.talbero.inventory.business.api.RectifyParms a0) throws com.talbero.framework.util.BizViolation {}

    public void revertInboundToAdvised() {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED;
        ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S10_ADVISED;
    }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}


    public void setUfvObCv(java.lang.Long a0) { ufvIntendedObCv = com.talbero.argo.business.model.CarrierVisit.findCarrierVisitByGkey(a0); }

    public void updateActualIbCv(com.talbero.argo.business.model.CarrierVisit a0) { ufvActualIbCv = a0; }

    public void updateAppointmentNbr(java.lang.Long a0) { ufvGapptNbr = a0; }

    public void updateAppointmentNbr(java.lang.Object a0) { ufvGapptNbr = a0 == null ? null : ((java.lang.Number) a0).longValue(); }

    public void updateAppointmentTime(java.lang.Object a0) { ufvDlvTimeAppntmnt = (java.util.Date) a0; }

    public void updateAppointmentTime(java.util.Date a0) { ufvDlvTimeAppntmnt = a0; }

    public void updateArrivePosition(com.talbero.argo.business.model.LocPosition a0) {
        ufvArrivePosition = a0;
        if (ufvLastKnownPosition == null) {
            ufvLastKnownPosition = a0;
        }
        if (a0 != null && ufvActualIbCv == null) {
            ufvActualIbCv = a0.resolveInboundCarrierVisit();
        }
    }

    public void updateGoodsConsignee(java.lang.String a0) {}

    public void updateGoodsShipper(java.lang.String a0) {}

    public void updateLastKnownPosition(com.talbero.argo.business.model.LocPosition a0, java.util.Date a1) { ufvLastKnownPosition = a0; }

    public void updateLastKnownPositionOnTruck(com.talbero.argo.business.model.LocPosition a0) { ufvLastKnownPosition = a0; }

    public void updateObCv(com.talbero.argo.business.model.CarrierVisit a0) { ufvIntendedObCv = a0; }

    public void updateObCv(java.lang.Object a0) { ufvIntendedObCv = (com.talbero.argo.business.model.CarrierVisit) a0; }

    public void updateOtherPrimaryUnitComboUfvTimeOut(com.talbero.inventory.business.atoms.UfvTransitStateEnum a0, java.util.Date a1) { ufvTransitState = a0; ufvTimeOut = a1; }

    public void updateUfvVisibleInSparcs(java.lang.Boolean a0) { ufvVisibleInSparcs = a0; }

    public com.talbero.argo.business.model.CarrierVisit getUfvActualObCv() { return ufvActualObCv; }

    public java.util.List getUfvUyvList() { return null; }

    public void updateUfvTimeIn(java.util.Date a0) throws com.talbero.framework.util.BizViolation { ufvTimeIn = a0; }

    public com.talbero.argo.business.model.LocPosition getUfvArrivePosition() { return ufvArrivePosition; }

    public void adviseBackToFacility() { revertInboundToAdvised(); ufvTimeOut = null; }

    public java.lang.Object getUfvDlvTimeAppntmnt() { return ufvDlvTimeAppntmnt; }

    public void updateDeliveryAppointmentTime(java.lang.Object a0) { ufvDlvTimeAppntmnt = (java.util.Date) a0; }

    public java.lang.Object getUfvGapptNbr() { return ufvGapptNbr; }

    public void updateUfvIsDirectIbToObMove(java.lang.Boolean a0) { ufvIsDirectIbToObMove = Boolean.TRUE.equals(a0); }

    public boolean getUfvIsDirectIbToObMove() { return ufvIsDirectIbToObMove; }

    public void updateGoodsBl(java.lang.String a0) {}

    /**
     * The unit has left the facility: the visit is departed (time out now).
     */
    public void makeDeparted() {
        ufvVisitState = com.talbero.inventory.business.atoms.UnitVisitStateEnum.DEPARTED;
        ufvTransitState = com.talbero.inventory.business.atoms.UfvTransitStateEnum.S70_DEPARTED;
        if (ufvTimeOut == null) {
            ufvTimeOut = new java.util.Date();
        }
    }

    public java.lang.Object getUfvVerifiedForLoad() { return null; }

    public void setUfvObCv(com.talbero.argo.business.model.CarrierVisit a0) { ufvIntendedObCv = a0; }
}
