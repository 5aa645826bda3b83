// Stand-in for the host platform's com.talbero.argo.business.api.ServicesManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ServicesManager {

    /**
     * @return the stored events applied to the entity (the stand-in keeps them as "Event" entities), oldest first
     */
    public java.util.List getEventHistory(com.talbero.argo.business.api.Serviceable a0) {
        java.util.List history = new java.util.ArrayList();
        java.io.Serializable key = a0 instanceof com.talbero.framework.persistence.Entity ? ((com.talbero.framework.persistence.Entity) a0).getPrimaryKey() : null;
        for (Object event : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Event")) {
            if (key != null && key.equals(((com.talbero.services.business.event.Event) event).getEventAppliedToGkey())) {
                history.add(event);
            }
        }
        return history;
    }

    public java.util.List getEventHistory(com.talbero.inventory.business.units.Unit a0) { return null; }

    public java.util.Collection getImpedimentsForEntity(com.talbero.cargo.business.model.BillOfLading a0) { return null; }

    public java.util.Collection getImpedimentsForEntity(com.talbero.inventory.business.units.EquipmentState a0) { return null; }

    public com.talbero.argo.business.api.IEvent getMostRecentEvent(com.talbero.services.business.rules.EventType a0, java.lang.Object a1) { return null; }

    public com.talbero.argo.business.api.IEvent getMostRecentEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1) { return null; }

    public java.util.Date getMostRecentTimeForEvent(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.inventory.business.units.Unit a1) { return null; }

    public boolean hasEventTypeBeenRecorded(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.inventory.business.units.Unit a1) { return false; }

    public boolean hasEventTypeBeenRecorded(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1) { return false; }

    public void purgeEventAndFlagHistory(java.lang.Object a0) {}

    /**
     * Records (stores) an event of that type against the entity a4, with the note a1 and the entity's changes a5.
     */
    public com.talbero.argo.business.api.IEvent recordEvent(com.talbero.argo.business.api.IEventType a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, com.talbero.framework.portal.FieldChanges a5) throws com.talbero.framework.util.BizViolation {
        return com.talbero.services.business.event.Event.record(a0, a4, a5, a1, null);
    }

    public void recordEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, com.talbero.inventory.business.units.Unit a4) {}

    public void recordEvent(com.talbero.services.business.rules.EventType a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation {}

    public void recordEvent(com.talbero.services.business.rules.EventType a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6, com.talbero.spatial.business.model.AbstractBin a7) throws com.talbero.framework.util.BizViolation {}

    public void redirectFlags(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.units.Unit a1, boolean a2) {}

    public com.talbero.framework.util.BizViolation verifyEventAllowed(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.argo.business.api.Serviceable a1) { return null; }

    public com.talbero.framework.util.BizViolation verifyEventAllowed(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.inventory.business.units.Unit a1) { return null; }

    public com.talbero.framework.util.BizViolation verifyEventAllowed(com.talbero.argo.business.atoms.EventEnum a0, com.talbero.inventory.business.units.Unit a1, boolean a2) { return null; }

    public void applyHold(java.lang.String a0, com.talbero.argo.business.api.Serviceable a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation {}

    public java.lang.String[] getActiveFlagIds(com.talbero.argo.business.api.LogicalEntity a0) { return null; }

    public void applyPermission(java.lang.String a0, com.talbero.argo.business.api.LogicalEntity a1, com.talbero.argo.business.api.Guardian a2, java.lang.String a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation {}

    public boolean hasEventTypeBeenRecorded(com.talbero.argo.business.api.IEventType a0, java.lang.Object a1) { return false; }

    public void recordEvent(com.talbero.argo.portal.LogicalEntityIdentifier a0, com.talbero.framework.portal.FieldChanges a1) {}
    public java.util.List getEventsByCreatedDate(java.util.Date a0, java.util.Date a1, com.talbero.argo.business.api.IEventType[] a2) { return null; }
}
