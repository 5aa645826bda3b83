// Stand-in for the host platform's com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.components.fieldgrid;

/** The grid of a variform's fields on a mobile page. */
public class UIFieldGrid {

    public UIFieldGrid(java.lang.String inVariformId) {
        _variformId = inVariformId;
    }

    public java.lang.String getVariformId() { return _variformId; }

    private final java.lang.String _variformId;
}
