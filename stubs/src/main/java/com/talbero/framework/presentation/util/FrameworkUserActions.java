// Stand-in for the host platform's com.talbero.framework.presentation.util.FrameworkUserActions: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class FrameworkUserActions {

    public static java.lang.Object CANCEL;

    public static java.lang.Object CLEAR;

    public static com.talbero.framework.presentation.variforms.FormAction CREATE;

    public static com.talbero.framework.presentation.util.UserAction DELETE;

    public static java.lang.Object EXECUTE;

    public static java.lang.Object EXPORT_FILTER;

    public static java.lang.Object HELP;

    public static java.lang.Object IMPORT_FILTER;

    public static java.lang.Object INFO;

    public static java.lang.Object RECOVER_OBSOLETE;

    public static java.lang.Object REFRESH;

    public static java.lang.Object SELECT_ACTION;

    public static java.lang.Object SELECT_DISPLAY;

    public static com.talbero.framework.presentation.util.UserAction UPDATE;

    public static java.lang.Object VIEW;
}
