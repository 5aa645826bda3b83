// Stand-in for the host platform's com.talbero.argo.business.reference.EquipGrade: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class EquipGrade implements java.io.Serializable {

    public static java.lang.Object findEquipGrade(java.lang.Object a0) { return null; }

    public static com.talbero.argo.business.reference.EquipGrade findEquipGrade(java.lang.String a0) { return null; }

    public java.lang.Object getEqgrdDescription() { return null; }

    public java.lang.Object getEqgrdGkey() { return null; }

    public java.lang.String getEqgrdId() { return null; }

    public static com.talbero.argo.business.reference.EquipGrade findOrCreateEquipGrade(java.lang.String a0) { return null; }
}
