// Stand-in for the host platform's com.talbero.inventory.business.api.PoolFinder: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class PoolFinder {

    public com.talbero.inventory.business.pools.Pool findSharedPool(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1, com.talbero.argo.business.reference.ScopedBizUnit a2) { return null; }

    public com.talbero.inventory.business.pools.Pool findSharedPool(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.reference.ScopedBizUnit a2) { return null; }
}
