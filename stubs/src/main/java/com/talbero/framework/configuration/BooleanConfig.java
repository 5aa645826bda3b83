// Stand-in for the host platform's on/off configuration setting.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

public class BooleanConfig extends Config {

    public BooleanConfig(String inConfigId, boolean inDefaultValue) {
        super(inConfigId, Boolean.valueOf(inDefaultValue));
    }

    /**
     * @return true when the setting is on (a Boolean TRUE or the text "true")
     */
    public boolean isOn(UserContext inUserContext) {
        Object value = getEffectiveValue(inUserContext);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
