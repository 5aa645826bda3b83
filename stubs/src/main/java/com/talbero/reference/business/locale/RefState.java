// Stand-in for the host platform's com.talbero.reference.business.locale.RefState: a plain shell holding only the members the module calls.
package com.talbero.reference.business.locale;

public class RefState {

    public static java.lang.Object findState(java.lang.String a0, java.lang.String a1) { return null; }
}
