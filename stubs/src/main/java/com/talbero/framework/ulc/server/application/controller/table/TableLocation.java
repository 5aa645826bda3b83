// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableLocation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class TableLocation {

    public static java.lang.Object BUTTON_PANE;

    public static java.lang.Object CONTEXT_MENU;

    public static java.lang.Object DOUBLE_CLICK;

    public static java.lang.Object DROP_DOWN_BUTTON_PANE;

    public static java.lang.Object KEYBOARD_SHORTCUT;

    public void add(java.lang.Object a0) {}

    public static class TableLocationList {

        public void add(java.lang.Object a0) {}
    }
}
