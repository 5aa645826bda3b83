// Stand-in for the host platform's com.talbero.inventory.business.pools.Pool: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.pools;

public class Pool {

    public static com.talbero.inventory.business.pools.Pool findOrCreatePool(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.pools.Pool findPool(java.lang.String a0) { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.Long getPoolGkey() { return null; }

    public java.util.Set getPoolMembers() { return null; }

    public static com.talbero.inventory.business.pools.Pool hydrate(java.io.Serializable a0) { return null; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}
}
