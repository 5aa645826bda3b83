// Stand-in for the host platform's com.talbero.platform.util.CustomizationComponentContentTypeEnum: a plain shell holding only the members the module calls.
package com.talbero.platform.util;

public class CustomizationComponentContentTypeEnum {

    public static java.lang.Object GROOVY_SNIPPET;
}
