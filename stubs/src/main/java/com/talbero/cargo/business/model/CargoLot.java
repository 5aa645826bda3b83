// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLot: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLot extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.LogicalEntity {

    private java.lang.Long lotGkey;
    private java.lang.String lotId;
    private com.talbero.cargo.business.model.BlItem lotBlitemInbound;
    private com.talbero.cargo.business.model.BlItem lotBlitemOutbound;
    private com.talbero.argo.business.model.LocPosition lotPosition;
    private java.lang.Double lotQuantity;
    private com.talbero.inventory.business.units.GoodsBase lotGoods;

    public void setLotGoods(com.talbero.inventory.business.units.GoodsBase a0) { lotGoods = a0; }

    protected void setLotGkey(java.lang.Long a0) { lotGkey = a0; }

    protected void setLotId(java.lang.String a0) { lotId = a0; }

    protected void setLotBlitemInbound(com.talbero.cargo.business.model.BlItem a0) { lotBlitemInbound = a0; }

    protected void setLotBlitemOutbound(com.talbero.cargo.business.model.BlItem a0) { lotBlitemOutbound = a0; }

    protected void setLotPosition(com.talbero.argo.business.model.LocPosition a0) { lotPosition = a0; }

    protected void setLotQuantity(java.lang.Double a0) { lotQuantity = a0; }

    /**
     * @return the stored lot of that id, or null
     */
    public static com.talbero.cargo.business.model.CargoLot findCargoLotById(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("CargoLot")) {
            if (a0 != null && a0.equals(((CargoLot) o).getLotId())) {
                return (CargoLot) o;
            }
        }
        return null;
    }

    public static com.talbero.cargo.business.model.CargoLot findCargoLotByIdAndBlItemGkey(java.lang.String a0, java.lang.Object a1, boolean a2) { return null; }

    public static com.talbero.cargo.business.model.CargoLot findCargoLotWithDamages(java.lang.String a0, com.talbero.cargo.business.model.BlItem a1, com.talbero.cargo.business.model.BlItem a2, com.talbero.argo.business.model.LocPosition a3, java.lang.Object a4) { return null; }

    public static com.talbero.cargo.business.model.CargoLot findDefaultCargoLot(com.talbero.cargo.business.model.BlItem a0) { return null; }

    public static com.talbero.cargo.business.model.CargoLot findIdentifiedCargoLotById(java.lang.String a0) { return null; }

    public java.lang.Object getLocType() { return null; }

    public com.talbero.cargo.business.model.BlItem getLotBlitemInbound() { return lotBlitemInbound; }

    public com.talbero.cargo.business.model.BlItem getLotBlitemOutbound() { return lotBlitemOutbound; }

    public java.lang.String getLotColor() { return null; }

    public java.lang.Long getLotGkey() { return lotGkey; }

    /**
     * @return the goods of the unit holding the lot (a lot on a truck is held by a break-bulk unit), or null
     */
    public com.talbero.inventory.business.units.GoodsBase getLotGoods() { return lotGoods; }

    public java.lang.String getLotId() { return lotId; }

    public java.lang.String getLotModel() { return null; }

    public com.talbero.argo.business.model.LocPosition getLotPosition() { return lotPosition; }

    public java.lang.Double getLotQuantity() { return lotQuantity; }

    public java.lang.Long getLotSeqNbr() { return null; }

    public java.lang.Object getLotSubType() { return null; }

    public java.lang.Object getLotWeightTotalKg() { return null; }

    public java.io.Serializable getPrimaryKey() { return lotGkey; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.cargo.business.model.CargoLot hydrate(java.io.Serializable a0) { return (CargoLot) com.talbero.framework.persistence.HibernateApi.getInstance().get(CargoLot.class, a0); }

    public static com.talbero.cargo.business.model.CargoLot hydrate(java.lang.Object a0) { return null; }

    public double getQuantity() { return lotQuantity == null ? 0 : lotQuantity; }

    public void updateLotQuantity(java.lang.Double a0) { lotQuantity = a0; }

    public void updateLotIsDefaultLot(java.lang.Boolean a0) {}

    public static java.util.List<com.talbero.cargo.business.model.CargoLot> findCargoLotsOnTruck(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.BlItem a1) { return null; }

    public com.talbero.argo.business.model.CarrierVisit getOutboundCv() { return null; }

    public boolean isDefaultLot() { return false; }

    public boolean getLotIsDefaultLot() { return false; }

    public static com.talbero.cargo.business.model.CargoLot findCargoLot(java.lang.Object a0, com.talbero.cargo.business.model.BlItem a1, com.talbero.cargo.business.model.BlItem a2, com.talbero.argo.business.model.LocPosition a3) { return null; }

    public static com.talbero.cargo.business.model.CargoLot findDefaultCargoLot(java.io.Serializable a0) { return null; }
}
