// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.message.MessageDialog: holding only the members the module calls; a dialog of messages is kept as the thread's last dialog (OptionDialog), one with a command waiting for its answer.
package com.talbero.framework.ulc.server.application.view.message;

public class MessageDialog {

    public static void showMessageDialog(com.talbero.framework.util.BizFailure a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(new com.talbero.framework.util.MetafieldUserMessageImp(a0.getMessageKey(), null, a0.getParms())), a1, null); }

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(new com.talbero.framework.util.MetafieldUserMessageImp(a0)), a1, null); }

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(new com.talbero.framework.util.MetafieldUserMessageImp(a0)), a2, null); }

    public static void showMessageDialog(com.talbero.framework.util.MetafieldUserMessage a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(a0), a1, null); }

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(a0), a1, null); return null; }

    public static void showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(a0), a2, null); }

    public static void showMessageDialog(com.talbero.framework.util.internationalization.UserMessage a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(java.util.Collections.singletonList(a0), a2, null); }

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(a0.getMessages(), a1, null); }

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.presentation.ui.message.ButtonTypes a3, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand a4) { show(a0.getMessages(), a1, a3, a4); return null; }

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) { show(a0.getMessages(), a2, null); }

    public static void showMessageDialog(com.ulcjava.base.application.ULCDialog a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) { show(a1.getMessages(), a2, null); }

    private static void show(java.util.List<? extends com.talbero.framework.util.internationalization.UserMessage> inMessages,
                             com.talbero.framework.util.internationalization.PropertyKey inTitle, com.talbero.framework.presentation.ui.message.ButtonTypes inButtons) {
        show(inMessages, inTitle, inButtons, null);
    }

    /**
     * Keeps the dialog as the thread's last one (OptionDialog): the messages' keys and parameters, the title, the buttons;
     * with a command, the dialog waits for its answer (OptionDialog.answer), which hands the chosen button to the command.
     */
    private static void show(java.util.List<? extends com.talbero.framework.util.internationalization.UserMessage> inMessages,
                             com.talbero.framework.util.internationalization.PropertyKey inTitle, com.talbero.framework.presentation.ui.message.ButtonTypes inButtons,
                             com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand inCommand) {
        StringBuilder text = new StringBuilder();
        for (com.talbero.framework.util.internationalization.UserMessage message : inMessages) {
            text.append(text.length() == 0 ? "" : "; ").append(message.getMessageKey())
                    .append(message.getParms() == null ? "" : java.util.Arrays.asList(message.getParms()).toString());
        }
        com.talbero.framework.presentation.ui.message.OptionDialog.showMessage(text.toString(),
                inTitle == null ? null : com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(inTitle, null),
                inButtons == null ? com.talbero.framework.presentation.ui.message.ButtonTypes.OK : inButtons, "message", inCommand);
    }
}
