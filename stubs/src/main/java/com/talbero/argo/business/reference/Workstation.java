// Stand-in for the host platform's com.talbero.argo.business.reference.Workstation: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Workstation {

    public java.util.Set getHwCardReaders() { return null; }

    public java.lang.Object getHwGkey() { return null; }

    public void setHwComplex(com.talbero.argo.business.model.Complex a0) {}

    public void setHwId(java.lang.String a0) {}

    public void setHwconsoleIdExternal(java.lang.String a0) {}

    public void setHwconsoleMacAddress(java.lang.String a0) {}
}
