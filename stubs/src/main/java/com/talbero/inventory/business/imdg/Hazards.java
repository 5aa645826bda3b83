// Stand-in for the host platform's com.talbero.inventory.business.imdg.Hazards: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class Hazards {

    public void addHazardItem(com.talbero.framework.util.ValueObject a0) {}

    public void attachHazardToEntity(java.lang.String a0, java.lang.Long a1) {}

    public com.talbero.inventory.business.imdg.Hazards cloneHazards() { return null; }

    public static com.talbero.inventory.business.imdg.Hazards createHazardsEntity() { return null; }

    public com.talbero.inventory.business.imdg.Hazards deepClone() { return null; }

    public java.util.Iterator<com.talbero.inventory.business.imdg.HazardItem> getHazardItemsIteratorOrderedBySeverity() { return null; }

    public com.talbero.framework.util.ValueHolder[] getHazardsHazItemsVao() { return null; }

    public java.lang.Object getHzrdGkey() { return null; }

    public java.util.List<com.talbero.inventory.business.imdg.HazardItem> getHzrdItems() { return null; }

    public java.lang.Object getWorstHazardClass() { return null; }

    public static void recordDetailedTracking(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.imdg.Hazards a1, com.talbero.inventory.business.imdg.Hazards a2, java.lang.Object a3, java.lang.Object a4) {}

    public void setHazardsHazItemsVao(com.talbero.framework.util.ValueHolder[] a0) {}
}
