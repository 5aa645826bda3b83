// Stand-in for the host platform's com.talbero.argo.business.api.ArgoUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoUtils {

    /** The statuses of a service order that is still to be worked: new or in progress. */
    public static final java.util.List<com.talbero.argo.business.atoms.ServiceOrderStatusEnum> ACTIVE_SRV_ORD_STATUSES = java.util.Collections.unmodifiableList(
            java.util.Arrays.asList(com.talbero.argo.business.atoms.ServiceOrderStatusEnum.NEW, com.talbero.argo.business.atoms.ServiceOrderStatusEnum.INPROGRESS));

    public static void appendMessagesToCollector(com.talbero.framework.util.message.MessageCollector a0, java.util.List<? extends com.talbero.framework.util.internationalization.UserMessage> a1) {
        if (a0 == null || a1 == null) {
            return;
        }
        for (com.talbero.framework.util.internationalization.UserMessage message : a1) {
            a0.appendMessage(message);
        }
    }

    /**
     * Appends the messages to the message collector of the bound transaction.
     */
    public static void appendMessagesToCollector(java.util.List<? extends com.talbero.framework.util.internationalization.UserMessage> a0) {
        if (com.talbero.framework.util.TransactionParms.isBound()) {
            appendMessagesToCollector(com.talbero.framework.util.TransactionParms.getBoundParms().getMessageCollector(), a0);
        }
    }

    /**
     * @return a new collector holding the iterated user messages
     */
    public static com.talbero.framework.util.message.MessageCollector createMessageCollector(java.util.Iterator<? extends com.talbero.framework.util.internationalization.UserMessage> a0) {
        com.talbero.framework.util.message.MessageCollector mc = com.talbero.framework.util.message.MessageCollectorFactory.createMessageCollector();
        while (a0 != null && a0.hasNext()) {
            mc.appendMessage(a0.next());
        }
        return mc;
    }

    /**
     * @return the date shifted by the difference between that time zone and the JVM's, so that its wall-clock fields
     * read as the time in that zone
     */
    public static java.util.Date convertDateToLocalDateTime(java.util.Date a0, java.util.TimeZone a1) {
        if (a0 == null || a1 == null) {
            return a0;
        }
        long time = a0.getTime();
        return new java.util.Date(time + a1.getOffset(time) - java.util.TimeZone.getDefault().getOffset(time));
    }

    /**
     * @return the start (midnight) of today in that time zone, moved by that many days
     */
    public static java.util.Date getTimeForStartOfDay(java.util.TimeZone a0, int a1) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(a0 == null ? java.util.TimeZone.getDefault() : a0);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, a1);
        return calendar.getTime();
    }

    public static void appendMessagesToCollectorAsWarnings(java.util.List<com.talbero.framework.util.MetafieldUserMessage> a0) {}

    /** Deletes the entity from the store. */
    public static void carefulDelete(java.lang.Object a0) { com.talbero.framework.persistence.HibernateApi.getInstance().delete(a0); }

    public static java.lang.Object convertDateToLocalDateOnly(java.util.Date a0) { return null; }

    public static com.talbero.framework.portal.query.PredicateIntf createDayRangePredicate(com.talbero.framework.metafields.MetafieldId a0, java.util.TimeZone a1, int a2, int a3) { return null; }

    public static java.lang.String createStringFromSetValues(java.util.Set<java.lang.String> a0, java.lang.String a1) { return null; }

    public static java.lang.String createStringFromSetValues(java.util.SortedSet<java.lang.String> a0, java.lang.String a1) { return null; }

    public static java.lang.String formatDateWithTimeZone(java.util.Date a0) {
        return a0 == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm z").format(a0);
    }

    public static java.util.List<com.talbero.framework.portal.FieldChange> getFlexFieldChanges(com.talbero.framework.portal.FieldChanges a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.snx.IPropertyResolver getPropertyResolver(java.lang.Class a0) { return null; }

    public static boolean isEmpty(java.lang.String a0) { return false; }

    public static boolean isFieldChanged(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.portal.FieldChanges a1) { return false; }

    public static boolean isNotEmpty(java.lang.String a0) { return false; }

    public static void storeEntityInMessageCollector(com.talbero.argo.business.model.ArgoWebserviceLogEntry a0) {}

    public static java.util.Date timeNow() { return com.talbero.framework.util.time.TimeUtils.getCurrentTime(); }

    public static long timeNowMillis() { return com.talbero.framework.util.time.TimeUtils.getCurrentTimeMillis(); }

    public static java.lang.Object timeSpanToString(java.lang.Long a0) { return null; }

    public static java.lang.Object timeSpanToString(long a0) { return null; }

    public static java.util.Date truncate(java.util.Date a0, int a1) { return a0 == null ? null : org.apache.commons.lang.time.DateUtils.truncate(a0, a1); }

    public static java.lang.String loadClasspathFileAsString(java.lang.String a0) { return null; }

    public static java.lang.String getQueryTextWithoutDatePars(com.talbero.framework.portal.query.DomainQuery a0) { return null; }
}
