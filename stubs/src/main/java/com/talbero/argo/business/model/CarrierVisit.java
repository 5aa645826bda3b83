// Stand-in for the host platform's com.talbero.argo.business.model.CarrierVisit: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class CarrierVisit implements java.io.Serializable {

    public void addVisitDetail(java.lang.Object a0) {}

    public void arriveToFacility(java.util.Date a0) {}

    public static com.talbero.argo.business.model.CarrierVisit createActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.Object a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit createActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public void departFromFacility(java.util.Date a0) {}

    public static com.talbero.argo.business.model.CarrierVisit findCarrierVisit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.atoms.LocTypeEnum a1, java.lang.String a2) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findCarrierVisitByGkey(java.lang.Long a0) { return null; }

    public static java.util.List findCvInComplex(com.talbero.argo.business.model.Complex a0, java.lang.String a1) { return null; }

    public static java.lang.Object findOrCreateActiveTruckVisit(boolean a0, java.lang.Object a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateTrainVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateTruckVisitForEdi(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findVesselVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public java.util.Date getCvATA() { return null; }

    public java.util.Date getCvATD() { return null; }

    public java.lang.Object getCvCarrierMode() { return null; }

    public com.talbero.argo.business.model.VisitDetails getCvCvd() { return null; }

    public com.talbero.argo.business.model.Facility getCvFacility() { return null; }

    public java.lang.Long getCvGkey() { return null; }

    public java.lang.String getCvId() { return null; }

    public com.talbero.argo.business.model.Facility getCvNextFacility() { return null; }

    public com.talbero.argo.business.atoms.CarrierVisitPhaseEnum getCvVisitPhase() { return null; }

    public static com.talbero.argo.business.model.CarrierVisit getGenericCarrierVisit(com.talbero.argo.business.model.Complex a0) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit getGenericCarrierVisitForMode(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.atoms.LocTypeEnum a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit getGenericTrainVisit(com.talbero.argo.business.model.Complex a0) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit getGenericTruckVisit(com.talbero.argo.business.model.Complex a0) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit getGenericVesselVisit(com.talbero.argo.business.model.Complex a0) { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public static com.talbero.argo.business.model.CarrierVisit hydrate(java.io.Serializable a0) { return null; }

    public java.lang.Boolean isCarrierVisitDrayingOff() { return null; }

    public boolean isGenericCv() { return false; }

    public boolean isLocked() { return false; }

    public boolean isPointAfterCall(com.talbero.argo.business.reference.RoutingPoint a0) { return false; }

    public boolean isPointInItinerary(com.talbero.argo.business.reference.RoutingPoint a0) { return false; }

    public boolean isVisitPhaseActive() { return false; }

    public static com.talbero.argo.business.model.CarrierVisit loadByGkey(java.lang.Long a0) { return null; }

    public void safelyUpdateVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public void setCvVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) {}

    public void skipToPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) {}

    public com.talbero.argo.business.model.CarrierVisit tryRollingLateCargo(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.Boolean a1, boolean a2, com.talbero.framework.util.BizViolation a3) throws com.talbero.framework.util.BizViolation { return null; }

    public void updateCvId(java.lang.String a0) {}

    public void updateCvOperator(com.talbero.argo.business.reference.ScopedBizUnit a0) {}

    public void updateCvOperator(java.lang.Object a0) {}

    public void validateEmptyPickupAllowed(com.talbero.argo.business.reference.ScopedBizUnit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {}

    public void validateExportReceiveAllowed(com.talbero.argo.business.reference.ScopedBizUnit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {}

    public void validateLineAllowed(com.talbero.argo.business.reference.LineOperator a0) throws com.talbero.framework.util.BizViolation {}

    public void validateLineAllowed(com.talbero.argo.business.reference.ScopedBizUnit a0) throws com.talbero.framework.util.BizViolation {}

    public void validatePastCutOff(com.talbero.argo.business.reference.LineOperator a0, boolean a1, boolean a2) throws com.talbero.framework.util.BizViolation {}

    public void validatePastCutOff(com.talbero.argo.business.reference.ScopedBizUnit a0, boolean a1, boolean a2, java.util.Date a3) throws com.talbero.framework.util.BizViolation {}
}
