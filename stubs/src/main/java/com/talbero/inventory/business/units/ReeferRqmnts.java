// Stand-in for the host platform's com.talbero.inventory.business.units.ReeferRqmnts: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class ReeferRqmnts {

    public java.lang.Double getRfreqCO2Pct() { return null; }

    public java.lang.Double getRfreqHumidityPct() { return null; }

    public java.lang.Double getRfreqO2Pct() { return null; }

    public java.lang.Double getRfreqTempLimitMaxC() { return null; }

    public java.lang.Double getRfreqTempLimitMinC() { return null; }

    public java.lang.Double getRfreqTempRequiredC() { return null; }

    public java.lang.Double getRfreqVentRequired() { return null; }

    public com.talbero.argo.business.atoms.VentUnitEnum getRfreqVentUnit() { return null; }

    public void setRfreqCO2Pct(java.lang.Double a0) {}

    public void setRfreqHumidityPct(java.lang.Double a0) {}

    public void setRfreqLatestOnPowerTime(java.util.Date a0) {}

    public void setRfreqO2Pct(java.lang.Double a0) {}

    public void setRfreqRequestedOffPowerTime(java.util.Date a0) {}

    public void setRfreqTempLimitMaxC(java.lang.Object a0) {}

    public void setRfreqTempLimitMinC(java.lang.Object a0) {}

    public void setRfreqTempRequiredC(java.lang.Double a0) {}

    public void setRfreqVentRequired(java.lang.Double a0) {}

    public void setRfreqVentUnit(com.talbero.argo.business.atoms.VentUnitEnum a0) {}
}
