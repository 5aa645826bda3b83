// Stand-in for the host platform's com.talbero.framework.presentation.ui.IWrappingWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IWrappingWidget {

    default com.talbero.framework.presentation.ui.ICarinaWidget getWrappedWidget() { return null; }
}
