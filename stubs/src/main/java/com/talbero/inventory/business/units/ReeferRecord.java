// Stand-in for the host platform's com.talbero.inventory.business.units.ReeferRecord: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class ReeferRecord {

    public static com.talbero.inventory.business.units.ReeferRecord createReeferRecord(com.talbero.inventory.business.units.Unit a0) { return null; }

    public java.lang.String getRfrecFaultCode() { return null; }

    public java.lang.Double getRfrecFuelLevel() { return null; }

    public java.lang.Double getRfrecReeferHours() { return null; }

    public java.lang.Double getRfrecReturnTmp() { return null; }

    public java.lang.Double getRfrecSetPointTmp() { return null; }

    public java.lang.Double getRfrecVentSetting() { return null; }

    public java.lang.Object setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Double a1) { return null; }

    public java.lang.Object setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }

    public void setHumidityRequired(java.lang.Double a0) {}

    public void setUpdateRfrecCO2(java.lang.Double a0) {}

    public void setUpdateRfrecO2(java.lang.Double a0) {}

    public void setVentSettingAndUnit(java.lang.Double a0, com.talbero.argo.business.atoms.VentUnitEnum a1) {}

    public void updateReeferHours(java.lang.Double a0) {}

    public void updateReturnTmp(java.lang.Double a0) {}

    public void updateSetPointTmp(java.lang.Double a0) {}

    public java.lang.Object getRfrecVentUnit() { return null; }
}
