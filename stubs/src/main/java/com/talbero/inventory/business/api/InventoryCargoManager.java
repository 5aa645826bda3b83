// Stand-in for the host platform's com.talbero.inventory.business.api.InventoryCargoManager (bean "inventoryCargoManager"): finds the stored bills of lading, holding only the members the module calls.
package com.talbero.inventory.business.api;

public class InventoryCargoManager {

    /** @return the stored bill of that number (of that line and visit where given), or null */
    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) {
        return com.talbero.cargo.business.model.BillOfLading.findBillOfLading(a0, a1, a2);
    }

    /** @return the stored bills of that number, of any line */
    public java.util.List<com.talbero.cargo.business.model.BillOfLading> findBillOfLadings(java.lang.String a0) {
        java.util.List<com.talbero.cargo.business.model.BillOfLading> bls = new java.util.ArrayList<com.talbero.cargo.business.model.BillOfLading>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("BillOfLading")) {
            if (a0 != null && a0.equals(((com.talbero.cargo.business.model.BillOfLading) o).getBlNbr())) {
                bls.add((com.talbero.cargo.business.model.BillOfLading) o);
            }
        }
        return bls;
    }

    /**
     * @return the links of the unit's goods to their bills: one for each stored bill of the goods' bill number (none
     * without goods or number)
     */
    public java.util.Collection getBlGoodsBls(com.talbero.inventory.business.units.Unit a0) throws com.talbero.framework.util.BizViolation {
        java.util.List<IBlGoodsBl> links = new java.util.ArrayList<IBlGoodsBl>();
        String blNbr = a0 == null || a0.getUnitGoods() == null ? null : a0.getUnitGoods().getGdsBlNbr();
        for (final com.talbero.cargo.business.model.BillOfLading bl : findBillOfLadings(blNbr)) {
            links.add(new IBlGoodsBl() {
                @Override
                public IBillOfLading getBillOfLading() {
                    return new IBillOfLading() {
                        @Override
                        public String getNbr() { return bl.getNbr(); }
                    };
                }
            });
        }
        return links;
    }

    public void updateBlRouting(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.RoutingPoint a1, com.talbero.argo.business.reference.RoutingPoint a2, com.talbero.argo.business.reference.RoutingPoint a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6) {}

    public void importDeliveryOrderAssign(java.lang.String a0, java.lang.Object a1, java.lang.Object a2, java.lang.Long a3, java.lang.Object a4) {}
}
