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
}
