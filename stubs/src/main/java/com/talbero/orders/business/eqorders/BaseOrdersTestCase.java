// Stand-in for the host platform's com.talbero.orders.business.eqorders.BaseOrdersTestCase: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class BaseOrdersTestCase {

    public BaseOrdersTestCase(java.lang.String a0) {
        }

    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Equipment a0) { return null; }

    public java.lang.Object getSetting(com.talbero.framework.configuration.BooleanConfig a0) { return null; }

    public void makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) {}

    public void setSetting(com.talbero.framework.configuration.BooleanConfig a0, java.lang.Boolean a1) {}
}
