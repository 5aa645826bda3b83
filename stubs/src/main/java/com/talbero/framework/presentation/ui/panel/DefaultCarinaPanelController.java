// Stand-in for the host platform's com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.panel;

public class DefaultCarinaPanelController {

    public java.lang.Object createComponents(java.lang.String a0, java.util.Map<java.lang.String, java.lang.Object> a1) { return null; }
}
