// Stand-in for the host platform's com.talbero.argo.business.reference.EquipPrefix: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipPrefix {

    public static java.util.List findPrefixes(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.Boolean a1) { return null; }

    public java.lang.Object getEqpfxPrefix() { return null; }
}
