// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class CarinaWidget {

    public <T> T getComponent() { return null; }

    public java.lang.Object getNativeComponent() { return null; }
}
