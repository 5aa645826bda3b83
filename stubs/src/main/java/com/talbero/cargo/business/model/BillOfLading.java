// Stand-in for the host platform's com.talbero.cargo.business.model.BillOfLading: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class BillOfLading extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.LogicalEntity, com.talbero.argo.business.api.Guardian {

    public static java.util.List<com.talbero.cargo.business.model.BillOfLading> findAllBillsOfLading(java.lang.String a0) { return null; }

    public static com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) { return null; }

    public com.talbero.argo.business.model.CarrierVisit getBlCarrierVisit() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getBlCategory() { return null; }

    public java.lang.String getBlConsigneeAsString() { return null; }

    public java.lang.Long getBlGkey() { return null; }

    public com.talbero.argo.business.reference.LineOperator getBlLineOperator() { return null; }

    public java.lang.String getBlNbr() { return null; }

    public java.lang.String getBlPin() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPod2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getBlPol() { return null; }

    public java.lang.String getBlShipperAsString() { return null; }

    public java.lang.String getDestination() { return null; }

    public java.lang.String getNbr() { return null; }

    public java.lang.String getOrigin() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.cargo.business.model.BillOfLading hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.argo.business.api.LogicalEntity hydrate(java.lang.Object a0) { return null; }

    public static com.talbero.cargo.business.model.BillOfLading findOrCreateBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.atoms.DataSourceEnum a4) { return null; }

    public static void deleteBl(java.io.Serializable a0) {}

    public java.lang.Long getGkey() { return null; }

    public java.lang.Object getBlGid() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public java.util.Set getBlItems() { return null; }
}
