// Stand-in for the host platform's business failure: an unchecked exception carrying a message key and its parameters, or a plain text.
package com.talbero.framework.util;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

/**
 * A failure the caller is not expected to handle. A failure made from a text (a programming error, or
 * a wrapped exception that is no user message) carries the system failure key with the text as its
 * parameter.
 */
public class BizFailure extends RuntimeException implements UserMessage {

    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private final String _text;
    private MessageLevel _severity = MessageLevel.SEVERE;

    public BizFailure(PropertyKey inMessageKey, Throwable inCause, Object[] inParms) {
        this(inMessageKey, inCause, inParms, null);
    }

    private BizFailure(PropertyKey inMessageKey, Throwable inCause, Object[] inParms, String inText) {
        super(inCause);
        _messageKey = inMessageKey;
        _parms = inParms;
        _text = inText;
    }

    public static BizFailure create(PropertyKey inMessageKey, Throwable inCause, Object... inParms) {
        return new BizFailure(inMessageKey, inCause, inParms);
    }

    public static BizFailure create(String inText) {
        return new BizFailure(FrameworkPropertyKeys.FAILURE__SYSTEM, null, new Object[]{inText}, inText);
    }

    public static BizFailure createProgrammingFailure(String inText) {
        return create(inText);
    }

    /**
     * @return the given failure itself; a failure with the key and parameters of a user message (a
     * violation) and that as its cause; otherwise a failure with the exception's text and it as cause
     */
    public static BizFailure wrap(Throwable inThrowable) {
        if (inThrowable instanceof BizFailure) {
            return (BizFailure) inThrowable;
        }
        if (inThrowable instanceof UserMessage) {
            UserMessage message = (UserMessage) inThrowable;
            BizFailure failure = new BizFailure(message.getMessageKey(), inThrowable, message.getParms());
            if (message.getSeverity() != null) {
                failure.setSeverity(message.getSeverity());
            }
            return failure;
        }
        String text = inThrowable == null ? null : inThrowable.toString();
        return new BizFailure(FrameworkPropertyKeys.FAILURE__SYSTEM, inThrowable, new Object[]{text}, text);
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    public MessageLevel getSeverity() {
        return _severity;
    }

    public void setSeverity(MessageLevel inSeverity) {
        _severity = inSeverity;
    }

    /**
     * @return the text the failure was made from, else its key and parameters
     */
    @Override
    public String getMessage() {
        return _text != null ? _text : BizViolation.describe(_messageKey, _parms);
    }
}
