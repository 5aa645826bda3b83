// Stand-in for the host platform's com.talbero.inventory.business.pools.PoolMember: a stored member (an equipment operator) of a pool, holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class PoolMember extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long poolmbrGkey;

    private com.talbero.argo.business.reference.ScopedBizUnit poolmbrEqOper;

    public java.io.Serializable getPrimaryKey() { return poolmbrGkey; }

    public void setPoolmbrGkey(java.lang.Long a0) { poolmbrGkey = a0; }

    public static com.talbero.inventory.business.pools.PoolMember findOrCreatePoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.LineOperator a1, java.lang.Object a2) { return findOrCreatePoolMember(a0, (com.talbero.argo.business.reference.ScopedBizUnit) a1, a2); }

    /**
     * @return the pool's member of that operator, stored and added to the pool first if there is none
     */
    public static com.talbero.inventory.business.pools.PoolMember findOrCreatePoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) {
        PoolMember member = findPoolMember(a0, a1);
        if (member == null) {
            member = new PoolMember();
            member.poolmbrEqOper = a1;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(member);
            a0.getPoolMembers().add(member);
        }
        return member;
    }

    /**
     * @return the pool's member of that operator, or null
     */
    public static com.talbero.inventory.business.pools.PoolMember findPoolMember(com.talbero.inventory.business.pools.Pool a0, com.talbero.argo.business.reference.ScopedBizUnit a1) {
        for (Object o : a0.getPoolMembers()) {
            if (a1 != null && a1.equals(((PoolMember) o).poolmbrEqOper)) {
                return (PoolMember) o;
            }
        }
        return null;
    }

    public com.talbero.argo.business.reference.ScopedBizUnit getPoolmbrEqOper() { return poolmbrEqOper; }

    public java.util.Set getPoolmbrEquipTypes() { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
