// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableLocation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

/** Where a table action is offered. */
public final class TableLocation {

    public static final TableLocation BUTTON_PANE = new TableLocation("BUTTON_PANE");
    public static final TableLocation DROP_DOWN_BUTTON_PANE = new TableLocation("DROP_DOWN_BUTTON_PANE");
    public static final TableLocation CONTEXT_MENU = new TableLocation("CONTEXT_MENU");
    public static final TableLocation DOUBLE_CLICK = new TableLocation("DOUBLE_CLICK");
    public static final TableLocation KEYBOARD_SHORTCUT = new TableLocation("KEYBOARD_SHORTCUT");

    /** Several locations. */
    public static class TableLocationList extends java.util.ArrayList<TableLocation> {
    }

    private final String _name;

    private TableLocation(String inName) {
        _name = inName;
    }

    public String toString() { return _name; }
}
