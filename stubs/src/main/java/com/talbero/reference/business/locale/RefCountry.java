// Stand-in for the host platform's com.talbero.reference.business.locale.RefCountry: a plain shell holding only the members the module calls.
package com.talbero.reference.business.locale;

public class RefCountry {

    public static java.lang.Object findCountry(java.lang.String a0) { return null; }
}
