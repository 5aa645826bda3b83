// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.FrameworkIcons: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

public class FrameworkIcons {

    public static java.lang.Object CANCEL_16x16_NORMAL;

    public static java.lang.Object CLOSE_16x16_NORMAL;

    public static java.lang.Object INFO_16x16_NORMAL;

    public static java.lang.Object LIFEBELT_16x16_NORMAL;

    public static java.lang.Object OK_16x16_NORMAL;

    public static java.lang.Object PRINT_16x16_NORMAL;

    public static java.lang.Object REFRESH_16x16_NORMAL;
}
