// Stand-in for the host platform's com.talbero.services.business.rules.EventType: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class EventType implements com.talbero.argo.business.api.IEventType {

    public java.lang.Object getAppliesToEntityType() { return null; }

    public java.lang.String getId() { return null; }

    public static com.talbero.services.business.rules.EventType resolveIEventType(com.talbero.argo.business.atoms.EventEnum a0) { return null; }

    public static EventType hydrate(java.io.Serializable a0) { return (EventType) com.talbero.framework.persistence.HibernateApi.getInstance().get(EventType.class, a0); }

    public java.io.Serializable getEvnttypeGkey() { return null; }

    public java.lang.Object getEvnttypeId() { return null; }

    public static com.talbero.services.business.rules.EventType findOrCreateEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Boolean a1) {}

    public java.io.Serializable getPrimaryKey() { return null; }

    public static com.talbero.services.business.rules.EventType updateOrCreateEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public static com.talbero.services.business.rules.EventType findEventType(java.lang.String a0) { return null; }

    public static com.talbero.services.business.rules.EventType findOrCreateBillableEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public boolean isOrderable() { return false; }

    public java.lang.String getDescription() { return null; }
}
