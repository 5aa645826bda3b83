// Stand-in for the host platform's com.talbero.cargo.business.model.BillOfLading: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class BillOfLading extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.LogicalEntity, com.talbero.argo.business.api.Guardian {

    public static java.util.List<com.talbero.cargo.business.model.BillOfLading> findAllBillsOfLading(java.lang.String a0) { return null; }

    private java.lang.Long blGkey;
    private java.lang.String blNbr;
    private com.talbero.argo.business.reference.LineOperator blLineOperator;
    private com.talbero.argo.business.atoms.UnitCategoryEnum blCategory;
    private com.talbero.argo.business.model.CarrierVisit blCarrierVisit;

    protected void setBlGkey(java.lang.Long a0) { blGkey = a0; }

    /**
     * @return the stored bill of that number (of that line and visit where given), or null
     */
    public static com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("BillOfLading")) {
            BillOfLading bl = (BillOfLading) o;
            if (a0 != null && a0.equals(bl.blNbr) && (a1 == null || a1.equals(bl.blLineOperator)) && (a2 == null || a2.equals(bl.blCarrierVisit))) {
                return bl;
            }
        }
        return null;
    }

    public com.talbero.argo.business.model.CarrierVisit getBlCarrierVisit() { return blCarrierVisit; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getBlCategory() { return blCategory; }

    public java.lang.String getBlConsigneeAsString() { return null; }

    public java.lang.Long getBlGkey() { return blGkey; }

    public com.talbero.argo.business.reference.LineOperator getBlLineOperator() { return blLineOperator; }

    public java.lang.String getBlNbr() { return blNbr; }

    public java.lang.String getBlPin() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPod2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPol() { return null; }

    public java.lang.String getBlShipperAsString() { return null; }

    public java.lang.String getDestination() { return null; }

    public java.lang.String getNbr() { return blNbr; }

    public java.lang.String getOrigin() { return null; }

    public java.io.Serializable getPrimaryKey() { return blGkey; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.cargo.business.model.BillOfLading hydrate(java.io.Serializable a0) { return (BillOfLading) com.talbero.framework.persistence.HibernateApi.getInstance().get(BillOfLading.class, a0); }

    public static com.talbero.argo.business.api.LogicalEntity hydrate(java.lang.Object a0) { return null; }

    /**
     * @return the stored bill of that number, line and visit, or a new, stored one of that category
     */
    public static com.talbero.cargo.business.model.BillOfLading findOrCreateBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.atoms.DataSourceEnum a4) {
        BillOfLading bl = findBillOfLading(a0, a1, a3);
        if (bl == null) {
            bl = new BillOfLading();
            bl.blNbr = a0;
            bl.blLineOperator = com.talbero.argo.business.reference.LineOperator.resolveLineOprFromScopedBizUnit(a1);
            bl.blCategory = a2;
            bl.blCarrierVisit = a3;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(bl);
        }
        return bl;
    }

    public static void deleteBl(java.io.Serializable a0) {}

    public java.lang.Long getGkey() { return blGkey; }

    public java.lang.Object getBlGid() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public java.util.Set getBlItems() { return null; }
}
