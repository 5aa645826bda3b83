/*
 * Writes a truck transaction's cargo details back into a response cargo element, using the same
 * element and attribute names that the request side reads. populateCargoElementInResponse adds the
 * bill-of-lading and cargo-delivery-order children first, then the quantity and direct-move
 * attributes. Every element and attribute goes through XmlUtil with the caller's XmlContentFilter,
 * and a child that XmlUtil.addElement returns as null is left unpopulated.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.model.TruckTransaction;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public interface ICargoResponseHandler {
  /**
   * Quantities are written only when they are non-null and use String.valueOf of the Double, so a
   * quantity of 5 appears as "5.0"; the direct flag is passed on even when it is null.
   */
  static void populateCargoElementInResponse(@NotNull Element inCargoElement,
                                             TruckTransaction inTran, XmlContentFilter inContentFilter) {
    Namespace ns = inCargoElement.getNamespace();

    stuffBillOfLading(inCargoElement, inTran, inContentFilter);
    stuffDeliveryOrder(inCargoElement, inTran, inContentFilter);

    Double itemQty = inTran.getTranBlItemQty();
    if (itemQty != null) {
      XmlUtil.setOptionalAttribute(inCargoElement, "item-quantity", String.valueOf(itemQty), ns, inContentFilter);
    }

    Double tranBlItemQtyMoved = inTran.getTranBlItemQtyMoved();
    if (tranBlItemQtyMoved != null) {
      XmlUtil.setOptionalAttribute(inCargoElement, "item-move-quantity", String.valueOf(tranBlItemQtyMoved), ns, inContentFilter);
    }

    Boolean tranIsMoveDirect = inTran.getTranIsDirect();
    XmlUtil.setOptionalAttribute(inCargoElement, "tran-is-move-direct", tranIsMoveDirect, ns, inContentFilter);
  }

  /**
   * The bill-of-lading child is added even when the transaction has no bill number; item
   * attributes are added only when an item is set.
   */
  static void stuffBillOfLading(@NotNull Element inCargoElement, TruckTransaction inTran, XmlContentFilter inContentFilter) {
    Namespace ns = inCargoElement.getNamespace();
    Element eBillOfLading = XmlUtil.addElement(inCargoElement, "bill-of-lading", inContentFilter);
    if (eBillOfLading != null) {
      XmlUtil.setOptionalAttribute(eBillOfLading, "nbr", inTran.getTranBlNbr(), ns, inContentFilter);

      if (inTran.getTranBlItem() != null) {
        stuffBlItemProperties(eBillOfLading, inTran.getTranBlItem(), inContentFilter);
      }
    }
  }

  /**
   * Item number, sequence, bulk flag and the commodity id (when a commodity is set) go onto the
   * bill-of-lading element itself rather than a nested element, where the request side also reads
   * bl-item-seq and bl-item-nbr.
   */
  static void stuffBlItemProperties(@NotNull Element inBillOfLadingElement, @NotNull BlItem inBlItem, XmlContentFilter inContentFilter) {
    Namespace ns = inBillOfLadingElement.getNamespace();
    XmlUtil.setOptionalAttribute(inBillOfLadingElement, "bl-item-nbr", inBlItem.getBlitemNbr(), ns, inContentFilter);
    XmlUtil.setOptionalAttribute(inBillOfLadingElement, "bl-item-seq", inBlItem.getBlitemSeq(), ns, inContentFilter);
    if (inBlItem.getBlitemCommodity() != null) {
      XmlUtil.setOptionalAttribute(inBillOfLadingElement, "bl-item-commodity-id", inBlItem.getBlitemCommodity().getCmdyId(), ns, inContentFilter);
    }
    XmlUtil.setOptionalAttribute(inBillOfLadingElement, "bl-item-is-bulk", inBlItem.getBlitemIsBulk(), ns, inContentFilter);
  }


  /**
   * The cargo-delivery-order child is added before the order is checked, so it can appear empty.
   * The carrier mode is written as its description translated through the thread user's message
   * translator, not as the raw enum value.
   */
  static void stuffDeliveryOrder(@NotNull Element inCargoElement, TruckTransaction inTran, XmlContentFilter inContentFilter) {
    Namespace ns = inCargoElement.getNamespace();
    Element eCargoServiceOrder = XmlUtil.addElement(inCargoElement, "cargo-delivery-order", inContentFilter);
    CargoServiceOrder tranCargoSrvcOrder = inTran.getTranCargoServiceOrder();

    if (eCargoServiceOrder != null &&
            tranCargoSrvcOrder != null) {
      XmlUtil.setOptionalAttribute(eCargoServiceOrder, "nbr", tranCargoSrvcOrder.getSrvoNbr(), ns, inContentFilter);
      if (tranCargoSrvcOrder.getCrgsoCarrierMode() != null) {

        MessageTranslator translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
        String mode = translator.getMessage(tranCargoSrvcOrder.getCrgsoCarrierMode().getDescriptionPropertyKey());
        XmlUtil.setOptionalAttribute(eCargoServiceOrder, "mode", mode, ns, inContentFilter);
      }

      CargoServiceOrderItem tranCargoSrvcOrderItem = inTran.getTranCargoServiceOrderItem();
      if (tranCargoSrvcOrderItem != null) {
        stuffDeliveryOrderItemProperties(eCargoServiceOrder, tranCargoSrvcOrderItem, inContentFilter);
      }
    }
  }

  /**
   * Writes the item gkey as do-item-gkey, the same attribute the request side accepts to select an
   * order item.
   */
  static void stuffDeliveryOrderItemProperties(@NotNull Element inServiceOrderItemElement, @NotNull CargoServiceOrderItem inTranCargoSrvcOrderItem, XmlContentFilter inContentFilter) {
    Namespace ns = inServiceOrderItemElement.getNamespace();
    XmlUtil.setOptionalAttribute(inServiceOrderItemElement, "do-item-gkey", inTranCargoSrvcOrderItem.getCrgsoiGkey(), ns, inContentFilter);
  }
}
