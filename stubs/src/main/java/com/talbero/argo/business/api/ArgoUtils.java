// Stand-in for the host platform's com.talbero.argo.business.api.ArgoUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoUtils {

    public static java.lang.Object ACTIVE_SRV_ORD_STATUSES;

    public static void appendMessagesToCollector(com.talbero.framework.util.message.MessageCollector a0, java.util.List<com.talbero.framework.util.internationalization.UserMessage> a1) {}

    public static void appendMessagesToCollector(java.util.List<com.talbero.framework.util.internationalization.UserMessage> a0) {}

    public static void appendMessagesToCollectorAsWarnings(java.util.List<com.talbero.framework.util.MetafieldUserMessage> a0) {}

    public static void carefulDelete(java.lang.Object a0) {}

    public static java.lang.Object convertDateToLocalDateOnly(java.util.Date a0) { return null; }

    public static com.talbero.framework.portal.query.PredicateIntf createDayRangePredicate(com.talbero.framework.metafields.MetafieldId a0, java.util.TimeZone a1, int a2, int a3) { return null; }

    public static java.lang.String createStringFromSetValues(java.util.Set<java.lang.String> a0, java.lang.String a1) { return null; }

    public static java.lang.Object createStringFromSetValues(java.util.SortedSet<java.lang.String> a0, java.lang.String a1) { return null; }

    public java.lang.Object formatDateWithTimeZone(boolean a0) { return null; }

    public static java.lang.Object formatDateWithTimeZone(java.util.Date a0) { return null; }

    public static java.util.List<com.talbero.framework.portal.FieldChange> getFlexFieldChanges(com.talbero.framework.portal.FieldChanges a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.snx.IPropertyResolver getPropertyResolver(java.lang.Class a0) { return null; }

    public static boolean isEmpty(java.lang.String a0) { return false; }

    public static boolean isFieldChanged(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.portal.FieldChanges a1) { return false; }

    public static boolean isNotEmpty(java.lang.String a0) { return false; }

    public static void storeEntityInMessageCollector(com.talbero.argo.business.model.ArgoWebserviceLogEntry a0) {}

    public static java.util.Date timeNow() { return null; }

    public static long timeNowMillis() { return System.currentTimeMillis(); }

    public static java.lang.Object timeSpanToString(java.lang.Long a0) { return null; }

    public static java.lang.Object timeSpanToString(long a0) { return null; }

    public static java.util.Date truncate(java.util.Date a0, int a1) { return null; }
}
