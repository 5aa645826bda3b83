// Stand-in for the host platform's com.talbero.argo.business.model.LocPosition: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class LocPosition {

    public static com.talbero.argo.business.model.LocPosition createLocPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.Object a1, java.lang.Object a2) { return null; }

    public static java.lang.Object createLocPosition(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2) { return null; }

    public static com.talbero.argo.business.model.LocPosition createTruckPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3) { return null; }

    public static com.talbero.argo.business.model.LocPosition createTruckPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.String a2) { return null; }

    public static com.talbero.argo.business.model.LocPosition createTruckPosition(java.lang.Object a0, java.lang.String a1, java.lang.Object a2, boolean a3) { return null; }

    public static com.talbero.argo.business.model.LocPosition createYardPosition(com.talbero.argo.business.model.Yard a0, java.lang.String a1, java.lang.String a2, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a3, boolean a4) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.String getBlockName() { return null; }

    public com.talbero.spatial.business.model.AbstractBin getPosBin() { return null; }

    public java.lang.Long getPosLocGkey() { return null; }

    public java.lang.String getPosLocId() { return null; }

    public com.talbero.argo.business.atoms.LocTypeEnum getPosLocType() { return null; }

    public java.lang.String getPosName() { return null; }

    public java.lang.String getPosOperationalPosId() { return null; }

    public java.lang.Object getPosOrientation() { return null; }

    public java.lang.String getPosSlot() { return null; }

    public java.lang.Object getPosTier() { return null; }

    public boolean isCarrierPosition() { return false; }

    public boolean isFailToDeck() { return false; }

    public boolean isStraddleBlock() { return false; }

    public boolean requiresTransferZoneAccess() { return false; }

    public boolean isProtectedYardPosition() { return false; }

    public boolean isProtectedYardPositionForInboundTruckMoveCancellation() { return false; }

    public boolean isSamePosition(com.talbero.argo.business.model.LocPosition a0) { return false; }

    public boolean isSamePosition(java.lang.Object a0) { return false; }

    public boolean isTruckPosition() { return false; }

    public boolean isWheeled() { return false; }

    public boolean isWheeledHeap() { return false; }

    public boolean isYardPosition() { return false; }

    public com.talbero.argo.business.model.Facility resolveFacility() { return null; }

    public com.talbero.argo.business.model.CarrierVisit resolveInboundCarrierVisit() { return null; }

    public java.lang.Object resolveLocation() { return null; }

    public com.talbero.argo.business.model.Yard resolveYard() { return null; }

    public void setPosBin(com.talbero.spatial.business.model.AbstractBin a0) {}

    public void setPosBin(java.lang.Object a0) {}

    public void setPosTier(java.lang.Object a0) {}

    public void updatePosOperationalPosId(java.lang.Object a0) {}

    public static java.lang.Object createVesselPosition(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public static com.talbero.argo.business.model.LocPosition resolvePosition(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.atoms.LocTypeEnum a1, java.lang.String a2, java.lang.String a3, java.lang.Object a4, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a5) { return null; }
}
