// Stand-in for the host platform's com.talbero.argo.business.model.ExchangeArea: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ExchangeArea extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long xchareaGkey;

    private java.lang.String xchareaId;

    private com.talbero.argo.business.model.Yard xchareaYard;

    private java.util.Set<com.talbero.argo.business.model.ExchangeLane> xchareaLanes = new java.util.HashSet<com.talbero.argo.business.model.ExchangeLane>();

    private java.lang.Boolean xchareaTransferZoneTranstainerBlock = java.lang.Boolean.FALSE;

    public java.io.Serializable getPrimaryKey() { return xchareaGkey; }

    public void setXchareaGkey(java.lang.Long a0) { xchareaGkey = a0; }

    public void setXchareaId(java.lang.String a0) { xchareaId = a0; }

    public static com.talbero.argo.business.model.ExchangeArea create(java.lang.String a0) { return null; }

    /**
     * @return the stored exchange areas
     */
    public static java.util.List<com.talbero.argo.business.model.ExchangeArea> findAllExchangeAreas() {
        java.util.List<ExchangeArea> areas = new java.util.ArrayList<ExchangeArea>();
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ExchangeArea")) {
            areas.add((ExchangeArea) entity);
        }
        return areas;
    }

    /**
     * @return the stored exchange area of that id, or null
     */
    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0) {
        for (ExchangeArea area : findAllExchangeAreas()) {
            if (a0 != null && a0.equals(area.getXchareaId())) {
                return area;
            }
        }
        return null;
    }

    /**
     * @return the stored exchange area of that id in that yard, or null
     */
    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.argo.business.model.Yard a1) {
        ExchangeArea area = findById(a0);
        return area != null && (a1 == null || a1.equals(area.xchareaYard)) ? area : null;
    }

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.argo.business.model.Yard a1, java.lang.Object a2) { return findById(a0, a1); }

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.framework.business.atoms.LifeCycleStateEnum a1) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findNoExchangeArea() { return null; }

    /**
     * @return the stored exchange area of that id, stored first if there is none
     */
    public static com.talbero.argo.business.model.ExchangeArea findOrCreate(java.lang.String a0) {
        ExchangeArea area = findById(a0);
        if (area == null) {
            area = new ExchangeArea();
            area.setXchareaId(a0);
            com.talbero.framework.persistence.HibernateApi.getInstance().save(area);
        }
        return area;
    }

    public static com.talbero.argo.business.model.ExchangeArea findOrCreate(java.lang.String a0, com.talbero.argo.business.model.Yard a1) { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    /**
     * @return the area's lanes in their assignment order: by lane id, ascending
     */
    public java.util.List<com.talbero.argo.business.model.ExchangeLane> getOrderedLanes() { return getOrderedLanes(com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum.ASC); }

    /**
     * @return the area's lanes by lane id, ascending (descending for DESC)
     */
    public java.util.List<com.talbero.argo.business.model.ExchangeLane> getOrderedLanes(com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum a0) {
        java.util.List<ExchangeLane> lanes = new java.util.ArrayList<ExchangeLane>(xchareaLanes);
        java.util.Collections.sort(lanes, new java.util.Comparator<ExchangeLane>() {
            public int compare(ExchangeLane inA, ExchangeLane inB) {
                return java.lang.String.valueOf(inA.getLaneId()).compareTo(java.lang.String.valueOf(inB.getLaneId()));
            }
        });
        if (com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum.DESC.equals(a0)) {
            java.util.Collections.reverse(lanes);
        }
        return lanes;
    }

    public com.talbero.spatial.business.model.AbstractBin getTranstainerTransferZoneBlock() { return null; }

    public java.lang.Integer getXchareaBufferSize() { return null; }

    public java.lang.Long getXchareaGkey() { return xchareaGkey; }

    public java.lang.String getXchareaId() { return xchareaId; }

    public java.lang.Long getXchareaLaneAssignmentTolerance() { return null; }

    public java.lang.Integer getXchareaLaneBufferSize() { return null; }

    public java.util.Set<com.talbero.argo.business.model.ExchangeLane> getXchareaLanes() { return xchareaLanes; }

    public java.lang.Long getXchareaTruckFlowSeqNbr() { return null; }

    public com.talbero.argo.business.model.Yard getXchareaYard() { return xchareaYard; }

    public boolean hasLanes() { return !xchareaLanes.isEmpty(); }

    public java.lang.Boolean isTransferZoneTranstainerBlock() { return xchareaTransferZoneTranstainerBlock; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}

    public void setXchareaBufferSize(java.lang.Integer a0) {}

    public void setXchareaLaneAssignmentSequence(com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum a0) {}

    public void setXchareaMaxTruckLength(java.lang.Integer a0) {}

    public void setXchareaTruckFlowSeqNbr(java.lang.Integer a0) {}

    public void setXchareaTrucksQueued(java.lang.Integer a0) {}

    public void setXchareaTrucksStaged(java.lang.Integer a0) {}

    public static void sortByTruckFlowSequence(java.util.List<com.talbero.argo.business.model.ExchangeArea> a0) {}

    public boolean supportsTeu(int a0) { return false; }

    public void setXchareaLaneAssignmentTolerance(int a0) {}

    public void setXchareaLanes(java.util.HashSet<com.talbero.argo.business.model.ExchangeLane> a0) {}

    public java.lang.Object getXchareaTrucksStaged() { return null; }

    public java.lang.Object getXchareaTrucksQueued() { return null; }

    public static ExchangeArea hydrate(java.io.Serializable a0) { return (ExchangeArea) com.talbero.framework.persistence.HibernateApi.getInstance().get(ExchangeArea.class, a0); }
}
