// Stand-in for the host platform's com.talbero.external.util.ArgoExtensionUtils: a plain shell holding only the members the module calls.
package com.talbero.external.util;

public class ArgoExtensionUtils {

    public static java.lang.Object getExtension(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.extension.type.IExtensionTypeId a2) { return null; }

    public static java.lang.Object getExtension(com.talbero.framework.portal.UserContext a0, java.lang.String a1, java.lang.Object a2) { return null; }
}
