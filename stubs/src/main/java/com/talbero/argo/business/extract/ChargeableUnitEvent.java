// Stand-in for the host platform's com.talbero.argo.business.extract.ChargeableUnitEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract;

public class ChargeableUnitEvent {

    public java.lang.Object getBexuEventStartTime() { return null; }

    public java.lang.Long getBexuGkey() { return null; }

    public java.lang.String getBexuObId() { return null; }

    public java.lang.Long getBexuUfvGkey() { return null; }
}
