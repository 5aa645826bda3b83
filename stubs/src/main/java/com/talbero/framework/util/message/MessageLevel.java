// Stand-in for the host platform's message level: the severity of a user message (INFO < WARNING < SEVERE).
package com.talbero.framework.util.message;

import java.io.Serializable;

/**
 * A severity with a name and a numeric value; a higher value is more severe. A response with no
 * message has status 0, one with messages the value of its most severe message.
 */
public final class MessageLevel implements Serializable {

    public static final MessageLevel INFO = new MessageLevel("INFO", 1);
    public static final MessageLevel WARNING = new MessageLevel("WARNING", 2);
    public static final MessageLevel SEVERE = new MessageLevel("SEVERE", 3);

    private final String _name;
    private final int _value;

    private MessageLevel(String inName, int inValue) {
        _name = inName;
        _value = inValue;
    }

    public String getName() {
        return _name;
    }

    public int getValue() {
        return _value;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof MessageLevel && ((MessageLevel) inOther)._value == _value;
    }

    @Override
    public int hashCode() {
        return _value;
    }

    @Override
    public String toString() {
        return _name;
    }
}
