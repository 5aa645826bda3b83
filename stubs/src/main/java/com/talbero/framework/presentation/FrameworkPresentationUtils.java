// Stand-in for the host platform's com.talbero.framework.presentation.FrameworkPresentationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation;

public class FrameworkPresentationUtils {

    public static boolean displayMessagesIfNeeded(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static com.talbero.framework.portal.UserContext getUserContext() { return null; }
}
