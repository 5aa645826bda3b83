// Stand-in for the host platform's com.talbero.framework.mobile.components.menubar.MenuBarValueObject: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.components.menubar;

/** An item of a mobile page's menu or title bar (e.g. "SEND", "BACK_AND_NO_VALIDATE"). */
public class MenuBarValueObject implements java.io.Serializable {

    public static MenuBarValueObject createMenuBarValueObject(java.lang.String a0) {
        return new MenuBarValueObject(a0);
    }

    private MenuBarValueObject(java.lang.String inId) {
        _id = inId;
        _label = inId;
    }

    public java.lang.String getId() { return _id; }

    public java.lang.String getLabel() { return _label; }

    public void setLabel(java.lang.String a0) { _label = a0; }

    private final java.lang.String _id;
    private java.lang.String _label;
}
