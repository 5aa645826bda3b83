// Stand-in for the host platform's com.talbero.framework.metafields.GuiWidgetType: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class GuiWidgetType {

    public static java.lang.Object CHECKBOX;

    public static java.lang.Object LOV;

    public static java.lang.Object TEXT;
}
