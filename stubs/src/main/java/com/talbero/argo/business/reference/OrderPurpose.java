// Stand-in for the host platform's com.talbero.argo.business.reference.OrderPurpose: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class OrderPurpose {

    public static com.talbero.argo.business.reference.OrderPurpose findOrCreateOrderPurpose(java.lang.String a0, java.lang.String a1) { return null; }

    public com.talbero.argo.business.reference.OrderPurpose getFcyGkey() { return null; }

    public java.lang.String getId() { return null; }

    public com.talbero.argo.business.reference.OrderPurpose getOrderpurposeGkey() { return null; }

    public java.lang.Object getOrderpurposeId() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
