// Stand-in for the host platform's property key factory: makes (and shares) property keys by name.
package com.talbero.framework.util.internationalization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PropertyKeyFactory {

    private static final Map<String, PropertyKey> KEYS = new ConcurrentHashMap<String, PropertyKey>();

    private PropertyKeyFactory() {
    }

    /**
     * @return the key of that name, null for null
     */
    public static PropertyKey valueOf(String inKey) {
        if (inKey == null) {
            return null;
        }
        PropertyKey key = KEYS.get(inKey);
        if (key == null) {
            key = new PropertyKeyImpl(inKey);
            PropertyKey known = KEYS.putIfAbsent(inKey, key);
            if (known != null) {
                key = known;
            }
        }
        return key;
    }

    /**
     * @return a key of inBase's name that is shown as inBase's message filled in with inParameter
     */
    public static PropertyKey valueOf(PropertyKey inBase, String inParameter) {
        return inBase == null ? null : new ParameterizedPropertyKey(inBase.getKey(), inParameter);
    }

    /**
     * @return a key of inBase's name that is shown as inBase's message filled in with inParameters
     */
    public static PropertyKey valueOf(PropertyKey inBase, String[] inParameters) {
        return inBase == null ? null : new ParameterizedPropertyKey(inBase.getKey(),
                inParameters == null ? "" : String.join(", ", inParameters));
    }

    private static final class ParameterizedPropertyKey extends PropertyKeyImpl {
        private final String _parameter;

        private ParameterizedPropertyKey(String inKey, String inParameter) {
            super(inKey);
            _parameter = inParameter;
        }

        @Override
        public String toString() {
            return super.toString() + "(" + _parameter + ")";
        }
    }
}
