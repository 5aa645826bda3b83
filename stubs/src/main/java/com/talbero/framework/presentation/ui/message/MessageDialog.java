// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.MessageDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class MessageDialog {

    public static java.lang.Object showMessageDialog(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public static void showMessageDialog(com.talbero.framework.portal.BizResponse a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.BizFailure a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.MetafieldUserMessage a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) { return null; }

    public static void showMessageDialog(com.talbero.framework.util.MetafieldUserMessageImp a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.internationalization.UserMessage a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static java.lang.Object showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.presentation.ui.message.ButtonTypes a3, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand a4) { return null; }

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}

    public static void showMessageDialog(com.talbero.framework.util.message.MessageCollector a0, java.lang.Object a1, java.lang.Object a2) {}

    public static void showMessageDialog(java.lang.Object a0, com.talbero.framework.portal.BizResponse a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) {}

    public static java.lang.Object showMessageDialog(java.lang.Object a0, com.talbero.framework.portal.BizResponse a1, com.talbero.framework.util.internationalization.PropertyKey a2, java.lang.Object a3) { return null; }

    public static java.lang.Object showMessageDialog(java.lang.Object a0, com.talbero.framework.util.BizViolation[] a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return null; }

    public static void showMessageDialog(java.lang.Object a0, com.talbero.framework.util.message.MessageCollector a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) {}
}
