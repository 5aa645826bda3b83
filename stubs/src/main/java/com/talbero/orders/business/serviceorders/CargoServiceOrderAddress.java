// Stand-in for the host platform's com.talbero.orders.business.serviceorders.CargoServiceOrderAddress: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

public class CargoServiceOrderAddress {

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderAddress createCargoServiceOrderAddress(com.talbero.orders.business.serviceorders.CargoServiceOrder a0, java.lang.Object a1) { return null; }

    public void setCrgsoaddrCtct(com.talbero.argo.business.reference.ContactInfo a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.CargoServiceOrderAddressTypeEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.reference.LineOperator a1) {}
}
