// Stand-in for the host platform's com.talbero.framework.util.CarinaUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class CarinaUtils {

    /** @return a violation chain of the response's severe messages, or null when it has none */
    public static com.talbero.framework.util.BizViolation convertToBizViolation(com.talbero.framework.portal.BizResponse a0) {
        com.talbero.framework.util.BizViolation chain = null;
        if (a0 != null) {
            java.util.List<com.talbero.framework.util.internationalization.UserMessage> messages =
                    a0.getMessages(com.talbero.framework.util.message.MessageLevel.SEVERE);
            for (int i = messages.size() - 1; i >= 0; i--) {
                com.talbero.framework.util.internationalization.UserMessage message = messages.get(i);
                chain = com.talbero.framework.util.BizViolation.create(message.getMessageKey(), chain, message.getParms());
            }
        }
        return chain;
    }

    /** @return the throwable's stack trace as text */
    public static java.lang.String getStackTrace(java.lang.Throwable a0) {
        if (a0 == null) {
            return null;
        }
        java.io.StringWriter writer = new java.io.StringWriter();
        a0.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    /** @return the innermost cause of the throwable */
    public static java.lang.Throwable unwrap(java.lang.Throwable a0) {
        java.lang.Throwable t = a0;
        while (t != null && t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
