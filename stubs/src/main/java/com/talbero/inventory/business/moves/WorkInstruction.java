// Stand-in for the host platform's com.talbero.inventory.business.moves.WorkInstruction: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class WorkInstruction extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long wiGkey;

    public java.lang.Long getWiGkey() { return wiGkey; }

    public void setWiGkey(java.lang.Long a0) { wiGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return wiGkey; }

    public static java.lang.Object createOrUpdateWorkInstructionToPosition(com.talbero.inventory.business.units.UnitYardVisit a0, java.lang.Object a1, com.talbero.inventory.business.moves.WorkQueue a2, com.talbero.argo.business.model.LocPosition a3) { return null; }

    public static com.talbero.inventory.business.moves.WorkInstruction createWorkInstructionToPosition(com.talbero.inventory.business.units.UnitYardVisit a0, double a1, com.talbero.inventory.business.moves.WorkQueue a2, com.talbero.argo.business.model.LocPosition a3) { return null; }

    public java.lang.Object describeWi() { return null; }

    public static java.util.List<com.talbero.inventory.business.moves.WorkInstruction> findGateMovesForTruckTransaction(java.lang.Long a0) { return null; }

    public java.lang.Boolean getWiIsSwappableDelivery() { return null; }

    public com.talbero.inventory.business.moves.MoveHistory getWiMoveHistory() { return null; }

    public com.talbero.argo.business.atoms.WiMoveKindEnum getWiMoveKind() { return null; }

    public java.lang.Object getWiMoveNumber() { return null; }

    public java.lang.Object getWiMoveStage() { return null; }

    public com.talbero.argo.business.model.LocPosition getWiPosition() { return null; }

    public java.lang.Object getWiToPosition() { return null; }

    public java.lang.Long getWiTranGkey() { return null; }

    public com.talbero.inventory.business.units.UnitYardVisit getWiUyv() { return null; }

    public boolean isIFTDelivery() { return false; }

    public boolean isWiMoveComplete() { return false; }

    public boolean isYardMove() { return false; }

    public void updateMvhsTZArrivalTime(java.util.Date a0) {}

    public void updatePosition(com.talbero.argo.business.model.LocPosition a0) {}

    public void updateWiTvGkey(java.lang.Object a0) {}

    public static com.talbero.inventory.business.moves.WorkInstruction findOrCreateWorkInstruction(com.talbero.inventory.business.units.UnitYardVisit a0, double a1, com.talbero.inventory.business.moves.WorkQueue a2, int a3) { return null; }


    public static com.talbero.inventory.business.moves.WorkInstruction createWorkInstruction(com.talbero.inventory.business.units.UnitYardVisit a0, java.lang.Double a1, java.lang.Object a2, int a3, com.talbero.argo.business.model.LocPosition a4) { return null; }

    public static com.talbero.inventory.business.moves.WorkInstruction createWorkInstruction() { return null; }


    public static WorkInstruction hydrate(java.io.Serializable a0) { return (WorkInstruction) com.talbero.framework.persistence.HibernateApi.getInstance().get(WorkInstruction.class, a0); }

    public void updateWiMoveStage(com.talbero.argo.business.atoms.WiMoveStageEnum a0) {}

    public void updateMvhsFetchCheId(java.lang.String a0) {}

    public void updateMvhsCarryCheId(java.lang.String a0) {}

    public void updateMvhsPutCheId(java.lang.String a0) {}
}
