// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class AbstractLazyPanel {

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public static java.lang.Object _component;

    public void initIfNeeded() {}

    protected void prepareComponent() {}
}
