// Stand-in for the host platform's com.talbero.framework.presentation.metafields.MetafieldPresentationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

public class MetafieldPresentationUtils {

    public static java.lang.String getFieldShortName(com.talbero.framework.ulc.server.context.UlcRequestContext a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public static java.lang.String getFieldShortName(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public static java.lang.String getHelpText(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.presentation.context.RequestContext a1) { return null; }

    public static java.lang.String getHelpText(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.ulc.server.context.UlcRequestContext a1) { return null; }

    /** @return the translated long label of the field, or its id when it has none */
    public static java.lang.String getFieldLongName(com.talbero.framework.presentation.context.RequestContext a0, com.talbero.framework.metafields.MetafieldId a1) {
        com.talbero.framework.metafields.Metafield field = com.talbero.framework.presentation.FrameworkPresentationUtils.getMetafield(a1);
        return field == null || field.getLongLabelKey() == null ? a1.getFieldId()
                : a0.getMessageTranslator().getMessage(field.getLongLabelKey());
    }
}
