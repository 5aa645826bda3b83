// Stand-in for the host platform's com.talbero.framework.presentation.util.FrameworkUserActions: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

/**
 * Holds the user actions as constants, each named by its own name; CREATE and UPDATE are the
 * FormAction constants themselves, and the rest are plain UserAction objects, which equal any
 * action of the same name.
 */
public class FrameworkUserActions {

    public static final com.talbero.framework.presentation.util.UserAction CANCEL = new com.talbero.framework.presentation.util.UserAction("CANCEL");

    public static final com.talbero.framework.presentation.util.UserAction CLEAR = new com.talbero.framework.presentation.util.UserAction("CLEAR");

    public static final com.talbero.framework.presentation.variforms.FormAction CREATE = com.talbero.framework.presentation.variforms.FormAction.CREATE;

    public static final com.talbero.framework.presentation.util.UserAction DELETE = new com.talbero.framework.presentation.util.UserAction("DELETE");

    public static final com.talbero.framework.presentation.util.UserAction EXECUTE = new com.talbero.framework.presentation.util.UserAction("EXECUTE");

    public static final com.talbero.framework.presentation.util.UserAction EXPORT_FILTER = new com.talbero.framework.presentation.util.UserAction("EXPORT_FILTER");

    public static final com.talbero.framework.presentation.util.UserAction HELP = new com.talbero.framework.presentation.util.UserAction("HELP");

    public static final com.talbero.framework.presentation.util.UserAction IMPORT_FILTER = new com.talbero.framework.presentation.util.UserAction("IMPORT_FILTER");

    public static final com.talbero.framework.presentation.util.UserAction INFO = new com.talbero.framework.presentation.util.UserAction("INFO");

    public static final com.talbero.framework.presentation.util.UserAction RECOVER_OBSOLETE = new com.talbero.framework.presentation.util.UserAction("RECOVER_OBSOLETE");

    public static final com.talbero.framework.presentation.util.UserAction REFRESH = new com.talbero.framework.presentation.util.UserAction("REFRESH");

    public static final com.talbero.framework.presentation.util.UserAction SELECT_ACTION = new com.talbero.framework.presentation.util.UserAction("SELECT_ACTION");

    public static final com.talbero.framework.presentation.util.UserAction SELECT_DISPLAY = new com.talbero.framework.presentation.util.UserAction("SELECT_DISPLAY");

    public static final com.talbero.framework.presentation.util.UserAction UPDATE = com.talbero.framework.presentation.variforms.FormAction.UPDATE;

    public static final com.talbero.framework.presentation.util.UserAction VIEW = new com.talbero.framework.presentation.util.UserAction("VIEW");
}
