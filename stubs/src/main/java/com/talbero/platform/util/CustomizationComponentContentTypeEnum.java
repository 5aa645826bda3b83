// Stand-in for the host platform's com.talbero.platform.util.CustomizationComponentContentTypeEnum: the kinds of content a customization component holds.
package com.talbero.platform.util;

public enum CustomizationComponentContentTypeEnum {
    GROOVY_SNIPPET
}
