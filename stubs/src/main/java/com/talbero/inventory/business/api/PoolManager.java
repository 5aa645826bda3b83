// Stand-in for the host platform's com.talbero.inventory.business.api.PoolManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class PoolManager {

    public void eqUseAllowed(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, com.talbero.argo.business.reference.Equipment a3) throws com.talbero.framework.util.BizViolation {}

    public java.util.List<com.talbero.argo.business.reference.ScopedBizUnit> findPoolPartners(java.lang.Object a0, com.talbero.argo.business.atoms.EquipClassEnum a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public void purgePool(com.talbero.inventory.business.pools.Pool a0) {}
}
