// Stand-in for the host platform's whole-number configuration setting that is read as an Integer.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

public class IntegerConfig extends Config {

    public IntegerConfig(String inConfigId, int inDefaultValue) {
        super(inConfigId, Integer.valueOf(inDefaultValue));
    }

    /**
     * @return the setting's number; the default when the stored text is no number
     */
    public Integer getValue(UserContext inUserContext) {
        Object value = getEffectiveValue(inUserContext);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                // falls back to the default below
            }
        }
        return (Integer) getDefaultValue();
    }
}
