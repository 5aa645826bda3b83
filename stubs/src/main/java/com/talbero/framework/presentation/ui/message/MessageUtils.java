// Stand-in for the host platform's com.talbero.framework.presentation.ui.message.MessageUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.message;

public class MessageUtils {

    public static void handleException(java.lang.Exception a0) {}
}
