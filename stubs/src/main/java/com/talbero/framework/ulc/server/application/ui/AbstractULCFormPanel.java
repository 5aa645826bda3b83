// Stand-in for the host platform's com.talbero.framework.ulc.server.application.ui.AbstractULCFormPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.ui;

public class AbstractULCFormPanel {

    public com.ulcjava.base.application.ULCComponent layout(java.util.Map<java.lang.Integer,com.talbero.framework.presentation.ui.ICarinaWidget> a0) { return null; }
}
