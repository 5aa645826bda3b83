// Stand-in for the host platform's com.talbero.services.business.api.EventManager: a plain shell holding only the members the module calls.
package com.talbero.services.business.api;

public class EventManager {

    public void addListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener a0) {}

    public com.talbero.services.business.event.Event getMostRecentEventByType(java.lang.Object a0, java.lang.Object a1) { return null; }

    public void publishEvent(com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent a0) {}

    public void publishEvent(com.talbero.framework.ulc.server.application.event.EntityUiEvent a0) {}

    public void purgeCues(com.talbero.inventory.business.units.Unit a0) {}

    public void purgeEventsLaterToRecentEvent(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.inventory.business.units.Unit a1) {}

    public void removeListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener a0) {}

    /**
     * Marks the stored event of that key as extracted for billing in that batch.
     */
    public void updateEventBillingExtractBatchId(java.lang.Object a0, java.lang.Long a1) {
        com.talbero.services.business.event.Event event = com.talbero.services.business.event.Event.hydrate(
                a0 == null ? null : java.lang.Long.valueOf(((java.lang.Number) a0).longValue()));
        if (event != null) {
            event.setEvntBillingExtractBatchId(a1);
        }
    }

    public void purgeEvents(com.talbero.inventory.business.units.Unit a0) {}

    public java.util.List<com.talbero.services.business.event.Event> getEventHistory(java.lang.Object a0, java.lang.Object a1) { return null; }
}
