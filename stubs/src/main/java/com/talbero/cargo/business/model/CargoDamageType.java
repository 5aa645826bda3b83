// Stand-in for the host platform's com.talbero.cargo.business.model.CargoDamageType: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoDamageType {

    public static com.talbero.cargo.business.model.CargoDamageType findOrCreateDamageType(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.Long getCrgdmgtypGkey() { return null; }

    public java.lang.String getCrgdmgtypId() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.business.atoms.LifeCycleStateEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
