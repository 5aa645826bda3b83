// Stand-in for the host platform's com.talbero.inventory.business.pools.Pool: a stored pool of equipment operators (its members), holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class Pool extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long poolGkey;

    private java.lang.String poolId;

    private java.util.Set poolMembers = new java.util.HashSet();

    public java.io.Serializable getPrimaryKey() { return poolGkey; }

    public void setPoolGkey(java.lang.Long a0) { poolGkey = a0; }

    public java.lang.String getPoolId() { return poolId; }

    /**
     * @return the stored pool of that id, stored first if there is none
     */
    public static com.talbero.inventory.business.pools.Pool findOrCreatePool(java.lang.String a0, java.lang.String a1) {
        Pool pool = findPool(a0);
        if (pool == null) {
            pool = new Pool();
            pool.poolId = a0;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(pool);
        }
        return pool;
    }

    /**
     * @return the stored pool of that id, or null
     */
    public static com.talbero.inventory.business.pools.Pool findPool(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Pool")) {
            if (a0 != null && a0.equals(((Pool) o).poolId)) {
                return (Pool) o;
            }
        }
        return null;
    }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.Long getPoolGkey() { return poolGkey; }

    public java.util.Set getPoolMembers() { return poolMembers; }

    public static com.talbero.inventory.business.pools.Pool hydrate(java.io.Serializable a0) { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
