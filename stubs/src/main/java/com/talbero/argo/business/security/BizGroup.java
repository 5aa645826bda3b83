// Stand-in for the host platform's com.talbero.argo.business.security.BizGroup: a plain shell holding only the members the module calls.
package com.talbero.argo.business.security;

public class BizGroup {

    public void addBizUnit(com.talbero.argo.business.reference.LineOperator a0) {}

    public void addBizUnit(com.talbero.argo.business.reference.ScopedBizUnit a0) {}

    public static com.talbero.argo.business.security.BizGroup findOrCreate(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.Long getBizgrpGkey() { return null; }
}
