// Stand-in for the host platform's com.talbero.framework.presentation.util.DisplayMode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

/** How a form shows a field. */
public final class DisplayMode implements java.io.Serializable {

    public static final DisplayMode EDITABLE = new DisplayMode("EDITABLE");

    public static final DisplayMode HIDDEN = new DisplayMode("HIDDEN");

    public static final DisplayMode NONE = new DisplayMode("NONE");

    public static final DisplayMode VIEW_ONLY = new DisplayMode("VIEW_ONLY");

    /** @return the mode of that name (case ignored), or null */
    public static DisplayMode findDisplayMode(java.lang.String a0) {
        for (DisplayMode mode : new DisplayMode[]{EDITABLE, HIDDEN, NONE, VIEW_ONLY}) {
            if (mode._name.equalsIgnoreCase(a0)) {
                return mode;
            }
        }
        return null;
    }

    private DisplayMode(java.lang.String inName) {
        _name = inName;
    }

    public java.lang.String getName() { return _name; }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
