// Stand-in for the host platform's message collector factory: makes empty message collectors and error overrides.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public final class MessageCollectorFactory {

    private MessageCollectorFactory() {
    }

    public static MessageCollector createMessageCollector() {
        return new DefaultMessageCollector();
    }

    /**
     * @param inOverrideErrors whether the request is sent with its overridable errors overridden
     * @return error overrides with no overridable key yet
     */
    public static IErrorOverrides createErrorOverrides(boolean inOverrideErrors) {
        return new ErrorOverrides(inOverrideErrors);
    }

    private static final class ErrorOverrides implements IErrorOverrides, Serializable {
        private final boolean _overrideErrors;
        private final Collection<PropertyKey> _keys = new ArrayList<PropertyKey>();

        private ErrorOverrides(boolean inOverrideErrors) {
            _overrideErrors = inOverrideErrors;
        }

        public Collection<PropertyKey> getOverrideableErrorKeys() {
            return _keys;
        }

        @Override
        public String toString() {
            return "ErrorOverrides[override=" + _overrideErrors + ", keys=" + _keys + "]";
        }
    }
}
