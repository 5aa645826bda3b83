// Stand-in for the host platform's com.talbero.framework.presentation.FrameworkPresentationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation;

public class FrameworkPresentationUtils {

    public static void displayDocument(java.lang.String a0) {}

    public static boolean displayMessagesIfNeeded(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, java.lang.Object a3) { return false; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static java.lang.Object displayMessagesIfNeeded(java.util.Iterator<com.talbero.framework.util.MetafieldUserMessage> a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return null; }

    public static com.talbero.framework.presentation.variforms.Form findForm(java.lang.Object a0) { return null; }

    public static com.talbero.framework.presentation.variforms.Form findForm(java.lang.String a0) { return null; }

    public static com.talbero.framework.presentation.variforms.api.TableVariform findTable(java.lang.String a0) { return null; }

    public static com.talbero.services.business.api.EventManager getCarinaUIEventManager() { return null; }

    public static <T> T getEntityFieldValue(java.lang.Object a0, boolean a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static <T> T getEntityFieldValue(java.lang.Object a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static java.io.Serializable getEntityPrimaryKey(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.Object getIMetafieldDictionary() { return null; }

    public static com.talbero.framework.metafields.Metafield getMetafield(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public static java.lang.Object getSessionLocalBean(java.lang.String a0) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.String[] a1) { return null; }

    public static java.lang.String getTranslation(java.lang.Object a0) { return null; }

    public static com.talbero.framework.portal.UserContext getUserContext() { return null; }

    public static boolean isActionAllowed(java.lang.Object a0, java.lang.Object a1, java.lang.String a2, java.io.Serializable[] a3) { return false; }

    public static boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0, java.lang.String a1) { return false; }

    public static boolean isGrantedBySecurity(java.lang.Object a0, java.lang.String a1) { return false; }

    public static void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public static com.talbero.framework.util.BizViolation[] unChainBizViolation(com.talbero.framework.util.BizViolation a0) { return null; }
}
