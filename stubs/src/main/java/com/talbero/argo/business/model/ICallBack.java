// Stand-in for the host platform's com.talbero.argo.business.model.ICallBack: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class ICallBack {

    public java.lang.Object convertWtToKg(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public java.lang.Object ediHazard2ValueObject(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.argo.EdiHazard a1) { return null; }

    public com.talbero.argo.business.reference.RoutingPoint extractRoutingPoint(com.talbero.argo.business.model.EdiPostingContext a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public java.lang.Object getArgoEdiFacade() { return null; }

    public com.talbero.inventory.business.api.UnitFinder getUnitFinder() { return null; }

    public boolean isNotEmpty(java.lang.String a0) { return false; }

    public com.talbero.argo.business.reference.ScopedBizUnit resolveAgent(com.talbero.argo.EdiAgent a0) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit resolveAgent(java.lang.Object a0) { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit resolveScopedBizUnit(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.talbero.argo.business.atoms.BizRoleEnum a4, java.lang.Object a5) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
