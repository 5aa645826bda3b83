// Stand-in for the host platform's com.talbero.framework.metafields.GuiWidgetType: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

/** The kind of widget a field is shown with. */
public class GuiWidgetType {

    public static final GuiWidgetType CHECKBOX = new GuiWidgetType("CHECKBOX");

    public static final GuiWidgetType LOV = new GuiWidgetType("LOV");

    public static final GuiWidgetType TEXT = new GuiWidgetType("TEXT");

    private GuiWidgetType(java.lang.String inName) {
        _name = inName;
    }

    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
