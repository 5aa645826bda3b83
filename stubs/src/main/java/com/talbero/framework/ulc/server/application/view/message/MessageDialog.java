// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.message.MessageDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.message;

public class MessageDialog {

    public static void showMessageDialog(com.talbero.framework.util.BizFailure a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.MetafieldUserMessage a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public static void showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.internationalization.UserMessage a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.presentation.ui.message.ButtonTypes a3, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand a4) { return null; }

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.ulcjava.base.application.ULCDialog a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) {}
}
