// Stand-in for the host platform's com.talbero.argo.business.model.CarrierVisit: a stored carrier visit (id, mode, facility, phase, times, visit details) holding only the members the module calls.
package com.talbero.argo.business.model;

public class CarrierVisit extends com.talbero.framework.persistence.HibernatingEntity implements java.io.Serializable {

    /** The id of a complex's generic visit of a carrier mode: the mode's key with this prefix. */
    private static final java.lang.String GENERIC_ID_PREFIX = "GEN_";

    private java.lang.Long cvGkey;
    private java.lang.String cvId;
    private com.talbero.argo.business.atoms.LocTypeEnum cvCarrierMode;
    private com.talbero.argo.business.model.Facility cvFacility;
    private com.talbero.argo.business.model.Complex cvComplex;
    private com.talbero.argo.business.model.Facility cvNextFacility;
    private com.talbero.argo.business.atoms.CarrierVisitPhaseEnum cvVisitPhase;
    private java.util.Date cvATA;
    private java.util.Date cvATD;
    private com.talbero.argo.business.model.VisitDetails cvCvd;

    /**
     * Attaches the visit details to this visit (both ways).
     */
    public void addVisitDetail(java.lang.Object a0) {
        cvCvd = (com.talbero.argo.business.model.VisitDetails) a0;
        if (cvCvd != null) {
            cvCvd.setCvdCv(this);
        }
    }

    /**
     * Records the arrival: the time, and the phase ARRIVED where the visit had not arrived yet.
     */
    public void arriveToFacility(java.util.Date a0) {
        cvATA = a0;
        if (cvVisitPhase == null || com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.CREATED.equals(cvVisitPhase)
                || com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.INBOUND.equals(cvVisitPhase)) {
            cvVisitPhase = com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARRIVED;
        }
    }

    public static com.talbero.argo.business.model.CarrierVisit createActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.Object a1) {
        return createActiveTruckVisit(a0, a1 == null ? null : a1.toString());
    }

    /**
     * @return a new, stored truck visit of the facility, in phase ARRIVED
     */
    public static com.talbero.argo.business.model.CarrierVisit createActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) {
        CarrierVisit cv = new CarrierVisit();
        cv.cvId = a1;
        cv.cvCarrierMode = com.talbero.argo.business.atoms.LocTypeEnum.TRUCK;
        cv.cvFacility = a0;
        cv.cvComplex = a0 == null ? null : a0.getFcyComplex();
        cv.cvVisitPhase = com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARRIVED;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(cv);
        return cv;
    }

    /**
     * Records the departure: the time and the phase DEPARTED.
     */
    public void departFromFacility(java.util.Date a0) {
        cvATD = a0;
        cvVisitPhase = com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.DEPARTED;
    }

    /**
     * @return the stored visit of that facility, carrier mode and id, or null
     */
    public static com.talbero.argo.business.model.CarrierVisit findCarrierVisit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.atoms.LocTypeEnum a1, java.lang.String a2) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CarrierVisit")) {
            CarrierVisit cv = (CarrierVisit) o;
            if (a2 != null && a2.equals(cv.cvId) && (a1 == null || a1.equals(cv.cvCarrierMode)) && (a0 == null || a0.equals(cv.cvFacility))) {
                return cv;
            }
        }
        return null;
    }

    public static com.talbero.argo.business.model.CarrierVisit findCarrierVisitByGkey(java.io.Serializable a0) {
        return (CarrierVisit) com.talbero.framework.persistence.HibernateApi.getInstance().get(CarrierVisit.class, a0);
    }

    /**
     * @return the stored visits of that id in the complex
     */
    public static java.util.List findCvInComplex(com.talbero.argo.business.model.Complex a0, java.lang.String a1) {
        java.util.List<CarrierVisit> found = new java.util.ArrayList<CarrierVisit>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CarrierVisit")) {
            CarrierVisit cv = (CarrierVisit) o;
            if (a1 != null && a1.equals(cv.cvId) && (a0 == null || a0.equals(cv.cvComplex))) {
                found.add(cv);
            }
        }
        return found;
    }

    public static java.lang.Object findOrCreateActiveTruckVisit(boolean a0, java.lang.Object a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateActiveTruckVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) {
        CarrierVisit cv = findCarrierVisit(a0, com.talbero.argo.business.atoms.LocTypeEnum.TRUCK, a1);
        return cv != null ? cv : createActiveTruckVisit(a0, a1);
    }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateTrainVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateTruckVisitForEdi(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.model.CarrierVisit findVesselVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) { return null; }

    public java.util.Date getCvATA() { return cvATA; }

    public java.util.Date getCvATD() { return cvATD; }

    public void setCvATD(java.util.Date a0) { cvATD = a0; }

    public java.lang.Object getCvCarrierMode() { return cvCarrierMode; }

    public void setCvCarrierMode(com.talbero.argo.business.atoms.LocTypeEnum a0) { cvCarrierMode = a0; }

    public com.talbero.argo.business.model.VisitDetails getCvCvd() { return cvCvd; }

    public com.talbero.argo.business.model.Facility getCvFacility() { return cvFacility; }

    public void setCvFacility(com.talbero.argo.business.model.Facility a0) { cvFacility = a0; }

    public com.talbero.argo.business.model.Complex getCvComplex() { return cvComplex; }

    public void setCvComplex(com.talbero.argo.business.model.Complex a0) { cvComplex = a0; }

    public java.lang.Long getCvGkey() { return cvGkey; }

    public void setCvGkey(java.lang.Long a0) { cvGkey = a0; }

    public java.lang.String getCvId() { return cvId; }

    public com.talbero.argo.business.model.Facility getCvNextFacility() { return cvNextFacility; }

    public com.talbero.argo.business.atoms.CarrierVisitPhaseEnum getCvVisitPhase() { return cvVisitPhase; }

    /**
     * The generic visit: the complex's one visit of no particular carrier, for units whose carrier is not known.
     */
    public static com.talbero.argo.business.model.CarrierVisit getGenericCarrierVisit(com.talbero.argo.business.model.Complex a0) {
        return getGenericCarrierVisitForMode(a0, com.talbero.argo.business.atoms.LocTypeEnum.UNKNOWN);
    }

    /**
     * @return the complex's generic visit of that carrier mode, created on first use
     */
    public static com.talbero.argo.business.model.CarrierVisit getGenericCarrierVisitForMode(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.atoms.LocTypeEnum a1) {
        java.lang.String id = GENERIC_ID_PREFIX + a1.getKey();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CarrierVisit")) {
            CarrierVisit cv = (CarrierVisit) o;
            if (id.equals(cv.cvId) && a1.equals(cv.cvCarrierMode) && (a0 == null || a0.equals(cv.cvComplex))) {
                return cv;
            }
        }
        CarrierVisit cv = new CarrierVisit();
        cv.cvId = id;
        cv.cvCarrierMode = a1;
        cv.cvComplex = a0;
        cv.cvVisitPhase = com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARRIVED;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(cv);
        return cv;
    }

    public static com.talbero.argo.business.model.CarrierVisit getGenericTrainVisit(com.talbero.argo.business.model.Complex a0) {
        return getGenericCarrierVisitForMode(a0, com.talbero.argo.business.atoms.LocTypeEnum.TRAIN);
    }

    public static com.talbero.argo.business.model.CarrierVisit getGenericTruckVisit(com.talbero.argo.business.model.Complex a0) {
        return getGenericCarrierVisitForMode(a0, com.talbero.argo.business.atoms.LocTypeEnum.TRUCK);
    }

    public static com.talbero.argo.business.model.CarrierVisit getGenericVesselVisit(com.talbero.argo.business.model.Complex a0) {
        return getGenericCarrierVisitForMode(a0, com.talbero.argo.business.atoms.LocTypeEnum.VESSEL);
    }

    public java.io.Serializable getPrimaryKey() { return cvGkey; }

    public com.talbero.argo.business.reference.ScopedBizUnit getCarrierOperator() { return null; }

    public static com.talbero.argo.business.model.CarrierVisit hydrate(java.io.Serializable a0) {
        return (CarrierVisit) com.talbero.framework.persistence.HibernateApi.getInstance().load(CarrierVisit.class, a0);
    }

    public java.lang.Boolean isCarrierVisitDrayingOff() { return null; }

    public boolean isGenericCv() { return cvId != null && cvId.startsWith(GENERIC_ID_PREFIX) && cvFacility == null; }

    public boolean isLocked() { return false; }

    public boolean isPointAfterCall(com.talbero.argo.business.reference.RoutingPoint a0) { return false; }

    /**
     * @return whether the itinerary of the visit's details has a call at that point
     */
    public boolean isPointInItinerary(com.talbero.argo.business.reference.RoutingPoint a0) {
        com.talbero.argo.business.reference.CarrierItinerary itin = cvCvd == null ? null : cvCvd.getCvdItinerary();
        if (itin != null && a0 != null) {
            for (Object call : itin.getItinPoints()) {
                if (a0.equals(((com.talbero.argo.business.reference.PointCall) call).getCallPoint())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return whether the visit is under way: arrived, working or complete, not yet departed
     */
    public boolean isVisitPhaseActive() {
        return com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.ARRIVED.equals(cvVisitPhase)
                || com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.WORKING.equals(cvVisitPhase)
                || com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.COMPLETE.equals(cvVisitPhase);
    }

    public static com.talbero.argo.business.model.CarrierVisit loadByGkey(java.lang.Long a0) { return (CarrierVisit) hydrate(a0); }

    public void safelyUpdateVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) { cvVisitPhase = a0; }

    public void setCvVisitPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) { cvVisitPhase = a0; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) { super.setFieldValue(a0, a1); }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    public void skipToPhase(com.talbero.argo.business.atoms.CarrierVisitPhaseEnum a0) { cvVisitPhase = a0; }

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

    public boolean isAtFacility() { return cvATA != null && cvATD == null; }

    /**
     * @return the facility's stored vessel visit of that id, or a new, stored one in phase CREATED
     */
    public static com.talbero.argo.business.model.CarrierVisit findOrCreateVesselVisit(com.talbero.argo.business.model.Facility a0, java.lang.String a1) {
        CarrierVisit cv = findCarrierVisit(a0, com.talbero.argo.business.atoms.LocTypeEnum.VESSEL, a1);
        if (cv == null) {
            cv = new CarrierVisit();
            cv.cvId = a1;
            cv.cvCarrierMode = com.talbero.argo.business.atoms.LocTypeEnum.VESSEL;
            cv.cvFacility = a0;
            cv.cvComplex = a0 == null ? null : a0.getFcyComplex();
            cv.cvVisitPhase = com.talbero.argo.business.atoms.CarrierVisitPhaseEnum.CREATED;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(cv);
        }
        return cv;
    }

    public void purge() {}

    public void setCvATA(java.util.Date a0) { cvATA = a0; }

    public static com.talbero.argo.business.model.CarrierVisit findOrCreateGenericCv(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.atoms.LocTypeEnum a1) { return null; }

    public void setCvCvd(com.talbero.argo.business.model.VisitDetails a0) { cvCvd = a0; }

    public void setCvId(java.lang.String a0) { cvId = a0; }

    public void setCvNextFacility(com.talbero.argo.business.model.Facility a0) { cvNextFacility = a0; }

    public com.talbero.argo.business.reference.ScopedBizUnit getCvOperator() { return null; }
}
