// Stand-in for the host platform's com.talbero.cargo.business.model.CargoLotBulk: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class CargoLotBulk extends com.talbero.cargo.business.model.CargoLot {

    public static com.talbero.cargo.business.model.CargoLotBulk createCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1) { return null; }

    /**
     * @return a new, stored lot of that quantity of the cargo of the inbound (and outbound) item, not yet anywhere
     */
    public static com.talbero.cargo.business.model.CargoLotBulk createCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1, double a2, boolean a3) {
        CargoLotBulk lot = new CargoLotBulk();
        lot.setLotBlitemInbound(a0);
        lot.setLotBlitemOutbound(a1);
        lot.setLotQuantity(a2);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(lot);
        lot.setLotId(String.valueOf(lot.getLotGkey()));
        return lot;
    }

    public static com.talbero.cargo.business.model.CargoLotBulk findOrCreateCargoLot(com.talbero.cargo.business.model.BlItem a0, com.talbero.cargo.business.model.BlItem a1, com.talbero.argo.business.model.LocPosition a2) { return null; }

    public void updateLotPosition(com.talbero.argo.business.model.LocPosition a0) { setLotPosition(a0); }

    public void updateLotQuantity(java.lang.Double a0) { super.updateLotQuantity(a0); }
}
