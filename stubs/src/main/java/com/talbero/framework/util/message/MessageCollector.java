// Stand-in for the host platform's message collector: collects the user messages (errors, warnings, infos) raised while a request runs.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.util.List;

public interface MessageCollector {

    /**
     * Adds the message; a message that is not a MetafieldUserMessage (a violation, a failure) is
     * added as one with the same key, parameters and severity.
     */
    void appendMessage(UserMessage inMessage);

    /**
     * Adds a message of that severity and key. inDefaultText is the untranslated text of the message;
     * messages are shown from their key, so it is not kept.
     */
    void appendMessage(MessageLevel inSeverity, PropertyKey inMessageKey, String inDefaultText, Object... inParms);

    /**
     * Adds each violation of a violation chain, or the user message of a failure, or a failure made
     * from any other exception.
     */
    void registerExceptions(Throwable inThrowable);

    /**
     * @return the messages in the order they were added; every collected message is a
     * MetafieldUserMessage, so the list may be taken as one of UserMessage or of MetafieldUserMessage
     */
    <T extends UserMessage> List<T> getMessages();

    /**
     * @return the messages of that severity, in the order they were added
     */
    List<UserMessage> getMessages(MessageLevel inSeverity);

    int getMessageCount();

    int getMessageCount(MessageLevel inSeverity);

    /**
     * @return whether any message is SEVERE
     */
    boolean hasError();

    /**
     * @return whether any message was collected
     */
    boolean containsMessage();

    boolean containsMessage(PropertyKey inMessageKey);

    boolean containsMessageLevel(MessageLevel inSeverity);

    /**
     * @return the error overrides of the request the messages are collected for, or null
     */
    IErrorOverrides getErrorOverrides();

    /**
     * Keeps a value with the messages under that name, for whoever reads them next.
     */
    void setAttribute(String inName, Object inValue);

    /**
     * @return the value set under that name, or null
     */
    Object getAttribute(String inName);
}
