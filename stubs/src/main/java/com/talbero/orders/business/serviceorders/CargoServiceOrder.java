// Stand-in for the host platform's com.talbero.orders.business.serviceorders.CargoServiceOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

/**
 * Every finder, factory and getter returns null, including getPrimaryKey and getSrvoGkey, and the
 * status update does nothing.
 */
public class CargoServiceOrder extends com.talbero.framework.persistence.HibernatingEntity {

    public static com.talbero.orders.business.serviceorders.CargoServiceOrder findActiveCrgSrvOrd(java.lang.String a0) { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrder findCargoServiceOrder(java.lang.String a0) { return null; }

    public com.talbero.framework.util.AtomizedEnum getCrgsoCarrierMode() { return null; }

    public java.util.Set<com.talbero.orders.business.serviceorders.CargoServiceOrderItem> getCrgsoItems() { return null; }

    public java.lang.String getCrgsoPin() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }

    public java.lang.Long getSrvoGkey() { return null; }

    public java.lang.String getSrvoNbr() { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrder hydrate(java.io.Serializable a0) { return null; }


    public void updateCargoServiceOrderStatus(java.lang.Long a0, com.talbero.argo.business.atoms.ServiceOrderStatusEnum a1) {}

    public static com.talbero.orders.business.serviceorders.CargoServiceOrder createCargoServiceOrder(com.talbero.argo.business.reference.ScopedBizUnit a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2, com.talbero.argo.business.model.CarrierVisit a3, java.lang.Object a4, java.lang.Object a5) { return null; }

    public java.lang.Object getSrvoStatus() { return null; }

    public java.lang.Object getCrgsoBillToParty() { return null; }

    public java.lang.Object getCrgsoDeliveryToPartyId() { return null; }

    public java.lang.Object getCrgsoForwardingAgentId() { return null; }

    public java.lang.Object getCrgsoNotifyToPartyId() { return null; }
}
