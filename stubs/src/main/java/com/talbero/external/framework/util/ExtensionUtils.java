// Stand-in for the host platform's com.talbero.external.framework.util.ExtensionUtils: a plain shell holding only the members the module calls.
package com.talbero.external.framework.util;

public class ExtensionUtils {

    public static com.talbero.extension.invocation.dynamiccode.IExtension findExtension(java.lang.Object a0, com.talbero.extension.type.IExtensionTypeId a1, java.lang.String a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static java.lang.Object getLibrary(com.talbero.framework.portal.UserContext a0, java.lang.String a1) { return null; }
}
