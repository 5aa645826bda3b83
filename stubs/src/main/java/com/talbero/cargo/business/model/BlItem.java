// Stand-in for the host platform's com.talbero.cargo.business.model.BlItem: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class BlItem extends com.talbero.framework.persistence.HibernatingEntity implements java.io.Serializable {

    public static com.talbero.cargo.business.model.BlItem findBlItemBySeqNbr(com.talbero.cargo.business.model.BillOfLading a0, java.lang.Long a1) { return null; }

    public java.lang.Boolean getBlItemIsDirect() { return null; }

    public java.lang.Boolean getBlitemIsBulk() { return null; }

    public com.talbero.cargo.business.model.BillOfLading getBlitemBl() { return null; }

    public com.talbero.argo.business.reference.Commodity getBlitemCommodity() { return null; }

    public java.lang.Object getBlitemCommodityNote() { return null; }

    public java.lang.Long getBlitemGkey() { return null; }

    public java.util.Set getBlitemLots() { return null; }

    public java.lang.String getBlitemNbr() { return null; }

    public com.talbero.cargo.business.model.PackageType getBlitemPackageType() { return null; }

    public java.lang.Double getBlitemQuantity() { return null; }

    public java.lang.Object getBlitemSeq() { return null; }

    public java.lang.Double getBlitemWeightTotalKg() { return null; }

    public java.util.List getCargoLotsForBlItem() { return null; }

    public java.lang.Double getNullSafeBlitemQuantity() { return null; }

    public java.lang.Double getNullSafeBlitemVolume() { return null; }

    public java.lang.Double getNullSafeBlitemWeight() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }


    public static com.talbero.cargo.business.model.BlItem hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.cargo.business.model.BlItem findBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, java.lang.Object a2, java.lang.Boolean a3) { return null; }

    public static com.talbero.cargo.business.model.BlItem createBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, java.lang.Object a2, boolean a3, com.talbero.framework.portal.FieldChanges a4) { return null; }


    public static com.talbero.cargo.business.model.BlItem findOrCreateBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, com.talbero.cargo.business.model.PackageType a2, boolean a3) { return null; }

    public java.lang.Double getCargoLotsQtyTotal() { return null; }

    public java.lang.Object getBlitemBulkUnit() { return null; }

    public void adjustTotalWeight(double a0) {}

    public static com.talbero.cargo.business.model.BlItem findBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, boolean a2) { return null; }
}
