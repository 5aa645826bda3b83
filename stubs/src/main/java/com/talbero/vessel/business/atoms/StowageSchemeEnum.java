// Stand-in for the host platform's stowage scheme enumeration (com.talbero.vessel.business.atoms): the values this module names.
package com.talbero.vessel.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class StowageSchemeEnum extends AtomizedEnum {

    public static final StowageSchemeEnum ISO = new StowageSchemeEnum("ISO");
    public static final StowageSchemeEnum UNKNOWN = new StowageSchemeEnum("UNKNOWN");

    protected StowageSchemeEnum(String inKey) {
        super(inKey, "atom.StowageSchemeEnum." + inKey + ".description", "atom.StowageSchemeEnum." + inKey + ".code", "", "", "");
    }
}
