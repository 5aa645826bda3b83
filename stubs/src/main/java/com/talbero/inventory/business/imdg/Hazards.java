// Stand-in for the host platform's com.talbero.inventory.business.imdg.Hazards: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.imdg;

public class Hazards {

    private java.lang.Long hzrdGkey;
    private final java.util.List<com.talbero.inventory.business.imdg.HazardItem> hzrdItems = new java.util.ArrayList<com.talbero.inventory.business.imdg.HazardItem>();

    public java.lang.Long getHzrdGkey() { return hzrdGkey; }

    public void setHzrdGkey(java.lang.Long a0) { hzrdGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return hzrdGkey; }

    public void addHazardItem(com.talbero.framework.util.ValueObject a0) {}

    public void addHazardItem(java.lang.Object a0) { hzrdItems.add((com.talbero.inventory.business.imdg.HazardItem) a0); }

    public com.talbero.inventory.business.imdg.HazardItem addHazardItem(com.talbero.inventory.business.imdg.ImdgClass a0, java.lang.String a1) { return com.talbero.inventory.business.imdg.HazardItem.createHazardItemEntity(this, a0, a1); }

    public com.talbero.inventory.business.imdg.HazardItem addHazardItem(java.lang.String a0, java.lang.String a1) throws com.talbero.framework.util.BizViolation { return null; }

    public void addHazardsHazItemsVao(com.talbero.framework.util.ValueHolder[] a0) {}

    public void attachHazardToEntity(java.lang.String a0, java.lang.Long a1) {}

    /**
     * @return new hazards holding copies of these items
     */
    public com.talbero.inventory.business.imdg.Hazards cloneHazards() {
        Hazards copy = new Hazards();
        for (com.talbero.inventory.business.imdg.HazardItem item : hzrdItems) {
            copy.addHazardItem(item.deepClone());
        }
        return copy;
    }

    public static com.talbero.inventory.business.imdg.Hazards cloneHazards(com.talbero.inventory.business.imdg.Hazards a0) { return a0 == null ? null : a0.cloneHazards(); }

    public static com.talbero.inventory.business.imdg.Hazards createHazardsEntity() { return new Hazards(); }

    public com.talbero.inventory.business.imdg.Hazards deepClone() { return null; }

    public void deleteAllHazardItems() {}

    /**
     * @return the first item of that IMDG class, or null
     */
    public com.talbero.inventory.business.imdg.HazardItem findHazardItem(com.talbero.inventory.business.imdg.ImdgClass a0) {
        for (com.talbero.inventory.business.imdg.HazardItem item : hzrdItems) {
            if (a0 != null && a0.equals(item.getHzrdiImdgClass())) {
                return item;
            }
        }
        return null;
    }

    public com.talbero.inventory.business.imdg.HazardItem findHazardItem(com.talbero.inventory.business.imdg.ImdgClass a0, java.lang.Object a1) { return null; }

    /**
     * @return the texts of the placards the hazard items call for
     */
    public java.util.Set<java.lang.String> getAllPlacardIds() {
        java.util.Set<java.lang.String> ids = new java.util.LinkedHashSet<java.lang.String>();
        if (getHzrdItems() != null) {
            for (com.talbero.inventory.business.imdg.HazardItem item : getHzrdItems()) {
                if (item.getAllPlacards() != null) {
                    for (com.talbero.inventory.business.imdg.Placard placard : item.getAllPlacards()) {
                        ids.add(placard.getPlacardText());
                    }
                }
            }
        }
        return ids;
    }

    private static java.util.Set<java.lang.String> placardIds(java.util.Set<com.talbero.inventory.business.imdg.Placard> inPlacards) {
        java.util.Set<java.lang.String> ids = new java.util.LinkedHashSet<java.lang.String>();
        if (inPlacards != null) {
            for (com.talbero.inventory.business.imdg.Placard placard : inPlacards) {
                if (placard != null) {
                    ids.add(placard.getPlacardText());
                }
            }
        }
        return ids;
    }

    public java.util.Iterator getHazardItemsIterator() { return hzrdItems.iterator(); }

    public java.util.Iterator<com.talbero.inventory.business.imdg.HazardItem> getHazardItemsIteratorOrderedBySeverity() { return null; }

    public com.talbero.framework.util.ValueHolder[] getHazardsHazItemsVao() { return null; }


    public java.util.List<com.talbero.inventory.business.imdg.HazardItem> getHzrdItems() { return hzrdItems; }

    /**
     * @return the texts of the placards the hazards call for that were not observed
     */
    public static java.util.Set<java.lang.String> getPlacardIdsMissing(com.talbero.inventory.business.imdg.Hazards a0, java.util.Set<com.talbero.inventory.business.imdg.Placard> a1) {
        java.util.Set<java.lang.String> missing = a0 == null ? new java.util.LinkedHashSet<java.lang.String>() : a0.getAllPlacardIds();
        missing.removeAll(placardIds(a1));
        return missing;
    }

    /**
     * @return the texts of the observed placards the hazards (none if null) do not call for
     */
    public static java.util.Set<java.lang.String> getPlacardIdsNotPermitted(com.talbero.inventory.business.imdg.Hazards a0, java.util.Set<com.talbero.inventory.business.imdg.Placard> a1) {
        java.util.Set<java.lang.String> notPermitted = placardIds(a1);
        if (a0 != null) {
            notPermitted.removeAll(a0.getAllPlacardIds());
        }
        return notPermitted;
    }

    public java.lang.String getWorstHazardClass() { return null; }

    public boolean isIMDGClassUnknown() { return false; }

    public static void recordDetailedTracking(com.talbero.inventory.business.units.Unit a0, com.talbero.inventory.business.imdg.Hazards a1, com.talbero.inventory.business.imdg.Hazards a2, java.lang.Object a3, java.lang.Object a4) {}

    public void setHazardsHazItemsVao(com.talbero.framework.util.ValueHolder[] a0) {}
}
