// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.OptionDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class OptionDialog {

    public static void showError(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) {}

    public static void showError(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) {}

    public static void showInformation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static java.lang.Object showMessage(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1, com.talbero.framework.util.internationalization.PropertyKey a2, java.lang.String a3, java.lang.Object a4, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a5) { return null; }

    public static void showMessage(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3, java.lang.Object a4) {}

    public static java.lang.Object showQuestion(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.lang.Object a2, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a3) { return null; }

    public static java.lang.Object showQuestion(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a3) { return null; }

    public java.lang.Object showQuestion(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3) { return null; }

    public static java.lang.Object showWarning(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }
}
