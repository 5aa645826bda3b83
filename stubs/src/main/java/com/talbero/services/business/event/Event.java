// Stand-in for the host platform's com.talbero.services.business.event.Event: a plain shell holding only the members the module calls.
package com.talbero.services.business.event;

public class Event extends com.talbero.framework.persistence.HibernatingEntity {

    public static java.lang.Long BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE;

    public com.talbero.argo.business.atoms.LogicalEntityEnum getEventAppliedToClass() { return null; }

    public java.lang.Object getEventAppliedToGkey() { return null; }

    public java.lang.String getEventTypeId() { return null; }

    public java.lang.String getEvntFieldChangesString() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public static com.talbero.services.business.event.Event hydrate(java.lang.Long a0) { return null; }

    public static com.talbero.services.business.event.Event resolveIEvent(com.talbero.argo.business.api.IEvent a0) { return null; }


    public java.lang.Object getEvntBillingExtractBatchId() { return null; }

    public java.lang.Long getEvntGkey() { return null; }

    public java.lang.String getEventComplexId() { return null; }

    public java.io.Serializable getEventGKey() { return null; }

    public java.lang.String getEventFacilityId() { return null; }

    public java.lang.Object getEventQuantity() { return null; }

    public com.talbero.inventory.business.units.Unit getEventQuantityUnit() { return null; }

    public java.util.Date getEvntAppliedDate() { return null; }

    public java.lang.Double getEvntQuantity() { return null; }

    public java.lang.String getEvntNote() { return null; }
}
