// Stand-in for the host platform's com.talbero.orders.business.serviceorders.ArchiveCargoServiceOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

/**
 * All getters return null, and both setters discard their date.
 */
public class ArchiveCargoServiceOrder {

    public java.lang.Object getArCrgsoCustRef() { return null; }

    public java.lang.Object getArCrgsoDeliveryToPartyId() { return null; }

    public java.lang.Object getArCrgsoForwardingAgentId() { return null; }

    public java.lang.Object getArCrgsoNotifyToPartyId() { return null; }

    public java.lang.Object getArCrgsoPin() { return null; }

    public java.lang.Object getArSrvoBillingPartyId() { return null; }

    public java.lang.Object getArSrvoFlexDouble01() { return null; }

    public java.lang.Object getArSrvoFlexString01() { return null; }

    public java.io.Serializable getArSrvoGkey() { return null; }

    public java.lang.Object getArSrvoNotes() { return null; }

    public void setArSrvoArchiveDate(java.util.Date a0) {}

    public void setArSrvoCreated(java.util.Date a0) {}
}
