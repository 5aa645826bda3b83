// Stand-in for the host platform's metafield user message implementation: a message key, its parameters, the field it concerns (or null) and a severity.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

public class MetafieldUserMessageImp implements MetafieldUserMessage, Serializable {

    private final PropertyKey _messageKey;
    private final MetafieldId _metafieldId;
    private final Object[] _parms;
    private MessageLevel _severity = MessageLevel.SEVERE;

    public MetafieldUserMessageImp(PropertyKey inMessageKey, MetafieldId inMetafieldId, Object[] inParms) {
        _messageKey = inMessageKey;
        _metafieldId = inMetafieldId;
        _parms = inParms;
    }

    /**
     * A message with the key, parameters, field and severity of the given one (a violation, a
     * failure or any other user message).
     */
    public MetafieldUserMessageImp(UserMessage inMessage) {
        this(inMessage.getMessageKey(), inMessage instanceof BizViolation ? ((BizViolation) inMessage).getMetafieldId() : null,
                inMessage.getParms());
        if (inMessage.getSeverity() != null) {
            _severity = inMessage.getSeverity();
        }
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public MessageLevel getSeverity() {
        return _severity;
    }

    public void setSeverity(MessageLevel inSeverity) {
        _severity = inSeverity;
    }

    @Override
    public String toString() {
        return _severity + ": " + BizViolation.describe(_messageKey, _parms);
    }
}
