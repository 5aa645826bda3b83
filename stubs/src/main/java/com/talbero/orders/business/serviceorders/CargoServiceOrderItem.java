// Stand-in for the host platform's com.talbero.orders.business.serviceorders.CargoServiceOrderItem: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

/**
 * In this stub every finder, getter and factory returns null, and getPrimaryKey returns
 * getCrgsoiGkey, so it is null too; no item is ever found or created.
 */
public class CargoServiceOrderItem extends com.talbero.framework.persistence.HibernatingEntity {

    public static java.util.List findCargoServiceOrderItemForLot(com.talbero.cargo.business.model.CargoLot a0) { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderItem findCrgSrvItemByBlAndBlItem(com.talbero.orders.business.serviceorders.CargoServiceOrder a0, com.talbero.cargo.business.model.BillOfLading a1, com.talbero.cargo.business.model.BlItem a2) { return null; }

    public com.talbero.framework.portal.Tuple<com.talbero.cargo.business.model.BillOfLading, com.talbero.cargo.business.model.BlItem> getBlAndBlItem() { return null; }

    public java.lang.Long getCrgsoiBl() { return null; }

    public com.talbero.cargo.business.model.BlItem getCrgsoiBlItem() { return null; }

    public com.talbero.orders.business.serviceorders.CargoServiceOrder getCrgsoiCargoServiceOrder() { return null; }

    public java.lang.Long getCrgsoiGkey() { return null; }

    public com.talbero.cargo.business.model.CargoLot getCrgsoiLot() { return null; }

    public java.lang.Double getCrgsoiQtyOrdered() { return null; }

    public com.talbero.argo.business.atoms.ServiceOrderStatusEnum getCrgsoiStatus() { return null; }

    public java.lang.Double getNullSafeCrgsoiQtyOrdered() { return null; }

    public java.io.Serializable getPrimaryKey() { return getCrgsoiGkey(); }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderItem hydrate(java.io.Serializable a0) { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderItem hydrate(java.lang.Long a0) { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderItem createCargoServiceOrderItem(com.talbero.orders.business.serviceorders.CargoServiceOrder a0, com.talbero.cargo.business.model.BlItem a1, java.lang.Double a2) { return null; }

    public static com.talbero.orders.business.serviceorders.CargoServiceOrderItem createCargoServiceOrderItem(com.talbero.cargo.business.model.CargoLot a0, com.talbero.orders.business.serviceorders.CargoServiceOrder a1, java.lang.Double a2) { return null; }
}
