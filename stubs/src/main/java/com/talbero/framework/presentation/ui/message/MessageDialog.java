// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.MessageDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

/**
 * Shows nothing: the messages of each dialog are kept as the thread's last dialog; a dialog with a message command
 * waits for answer(ButtonType), which hands the chosen one of its buttons to the command.
 */
public class MessageDialog {

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1,
                                         com.talbero.framework.util.internationalization.PropertyKey a2) {
        show(a0, null, null);
    }

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1,
                                         com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.presentation.ui.message.ButtonTypes a3,
                                         com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand a4) {
        show(a0, null, a4);
        PENDING_BUTTONS.set(a3);
    }

    public static void showMessageDialog(com.talbero.framework.util.internationalization.UserMessage a0, com.talbero.framework.util.internationalization.PropertyKey a1,
                                         com.talbero.framework.util.internationalization.PropertyKey a2) {
        show(null, a0, null);
    }

    public static void showMessageDialog(java.lang.Object a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2,
                                         com.talbero.framework.util.internationalization.PropertyKey a3) {
        show(a1, null, null);
    }

    public static void showMessageDialog(java.lang.Object a0, com.talbero.framework.util.BizViolation[] a1, com.talbero.framework.util.internationalization.PropertyKey a2,
                                         com.talbero.framework.util.internationalization.PropertyKey a3) {
        com.talbero.framework.util.message.MessageCollector collector = com.talbero.framework.util.message.MessageCollectorFactory.createMessageCollector();
        if (a1 != null) {
            for (com.talbero.framework.util.BizViolation violation : a1) {
                collector.appendMessage(violation);
            }
        }
        show(collector, null, null);
    }

    /**
     * Answers the thread's waiting dialog, if any, with that button: its command gets the dialog's button of that name
     * (a button the dialog does not offer is refused, and the dialog waits on).
     * @return whether a dialog was waiting
     */
    public static boolean answer(com.talbero.framework.presentation.ui.message.ButtonType inOption) {
        com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand command = PENDING.get();
        if (command == null) {
            return false;
        }
        ButtonType offered = OptionDialog.offered(PENDING_BUTTONS.get(), inOption);
        PENDING.remove();
        command.execute(offered);
        return true;
    }

    /** @return the messages of the thread's last dialog, or an empty list */
    public static java.util.List<com.talbero.framework.util.internationalization.UserMessage> getLastMessages() {
        java.util.List<com.talbero.framework.util.internationalization.UserMessage> messages = LAST.get();
        return messages == null ? new java.util.ArrayList<com.talbero.framework.util.internationalization.UserMessage>() : messages;
    }

    private static void show(com.talbero.framework.util.message.MessageCollector inCollector, com.talbero.framework.util.internationalization.UserMessage inMessage,
                             com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand inCommand) {
        java.util.List<com.talbero.framework.util.internationalization.UserMessage> messages =
                new java.util.ArrayList<com.talbero.framework.util.internationalization.UserMessage>();
        if (inCollector != null) {
            java.util.List<? extends com.talbero.framework.util.internationalization.UserMessage> collected = inCollector.getMessages();
            messages.addAll(collected);
        }
        if (inMessage != null) {
            messages.add(inMessage);
        }
        LAST.set(messages);
        if (inCommand != null) {
            PENDING.set(inCommand);
        } else {
            PENDING.remove();
        }
    }

    private static final ThreadLocal<java.util.List<com.talbero.framework.util.internationalization.UserMessage>> LAST =
            new ThreadLocal<java.util.List<com.talbero.framework.util.internationalization.UserMessage>>();
    private static final ThreadLocal<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand> PENDING =
            new ThreadLocal<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand>();
    private static final ThreadLocal<ButtonTypes> PENDING_BUTTONS = new ThreadLocal<ButtonTypes>();
}
