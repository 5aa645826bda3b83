// Stand-in for the host platform's com.talbero.framework.presentation.util.DisplayMode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class DisplayMode {

    public static java.lang.Object EDITABLE;

    public static java.lang.Object HIDDEN;

    public static java.lang.Object NONE;

    public static java.lang.Object VIEW_ONLY;

    public static java.lang.Object findDisplayMode(java.lang.String a0) { return null; }
}
