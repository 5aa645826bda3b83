// Stand-in for the host platform's com.talbero.argo.business.reference.Commodity: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Commodity {

    public static com.talbero.argo.business.reference.Commodity findCommodity(java.lang.String a0) { return null; }

    public java.lang.Long getCmdyGkey() { return null; }

    public java.lang.String getCmdyId() { return null; }

    public java.lang.Object getCmdyTempMax() { return null; }

    public java.lang.Object getCmdyTempMin() { return null; }

    public java.lang.String getCmdyUnNbr() { return null; }

    public java.lang.Object getCmdyVentPct() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.Object isHazValidated() { return null; }

    public boolean isTemperatureControlled() { return false; }

    public void validateTempOutOfRange(java.lang.Double a0) throws com.talbero.framework.util.BizViolation {}

    public void validateTempRequired(java.lang.Double a0) throws com.talbero.framework.util.BizViolation {}

    public static com.talbero.argo.business.reference.Commodity findOrCreateCommodity(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Commodity findOrCreateCommodity(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void updateHazValidated(boolean a0) {}

    public java.lang.Object getCmdyDescription() { return null; }

    public static void createCommodity(java.lang.String a0) {}
}
