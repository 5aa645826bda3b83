// Stand-in for the host platform's com.talbero.argo.business.reference.EquipFeature: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipFeature {

    public static java.lang.Object findEquipFeature(java.lang.Object a0) { return null; }

    public java.lang.Object getEqftrGkey() { return null; }

    public java.lang.String getEqftrId() { return null; }
}
