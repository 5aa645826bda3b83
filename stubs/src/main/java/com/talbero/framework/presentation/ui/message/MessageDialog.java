// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.MessageDialog: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class MessageDialog {

    public static void showMessageDialog(com.talbero.framework.util.BizViolation a0, java.lang.Object a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}
}
