// Stand-in for the host platform's com.talbero.cargo.business.model.BlItem: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class BlItem extends com.talbero.framework.persistence.HibernatingEntity implements java.io.Serializable {

    public static com.talbero.cargo.business.model.BlItem findBlItemBySeqNbr(com.talbero.cargo.business.model.BillOfLading a0, java.lang.Long a1) { return null; }

    private java.lang.Long blitemGkey;
    private com.talbero.cargo.business.model.BillOfLading blitemBl;
    private com.talbero.argo.business.reference.Commodity blitemCommodity;
    private java.lang.String blitemNbr;
    private java.lang.Long blitemSeq;
    private java.lang.Double blitemQuantity;

    protected void setBlitemGkey(java.lang.Long a0) { blitemGkey = a0; }

    public void setBlitemNbr(java.lang.String a0) { blitemNbr = a0; }

    public void setBlitemSeq(java.lang.Long a0) { blitemSeq = a0; }

    public void setBlitemQuantity(java.lang.Double a0) { blitemQuantity = a0; }

    private java.lang.Boolean blItemIsDirect = java.lang.Boolean.FALSE;

    /**
     * @return whether the item's cargo moves directly between the vessel and the truck: no unless set
     */
    public java.lang.Boolean getBlItemIsDirect() { return blItemIsDirect; }

    public void setBlItemIsDirect(java.lang.Boolean a0) { blItemIsDirect = a0; }

    public java.lang.Boolean getBlitemIsBulk() { return null; }

    public com.talbero.cargo.business.model.BillOfLading getBlitemBl() { return blitemBl; }

    public com.talbero.argo.business.reference.Commodity getBlitemCommodity() { return blitemCommodity; }

    public java.lang.Object getBlitemCommodityNote() { return null; }

    public java.lang.Long getBlitemGkey() { return blitemGkey; }

    /**
     * @return the stored lots of cargo that came in under this item
     */
    public java.util.Set getBlitemLots() { return new java.util.LinkedHashSet(getCargoLotsForBlItem()); }

    public java.lang.String getBlitemNbr() { return blitemNbr; }

    public com.talbero.cargo.business.model.PackageType getBlitemPackageType() { return null; }

    public java.lang.Double getBlitemQuantity() { return blitemQuantity; }

    public java.lang.Object getBlitemSeq() { return blitemSeq; }

    public java.lang.Double getBlitemWeightTotalKg() { return null; }

    public java.util.List getCargoLotsForBlItem() {
        java.util.List lots = new java.util.ArrayList();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CargoLot")) {
            if (this == ((com.talbero.cargo.business.model.CargoLot) o).getLotBlitemInbound()) {
                lots.add(o);
            }
        }
        return lots;
    }

    public java.lang.Double getNullSafeBlitemQuantity() { return null; }

    public java.lang.Double getNullSafeBlitemVolume() { return null; }

    public java.lang.Double getNullSafeBlitemWeight() { return null; }

    public java.io.Serializable getPrimaryKey() { return blitemGkey; }


    public static com.talbero.cargo.business.model.BlItem hydrate(java.io.Serializable a0) { return (BlItem) com.talbero.framework.persistence.HibernateApi.getInstance().get(BlItem.class, a0); }

    public static com.talbero.cargo.business.model.BlItem findBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, java.lang.Object a2, java.lang.Boolean a3) { return null; }

    /**
     * @return a new, stored item of the bill for that commodity, with the given field values (number, quantity...)
     */
    public static com.talbero.cargo.business.model.BlItem createBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, java.lang.Object a2, boolean a3, com.talbero.framework.portal.FieldChanges a4) {
        BlItem item = new BlItem();
        item.blitemBl = a0;
        item.blitemCommodity = a1;
        if (a4 != null) {
            item.applyFieldChanges(a4);
        }
        com.talbero.framework.persistence.HibernateApi.getInstance().save(item);
        return item;
    }


    public static com.talbero.cargo.business.model.BlItem findOrCreateBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, com.talbero.cargo.business.model.PackageType a2, boolean a3) { return null; }

    public java.lang.Double getCargoLotsQtyTotal() { return null; }

    public java.lang.Object getBlitemBulkUnit() { return null; }

    public void adjustTotalWeight(double a0) {}

    public static com.talbero.cargo.business.model.BlItem findBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, boolean a2) { return null; }
}
