// Stand-in for the host platform's com.talbero.argo.business.model.Lane: a lane's stored state (id, class, status, life cycle, the carrier visit in it) holding only the members the module calls.
package com.talbero.argo.business.model;

public class Lane extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long laneGkey;
    private java.lang.String laneId;
    private java.lang.String laneClass;
    private java.lang.String laneDescription;
    private java.lang.String lanePedestalId;
    private java.lang.Long laneGosTvKey;
    private com.talbero.argo.business.atoms.LaneStatusEnum laneStatus;
    private com.talbero.framework.business.atoms.LifeCycleStateEnum laneLifeCycleState;
    private com.talbero.argo.business.atoms.LaneTruckStatusEnum laneTruckStatus;
    private com.talbero.argo.business.model.Facility laneFacility;
    private com.talbero.argo.business.model.CarrierVisit laneCarrierVisit;
    private java.lang.String laneGosStatus;
    private java.lang.String laneMission;
    private com.talbero.argo.business.model.ScanSetBase laneScanSet;
    private java.util.Date laneClearedTime;
    private java.util.Date laneInLaneTime;
    private java.util.Date laneAssignmentTime;
    private java.lang.Long laneAssignmentPriority;
    private java.lang.Long laneClearanceDelaySecs;
    private boolean laneHasLoopDetector;

    @Override
    public java.io.Serializable getPrimaryKey() { return laneGkey; }

    public void setLaneGkey(java.lang.Long a0) { laneGkey = a0; }

    public java.lang.String getLaneDescription() { return laneDescription; }

    public java.lang.String getLanePedestalId() { return lanePedestalId; }

    public java.lang.Long getLaneGosTvKey() { return laneGosTvKey; }

    public void checkLaneAvailable() throws com.talbero.framework.util.BizViolation {}

    /**
     * @return the stored lanes the carrier visit occupies, but the lane a1 (null for none)
     */
    public static java.util.List<com.talbero.argo.business.model.Lane> findAllLanesByOccupyingCarrier(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.model.Lane a1) {
        java.util.List<com.talbero.argo.business.model.Lane> lanes = new java.util.ArrayList<com.talbero.argo.business.model.Lane>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Lane")) {
            Lane lane = (Lane) o;
            if (a0 != null && a0.equals(lane.laneCarrierVisit) && lane != a1) {
                lanes.add(lane);
            }
        }
        return lanes;
    }



    public com.talbero.argo.business.model.CarrierVisit getLaneCarrierVisit() { return laneCarrierVisit; }

    public java.lang.String getLaneClass() { return laneClass; }

    public void setLaneClass(java.lang.String a0) { laneClass = a0; }

    public java.util.Set getLaneConsoles() { return null; }

    public java.lang.Long getLaneGkey() { return laneGkey; }

    public java.lang.Object getLaneGosStatus() { return laneGosStatus; }

    /**
     * @return the stored lane with this id, or null
     */
    public static Lane findById(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Lane")) {
            Lane lane = (Lane) o;
            if (a0 != null && a0.equals(lane.laneId)) {
                return lane;
            }
        }
        return null;
    }

    public java.lang.String getLaneId() { return laneId; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLaneLifeCycleState() { return laneLifeCycleState; }

    public com.talbero.argo.business.model.ScanSetBase getLaneScanSet() { return laneScanSet; }

    public com.talbero.argo.business.atoms.LaneStatusEnum getLaneStatus() { return laneStatus; }

    public com.talbero.argo.business.atoms.LaneTruckStatusEnum getLaneTruckStatus() { return laneTruckStatus; }

    public com.talbero.argo.business.model.Facility getLaneFacility() { return laneFacility; }

    public java.lang.String getLaneMission() { return laneMission; }

    public java.util.Date getLaneClearedTime() { return laneClearedTime; }

    public java.util.Date getLaneInLaneTime() { return laneInLaneTime; }

    public java.util.Date getLaneAssignmentTime() { return laneAssignmentTime; }

    public java.lang.Long getLaneAssignmentPriority() { return laneAssignmentPriority; }

    public java.lang.Long getLaneClearanceDelaySecs() { return laneClearanceDelaySecs; }

    public java.lang.Object getLaneVisitDetails() { return null; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return laneLifeCycleState; }


    public boolean hasLoopDetector() { return laneHasLoopDetector; }

    public boolean hasScanSet(java.lang.Object a0) { return laneScanSet != null && laneScanSet.equals(a0); }

    public static com.talbero.argo.business.model.Lane hydrate(java.io.Serializable a0) {
        return (com.talbero.argo.business.model.Lane) com.talbero.framework.persistence.HibernateApi.getInstance().load(com.talbero.argo.business.model.Lane.class, a0);
    }

    public static com.talbero.argo.business.model.Lane hydrate(java.lang.Long a0) { return hydrate((java.io.Serializable) a0); }

    public boolean isCarrierInLane(com.talbero.argo.business.model.CarrierVisit a0) { return a0 != null && a0.equals(laneCarrierVisit); }

    public boolean isCarrierInLane(java.lang.Object a0) { return a0 != null && a0.equals(laneCarrierVisit); }

    public boolean isExchangeLane() { return false; }

    public void setLaneAssignmentPriority(java.lang.Long a0) { laneAssignmentPriority = a0; }

    public void setLaneAssignmentTime(java.util.Date a0) { laneAssignmentTime = a0; }

    public void setLaneCarrierVisit(java.lang.Object a0) { laneCarrierVisit = (com.talbero.argo.business.model.CarrierVisit) a0; }

    public void setLaneClearanceDelaySecs(java.lang.Long a0) { laneClearanceDelaySecs = a0; }

    public void setLaneClearedTime(java.lang.Object a0) { laneClearedTime = (java.util.Date) a0; }

    public void setLaneClearedTime(java.util.Date a0) { laneClearedTime = a0; }

    public void setLaneDescription(java.lang.String a0) { laneDescription = a0; }

    public void setLaneFacility(com.talbero.argo.business.model.Facility a0) { laneFacility = a0; }

    public void setLaneGosStatus(java.lang.String a0) { laneGosStatus = a0; }

    public void setLaneGosTvKey(java.lang.Long a0) { laneGosTvKey = a0; }

    public void setLaneGosTvKey(java.lang.Object a0) { laneGosTvKey = (java.lang.Long) a0; }

    public void setLaneHasLoopDetector(boolean a0) { laneHasLoopDetector = a0; }

    public void setLaneId(java.lang.String a0) { laneId = a0; }

    public void setLaneInLaneTime(java.util.Date a0) { laneInLaneTime = a0; }

    public void setLaneLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { laneLifeCycleState = a0; }

    public void setLaneMission(java.lang.Object a0) { laneMission = (java.lang.String) a0; }

    public void setLaneMission(java.lang.String a0) { laneMission = a0; }

    public void setLanePedestalId(java.lang.String a0) { lanePedestalId = a0; }

    public void setLaneScanSet(java.lang.Object a0) { laneScanSet = (com.talbero.argo.business.model.ScanSetBase) a0; }

    public void setLaneStatus(com.talbero.argo.business.atoms.LaneStatusEnum a0) { laneStatus = a0; }

    public void setLaneTruckStatus(com.talbero.argo.business.atoms.LaneTruckStatusEnum a0) { laneTruckStatus = a0; }

    public com.talbero.framework.util.BizViolation validateChanges(com.talbero.framework.portal.FieldChanges a0) { return null; }

    public com.talbero.framework.util.BizViolation validateDeletion() { return null; }
}
