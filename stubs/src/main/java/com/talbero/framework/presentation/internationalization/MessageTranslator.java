// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.MessageTranslator: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

/**
 * Holds no translations: a message is shown as its key (a hard-coded key as its text), followed by its parameters.
 */
public class MessageTranslator {

    public java.util.Locale getLocale() { return java.util.Locale.getDefault(); }

    public java.lang.String getMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {
        if (a0 == null) {
            return null;
        }
        return a0 instanceof HardCodedResourceKey ? ((HardCodedResourceKey) a0).getText() : a0.getKey();
    }

    public java.lang.String getMessage(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1) {
        java.lang.String message = getMessage(a0);
        if (message == null || a1 == null || a1.length == 0) {
            return message;
        }
        java.lang.StringBuilder sb = new java.lang.StringBuilder(message);
        for (java.lang.Object parm : a1) {
            // a parameter the message does not fill in (null) shows nothing
            if (parm != null) {
                sb.append(' ').append(parm);
            }
        }
        return sb.toString();
    }

    public java.lang.String getMessage(java.lang.Object a0) {
        return a0 instanceof com.talbero.framework.util.internationalization.PropertyKey
                ? getMessage((com.talbero.framework.util.internationalization.PropertyKey) a0) : a0 == null ? null : a0.toString();
    }
}
