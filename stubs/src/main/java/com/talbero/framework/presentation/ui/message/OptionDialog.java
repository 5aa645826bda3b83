// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.OptionDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class OptionDialog {

    public static void showMessage(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3, java.lang.Object a4) {}

    public static java.lang.Object showWarning(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }
}
