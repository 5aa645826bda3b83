// Stand-in for the host platform's predicate parm enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PredicateParmEnum extends AtomizedEnum {

    public static final PredicateParmEnum NO_PARM = new PredicateParmEnum("NO_PARM");
    public static final PredicateParmEnum OPTIONAL_PARM = new PredicateParmEnum("OPTIONAL_PARM");
    public static final PredicateParmEnum REQUIRED_PARM = new PredicateParmEnum("REQUIRED_PARM");

    protected PredicateParmEnum(String inKey) {
        super(inKey, "atom.PredicateParmEnum." + inKey + ".description", "atom.PredicateParmEnum." + inKey + ".code", "", "", "");
    }
}
