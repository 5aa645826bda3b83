// Stand-in for the host platform's com.talbero.argo.business.model.ExchangeArea: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ExchangeArea {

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

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.argo.business.model.Yard a1) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.argo.business.model.Yard a1, java.lang.Object a2) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findById(java.lang.String a0, com.talbero.framework.business.atoms.LifeCycleStateEnum a1) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findNoExchangeArea() { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findOrCreate(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.model.ExchangeArea findOrCreate(java.lang.String a0, com.talbero.argo.business.model.Yard a1) { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.util.List<com.talbero.argo.business.model.ExchangeLane> getOrderedLanes() { return null; }

    public java.util.List<com.talbero.argo.business.model.ExchangeLane> getOrderedLanes(com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum a0) { return null; }

    public com.talbero.spatial.business.model.AbstractBin getTranstainerTransferZoneBlock() { return null; }

    public java.lang.Integer getXchareaBufferSize() { return null; }

    public java.lang.Long getXchareaGkey() { return null; }

    public java.lang.String getXchareaId() { return null; }

    public java.lang.Long getXchareaLaneAssignmentTolerance() { return null; }

    public java.lang.Integer getXchareaLaneBufferSize() { return null; }

    public java.util.Set<com.talbero.argo.business.model.ExchangeLane> getXchareaLanes() { return null; }

    public java.lang.Long getXchareaTruckFlowSeqNbr() { return null; }

    public com.talbero.argo.business.model.Yard getXchareaYard() { return null; }

    public boolean hasLanes() { return false; }

    public java.lang.Boolean isTransferZoneTranstainerBlock() { return null; }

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
