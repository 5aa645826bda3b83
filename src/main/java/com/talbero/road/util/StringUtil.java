/*
 * Adds a null-tolerant truncate helper to the commons-lang string utilities.
 */
package com.talbero.road.util;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class StringUtil extends StringUtils{
    
    private StringUtil() {}

    @Nullable
    public static String truncate(String inString, int inMaxLength) {
        // -1 disables truncation.
        if (inString != null && inString.length() > inMaxLength && inMaxLength != -1) {
            return inString.substring(0, inMaxLength);
        }

        return inString;
    }
       
}
