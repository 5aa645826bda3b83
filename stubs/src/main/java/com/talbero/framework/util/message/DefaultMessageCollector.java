// Stand-in for the host platform's message collector implementation: an in-memory list of user messages.
package com.talbero.framework.util.message;

import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultMessageCollector implements MessageCollector, Serializable {

    private final List<MetafieldUserMessage> _messages = new ArrayList<MetafieldUserMessage>();
    private final IErrorOverrides _errorOverrides;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    public DefaultMessageCollector() {
        this(null);
    }

    public DefaultMessageCollector(IErrorOverrides inErrorOverrides) {
        _errorOverrides = inErrorOverrides;
    }

    public void appendMessage(UserMessage inMessage) {
        if (inMessage == null) {
            return;
        }
        _messages.add(inMessage instanceof MetafieldUserMessage ? (MetafieldUserMessage) inMessage : new MetafieldUserMessageImp(inMessage));
    }

    public void appendMessage(MessageLevel inSeverity, PropertyKey inMessageKey, String inDefaultText, Object... inParms) {
        MetafieldUserMessageImp message = new MetafieldUserMessageImp(inMessageKey, null, inParms);
        if (inSeverity != null) {
            message.setSeverity(inSeverity);
        }
        _messages.add(message);
    }

    public void registerExceptions(Throwable inThrowable) {
        if (inThrowable == null) {
            return;
        }
        if (inThrowable instanceof BizViolation) {
            for (BizViolation violation : (BizViolation) inThrowable) {
                appendMessage(violation);
            }
        } else {
            appendMessage(BizFailure.wrap(inThrowable));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends UserMessage> List<T> getMessages() {
        return (List<T>) new ArrayList<UserMessage>(_messages);
    }

    public List<UserMessage> getMessages(MessageLevel inSeverity) {
        List<UserMessage> result = new ArrayList<UserMessage>();
        for (UserMessage message : _messages) {
            if (sameLevel(message, inSeverity)) {
                result.add(message);
            }
        }
        return result;
    }

    public int getMessageCount() {
        return _messages.size();
    }

    public int getMessageCount(MessageLevel inSeverity) {
        return getMessages(inSeverity).size();
    }

    public boolean hasError() {
        return containsMessageLevel(MessageLevel.SEVERE);
    }

    public boolean containsMessage() {
        return !_messages.isEmpty();
    }

    public boolean containsMessage(PropertyKey inMessageKey) {
        for (UserMessage message : _messages) {
            if (inMessageKey == null ? message.getMessageKey() == null : inMessageKey.equals(message.getMessageKey())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMessageLevel(MessageLevel inSeverity) {
        for (UserMessage message : _messages) {
            if (sameLevel(message, inSeverity)) {
                return true;
            }
        }
        return false;
    }

    public IErrorOverrides getErrorOverrides() {
        return _errorOverrides;
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    private static boolean sameLevel(UserMessage inMessage, MessageLevel inSeverity) {
        return inSeverity == null ? inMessage.getSeverity() == null : inSeverity.equals(inMessage.getSeverity());
    }

    @Override
    public String toString() {
        return _messages.toString();
    }
}
