// Stand-in for the host platform's com.talbero.framework.query.common.api.SortSequence: a plain shell holding only the members the module calls.
package com.talbero.framework.query.common.api;

/** Orderings, first the most significant. */
public class SortSequence {

    private final java.util.List<com.talbero.framework.portal.Ordering> _orderings = new java.util.ArrayList<com.talbero.framework.portal.Ordering>();

    public SortSequence(com.talbero.framework.portal.Ordering... inOrderings) {
        _orderings.addAll(java.util.Arrays.asList(inOrderings));
    }

    public com.talbero.framework.portal.Ordering get(int inIndex) { return _orderings.get(inIndex); }

    public int size() { return _orderings.size(); }
}
