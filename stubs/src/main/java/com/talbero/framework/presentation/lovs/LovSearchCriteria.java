// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovSearchCriteria: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

/** What the user typed to narrow a list of values: entries whose label starts with it. */
public class LovSearchCriteria implements java.io.Serializable {

    public LovSearchCriteria(java.lang.String inPrefix) {
        _prefix = inPrefix;
    }

    public java.lang.String getPrefix() { return _prefix; }

    public boolean matches(java.lang.String inLabel) {
        return _prefix == null || (inLabel != null && inLabel.toUpperCase().startsWith(_prefix.toUpperCase()));
    }

    private final java.lang.String _prefix;
}
