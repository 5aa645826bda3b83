/*
 * Reads the cargo element of a truck transaction request and turns its attributes into field
 * changes in the passed FieldChanges, resolving bill-of-lading, bill-of-lading item, carrier visit
 * and cargo delivery order references into persisted entities through domain queries.
 * extractAndSetCargoDetails is the entry point: it sets the direct-move flag, then the bill of
 * lading (which in turn resolves its item), then the service order, then the quantities and unit
 * id. The helpers that count primary keys throw a BizViolation when more than one record matches,
 * which aborts the whole extraction. The static helpers keep no state of their own; everything
 * they produce flows through the FieldChanges argument.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.OrdersField;
import com.talbero.orders.ServiceOrderField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ICargoRequestHandler {

  /**
   * Order matters here: the explicit tran-is-move-direct attribute is set first, so
   * extractAndSetBlItem later finds TRAN_IS_DIRECT already present and does not overwrite it with
   * the item's own flag. Nothing happens if the transaction has no cargo child in its own
   * namespace.
   */
  static void extractAndSetCargoDetails(Element inTransactionElement, FieldChanges inChanges) throws BizViolation {
    Namespace ns = inTransactionElement.getNamespace();
    Element eCargo = inTransactionElement.getChild("cargo", ns);
    if (eCargo != null) {
      String isDirect = XmlUtil.getAttributeStringValue(eCargo, "tran-is-move-direct", ns);
      if (isDirect != null) {
        // Boolean.valueOf accepts "true" in any letter case and yields false for any other text,
        // so "TRUE" sets true while "yes" sets false.
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_DIRECT, Boolean.valueOf(isDirect));
      }

      extractAndSetBillOfLading(eCargo, inChanges);

      extractAndSetCargoServiceOrder(eCargo, inChanges);

      String itemQty = XmlUtil.getAttributeStringValue(eCargo, "item-quantity", ns);
      if (StringUtils.isNotBlank(itemQty)) {
        // validateDouble rejects values below 1.0 before the raw string is stored; "0.5" throws,
        // while "2" passes and is stored as the string "2".
        validateDouble(RoadField.TRAN_BL_ITEM_QTY, itemQty);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_BL_ITEM_QTY, itemQty);
      }

      String itemMveQty = XmlUtil.getAttributeStringValue(eCargo, "item-move-quantity", ns);
      if (StringUtils.isNotBlank(itemMveQty)) {
        validateDouble(RoadField.TRAN_BL_ITEM_QTY_MOVED, itemMveQty);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_BL_ITEM_QTY_MOVED, itemMveQty);
      }

      String cargoLotUnitId = XmlUtil.getAttributeStringValue(eCargo, "unit-id", ns);
      if (StringUtils.isNotBlank(cargoLotUnitId)) {
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_ID, cargoLotUnitId);
      }
    }
  }

  /**
   * The whole method is skipped when TRAN_BL is already in the changes, so a bill of lading
   * resolved earlier is not replaced. The number, line id and carrier visit are recorded as
   * changes even when no matching bill is found; the bill's key and its item are set only on a
   * match.
   */
  @Nullable
  static BillOfLading extractAndSetBillOfLading(Element inCargoElement, FieldChanges inChanges) throws BizViolation {
    Namespace ns = inCargoElement.getNamespace();
    Element eBillOfLading = inCargoElement.getChild("bill-of-lading", ns);
    if (eBillOfLading != null && !inChanges.hasFieldChange(RoadField.TRAN_BL)) {
      String blNbr = XmlUtil.getAttributeStringValue(eBillOfLading, "nbr", ns);
      String tranLineId = XmlUtil.getAttributeStringValue(eBillOfLading, "line-id", ns);
      CarrierVisit tranCv = extractCarrierVisit(eBillOfLading);
      RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_BL_NBR, blNbr);
      RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LINE_ID, tranLineId);
      RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARRIER_VISIT, tranCv);

      // The line id is resolved as a line-operator business unit; findBillOfLading narrows its
      // search by line only when this lookup returns a unit.
      ScopedBizUnit tranLine = ScopedBizUnit.findScopedBizUnit(tranLineId, BizRoleEnum.LINEOP);
      BillOfLading billOfLading = findBillOfLading(blNbr, tranLine, tranCv);
      if (billOfLading != null) {
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_BL, billOfLading.getBlGkey());
        extractAndSetBlItem(billOfLading, inCargoElement, inChanges);
      }
    }
    return null;
  }

  /**
   * Reads the bill-of-lading child from the cargo element again to get the item keys. Either
   * bl-item-seq or bl-item-nbr must be non-empty, otherwise a BizViolation is thrown. The item's
   * direct flag fills TRAN_IS_DIRECT only when no earlier step has set it, and it falls back to
   * false when no item is found.
   */
  static void extractAndSetBlItem(BillOfLading inBillOfLading, Element inCargoElement, FieldChanges inChanges) throws BizViolation {
    Namespace ns = inCargoElement.getNamespace();
    Element eBillOfLading = inCargoElement.getChild("bill-of-lading", ns);
    if (eBillOfLading != null) {
      String itemSeq = XmlUtil.getAttributeStringValue(eBillOfLading, "bl-item-seq", ns);
      String itemNbr = XmlUtil.getAttributeStringValue(eBillOfLading, "bl-item-nbr", ns);

      if (StringUtils.isEmpty(itemSeq) &&
              StringUtils.isEmpty(itemNbr)) {
        throw BizViolation.create(CargoPropertyKeys.SEQUENCE_OR_NUMBER_IS_REQUIRED_TO_IDENTIFY_BL_ITEM, null);
      }
      BlItem item = findBlItem(inBillOfLading, itemSeq, itemNbr);

      Boolean blItemIsDirect = item != null ? item.getBlItemIsDirect() : Boolean.FALSE;
      if (!inChanges.hasFieldChange(RoadField.TRAN_IS_DIRECT) && blItemIsDirect != null) {
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_DIRECT, blItemIsDirect);
      }
      RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_BL_ITEM, item);
    }
  }


  /**
   * Resolves the cargo-delivery-order number to a service order and records the order's key and
   * number. An explicit do-item-gkey is kept only if it is one of that order's items. Without one,
   * the order's single item is taken, an order with no items leaves the item unset, and an order
   * with several items throws.
   */
  static void extractAndSetCargoServiceOrder(Element inCargoElement, FieldChanges inChanges) throws BizViolation {
    Namespace ns = inCargoElement.getNamespace();
    Element eCargoSvrcOrder = inCargoElement.getChild("cargo-delivery-order", ns);

    TranSubTypeEnum tranType = (TranSubTypeEnum) inChanges.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();
    if (eCargoSvrcOrder != null) {
      String srvcNbr = XmlUtil.getAttributeStringValue(eCargoSvrcOrder, "nbr", ns);

      CargoServiceOrder cargoSrvcOrder = findCargoServiceOrder(srvcNbr);
      if (cargoSrvcOrder != null) {
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARGO_SERVICE_ORDER, cargoSrvcOrder.getSrvoGkey());
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARGO_SERVICE_ORDER_NBR, srvcNbr);

        CargoServiceOrderItem serviceOrderItem = null;
        String crgsoiGkey = XmlUtil.getAttributeStringValue(eCargoSvrcOrder, "do-item-gkey", ns);
        // A non-numeric do-item-gkey makes Long.valueOf throw NumberFormatException instead of a
        // BizViolation.
        if (crgsoiGkey != null) {
          Long doiGkey = Long.valueOf(crgsoiGkey);
          DomainQuery itemDq = QueryUtils.createDomainQuery("CargoServiceOrderItem")
                  .addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGSOI_CARGO_SERVICE_ORDER, cargoSrvcOrder.getSrvoGkey()));
          Serializable[] orderItemGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(itemDq);
          // A gkey that is not among this order's items is dropped, and the item stays unset;
          // there is no fallback to the single-item lookup in the else branch.
          if (orderItemGkeys != null && Arrays.asList(orderItemGkeys).contains(doiGkey)) {
            RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, doiGkey);
            serviceOrderItem = CargoServiceOrderItem.hydrate(doiGkey);
          }
        } else {
          serviceOrderItem = findCargoServiceOrderItem(cargoSrvcOrder);
        }

        if (serviceOrderItem != null) {
          RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, serviceOrderItem.getCrgsoiGkey());
        }
      }
    }
  }


  /**
   * Returns null when the carrier-visit-id attribute is absent or empty, or when no facility is
   * bound to the current thread. Only a non-empty id that matches no vessel visit at the thread's
   * facility throws.
   */
  @Nullable
  static CarrierVisit extractCarrierVisit(Element inCargoElement) throws BizViolation {
    Namespace ns = inCargoElement.getNamespace();
    CarrierVisit cv = null;
    if (!XmlUtil.hasAttribute(inCargoElement, "carrier-visit-id", ns)) {
      return null;
    }

    String visitId = XmlUtil.getAttributeStringValue(inCargoElement, "carrier-visit-id", ns);
    if (!StringUtils.isEmpty(visitId)) {
      Facility facility = ContextHelper.getThreadFacility();
      if (facility != null) {
        cv = CarrierVisit.findVesselVisit(facility, visitId);

        if (cv == null) {
          throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_VESSEL_VISIT_ID, null, visitId);
        }
      }
    }
    return cv;
  }

  /**
   * Checks hasFieldChange before calling getFieldChange, so the caller gets null for a field with
   * no pending change instead of dereferencing a missing change.
   */
  @Nullable
  static Object getFieldChangeValue(FieldChanges inChanges, MetafieldId inFieldId) {
    Object value = null;
    if (inChanges.hasFieldChange(inFieldId)) {
      value = inChanges.getFieldChange(inFieldId).getNewValue();
    }
    return value;
  }

  /**
   * A null number returns null without running a query, and extractAndSetCargoServiceOrder then
   * leaves the order fields unset. An order is hydrated only when exactly one has this number; any
   * other count throws.
   */
  static CargoServiceOrder findCargoServiceOrder(String inServiceOrderNbr) throws BizViolation {
    if (inServiceOrderNbr == null) {
      return null;
    }
    DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrder")
            .addDqPredicate(PredicateFactory.eq(OrdersField.SRVO_NBR, inServiceOrderNbr));
    Serializable[] srvoGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    if (srvoGkeys != null && srvoGkeys.length == 1) {
      return CargoServiceOrder.hydrate(srvoGkeys[0]);
    } else {
      throw BizViolation.createFieldViolation(CargoPropertyKeys.MULTIPLE_CARGO_SERVICE_ORDERS_FOUND, null, OrdersField.SRVO_NBR, inServiceOrderNbr);
    }
  }

  /**
   * Filters the order's items by both the order key and the bill-of-lading item key, and returns
   * whatever the unique-entity lookup yields for that pair.
   */
  @Nullable
  static CargoServiceOrderItem findCargoServiceOrderItem(CargoServiceOrder inServiceOrder, BlItem inBlItem) {
    DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrderItem")
            .addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGSOI_CARGO_SERVICE_ORDER,
                    inServiceOrder.getSrvoGkey()))
            .addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGSOI_BL_ITEM,
                    inBlItem.getBlitemGkey()));
    return (CargoServiceOrderItem) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * Counts the order's items: zero returns null, one is hydrated, and more than one throws a
   * violation that names the order number.
   */
  @Nullable
  static CargoServiceOrderItem findCargoServiceOrderItem(CargoServiceOrder inServiceOrder) throws BizViolation {
    DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrderItem")
            .addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGSOI_CARGO_SERVICE_ORDER, inServiceOrder.getSrvoGkey()));

    Serializable[] crgsoiGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    if (crgsoiGkeys == null || crgsoiGkeys.length == 0) {
      return null;
    } else if (crgsoiGkeys.length == 1) {
      return CargoServiceOrderItem.hydrate(crgsoiGkeys[0]);
    } else {
      throw BizViolation.create(CargoPropertyKeys.MULTIPLE_SERVICE_ORDER_ITEMS_FOUND, null, inServiceOrder.getSrvoNbr());
    }
  }

  /**
   * A non-blank sequence takes priority: it is parsed as a Long and the unique lookup result is
   * returned directly, so with seq "3" and nbr "A1" only sequence 3 is used. Otherwise the number
   * filter is added when present, and an item is hydrated only when exactly one matches; any other
   * count throws. A whitespace-only value passes the caller's isEmpty check but is ignored here.
   */
  @Nullable
  static BlItem findBlItem(BillOfLading inBl, String inSeq, String inItemNbr) throws BizViolation {
    DomainQuery dq = QueryUtils.createDomainQuery("BlItem")
            .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_BL, inBl.getPrimaryKey()));
    if (StringUtils.isNotBlank(inSeq)) {
      dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_SEQ, Long.valueOf(inSeq)));
      return (BlItem) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }
    if (StringUtils.isNotBlank(inItemNbr)) {
      dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_NBR, inItemNbr));
    }
    Serializable[] itemGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    if (itemGkeys != null && itemGkeys.length == 1) {
      return BlItem.hydrate(itemGkeys[0]);
    }
    throw BizViolation.createFieldViolation(CargoPropertyKeys.MULTIPLE_BL_ITEMS_FOUND, null, InventoryCargoField.BLITEM_NBR, inItemNbr);
  }

  /**
   * The line filter is applied whenever a business unit is given. The carrier visit filter is
   * added only when that unit resolves to a line operator whose bill numbers are not unique and a
   * visit is known, so for a line with unique bill numbers the visit is ignored. Zero matches
   * return null, one is hydrated, and several throw.
   */
  @Nullable
  static BillOfLading findBillOfLading(String inNbr, ScopedBizUnit inScopedBizUnit, CarrierVisit inCv) throws BizViolation {
    DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading")
            .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_NBR, inNbr));
    if (inScopedBizUnit != null) {
      dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_LINE_OPERATOR, inScopedBizUnit.getBzuGkey()));
    }
    if (inScopedBizUnit != null) {
      LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inScopedBizUnit);
      if (line != null) {
        if (!line.getLineopBlUnique() && inCv != null) {
          dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_CARRIER_VISIT, inCv.getCvGkey()));
        }
      }
    }

    Serializable[] blGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    if (blGkeys == null || blGkeys.length == 0) {
      return null;
    } else if (blGkeys.length == 1) {
      return BillOfLading.hydrate(blGkeys[0]);
    } else {
      throw BizViolation.create(CargoPropertyKeys.MULTIPLE_BLS_FOUND, null);
    }
  }

  /**
   * Lower bound used by validateDouble; like every interface field it is implicitly public, static
   * and final.
   */
  Double MIN_VALUE = 1.0;

  /**
   * Double.parseDouble throws NumberFormatException for non-numeric text. A parsed value below
   * MIN_VALUE raises a field violation that names inFieldId, the value and the bound; exactly 1.0
   * passes.
   */
  static void validateDouble(MetafieldId inFieldId, @NotNull String inDoubleValueStr) throws BizViolation {
    Double userUnitDouble = Double.parseDouble(inDoubleValueStr);
    if (userUnitDouble < MIN_VALUE) {
      throw BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__SUBCEEDS_MINVALUE, null, inFieldId, userUnitDouble, MIN_VALUE);
    }
  }


}
