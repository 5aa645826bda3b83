// Stand-in for the host platform's com.talbero.argo.business.reference.HardwareDevice: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class HardwareDevice {

    public static java.lang.Object findHardwareDeviceById(java.lang.String a0) { return null; }

    public void setHwComplex(com.talbero.argo.business.model.Complex a0) {}

    public void setHwId(java.lang.String a0) {}
}
