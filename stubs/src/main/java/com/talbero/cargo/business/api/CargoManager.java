// Stand-in for the host platform's com.talbero.cargo.business.api.CargoManager: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.api;

public class CargoManager {

    public void cancelManifestCargoLot(com.talbero.cargo.business.model.CargoLot a0) {}

    public com.talbero.inventory.business.units.Unit cancelTruckDevan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    public com.talbero.inventory.business.units.Unit cancelTruckVan(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) { return null; }

    /**
     * Moves that quantity of the lot (on a truck) to the position (in the yard): the lot keeps the rest, and a new stored
     * lot of the same items holds the quantity there.
     *
     * @return the new lot at the position
     */
    public com.talbero.cargo.business.model.CargoLot devanCargoLotCallback(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) {
        a1.updateLotQuantity(a1.getQuantity() - a2);
        com.talbero.cargo.business.model.CargoLotBulk lot = com.talbero.cargo.business.model.CargoLotBulk.createCargoLot(a1.getLotBlitemInbound(),
                a1.getLotBlitemOutbound(), a2, true);
        lot.updateLotPosition(a0);
        return lot;
    }

    public java.util.List<com.talbero.inventory.business.units.Unit> findUnitsOnTruck(java.lang.Long a0, com.talbero.cargo.business.model.BlItem a1) { return null; }

    public com.talbero.cargo.business.model.CargoLot manifestBlItemOnTruck(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.BlItem a1, java.lang.String a2, java.lang.Double a3) throws com.talbero.framework.util.BizViolation { return null; }

    /**
     * Moves that quantity of the lot to the position (a truck): the lot keeps the rest, and a new stored lot of the same
     * items holds the quantity there, in a new break-bulk unit of the thread's facility at that position.
     *
     * @return the new lot at the position
     */
    public com.talbero.cargo.business.model.CargoLot vanCargoLotCallback(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) {
        a1.updateLotQuantity(a1.getQuantity() - a2);
        com.talbero.cargo.business.model.CargoLotBulk lot = com.talbero.cargo.business.model.CargoLotBulk.createCargoLot(a1.getLotBlitemInbound(),
                a1.getLotBlitemOutbound(), a2, true);
        lot.updateLotPosition(a0);
        com.talbero.argo.business.model.Facility fcy = com.talbero.argo.ContextHelper.getThreadFacility();
        com.talbero.cargo.business.model.BlItem item = a1.getLotBlitemInbound() != null ? a1.getLotBlitemInbound() : a1.getLotBlitemOutbound();
        com.talbero.inventory.business.units.Unit unit = com.talbero.inventory.business.units.Unit.create(fcy.getFcyComplex(), lot.getLotId(), null,
                item == null || item.getBlitemBl() == null ? null : item.getBlitemBl().getBlCategory(), com.talbero.argo.business.atoms.FreightKindEnum.BBK);
        unit.receiveIntoFacility(fcy, a0);
        lot.setLotGoods(unit.ensureGoods());
        return lot;
    }

    public com.talbero.cargo.business.model.CargoLot initializeCargoLotForBlItem(com.talbero.cargo.business.model.BlItem a0) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot manufactureCargoLot(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, double a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot vanCargoLot(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, double a2, boolean a3) { return null; }

    public com.talbero.cargo.business.model.CargoLot updateCargoLotDamages(com.talbero.cargo.business.model.CargoLot a0, com.talbero.framework.util.ValueHolder[] a1, java.lang.Double a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot dischargeCargoLot(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.BlItem createBlItem(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.Commodity a1, java.lang.Object a2, boolean a3, com.talbero.framework.portal.FieldChanges a4) { return null; }

    public com.talbero.cargo.business.model.CargoLot manifestCargoLotOnVessel(java.lang.String a0, java.lang.String a1, com.talbero.cargo.business.model.CargoLot a2, java.lang.Double a3) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot manifestCargoLotInContainer(com.talbero.inventory.business.units.Unit a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot identifyQuantifiedCargo(com.talbero.cargo.business.model.CargoLot a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.CargoLot stripCargoLot(com.talbero.argo.business.model.LocPosition a0, com.talbero.cargo.business.model.CargoLot a1, java.lang.Double a2, java.lang.Boolean a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation { return null; }

    public void identifyDefaultLot(com.talbero.cargo.business.model.BlItem a0, java.lang.String a1, java.lang.Object a2) {}
}
