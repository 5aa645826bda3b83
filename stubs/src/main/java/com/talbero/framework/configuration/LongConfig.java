// Stand-in for the host platform's numeric configuration setting.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

public class LongConfig extends Config {

    public LongConfig(String inConfigId, long inDefaultValue) {
        super(inConfigId, Long.valueOf(inDefaultValue));
    }

    /**
     * @return the setting's number (a Number, or text holding one); the default when the stored text is no number
     */
    public long getValue(UserContext inUserContext) {
        Object value = getEffectiveValue(inUserContext);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                // falls back to the default below
            }
        }
        return ((Number) getDefaultValue()).longValue();
    }
}
