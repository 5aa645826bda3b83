// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.FrameworkIcons: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

/** The framework's icons. */
public class FrameworkIcons {

    public static final IconId CANCEL_16x16_NORMAL = new IconId("/images/cancel.16x16.gif");

    public static final IconId CLOSE_16x16_NORMAL = new IconId("/images/close.16x16.gif");

    public static final IconId INFO_16x16_NORMAL = new IconId("/images/info.16x16.gif");

    public static final IconId LIFEBELT_16x16_NORMAL = new IconId("/images/lifebelt.16x16.gif");

    public static final IconId OK_16x16_NORMAL = new IconId("/images/ok.16x16.gif");

    public static final IconId PRINT_16x16_NORMAL = new IconId("/images/print.16x16.gif");

    public static final IconId REFRESH_16x16_NORMAL = new IconId("/images/refresh.16x16.gif");
}
