// Stand-in for the host platform's scope enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class ScopeEnum extends AtomizedEnum {

    public static final ScopeEnum GLOBAL = new ScopeEnum("GLOBAL", 0L);
    public static final ScopeEnum OPERATOR = new ScopeEnum("OPERATOR", 1L);
    public static final ScopeEnum COMPLEX = new ScopeEnum("COMPLEX", 2L);
    public static final ScopeEnum FACILITY = new ScopeEnum("FACILITY", 3L);
    public static final ScopeEnum YARD = new ScopeEnum("YARD", 4L);

    private final Long _scopeLevel;

    protected ScopeEnum(String inKey, Long inValue) {
        super(inKey, "atom.ScopeEnum." + inKey + ".description", "atom.ScopeEnum." + inKey + ".code", "", "", "");
        _scopeLevel = inValue;
    }

    /**
     * The depth of the scope: 0 for global, then operator, complex, facility and yard (4), as scope
     * coordinates number their levels.
     */
    public Long getScopeLevel() {
        return _scopeLevel;
    }
}
