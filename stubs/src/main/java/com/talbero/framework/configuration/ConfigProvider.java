// Stand-in for the host platform's configuration provider: the in-memory settings store that code and tests set and Config constants read.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One store for the whole process, keyed by setting id. A setting persisted at any scope becomes
 * the value every reader sees; clearing it brings the setting's default back.
 */
public class ConfigProvider {

    private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<String, Object>();

    static Object getStoredValue(Config inConfig) {
        return SETTINGS.get(inConfig.getConfigId());
    }

    /**
     * Sets inConfig to inValue; a null value clears it.
     */
    public void persistConfigSetting(UserContext inUserContext, Config inConfig, Object inValue, Object inScope,
                                     Serializable inScopeKey) {
        if (inValue == null) {
            SETTINGS.remove(inConfig.getConfigId());
        } else {
            SETTINGS.put(inConfig.getConfigId(), inValue);
        }
    }

    /** Forgets every setting (the host's start: the settings are those of the store it starts with). */
    public static void clearSettings() {
        SETTINGS.clear();
    }

    public void clearConfigSetting(UserContext inUserContext, Config inConfig) {
        SETTINGS.remove(inConfig.getConfigId());
    }

    /**
     * @return the value set for inConfig, null when none is set
     */
    public Object getEffectiveSetting(UserContext inUserContext, Config inConfig) {
        return getStoredValue(inConfig);
    }
}
