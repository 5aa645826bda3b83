// Stand-in for the host platform's com.talbero.orders.business.eqorders.BaseOrdersTestCase: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class BaseOrdersTestCase extends com.talbero.inventory.business.units.AbstractInventoryTestCase {

    public BaseOrdersTestCase() {
    }

    public BaseOrdersTestCase(java.lang.String a0) {
        super(a0);
    }

    public com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Equipment a0) { return null; }



}
