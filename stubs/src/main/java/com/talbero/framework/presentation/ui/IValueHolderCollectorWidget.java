// Stand-in for the host platform's com.talbero.framework.presentation.ui.IValueHolderCollectorWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IValueHolderCollectorWidget {

    default com.talbero.framework.presentation.ui.FormController getFormController() { return null; }

    default java.lang.Object getSharedUiTableManager() { return null; }
}
