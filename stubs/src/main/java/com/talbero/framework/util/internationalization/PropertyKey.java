// Stand-in for the host platform's property key: the key of a translatable message or label.
package com.talbero.framework.util.internationalization;

public interface PropertyKey {

    /**
     * @return the key's name, e.g. "GATE__APPT_UNKNOWN"
     */
    String getKey();
}
