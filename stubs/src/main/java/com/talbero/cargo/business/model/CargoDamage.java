// Stand-in for the host platform's com.talbero.cargo.business.model.CargoDamage: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoDamage {

    public static com.talbero.cargo.business.model.CargoDamage createOrUpdateCargoDamage(com.talbero.framework.util.ValueObject a0, java.lang.Object a1) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.Object getCrgdmgDescription() { return null; }

    public com.talbero.cargo.business.model.CargoDamageType getCrgdmgDmgs() { return null; }

    public java.lang.Object getCrgdmgQuantity() { return null; }

    public java.util.Date getCrgdmgRepaired() { return null; }

    public java.util.Date getCrgdmgReported() { return null; }

    public com.talbero.cargo.business.atoms.CargoDamageSeverityEnum getCrgdmgSeverity() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Long a1) {}

    public java.lang.Object getCrgdmgCrgLot() { return null; }
}
