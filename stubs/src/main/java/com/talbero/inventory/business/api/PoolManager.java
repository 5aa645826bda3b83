// Stand-in for the host platform's com.talbero.inventory.business.api.PoolManager (bean "poolManager"): decides equipment use and pool partners from the stored equipment pools, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class PoolManager {

    public static final com.talbero.framework.util.internationalization.PropertyKey POOL__EQ_USE_NOT_ALLOWED = com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf("POOL__EQ_USE_NOT_ALLOWED");

    /**
     * The line may use the equipment when the equipment has no operator, the line is its operator, or a stored pool
     * has both as members.
     *
     * @throws com.talbero.framework.util.BizViolation POOL__EQ_USE_NOT_ALLOWED (equipment id, line id, operator id) otherwise
     */
    public void eqUseAllowed(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, com.talbero.argo.business.reference.Equipment a3) throws com.talbero.framework.util.BizViolation {
        com.talbero.argo.business.reference.ScopedBizUnit operator = a3.getEquipmentOperator();
        if (operator == null || operator.equals(a1)) {
            return;
        }
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Pool")) {
            com.talbero.inventory.business.pools.Pool pool = (com.talbero.inventory.business.pools.Pool) o;
            if (PoolFinder.hasMember(pool, operator) && PoolFinder.hasMember(pool, a1)) {
                return;
            }
        }
        throw com.talbero.framework.util.BizViolation.create(POOL__EQ_USE_NOT_ALLOWED, null, a3.getEqIdFull(), a1.getBzuId(), operator.getBzuId());
    }

    /**
     * @return the other members' operators of the stored pools that have the line as a member (the stand-in's pools
     * hold equipment of every class, size, ISO group and height)
     */
    public java.util.List<com.talbero.argo.business.reference.ScopedBizUnit> findPoolPartners(java.lang.Object a0, com.talbero.argo.business.atoms.EquipClassEnum a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {
        java.util.List<com.talbero.argo.business.reference.ScopedBizUnit> partners = new java.util.ArrayList<com.talbero.argo.business.reference.ScopedBizUnit>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Pool")) {
            com.talbero.inventory.business.pools.Pool pool = (com.talbero.inventory.business.pools.Pool) o;
            if (a0 instanceof com.talbero.argo.business.reference.ScopedBizUnit && PoolFinder.hasMember(pool, (com.talbero.argo.business.reference.ScopedBizUnit) a0)) {
                for (Object member : pool.getPoolMembers()) {
                    com.talbero.argo.business.reference.ScopedBizUnit partner = ((com.talbero.inventory.business.pools.PoolMember) member).getPoolmbrEqOper();
                    if (partner != null && !partner.equals(a0) && !partners.contains(partner)) {
                        partners.add(partner);
                    }
                }
            }
        }
        return partners;
    }

    public void purgePool(com.talbero.inventory.business.pools.Pool a0) {}
}
