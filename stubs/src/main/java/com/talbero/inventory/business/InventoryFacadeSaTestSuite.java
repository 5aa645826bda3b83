// Stand-in for the host platform's com.talbero.inventory.business.InventoryFacadeSaTestSuite: a plain shell holding only the members the module calls.
package com.talbero.inventory.business;

public class InventoryFacadeSaTestSuite {

    public InventoryFacadeSaTestSuite(java.lang.String a0) {
        }

    public com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Equipment a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public void purgeUnitsByEqId(java.lang.String a0, com.talbero.argo.business.model.Complex a1) {}
}
