// Stand-in for the host platform's com.talbero.services.business.rules.EventType: a stored event type (its id, description and the logical entity it applies to), holding only the members the module calls.
package com.talbero.services.business.rules;

/**
 * Stored like any entity (e.g. imported from SNX {@code <event-type evnttypeId="UNIT_IN_GATE" evnttypeAppliesTo="UNIT"/>}).
 */
public class EventType extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.IEventType {

    private java.lang.Long evnttypeGkey;
    private java.lang.String evnttypeId;
    private java.lang.String evnttypeDescription;
    private com.talbero.argo.business.atoms.LogicalEntityEnum evnttypeAppliesTo;

    public java.lang.Object getAppliesToEntityType() { return evnttypeAppliesTo; }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getEvnttypeAppliesTo() { return evnttypeAppliesTo; }

    public void setEvnttypeAppliesTo(com.talbero.argo.business.atoms.LogicalEntityEnum inAppliesTo) { evnttypeAppliesTo = inAppliesTo; }

    public java.lang.String getEvnttypeDescription() { return evnttypeDescription; }

    public void setEvnttypeDescription(java.lang.String inDescription) { evnttypeDescription = inDescription; }

    public void setEvnttypeId(java.lang.String inId) { evnttypeId = inId; }

    protected void setEvnttypeGkey(java.lang.Long inGkey) { evnttypeGkey = inGkey; }

    public java.lang.String getId() { return evnttypeId; }

    public static com.talbero.services.business.rules.EventType resolveIEventType(com.talbero.argo.business.atoms.EventEnum a0) { return null; }

    public static EventType hydrate(java.io.Serializable a0) { return (EventType) com.talbero.framework.persistence.HibernateApi.getInstance().get(EventType.class, a0); }

    public java.io.Serializable getEvnttypeGkey() { return evnttypeGkey; }

    public java.lang.Object getEvnttypeId() { return evnttypeId; }

    public static com.talbero.services.business.rules.EventType findOrCreateEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Boolean a1) { super.setFieldValue(a0, (java.lang.Object) a1); }

    public java.io.Serializable getPrimaryKey() { return evnttypeGkey; }

    public static com.talbero.services.business.rules.EventType updateOrCreateEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public static com.talbero.services.business.rules.EventType findEventType(java.lang.String a0) { return null; }

    public static com.talbero.services.business.rules.EventType findOrCreateBillableEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public boolean isOrderable() { return false; }

    public java.lang.String getDescription() { return evnttypeDescription; }
}
