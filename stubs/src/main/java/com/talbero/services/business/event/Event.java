// Stand-in for the host platform's com.talbero.services.business.event.Event: a plain shell holding only the members the module calls.
package com.talbero.services.business.event;

public class Event {

    public static java.lang.Object BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE;

    public com.talbero.argo.business.atoms.LogicalEntityEnum getEventAppliedToClass() { return null; }

    public java.lang.Object getEventAppliedToGkey() { return null; }

    public java.lang.Object getEventTypeId() { return null; }

    public java.lang.String getEvntFieldChangesString() { return null; }

    public java.lang.Object getPrimaryKey() { return null; }

    public static com.talbero.services.business.event.Event hydrate(java.lang.Long a0) { return null; }

    public static com.talbero.services.business.event.Event resolveIEvent(com.talbero.argo.business.api.IEvent a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Double a1) {}

    public java.lang.Object getEvntBillingExtractBatchId() { return null; }

    public java.io.Serializable getEvntGkey() { return null; }

    public java.lang.Object getEventComplexId() { return null; }

    public java.lang.Object getEventGKey() { return null; }

    public java.lang.Object getEventFacilityId() { return null; }

    public java.lang.Object getEventQuantity() { return null; }

    public com.talbero.inventory.business.units.Unit getEventQuantityUnit() { return null; }

    public java.lang.Object getEvntAppliedDate() { return null; }

    public java.lang.Object getEvntQuantity() { return null; }

    public java.lang.Object getEvntNote() { return null; }
}
