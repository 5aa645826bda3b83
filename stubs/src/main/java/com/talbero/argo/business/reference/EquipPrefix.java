// Stand-in for the host platform's com.talbero.argo.business.reference.EquipPrefix: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipPrefix {

    public static com.talbero.argo.business.reference.EquipPrefix findEquipPrefix(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.EquipPrefix findOrCreateEquipPrefix(java.lang.String a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public static java.util.List findPrefixes(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.Boolean a1) { return null; }

    public java.lang.Long getEqpfxGkey() { return null; }

    public java.lang.Object getEqpfxPrefix() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
