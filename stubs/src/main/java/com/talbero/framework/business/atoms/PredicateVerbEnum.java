// Stand-in for the host platform's predicate verb enumeration (com.talbero.framework.business.atoms): the values this module names.
package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class PredicateVerbEnum extends AtomizedEnum {

    public static final PredicateVerbEnum AND = new PredicateVerbEnum("AND");
    public static final PredicateVerbEnum EQ = new PredicateVerbEnum("EQ");
    public static final PredicateVerbEnum GE = new PredicateVerbEnum("GE");
    public static final PredicateVerbEnum GT = new PredicateVerbEnum("GT");
    public static final PredicateVerbEnum IN = new PredicateVerbEnum("IN");
    public static final PredicateVerbEnum LE = new PredicateVerbEnum("LE");
    public static final PredicateVerbEnum LT = new PredicateVerbEnum("LT");
    public static final PredicateVerbEnum NE = new PredicateVerbEnum("NE");
    public static final PredicateVerbEnum NULL = new PredicateVerbEnum("NULL");
    public static final PredicateVerbEnum OR = new PredicateVerbEnum("OR");

    protected PredicateVerbEnum(String inKey) {
        super(inKey, "atom.PredicateVerbEnum." + inKey + ".description", "atom.PredicateVerbEnum." + inKey + ".code", "", "", "");
    }
}
