// Stand-in for the host platform's com.talbero.inventory.business.pools.PoolMember: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class PoolMember {

    public static com.talbero.inventory.business.pools.PoolMember findOrCreatePoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.LineOperator a1, java.lang.Object a2) { return null; }

    public static com.talbero.inventory.business.pools.PoolMember findOrCreatePoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) { return null; }

    public static com.talbero.inventory.business.pools.PoolMember findPoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.ScopedBizUnit a1) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getPoolmbrEqOper() { return null; }

    public java.util.Set getPoolmbrEquipTypes() { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
