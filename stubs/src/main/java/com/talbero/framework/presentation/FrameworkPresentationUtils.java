// Stand-in for the host platform's com.talbero.framework.presentation.FrameworkPresentationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation;

public class FrameworkPresentationUtils {

    /** Shows the document of that address: it is kept as this thread's last shown document. */
    public static void displayDocument(java.lang.String a0) { SHOWN_DOCUMENT.set(a0); }

    /** @return the address of the document displayDocument last showed on this thread, then forgets it; or null */
    public static java.lang.String takeShownDocument() {
        java.lang.String shown = SHOWN_DOCUMENT.get();
        SHOWN_DOCUMENT.remove();
        return shown;
    }

    private static final ThreadLocal<java.lang.String> SHOWN_DOCUMENT = new ThreadLocal<java.lang.String>();

    /**
     * Shows nothing: tells whether the response holds a message at or above that level (the messages that would be shown).
     */
    public static boolean displayMessagesIfNeeded(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, java.lang.Object a3) {
        return hasMessageAtLevel(a0, a1);
    }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, java.lang.Object a3) {
        return hasMessageAtLevel(a0, a1);
    }

    private static boolean hasMessageAtLevel(com.talbero.framework.util.message.MessageCollector inCollector, com.talbero.framework.util.message.MessageLevel inLevel) {
        if (inCollector == null) {
            return false;
        }
        // every message of the collector is what the message window would list
        SHOWN_MESSAGES.get().addAll(inCollector.<com.talbero.framework.util.internationalization.UserMessage>getMessages());
        for (com.talbero.framework.util.message.MessageLevel level : new com.talbero.framework.util.message.MessageLevel[]{
                com.talbero.framework.util.message.MessageLevel.INFO, com.talbero.framework.util.message.MessageLevel.WARNING,
                com.talbero.framework.util.message.MessageLevel.SEVERE}) {
            if ((inLevel == null || level.getValue() >= inLevel.getValue()) && inCollector.getMessageCount(level) > 0) {
                return true;
            }
        }
        return false;
    }

    /** @return the messages this thread's displayMessagesIfNeeded calls were given since the last call; the list is then emptied */
    public static java.util.List<com.talbero.framework.util.internationalization.UserMessage> takeShownMessages() {
        java.util.List<com.talbero.framework.util.internationalization.UserMessage> shown =
                new java.util.ArrayList<com.talbero.framework.util.internationalization.UserMessage>(SHOWN_MESSAGES.get());
        SHOWN_MESSAGES.get().clear();
        return shown;
    }

    private static final ThreadLocal<java.util.List<com.talbero.framework.util.internationalization.UserMessage>> SHOWN_MESSAGES =
            new ThreadLocal<java.util.List<com.talbero.framework.util.internationalization.UserMessage>>() {
                @Override
                protected java.util.List<com.talbero.framework.util.internationalization.UserMessage> initialValue() {
                    return new java.util.ArrayList<com.talbero.framework.util.internationalization.UserMessage>();
                }
            };

    /** Shows nothing: the messages are kept as the ones the message window would list. */
    public static java.lang.Object displayMessagesIfNeeded(java.util.Iterator<com.talbero.framework.util.MetafieldUserMessage> a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) {
        while (a0 != null && a0.hasNext()) {
            SHOWN_MESSAGES.get().add(a0.next());
        }
        return null;
    }

    public static com.talbero.framework.presentation.variforms.Form findForm(java.lang.Object a0) { return null; }

    public static com.talbero.framework.presentation.variforms.Form findForm(java.lang.String a0) { return com.talbero.framework.presentation.variforms.HostVariforms.findForm(a0); }

    public static com.talbero.framework.presentation.variforms.api.TableVariform findTable(java.lang.String a0) { return com.talbero.framework.presentation.variforms.HostVariforms.findTable(a0); }

    public static com.talbero.framework.presentation.ui.event.ICarinaUIEventManager getCarinaUIEventManager() { return UI_EVENT_MANAGER; }

    private static final com.talbero.framework.presentation.ui.event.ICarinaUIEventManager UI_EVENT_MANAGER =
            new com.talbero.framework.presentation.ui.event.CarinaUIEventManager();

    public static java.io.Serializable getEntityPrimaryKey(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() { return com.talbero.framework.business.Roastery.getMetafieldDictionary(); }

    public static com.talbero.framework.metafields.Metafield getMetafield(com.talbero.framework.metafields.MetafieldId a0) { return a0 == null ? null : com.talbero.framework.business.Roastery.getMetafieldDictionary().findMetafield(a0); }

    public static java.lang.Object getSessionLocalBean(java.lang.String a0) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0) { return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(a0); }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1) { return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(a0, a1); }

    public static java.lang.String getTranslation(java.lang.Object a0) { return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(a0); }

    public static com.talbero.framework.portal.UserContext getUserContext() { return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().getUserContext(); }

    /** No security is configured here: every action is granted. */
    public static boolean isActionAllowed(java.lang.Object a0, java.lang.Object a1, java.lang.String a2, java.io.Serializable[] a3) { return true; }

    /** No security is configured here: every action is granted. */
    public static boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0, java.lang.String a1) { return true; }

    public static boolean isGrantedBySecurity(java.lang.Object a0, java.lang.String a1) { return true; }

    public static void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public static com.talbero.framework.util.BizViolation[] unChainBizViolation(com.talbero.framework.util.BizViolation a0) { return null; }

    /**
     * @return the value of that field of the stored entity of that name and key, or null when there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getEntityFieldValue(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) {
        com.talbero.framework.util.ValueObject values = com.talbero.framework.portal.CrudDelegate.retrieveValueObjectForEntity(
                getUserContext(), a0, a1, new java.lang.String[]{a2.getFieldId()});
        return values == null ? null : (T) values.getFieldValue(a2);
    }

    /**
     * @return the values of those fields of the stored entity of that name and key, or null when there is none
     */
    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.io.Serializable a1,
                                                                              com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) {
        return com.talbero.framework.portal.QueryUtils.retrieveValueObjectForEntity(
                com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext(), a0, a1, a2);
    }
}
