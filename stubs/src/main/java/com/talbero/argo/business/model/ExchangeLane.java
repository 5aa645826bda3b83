// Stand-in for the host platform's com.talbero.argo.business.model.ExchangeLane: a stored lane of an exchange area, which holds one truck at a time, holding only the members the module calls.
package com.talbero.argo.business.model;

public class ExchangeLane extends com.talbero.argo.business.model.Lane {

    private com.talbero.argo.business.model.ExchangeArea xchlnXcharea;

    /**
     * @return the stored exchange lanes the carrier visit occupies, but the lane a1
     */
    public static java.util.List<com.talbero.argo.business.model.ExchangeLane> findAllExchangeLanesByOccupyingCarrier(java.lang.Object a0, java.lang.Object a1) {
        java.util.List<ExchangeLane> lanes = new java.util.ArrayList<ExchangeLane>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ExchangeLane")) {
            ExchangeLane lane = (ExchangeLane) entity;
            if (a0 != null && a0.equals(lane.getLaneCarrierVisit()) && lane != a1) {
                lanes.add(lane);
            }
        }
        return lanes;
    }

    public static com.talbero.argo.business.model.ExchangeLane findById(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.model.ExchangeLane findByIdRequired(java.lang.String a0) { return null; }

    /**
     * @return the stored exchange lanes of that lane class (all of them for a null class)
     */
    public static java.util.List findExchangeLanes(java.lang.String a0) {
        java.util.List<ExchangeLane> lanes = new java.util.ArrayList<ExchangeLane>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ExchangeLane")) {
            ExchangeLane lane = (ExchangeLane) entity;
            if (a0 == null || a0.equals(lane.getLaneClass())) {
                lanes.add(lane);
            }
        }
        return lanes;
    }

    /**
     * @return the stored exchange lane the carrier visit occupies, of one of those statuses (any, for null), or null
     */
    public static com.talbero.argo.business.model.ExchangeLane findLaneByOccupyingCarrier(java.lang.Object a0, com.talbero.argo.business.atoms.LaneStatusEnum[] a1) {
        for (ExchangeLane lane : findAllExchangeLanesByOccupyingCarrier(a0, null)) {
            if (a1 == null || java.util.Arrays.asList(a1).contains(lane.getLaneStatus())) {
                return lane;
            }
        }
        return null;
    }

    public static com.talbero.argo.business.model.ExchangeLane findOrCreate(java.lang.String a0, com.talbero.argo.business.model.ExchangeArea a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit getLaneCarrierVisit() { return super.getLaneCarrierVisit(); }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return super.getLifeCycleState(); }

    public void getLock() {}

    public java.lang.Object getXchlnMaxTruckLength() { return null; }

    public java.lang.Integer getXchlnMoveCount() { return null; }

    public com.talbero.argo.business.model.ExchangeArea getXchlnXcharea() { return xchlnXcharea; }

    public static ExchangeLane hydrate(java.io.Serializable a0) { return (ExchangeLane) com.talbero.framework.persistence.HibernateApi.getInstance().get(ExchangeLane.class, a0); }

    public static ExchangeLane hydrate(java.lang.Long a0) { return hydrate((java.io.Serializable) a0); }

    /**
     * @return whether the lane can take a truck: active, not closed and holding no truck
     */
    public boolean isLaneAvailableForCallup() {
        return !com.talbero.framework.business.atoms.LifeCycleStateEnum.OBSOLETE.equals(getLifeCycleState())
                && !com.talbero.argo.business.atoms.LaneStatusEnum.CLOSED.equals(getLaneStatus()) && getLaneCarrierVisit() == null;
    }

    /**
     * Reserves the lane for a truck while it holds none.
     *
     * @return the lane, or null when a truck took it meanwhile
     */
    public static com.talbero.argo.business.model.ExchangeLane lockEmptyExchangeLane(com.talbero.argo.business.model.ExchangeLane a0) {
        return a0 != null && a0.getLaneCarrierVisit() == null ? a0 : null;
    }

    public static com.talbero.argo.business.model.ExchangeLane resolveFromLane(com.talbero.argo.business.model.Lane a0) { return a0 instanceof ExchangeLane ? (ExchangeLane) a0 : null; }

    /**
     * @return the first of the lanes, in their order, that can take a truck (see isLaneAvailableForCallup), or null
     */
    public static com.talbero.argo.business.model.ExchangeLane selectAvailableLane(java.util.List<com.talbero.argo.business.model.ExchangeLane> a0, com.talbero.argo.business.atoms.WiMoveKindEnum[] a1, java.lang.Integer a2) {
        if (a0 != null) {
            for (ExchangeLane lane : a0) {
                if (lane.isLaneAvailableForCallup()) {
                    return lane;
                }
            }
        }
        return null;
    }

    public void setLaneClearedTime(java.lang.Object a0) { super.setLaneClearedTime(a0); }

    public void setLaneInLaneTime(java.lang.Object a0) { super.setLaneInLaneTime((java.util.Date) a0); }

    public void setLaneInLaneTime(java.util.Date a0) { super.setLaneInLaneTime(a0); }

    public void setLaneTruckStatus(com.talbero.argo.business.atoms.LaneTruckStatusEnum a0) { super.setLaneTruckStatus(a0); }

    public void setXchlnMoveCount(int a0) {}

    public void setXchlnMoveCount(java.lang.Object a0) {}

    public void setXchlnMovesToGo(int a0) {}

    public void setXchlnMovesToGo(java.lang.Object a0) {}

    public boolean supportsRoad() { return false; }

    public boolean supportsTeu(int a0) { return false; }

    public static void validateLaneInExchangeArea(java.lang.String a0, com.talbero.argo.business.model.ExchangeArea a1) {}

    public static java.util.List<com.talbero.argo.business.model.ExchangeLane> findAllExchangeLanes() { return null; }
}
