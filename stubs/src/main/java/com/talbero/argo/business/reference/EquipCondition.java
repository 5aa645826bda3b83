// Stand-in for the host platform's com.talbero.argo.business.reference.EquipCondition: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipCondition {

    public java.lang.String getEqcondId() { return null; }

    public static com.talbero.argo.business.reference.EquipCondition findOrCreateEquipCondition(java.lang.String a0) { return null; }
}
