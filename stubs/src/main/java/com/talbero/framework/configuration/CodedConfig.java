// Stand-in for the host platform's coded configuration setting: a setting whose value is one code (or several, comma separated) out of a fixed set.
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.util.ArrayList;
import java.util.List;

public class CodedConfig extends Config {

    public CodedConfig(String inConfigId, String inDefaultCode) {
        super(inConfigId, inDefaultCode);
    }

    /**
     * @return the codes set, in order; an empty array when none is
     */
    public String[] getSettings(UserContext inUserContext) {
        Object value = getEffectiveValue(inUserContext);
        if (value instanceof String[]) {
            return (String[]) value;
        }
        List<String> codes = new ArrayList<String>();
        if (value != null) {
            for (String code : value.toString().split(",")) {
                if (!code.trim().isEmpty()) {
                    codes.add(code.trim());
                }
            }
        }
        return codes.toArray(new String[codes.size()]);
    }

    /**
     * @return true when inCode is (one of) the code(s) set
     */
    public boolean isSetTo(String inCode, UserContext inUserContext) {
        for (String code : getSettings(inUserContext)) {
            if (code.equals(inCode)) {
                return true;
            }
        }
        return false;
    }
}
