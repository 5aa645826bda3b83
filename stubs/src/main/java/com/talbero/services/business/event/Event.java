// Stand-in for the host platform's com.talbero.services.business.event.Event: an event recorded against an entity (its type, the entity's logical class and key, when, note, billing extract batch), stored like any entity.
package com.talbero.services.business.event;

public class Event extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.IEvent {

    /** The billing extract batch of an event not yet extracted. */
    public static final java.lang.Long BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE = -1L;

    private java.lang.Long evntGkey;
    private java.lang.String evntEventTypeId;
    private com.talbero.argo.business.atoms.LogicalEntityEnum evntAppliedToClass;
    private java.io.Serializable evntAppliedToPrimaryKey;
    private java.util.Date evntAppliedDate;
    private java.util.Date evntCreated;
    private java.lang.String evntNote;
    private java.lang.String evntFieldChangesString;
    private java.lang.Long evntBillingExtractBatchId = BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE;
    private java.lang.String evntFacilityId;
    private java.lang.String evntComplexId;

    /**
     * Records (stores) an event of that type against the entity, as the host's event service does: applied
     * now unless a time is given, to the entity's logical class and key, in the thread's facility and
     * complex, not yet extracted for billing.
     */
    public static Event record(com.talbero.argo.business.api.IEventType inType, java.lang.Object inAppliedTo,
                               com.talbero.framework.portal.FieldChanges inChanges, java.lang.String inNote, java.util.Date inAppliedDate) {
        Event event = new Event();
        event.evntEventTypeId = inType == null ? null : inType.getId();
        event.evntAppliedToClass = inAppliedTo == null ? null : com.talbero.argo.business.atoms.LogicalEntityEnum.forDomainClass(inAppliedTo.getClass());
        event.evntAppliedToPrimaryKey = inAppliedTo instanceof com.talbero.framework.persistence.Entity
                ? ((com.talbero.framework.persistence.Entity) inAppliedTo).getPrimaryKey() : null;
        event.evntAppliedDate = inAppliedDate != null ? inAppliedDate : new java.util.Date();
        event.evntNote = inNote;
        event.evntFieldChangesString = inChanges == null ? null : inChanges.toString();
        com.talbero.argo.business.model.Facility facility = com.talbero.argo.ContextHelper.getThreadFacility();
        event.evntFacilityId = facility == null ? null : facility.getFcyId();
        com.talbero.argo.business.model.Complex complex = com.talbero.argo.ContextHelper.getThreadComplex();
        event.evntComplexId = complex == null ? null : complex.getCpxId();
        com.talbero.framework.persistence.HibernateApi.getInstance().save(event);
        return event;
    }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getEventAppliedToClass() { return evntAppliedToClass; }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getEvntAppliedToClass() { return evntAppliedToClass; }

    public java.io.Serializable getEvntAppliedToPrimaryKey() { return evntAppliedToPrimaryKey; }

    public java.util.Date getEvntCreated() { return evntCreated; }

    protected void setEvntGkey(java.lang.Long inGkey) { evntGkey = inGkey; }

    public void setEvntBillingExtractBatchId(java.lang.Long inBatchId) { evntBillingExtractBatchId = inBatchId; }

    public java.lang.Object getEventAppliedToGkey() { return evntAppliedToPrimaryKey; }

    public java.lang.String getEventTypeId() { return evntEventTypeId; }

    public java.lang.String getEvntFieldChangesString() { return evntFieldChangesString; }

    public java.io.Serializable getPrimaryKey() { return evntGkey; }

    public static com.talbero.services.business.event.Event hydrate(java.lang.Long a0) { return (Event) com.talbero.framework.persistence.HibernateApi.getInstance().get(Event.class, a0); }

    public static com.talbero.services.business.event.Event resolveIEvent(com.talbero.argo.business.api.IEvent a0) { return a0 instanceof Event ? (Event) a0 : null; }


    public java.lang.Object getEvntBillingExtractBatchId() { return evntBillingExtractBatchId; }

    public java.lang.Long getEvntGkey() { return evntGkey; }

    public java.lang.String getEventComplexId() { return evntComplexId; }

    public java.io.Serializable getEventGKey() { return evntGkey; }

    public java.lang.String getEventFacilityId() { return evntFacilityId; }

    public java.lang.Object getEventQuantity() { return null; }

    public com.talbero.inventory.business.units.Unit getEventQuantityUnit() { return null; }

    public java.util.Date getEvntAppliedDate() { return evntAppliedDate; }

    public java.lang.Double getEvntQuantity() { return null; }

    public java.lang.String getEvntNote() { return evntNote; }

    public java.lang.String getEventNote() { return evntNote; }
}
