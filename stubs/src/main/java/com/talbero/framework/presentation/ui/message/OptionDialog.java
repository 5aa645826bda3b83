// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.OptionDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

/**
 * Shows nothing: each dialog is kept as the thread's last one (its text, title and buttons); a dialog with an option
 * command waits for answer(ButtonType), which hands the chosen one of its buttons to the command.
 */
public class OptionDialog {

    public static void showError(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) {
        show(translate(a0, null), translate(a1, null), ButtonTypes.OK, "errorMessage", null);
    }

    public static void showInformation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1, com.talbero.framework.util.internationalization.PropertyKey a2) {
        show(translate(a0, a1), translate(a2, null), ButtonTypes.OK, "informationMessage", null);
    }

    public static void showMessage(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1, com.talbero.framework.util.internationalization.PropertyKey a2,
                                   java.lang.String a3, com.talbero.framework.presentation.ui.message.ButtonTypes a4,
                                   com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a5) {
        show(translate(a0, a1), translate(a2, null), a4, a3, a5);
    }

    public static void showMessage(java.lang.String a0, java.lang.String a1, com.talbero.framework.presentation.ui.message.ButtonTypes a2, java.lang.String a3,
                                   com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a4) {
        show(a0, a1, a2, a3, a4);
    }

    public static void showQuestion(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1,
                                    com.talbero.framework.presentation.ui.message.ButtonTypes a2,
                                    com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand a3) {
        show(translate(a0, null), translate(a1, null), a2, "questionMessage", a3);
    }

    public static void showWarning(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.util.internationalization.PropertyKey a1) {
        show(translate(a0, null), translate(a1, null), ButtonTypes.OK, "warningMessage", null);
    }

    /**
     * Answers the thread's waiting dialog, if any, with that button: its command gets the dialog's button of that name
     * (a button the dialog does not offer is refused, and the dialog waits on).
     * @return whether a dialog was waiting
     */
    public static boolean answer(com.talbero.framework.presentation.ui.message.ButtonType inOption) {
        com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand command = PENDING.get();
        if (command == null) {
            return false;
        }
        ButtonType offered = offered(PENDING_BUTTONS.get(), inOption);
        PENDING.remove();
        command.execute(offered);
        return true;
    }

    /** @return the button of those offered that has the chosen one's name (any, when the dialog names none) */
    static ButtonType offered(ButtonTypes inButtons, ButtonType inOption) {
        if (inButtons == null) {
            return inOption;
        }
        for (ButtonType button : inButtons.getButtons()) {
            if (button.equals(inOption)) {
                return button;
            }
        }
        throw new IllegalArgumentException("no button " + inOption + " in the dialog " + java.util.Arrays.asList(inButtons.getButtons()));
    }

    /** @return the text, title, button set name and message type of the thread's last dialog, or null */
    public static java.lang.String[] getLastDialog() { return LAST.get(); }

    private static void show(java.lang.String inText, java.lang.String inTitle, ButtonTypes inButtons, java.lang.String inType,
                             com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand inCommand) {
        LAST.set(new java.lang.String[]{inText, inTitle, inButtons == null ? null : inButtons.getName(), inType});
        if (inCommand != null) {
            PENDING.set(inCommand);
            PENDING_BUTTONS.set(inButtons);
        } else {
            PENDING.remove();
        }
    }

    private static java.lang.String translate(com.talbero.framework.util.internationalization.PropertyKey inKey, java.lang.Object[] inParms) {
        return inKey == null ? null : com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(inKey, inParms);
    }

    private static final ThreadLocal<java.lang.String[]> LAST = new ThreadLocal<java.lang.String[]>();
    private static final ThreadLocal<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand> PENDING =
            new ThreadLocal<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand>();
    private static final ThreadLocal<ButtonTypes> PENDING_BUTTONS = new ThreadLocal<ButtonTypes>();
}
