// Stand-in for the host platform's com.talbero.services.business.rules.FlagType: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class FlagType {

    public static com.talbero.services.business.rules.FlagType findFlagType(java.lang.Object a0) { return null; }

    public java.lang.Object getId() { return null; }
}
