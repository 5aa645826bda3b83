// Stand-in for the host platform's com.talbero.inventory.business.units.ImportDeliveryOrder: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class ImportDeliveryOrder implements com.talbero.argo.business.api.IReleaseDocument {

    public static com.talbero.inventory.business.units.ImportDeliveryOrder findByLineAndId(boolean a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.ImportDeliveryOrder findByLineAndId(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.ImportDeliveryOrder findIDOProxyByLineAndId(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.String a1) { return null; }

    public java.io.Serializable getIdoGkey() { return null; }

    public java.lang.String getIdoId() { return null; }

    public java.lang.Object getIdoIgnoreDamages() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getIdoLine() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getIdoObCarrierOperator() { return null; }

    public static com.talbero.inventory.business.units.ImportDeliveryOrder create(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.ImportDeliveryOrder findOrCreate(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.String a1) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void removeAllOtherUnits(com.talbero.inventory.business.units.Unit a0) {}
}
