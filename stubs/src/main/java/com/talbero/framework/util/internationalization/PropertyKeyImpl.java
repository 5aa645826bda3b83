// Stand-in for the host platform's plain property key: a key held by its name.
package com.talbero.framework.util.internationalization;

import java.io.Serializable;

public class PropertyKeyImpl implements PropertyKey, Serializable {

    private final String _key;

    public PropertyKeyImpl(String inKey) {
        _key = inKey;
    }

    public String getKey() {
        return _key;
    }

    @Override
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        if (!(inOther instanceof PropertyKey)) {
            return false;
        }
        String other = ((PropertyKey) inOther).getKey();
        return _key == null ? other == null : _key.equals(other);
    }

    @Override
    public int hashCode() {
        return _key == null ? 0 : _key.hashCode();
    }

    @Override
    public String toString() {
        return _key;
    }
}
