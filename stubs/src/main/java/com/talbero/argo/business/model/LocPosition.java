// Stand-in for the host platform's com.talbero.argo.business.model.LocPosition: a position (location type, location id and key, slot) holding only the members the module calls.
package com.talbero.argo.business.model;

public class LocPosition implements java.io.Serializable {

    private com.talbero.argo.business.atoms.LocTypeEnum posLocType;
    private java.lang.String posLocId;
    private java.lang.Long posLocGkey;
    private java.lang.String posSlot;
    private java.lang.Object posOrientation;
    private java.lang.Object posTier;
    private com.talbero.spatial.business.model.AbstractBin posBin;
    private java.lang.Object posOperationalPosId;

    /**
     * @return a position of that type and location, at that slot
     */
    private static LocPosition create(com.talbero.argo.business.atoms.LocTypeEnum inType, java.lang.String inLocId, java.lang.Long inLocGkey, java.lang.String inSlot) {
        LocPosition pos = new LocPosition();
        pos.posLocType = inType;
        pos.posLocId = inLocId;
        pos.posLocGkey = inLocGkey;
        pos.posSlot = inSlot;
        return pos;
    }

    /**
     * @return the carrier's position: of the carrier's mode at the carrier visit
     */
    private static LocPosition onCarrier(com.talbero.argo.business.model.CarrierVisit inCv, java.lang.Object inSlot) {
        com.talbero.argo.business.atoms.LocTypeEnum type = inCv == null || inCv.getCvCarrierMode() == null
                ? com.talbero.argo.business.atoms.LocTypeEnum.UNKNOWN : (com.talbero.argo.business.atoms.LocTypeEnum) inCv.getCvCarrierMode();
        return create(type, inCv == null ? null : inCv.getCvId(), inCv == null ? null : inCv.getCvGkey(), inSlot == null ? null : inSlot.toString());
    }


    public static com.talbero.argo.business.model.LocPosition createLocPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.Object a1, java.lang.Object a2) { return onCarrier(a0, a1); }

    public static com.talbero.argo.business.model.LocPosition createLocPosition(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2) { return onCarrier((com.talbero.argo.business.model.CarrierVisit) a0, a1); }

    public static com.talbero.argo.business.model.LocPosition createTruckPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3) { return createTruckPosition(a0, a1, a3); }

    /**
     * @return the position on the truck of that visit, at that slot on the truck (the door direction is kept as the orientation)
     */
    public static com.talbero.argo.business.model.LocPosition createTruckPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.String a2) {
        LocPosition pos = create(com.talbero.argo.business.atoms.LocTypeEnum.TRUCK, a0 == null ? null : a0.getCvId(), a0 == null ? null : a0.getCvGkey(), a1);
        pos.posOrientation = a2;
        return pos;
    }

    public static com.talbero.argo.business.model.LocPosition createTruckPosition(java.lang.Object a0, java.lang.String a1, java.lang.Object a2, boolean a3) { return createTruckPosition((com.talbero.argo.business.model.CarrierVisit) a0, a1, a2 == null ? null : a2.toString()); }

    /**
     * @return the position in that yard at that slot (none: somewhere in the yard)
     */
    public static com.talbero.argo.business.model.LocPosition createYardPosition(com.talbero.argo.business.model.Yard a0, java.lang.String a1, java.lang.String a2, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a3, boolean a4) throws com.talbero.framework.util.BizViolation {
        return create(com.talbero.argo.business.atoms.LocTypeEnum.YARD, a0 == null ? null : a0.getYrdId(), a0 == null ? null : a0.getYrdGkey(), a1);
    }

    public java.lang.String getBlockName() { return posSlot == null || posSlot.isEmpty() ? null : posSlot.split("[.-]")[0]; }

    public com.talbero.spatial.business.model.AbstractBin getPosBin() { return posBin; }

    public java.lang.Long getPosLocGkey() { return posLocGkey; }

    public java.lang.String getPosLocId() { return posLocId; }

    public com.talbero.argo.business.atoms.LocTypeEnum getPosLocType() { return posLocType; }

    /**
     * @return the position's name: the location type's key, the location id and the slot, separated by dashes
     */
    public java.lang.String getPosName() {
        StringBuilder name = new StringBuilder(posLocType == null ? "" : posLocType.getKey());
        if (posLocId != null) {
            name.append('-').append(posLocId);
        }
        if (posSlot != null) {
            name.append('-').append(posSlot);
        }
        return name.toString();
    }

    public java.lang.String getPosOperationalPosId() { return posOperationalPosId == null ? null : posOperationalPosId.toString(); }

    public java.lang.Object getPosOrientation() { return posOrientation; }

    public java.lang.String getPosSlot() { return posSlot; }

    public java.lang.Object getPosTier() { return posTier; }

    public boolean isCarrierPosition() { return posLocType != null && !isYardPosition() && !com.talbero.argo.business.atoms.LocTypeEnum.UNKNOWN.equals(posLocType); }

    public boolean isFailToDeck() { return false; }

    public boolean isStraddleBlock() { return false; }

    public boolean requiresTransferZoneAccess() { return false; }

    public boolean isProtectedYardPosition() { return false; }

    public boolean isProtectedYardPositionForInboundTruckMoveCancellation() { return false; }

    /**
     * @return whether the other position is at the same location and slot
     */
    public boolean isSamePosition(com.talbero.argo.business.model.LocPosition a0) {
        return a0 != null && java.util.Objects.equals(posLocType, a0.posLocType) && java.util.Objects.equals(posLocId, a0.posLocId)
                && java.util.Objects.equals(posSlot, a0.posSlot);
    }

    /**
     * @return whether the other object is a position at the same location and slot (a position is a value)
     */
    @Override
    public boolean equals(Object a0) {
        return a0 == this || a0 instanceof LocPosition && isSamePosition((LocPosition) a0);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(posLocType, posLocId, posSlot); }

    public boolean isSamePosition(java.lang.Object a0) { return a0 instanceof LocPosition && isSamePosition((LocPosition) a0); }

    public boolean isTruckPosition() { return com.talbero.argo.business.atoms.LocTypeEnum.TRUCK.equals(posLocType); }

    public boolean isWheeled() { return false; }

    public boolean isWheeledHeap() { return false; }

    public boolean isYardPosition() { return com.talbero.argo.business.atoms.LocTypeEnum.YARD.equals(posLocType); }

    /**
     * @return the facility of the position's yard, or of its carrier's visit
     */
    public com.talbero.argo.business.model.Facility resolveFacility() {
        if (isYardPosition()) {
            return resolveYard() == null ? null : resolveYard().getYrdFacility();
        }
        com.talbero.argo.business.model.CarrierVisit cv = resolveInboundCarrierVisit();
        return cv == null ? null : cv.getCvFacility();
    }

    public com.talbero.argo.business.model.CarrierVisit resolveInboundCarrierVisit() { return isCarrierPosition() ? com.talbero.argo.business.model.CarrierVisit.findCarrierVisitByGkey(posLocGkey) : null; }

    public java.lang.Object resolveLocation() { return null; }

    public com.talbero.argo.business.model.Yard resolveYard() { return isYardPosition() ? (com.talbero.argo.business.model.Yard) com.talbero.framework.persistence.HibernateApi.getInstance().get(com.talbero.argo.business.model.Yard.class, posLocGkey) : null; }

    public void setPosBin(com.talbero.spatial.business.model.AbstractBin a0) { posBin = a0; }

    public void setPosBin(java.lang.Object a0) {}

    public void setPosTier(java.lang.Object a0) { posTier = a0; }

    public void updatePosOperationalPosId(java.lang.Object a0) { posOperationalPosId = a0; }

    public static com.talbero.argo.business.model.LocPosition createVesselPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public static com.talbero.argo.business.model.LocPosition resolvePosition(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.atoms.LocTypeEnum a1, java.lang.String a2, java.lang.String a3, java.lang.Object a4, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a5) { return null; }

    @Override
    public java.lang.String toString() {
        return getPosName();
    }
}
