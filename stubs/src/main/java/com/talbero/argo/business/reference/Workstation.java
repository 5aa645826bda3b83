// Stand-in for the host platform's com.talbero.argo.business.reference.Workstation: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Workstation extends com.talbero.argo.business.reference.HardwareDevice {

    public java.util.Set getHwCardReaders() { return null; }

    public void setHwComplex(com.talbero.argo.business.model.Complex a0) {}

    private java.lang.String hwconsoleIdExternal;

    public java.lang.String getHwconsoleIdExternal() { return hwconsoleIdExternal; }

    public void setHwconsoleIdExternal(java.lang.String a0) { hwconsoleIdExternal = a0; }

    private java.lang.String hwconsoleMacAddress;

    public java.lang.String getHwconsoleMacAddress() { return hwconsoleMacAddress; }

    public void setHwconsoleMacAddress(java.lang.String a0) { hwconsoleMacAddress = a0; }
}
