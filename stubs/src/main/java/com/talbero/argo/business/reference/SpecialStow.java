// Stand-in for the host platform's com.talbero.argo.business.reference.SpecialStow: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class SpecialStow {

    public static com.talbero.argo.business.reference.SpecialStow findOrCreateSpecialStow(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.SpecialStow findSpecialStow(java.lang.String a0) { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public java.lang.String getStwId() { return null; }
}
