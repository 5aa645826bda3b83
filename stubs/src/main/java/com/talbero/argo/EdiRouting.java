// Stand-in for the host platform's com.talbero.argo.EdiRouting: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class EdiRouting {

    public java.lang.Object getDischargePort1() { return null; }

    public java.lang.Object getDischargePort2() { return null; }

    public java.lang.Object getLoadPort() { return null; }

    public java.lang.Object getOptionalPort1() { return null; }

    public java.lang.Object getOptionalPort2() { return null; }

    public java.lang.Object getOptionalPort3() { return null; }

    public java.lang.Object getOriginalLoadPort() { return null; }
}
