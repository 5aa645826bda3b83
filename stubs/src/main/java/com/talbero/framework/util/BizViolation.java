// Stand-in for the host platform's business violation: a checked exception carrying a message key, its parameters, an optional field and a chain of further violations.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * One violation of a business rule. Violations are chained: {@link #create} puts the new violation in
 * front of the given chain, {@link #appendToChain} puts this one (with what follows it) at the end of
 * a chain, and {@link #iterator} walks the chain from this violation on.
 */
public class BizViolation extends Exception implements UserMessage, Iterable<BizViolation> {

    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private final MetafieldId _metafieldId;
    private BizViolation _next;
    private MessageLevel _severity = MessageLevel.SEVERE;

    public BizViolation(PropertyKey inMessageKey, Throwable inCause, BizViolation inNext, MetafieldId inMetafieldId,
                        Object[] inParms) {
        super(inCause);
        _messageKey = inMessageKey;
        _parms = inParms;
        _metafieldId = inMetafieldId;
        _next = inNext;
    }

    public static BizViolation create(PropertyKey inMessageKey, BizViolation inChain, Object... inParms) {
        return new BizViolation(inMessageKey, null, inChain, null, inParms);
    }

    public static BizViolation create(PropertyKey inMessageKey, Throwable inCause, BizViolation inChain, MetafieldId inMetafieldId,
                                      Object[] inParms) {
        return new BizViolation(inMessageKey, inCause, inChain, inMetafieldId, inParms);
    }

    public static BizViolation createFieldViolation(PropertyKey inMessageKey, BizViolation inChain, MetafieldId inMetafieldId,
                                                    Object... inParms) {
        return new BizViolation(inMessageKey, null, inChain, inMetafieldId, inParms);
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    /**
     * @return the field the violation is about, or null
     */
    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public MessageLevel getSeverity() {
        return _severity;
    }

    public void setSeverity(MessageLevel inSeverity) {
        _severity = inSeverity;
    }

    public BizViolation getNextViolation() {
        return _next;
    }

    /**
     * Puts this violation, with the violations chained after it, at the end of the given chain.
     *
     * @return the head of the joined chain: the given chain, or this violation when it is null
     */
    public BizViolation appendToChain(BizViolation inChain) {
        if (inChain == null) {
            return this;
        }
        BizViolation last = inChain;
        while (true) {
            if (last == this) {
                // already in that chain
                return inChain;
            }
            if (last._next == null) {
                break;
            }
            last = last._next;
        }
        last._next = this;
        return inChain;
    }

    /**
     * @return this violation and the ones chained after it, in chain order
     */
    public Iterator<BizViolation> iterator() {
        return new Iterator<BizViolation>() {
            private BizViolation _current = BizViolation.this;

            public boolean hasNext() {
                return _current != null;
            }

            public BizViolation next() {
                if (_current == null) {
                    throw new NoSuchElementException();
                }
                BizViolation result = _current;
                _current = _current._next;
                return result;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * @return the key and parameters, e.g. "GATE__UNIT_NOT_FOUND [ABCU1234567]"
     */
    @Override
    public String getMessage() {
        return describe(_messageKey, _parms);
    }

    static String describe(PropertyKey inKey, Object[] inParms) {
        StringBuilder text = new StringBuilder(inKey == null ? "null" : inKey.getKey());
        if (inParms != null && inParms.length > 0) {
            text.append(" [");
            for (int i = 0; i < inParms.length; i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(inParms[i]);
            }
            text.append(']');
        }
        return text.toString();
    }
}
