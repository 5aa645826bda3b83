// Stand-in for the host platform's com.talbero.argo.business.model.LinePortRule: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class LinePortRule {

    public static com.talbero.argo.business.model.LinePortRule findLinePortRule(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.reference.RoutingPoint a1) { return null; }

    public java.lang.Boolean getPodruleIsRangeUsed() { return null; }

    public java.lang.String getPodruleSerialRanges() { return null; }

    public static void validateEqId(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.reference.RoutingPoint a1, java.lang.String a2) throws com.talbero.framework.util.BizViolation {}

    public static com.talbero.argo.business.model.LinePortRule findOrCreateLinePortRule(com.talbero.argo.business.reference.LineOperator a0, com.talbero.argo.business.reference.RoutingPoint a1, com.talbero.argo.business.reference.SerialRangeSet a2, boolean a3) { return null; }

    public void purge() {}

    public java.lang.Object getPodruleGkey() { return null; }
}
