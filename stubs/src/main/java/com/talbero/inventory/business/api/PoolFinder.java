// Stand-in for the host platform's com.talbero.inventory.business.api.PoolFinder (bean "poolFinder"): finds the stored equipment pools, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class PoolFinder {

    public com.talbero.inventory.business.pools.Pool findSharedPool(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {
        return findSharedPool(a0, (com.talbero.argo.business.reference.Equipment) a1, a2);
    }

    /**
     * @return the first stored pool (the stand-in has one complex) that has that operator as a member, or null (no
     * operator, no such pool)
     */
    public com.talbero.inventory.business.pools.Pool findSharedPool(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.reference.ScopedBizUnit a2) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Pool")) {
            com.talbero.inventory.business.pools.Pool pool = (com.talbero.inventory.business.pools.Pool) o;
            if (a2 != null && hasMember(pool, a2)) {
                return pool;
            }
        }
        return null;
    }

    /** @return whether the operator is a member of the pool */
    static boolean hasMember(com.talbero.inventory.business.pools.Pool inPool, com.talbero.argo.business.reference.ScopedBizUnit inOperator) {
        if (inPool.getPoolMembers() != null) {
            for (Object member : inPool.getPoolMembers()) {
                if (inOperator.equals(((com.talbero.inventory.business.pools.PoolMember) member).getPoolmbrEqOper())) {
                    return true;
                }
            }
        }
        return false;
    }
}
