// Stand-in for the host platform's com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.components.fieldgrid;

public class UIFieldGrid {
}
