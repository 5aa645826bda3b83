// Stand-in for the host platform's com.talbero.inventory.business.units.GoodsBase: a unit's goods (shipper, consignee, origin, destination as text), holding only the members the module calls.
package com.talbero.inventory.business.units;

public class GoodsBase {

    private java.lang.String gdsShipper;
    private java.lang.String gdsConsignee;
    private java.lang.String gdsOrigin;
    private java.lang.String gdsDestination;
    /** The unit whose goods these are (set by Unit.ensureGoods). */
    com.talbero.inventory.business.units.Unit gdsUnit;

    public java.lang.String getConsigneeAsString() { return gdsConsignee; }

    public java.lang.String getGdsBlNbr() { return null; }

    public com.talbero.argo.business.reference.Commodity getGdsCommodity() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getGdsConsigneeBzu() { return null; }

    public java.lang.String getGdsDestination() { return gdsDestination; }

    public com.talbero.inventory.business.imdg.Hazards getGdsHazards() { return null; }

    public java.lang.Boolean getGdsIsHazardous() { return null; }

    public java.lang.String getGdsOrigin() { return gdsOrigin; }

    public com.talbero.inventory.business.units.ReeferRqmnts getGdsReeferRqmnts() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getGdsShipperBzu() { return null; }

    public com.talbero.inventory.business.units.Unit getGdsUnit() { return gdsUnit; }

    public java.lang.String getShipperAsString() { return gdsShipper; }

    public void setCommodity(com.talbero.argo.business.reference.Commodity a0) {}

    public void setDestination(java.lang.String a0) { gdsDestination = a0; }

    public void setGdsReeferRqmnts(com.talbero.inventory.business.units.ReeferRqmnts a0) {}

    public void setOrigin(java.lang.String a0) { gdsOrigin = a0; }

    public void updateConsignee(java.lang.String a0) { gdsConsignee = a0; }

    public void updateShipper(java.lang.String a0) { gdsShipper = a0; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public boolean isManifested() { return false; }
}
