// Stand-in for the host platform's com.talbero.framework.presentation.metafields.MetafieldPresentationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

public class MetafieldPresentationUtils {

    public static java.lang.String getFieldShortName(com.talbero.framework.ulc.server.context.UlcRequestContext a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public static java.lang.String getFieldShortName(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public static java.lang.String getHelpText(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.presentation.context.RequestContext a1) { return null; }

    public static java.lang.String getHelpText(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.ulc.server.context.UlcRequestContext a1) { return null; }
}
