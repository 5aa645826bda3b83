// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.message.OptionDialog: a plain shell holding only the members the module calls; its dialogs are kept by the presentation OptionDialog.
package com.talbero.framework.ulc.server.application.view.message;

public class OptionDialog {

    public static void showError(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) { com.talbero.framework.presentation.ui.message.OptionDialog.showError(a0, a1); }

    public static void showError(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) { com.talbero.framework.presentation.ui.message.OptionDialog.showError(a0, a1 instanceof com.talbero.framework.util.internationalization.PropertyKey ? (com.talbero.framework.util.internationalization.PropertyKey) a1 : null); }

    public static void showInformation(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) { com.talbero.framework.presentation.ui.message.OptionDialog.showInformation(a0, null, a1); }

    public static void showInformation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1, com.talbero.framework.util.internationalization.PropertyKey a2) { com.talbero.framework.presentation.ui.message.OptionDialog.showInformation(a0, a1, a2); }

    public static void showMessage(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {
        com.talbero.framework.presentation.ui.message.OptionDialog.showMessage(a0, a1, a2 instanceof com.talbero.framework.presentation.ui.message.ButtonTypes
                ? (com.talbero.framework.presentation.ui.message.ButtonTypes) a2 : null, String.valueOf(a3),
                a4 instanceof com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand
                ? (com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand) a4 : null);
    }

    /** Kept as the thread's waiting dialog (see the presentation OptionDialog): its command runs when it is answered. */
    public static java.lang.Object showQuestion(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.lang.Object a2, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a3) {
        com.talbero.framework.presentation.ui.message.OptionDialog.showQuestion(a0, a1,
                a2 instanceof com.talbero.framework.presentation.ui.message.ButtonTypes ? (com.talbero.framework.presentation.ui.message.ButtonTypes) a2 : null, a3);
        return null;
    }

    public static void showWarning(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) { com.talbero.framework.presentation.ui.message.OptionDialog.showWarning(a0, a1); }
}
