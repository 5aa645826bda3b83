// Stand-in for the host platform's configuration setting: a setting id with a default value, read from the in-memory settings store (ConfigProvider).
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

public abstract class Config implements Serializable {

    private final String _configId;
    private final Object _defaultValue;

    protected Config(String inConfigId, Object inDefaultValue) {
        _configId = inConfigId;
        _defaultValue = inDefaultValue;
    }

    public String getConfigId() {
        return _configId;
    }

    public Object getDefaultValue() {
        return _defaultValue;
    }

    /**
     * @return the value set in the store, or the default when none is set
     */
    protected Object getEffectiveValue(UserContext inUserContext) {
        Object value = ConfigProvider.getStoredValue(this);
        return value != null ? value : _defaultValue;
    }

    /**
     * @return the setting's value as text, null when neither set nor defaulted
     */
    public String getSetting(UserContext inUserContext) {
        Object value = getEffectiveValue(inUserContext);
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return value == null ? null : value.toString();
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof Config && _configId.equals(((Config) inOther)._configId);
    }

    @Override
    public int hashCode() {
        return _configId.hashCode();
    }

    @Override
    public String toString() {
        return _configId;
    }
}
