// Stand-in for the host platform's com.talbero.framework.presentation.view.FrameworkIcons: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public class FrameworkIcons {

    public static final IconDescriptor ADD_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/add_16x16.png");

    public static final IconDescriptor CANCEL_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/cancel_16x16.png");

    public static final IconDescriptor CLOSE_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/close_16x16.png");

    public static final IconDescriptor CREATE_16x16_NORMAL = new IconDescriptor("images/create_16x16.png");

    public static final IconDescriptor HELP_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/help_16x16.png");

    public static final IconDescriptor INFO_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/info_16x16.png");

    public static final IconDescriptor OK_16x16_NORMAL = new IconDescriptor("images/ok_16x16.png");

    public static final IconDescriptor OK_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/ok_16x16.png");

    public static final IconDescriptor PRINT_16x16_NORMAL = new IconDescriptor("images/print_16x16.png");

    public static final IconDescriptor REFRESH_NEW_LNF_16x16_NORMAL = new IconDescriptor("images/refresh_16x16.png");

    public static final IconDescriptor UPDATE_16x16_NORMAL = new IconDescriptor("images/update_16x16.png");

    public static final IconDescriptor CANCEL_16x16_NORMAL = new IconDescriptor("images/cancel_16x16.png");

    public static final IconDescriptor CLOSE_16x16_NORMAL = new IconDescriptor("images/close_16x16.png");

    public static final IconDescriptor INFO_16x16_NORMAL = new IconDescriptor("images/info_16x16.png");

    public static final IconDescriptor LIFEBELT_16x16_NORMAL = new IconDescriptor("images/lifebelt_16x16.png");

    public static final IconDescriptor REFRESH_16x16_NORMAL = new IconDescriptor("images/refresh_16x16.png");
}
