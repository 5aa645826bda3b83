// Stand-in for the host platform's message collector utilities: reach the message collector of the thread's transaction and copy messages between collectors.
package com.talbero.framework.util.message;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

public final class MessageCollectorUtils {

    private MessageCollectorUtils() {
    }

    /**
     * @return the message collector of the transaction bound to the thread
     * @throws IllegalStateException outside a transaction
     */
    public static MessageCollector getMessageCollector() {
        return TransactionParms.getBoundParms().getMessageCollector();
    }

    /**
     * Adds a message of that severity and key to the thread's collector.
     */
    public static void appendMessage(MessageLevel inSeverity, PropertyKey inMessageKey, Object... inParms) {
        getMessageCollector().appendMessage(inSeverity, inMessageKey, null, inParms);
    }

    /**
     * Adds each violation of the chain to the thread's collector.
     */
    public static void appendExceptionChain(BizViolation inViolation) {
        getMessageCollector().registerExceptions(inViolation);
    }

    /**
     * Adds the messages of inFrom to inTo, in order.
     */
    public static void appendMessages(MessageCollector inTo, MessageCollector inFrom) {
        if (inTo == null || inFrom == null || inTo == inFrom) {
            return;
        }
        for (UserMessage message : inFrom.getMessages()) {
            inTo.appendMessage(message);
        }
    }
}
