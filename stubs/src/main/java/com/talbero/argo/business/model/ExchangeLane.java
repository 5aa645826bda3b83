// Stand-in for the host platform's com.talbero.argo.business.model.ExchangeLane: a plain shell holding only the members the module calls.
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

    public static com.talbero.argo.business.model.ExchangeLane findLaneByOccupyingCarrier(java.lang.Object a0, com.talbero.argo.business.atoms.LaneStatusEnum[] a1) { return null; }

    public static com.talbero.argo.business.model.ExchangeLane findOrCreate(java.lang.String a0, com.talbero.argo.business.model.ExchangeArea a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit getLaneCarrierVisit() { return super.getLaneCarrierVisit(); }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getLifeCycleState() { return super.getLifeCycleState(); }

    public void getLock() {}

    public java.lang.Object getXchlnMaxTruckLength() { return null; }

    public java.lang.Integer getXchlnMoveCount() { return null; }

    public com.talbero.argo.business.model.ExchangeArea getXchlnXcharea() { return xchlnXcharea; }

    public static ExchangeLane hydrate(java.io.Serializable a0) { return (ExchangeLane) com.talbero.framework.persistence.HibernateApi.getInstance().get(ExchangeLane.class, a0); }

    public static ExchangeLane hydrate(java.lang.Long a0) { return hydrate((java.io.Serializable) a0); }

    public boolean isLaneAvailableForCallup() { return false; }

    /**
     * @return the lane, if no carrier visit occupies it (else null)
     */
    public static com.talbero.argo.business.model.ExchangeLane lockEmptyExchangeLane(com.talbero.argo.business.model.ExchangeLane a0) { return a0 != null && a0.getLaneCarrierVisit() == null ? a0 : null; }

    public static com.talbero.argo.business.model.ExchangeLane resolveFromLane(com.talbero.argo.business.model.Lane a0) { return null; }

    /**
     * @return the first lane of the list that no carrier visit occupies, or null
     */
    public static com.talbero.argo.business.model.ExchangeLane selectAvailableLane(java.util.List<com.talbero.argo.business.model.ExchangeLane> a0, com.talbero.argo.business.atoms.WiMoveKindEnum[] a1, java.lang.Integer a2) {
        for (ExchangeLane lane : a0 == null ? java.util.Collections.<ExchangeLane>emptyList() : a0) {
            if (lane.getLaneCarrierVisit() == null) {
                return lane;
            }
        }
        return null;
    }

    public void setLaneClearedTime(java.lang.Object a0) {}

    public void setLaneInLaneTime(java.lang.Object a0) {}

    public void setLaneInLaneTime(java.util.Date a0) {}

    public void setLaneTruckStatus(com.talbero.argo.business.atoms.LaneTruckStatusEnum a0) {}

    public void setXchlnMoveCount(int a0) {}

    public void setXchlnMoveCount(java.lang.Object a0) {}

    public void setXchlnMovesToGo(int a0) {}

    public void setXchlnMovesToGo(java.lang.Object a0) {}

    public boolean supportsRoad() { return false; }

    public boolean supportsTeu(int a0) { return false; }

    public static void validateLaneInExchangeArea(java.lang.String a0, com.talbero.argo.business.model.ExchangeArea a1) {}

    public static java.util.List<com.talbero.argo.business.model.ExchangeLane> findAllExchangeLanes() { return null; }
}
