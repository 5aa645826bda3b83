// Stand-in for the host platform's user message: a translatable message key with its parameters and severity.
package com.talbero.framework.util.internationalization;

import com.talbero.framework.util.message.MessageLevel;

public interface UserMessage {

    PropertyKey getMessageKey();

    Object[] getParms();

    MessageLevel getSeverity();

    void setSeverity(MessageLevel inSeverity);
}
