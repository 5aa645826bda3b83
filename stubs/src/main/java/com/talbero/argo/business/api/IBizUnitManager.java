// Stand-in for the host platform's com.talbero.argo.business.api.IBizUnitManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IBizUnitManager {

    default com.talbero.argo.business.reference.ScopedBizUnit findOrCreateScopedBizUnit(java.lang.String a0, com.talbero.argo.business.atoms.BizRoleEnum a1) { return null; }
}
