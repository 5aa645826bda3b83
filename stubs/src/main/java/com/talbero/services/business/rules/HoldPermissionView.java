// Stand-in for the host platform's com.talbero.services.business.rules.HoldPermissionView: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class HoldPermissionView {

    public static com.talbero.services.business.rules.HoldPermissionView createHoldPermissionView(java.lang.String a0) { return null; }

    public static com.talbero.services.business.rules.HoldPermissionView findHoldPermissionView(java.lang.String a0) { return null; }

    public java.io.Serializable getHpvGkey() { return null; }
}
