// Stand-in for the host platform's com.talbero.framework.presentation.view.FrameworkIcons: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public class FrameworkIcons {

    public static java.lang.Object ADD_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object CANCEL_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object CLOSE_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object CREATE_16x16_NORMAL;

    public static java.lang.Object HELP_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object INFO_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object OK_16x16_NORMAL;

    public static java.lang.Object OK_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object PRINT_16x16_NORMAL;

    public static java.lang.Object REFRESH_NEW_LNF_16x16_NORMAL;

    public static java.lang.Object UPDATE_16x16_NORMAL;
}
