/*
 * Converts between the gate API's XML, held as JDOM elements, and the road domain model, in both
 * directions. The request-side methods read a request element's attributes and children to find
 * truck visits, transactions, equipment orders and appointments, or to fill a FieldChanges set
 * with transaction, container, chassis, reefer, hazard, placard, damage and bundle values. The
 * response-side methods build truck-visit, truck-transaction, container, chassis, order, document,
 * message and action elements, and most attributes pass through an XmlContentFilter that
 * getContentFilter builds from a content-format id. The overloads of
 * addVisitAndTransactionElements all end in one method: it writes the visit, its documents,
 * messages and actions, then calls addTransactionsElement, which fills each transaction's subtrees
 * and documents. The class keeps no mutable state of its own, but several outputs depend on
 * RoadConfig settings read from the thread's user context through ContextHelper.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import java.util.List;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Date;
import org.springframework.util.StringUtils;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.road.business.model.TransactionPlacard;
import java.util.Iterator;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import java.util.Collection;
import java.util.HashSet;
import org.jdom.CDATA;
import com.talbero.argo.ArgoField;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.io.Serializable;
import java.util.Map;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.appointment.model.AppointmentIterator;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.portal.PrintRequestEntry;
import java.util.TimeZone;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import org.jdom.Attribute;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.snx.AbstractReflectingHydratingXmlExporter;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckingCompany;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.hibernate.EntityMode;
import org.hibernate.metadata.ClassMetadata;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.extension.model.DynamicExtensionConsts;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.workflow.ITranBundleBean;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import java.util.Collections;
import java.util.Comparator;
import org.apache.log4j.Logger;

/**
 * Every member is static and the constructor is private, so the class is never instantiated; it
 * declares no instance method of its own to satisfy GateApiConstants.
 */
public class GateApiXmlUtil implements GateApiConstants {

    /**
     * Document inclusion modes for the string parameter of addTransactionsElement; that method
     * compares against the same literals, "exclude", "header" and "full", so these values must
     * stay in step with it.
     */
    public static final String DOCUMENTS_EXCLUDED = "exclude";
    public static final String DOCUMENTS_FULL_CONTENT = "full";
    public static final String DOCUMENTS_HEADER_ONLY = "header";
    /**
     * Content-format ids accepted by getContentFilter. An empty or null id selects the default
     * filter, "all" yields a filter with no rules, the two named formats yield whitelists, and any
     * other id raises a violation.
     */
    public static final String CONTENT_FORMAT__ALL = "all";
    public static final String CONTENT_FORMAT__DEFAULT = "";
    public static final String CONTENT_FORMAT__DETAIL_TRANSACTIONS = "detail-transactions";
    public static final String CONTENT_FORMAT__DOCUMENTS_ONLY = "documents-only";

    private GateApiXmlUtil() {}

    /**
     * Extracts a gate position from the child elements of the given element.
     *
     * @param inElement the element containing the "gate-id", "stage-id", "lane-id" and "exchange-area-id" child elements
     * @return array of Strings consisting of the gate id, stage id, lane id and exchange area id values, for any not present on the
     * element they will be returned as null
     */
    public static String[] extractGatePosition(Element inElement) {
        // Each child is looked up in the parent element's own namespace, so a child in a different
        // namespace is treated as missing. The array order is fixed (0 gate, 1 stage, 2 lane, 3
        // exchange area), and callers must index it by position rather than by name.
        Namespace ns = inElement.getNamespace();
        String[] gatePos = new String[4];
        gatePos[0] = XmlUtil.getText(inElement.getChild("gate-id", ns));
        gatePos[1] = XmlUtil.getText(inElement.getChild("stage-id", ns));
        gatePos[2] = XmlUtil.getText(inElement.getChild("lane-id", ns));
        gatePos[3] = XmlUtil.getText(inElement.getChild("exchange-area-id", ns));
        return gatePos;
    }

    /**
     * Find an active truck-visit corresponding to the given attributes provided by Gos.
     * GKEY of TruckVisitDetails represents a DETAILS (execution) level visit key while GOSTVKEY represents a GOS (ordering) level visit.
     *
     * @param inETruckVisit the truck-visit element holding the "tv-key" or "gos-tv-key" attribute
     * @return active truck-visit corresponding to the given key
     * @throws BizFailure     if no key is provided or no active truck-visit can be found for it
     */

    public static TruckVisitDetails findTruckVisitByKey(Element inETruckVisit) {
        Namespace ns = inETruckVisit.getNamespace();
        // Both keys are read before any lookup. When tv-key is present it decides the result on
        // its own, and gos-tv-key is ignored even if it would point at a different visit.
        Long gosTvKey = XmlUtil.getAttributeLongValue(inETruckVisit, "gos-tv-key", ns);
        Long tvKey = XmlUtil.getAttributeLongValue(inETruckVisit, "tv-key", ns);

        TruckVisitDetails tvdtls;
        if (tvKey != null) {
            // A tv-key that matches no active visit fails at once, with no fallback to the GOS
            // key. The message names the attribute so the client can tell which key failed.
            tvdtls = TruckVisitDetails.findTVActiveByGkey(tvKey);
            if (tvdtls == null) {
                throw BizFailure.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null, "<tv-key>", tvKey);
            }
        } else {
            if (gosTvKey == null) {
                throw BizFailure.create(RoadPropertyKeys.GATE__TRUCK_VISIT_OR_GOS_KEY_REQUIRED, null);
            } else {
                // Several active visits can share one GOS key. The first entry of the returned
                // list is taken, so which visit wins depends on the ordering the finder uses.
                List visits = TruckVisitDetails.findTVActiveByGosTvKey(gosTvKey);
                if (visits == null || visits.isEmpty()) {
                    throw BizFailure.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null,
                            "<gos-tv-key>", gosTvKey);
                }
                tvdtls = (TruckVisitDetails) visits.get(0);
            }
        }
        return tvdtls;
    }

    /**
     * Finds a TruckVisitDetails given the most common attributes from request XML.
     *
     * @param inETruckDetails    the truck details
     * @param inStatusGroup      the status group the truck visit found should be in
     * @param inIsRequired       whether a visit is required
     * @return the indicated truck-visit-details
     */
    @Nullable
    public static TruckVisitDetails findTruckVisit(Element inETruckDetails, TruckVisitStatusGroupEnum inStatusGroup,
                                                   boolean inIsRequired) {
        // The truck, truck-visit and driver children are each optional. The element variables may
        // be null when a child is absent, and they are passed to the XmlUtil getters as they are,
        // so a missing section only contributes null criteria to the finder.
        Namespace ns = inETruckDetails.getNamespace();
        Element eTruck = inETruckDetails.getChild("truck", ns);
        String truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
        String truckTagId = XmlUtil.getAttributeStringValue(eTruck, "tag-id", ns);
        String truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
        String trkcId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);

        Element eTruckVisit = inETruckDetails.getChild("truck-visit", ns);
        Long tvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "tv-key", ns);
        Long gosTvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns);
        String batNbr = XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns);

        Element eDriver = inETruckDetails.getChild("driver", ns);
        String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
        String driverLicenseNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);


        // eqNbrs stays null when there is no equipment-nbrs element, but becomes an empty array
        // when the element exists with no equipment-nbr children. The finder receives this
        // distinction as given.
        String[] eqNbrs = null;
        Element eEquipmentNbrs = inETruckDetails.getChild("equipment-nbrs", ns);
        if (eEquipmentNbrs != null) {
            List<Element> listOfEEquipmentNbr = eEquipmentNbrs.getChildren("equipment-nbr", ns);
            eqNbrs = new String[listOfEEquipmentNbr.size()];
            for (int i = 0; i < listOfEEquipmentNbr.size(); i++) {
                // The raw element text is used without trimming or namespace checks on the text
                // itself; only the child lookup uses the parent's namespace.
                eqNbrs[i] = listOfEEquipmentNbr.get(i).getText();
            }
        }

        // All identifiers go into one finder call along with the status group and the required
        // flag; the two null arguments are criteria that this request format does not carry.
        // Whether a missing visit throws or comes back as null is decided inside that finder by
        // inIsRequired, hence the @Nullable on this method.
        final TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisit(tvKey, gosTvKey, truckId, trkcId, null, truckTagId,
                truckLicenseNbr, batNbr, driverCardId, driverLicenseNbr, eqNbrs, null, inStatusGroup, inIsRequired);

        return tvdtls;
    }

    /**
     * Returns whether the element holds an order reference, either an "order-nbr" attribute or an "eq-order" child.
     *
     * @param inETranTypeHolder the element
     * @return true if the element holds an order reference.
     */
    public static boolean hasOrderReference(Element inETranTypeHolder) {
        Namespace ns = inETranTypeHolder.getNamespace();
        // Only the presence of the attribute or child is tested, so an empty order-nbr attribute
        // still counts as an order reference.
        return (inETranTypeHolder.getAttribute("order-nbr", ns) != null || inETranTypeHolder.getChild("eq-order", ns) != null);
    }

    /**
     * Gets the order and subtype from the XML hierarchy provided by a web service client. The sub-type is the existing one if no
     * transaction type is requested, otherwise it is resolved from the requested type and container. If still unknown, it is derived
     * from the order found, else DI if an IDO is referenced, else UK.
     *
     * @param inETranTypeHolder     the element holding the transaction type and order
     * @param inTranTypeRequested   the transaction code request
     * @param inExistingTranSubType  the existing sub type
     * @param inIsAppointment       whether the activity is for an appointment
     * @param inOutSubType          one-element array receiving the resulting sub-type
     * @param inOutEqo              one-element array receiving the resulting equipment order
     * @throws BizViolation    if the resulting sub-type is UK for an appointment
     */
    public static void getOrderAndSubType(Element inETranTypeHolder,
                                          String inTranTypeRequested,
                                          TranSubTypeEnum inExistingTranSubType,
                                          boolean inIsAppointment,
                                          TranSubTypeEnum[] inOutSubType,
                                          EquipmentOrder[] inOutEqo) throws BizViolation {
        Namespace ns = inETranTypeHolder.getNamespace();
        String tranTypeRequestedId = inTranTypeRequested;

        // One-element array used as an out parameter: RoadBizUtil.resolveSubType fills the
        // transaction class, which is then passed to the order search and to the sub-type
        // derivation below. It stays null when the existing sub-type is kept.
        TransactionClassEnum[] tranClass = new TransactionClassEnum[1];
        // The flag is computed from the requested type id string and then passed unchanged to both
        // the order search and the derivation from the order's type.
        boolean isEmpty = TransactionTypeUtil.isEmpty(tranTypeRequestedId);

        // getChild may return null when there is no container child; the null is handed straight
        // to the attribute getter, which then gives a null container number for sub-type
        // resolution.
        String ctrNbr = XmlUtil.getAttributeStringValue(inETranTypeHolder.getChild("container", ns), "eqid", ns);
        // An existing sub-type is kept only when no type is requested at all. In that branch
        // tranClass[0] is never filled, so extractOrder and the derivation below receive a null
        // transaction class.
        if (tranTypeRequestedId == null && inExistingTranSubType != null) {
            inOutSubType[0] = inExistingTranSubType;
        } else {
            // A requested type id is always re-resolved together with the container number, even
            // when an existing sub-type is known, and that result may be null.
            inOutSubType[0] = RoadBizUtil.resolveSubType(tranTypeRequestedId, ctrNbr, tranClass);
        }
        String orderNbr = XmlUtil.getAttributeStringValue(inETranTypeHolder, "order-nbr", ns);
        String lineId = XmlUtil.getAttributeStringValue(inETranTypeHolder, "line-id", ns);

        // The order lookup takes the sub-type as resolved so far, which may still be null. The
        // null is passed through to extractOrder, where it also changes whether an empty result is
        // reported (see there).
        inOutEqo[0] = extractOrder(orderNbr, lineId, inETranTypeHolder.getChild("eq-order", ns), tranClass[0], inOutSubType[0],
                isEmpty);
        //if no sub-type resolved but we found an order, derive it from the order, else DI if there's an IDO
        //or UK
        if (inOutSubType[0] == null) {
            // Example of the fallback chain: with no type requested, no existing sub-type and a
            // found order, the sub-type comes from the order's own sub-type; with no order and an
            // ido-id attribute the result is DI; with neither it is UK.
            if (inOutEqo[0] != null) {
                inOutSubType[0] = RoadBizUtil.getTranSubTypeForOrderType(inOutEqo[0].getEqboSubType(), tranClass[0], isEmpty);
            }
            if (inOutSubType[0] == null) {
                String idoId = XmlUtil.getAttributeStringValue(inETranTypeHolder, "ido-id", ns);
                if (idoId != null) {
                    inOutSubType[0] = TranSubTypeEnum.DI;
                } else {
                    inOutSubType[0] = TranSubTypeEnum.UK;
                }
            }
        }
        // UK is allowed for ordinary gate activity but rejected for appointments. The out arrays
        // have already been filled when this throws, so a caller that catches the violation still
        // sees the UK sub-type and any order found.
        if (TranSubTypeEnum.UK.equals(inOutSubType[0])) {
            if (inIsAppointment) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, null, inOutSubType[0].getKey());
            }
        }
    }

    /**
     * Extract and find an equipment order from the given xml.
     *
     * @param inEqoNbr     the equipment order number
     * @param inLineId     the line identifier
     * @param inEEqOrder   the equipment order element, if any; its attributes take precedence over the number and line arguments
     * @param inTranClass  whether transaction is a pickup or a drop transaction
     * @param inSubType    the transaction sub type
     * @param inIsEmpty    whether arg container is empty
     * @return the equipment order matching the given search criteria. return null if none or more than one found, with a message recorded.
     * @throws BizViolation if the order search fails
     */
    public static EquipmentOrder extractOrder(String inEqoNbr, String inLineId, Element inEEqOrder, TransactionClassEnum inTranClass,
                                              TranSubTypeEnum inSubType, boolean inIsEmpty) throws BizViolation {
        String eqoNbr = null;
        String orderPurposeId = null;
        String orderTypeId = null;
        String lineId = null;
        EquipmentOrder eqo = null;
        // When an eq-order element is given, its attributes replace inEqoNbr and inLineId
        // outright, even when the element lacks them. Order type and purpose can only come from
        // that element; with plain arguments both stay null.
        if (inEEqOrder != null) {
            Namespace ns = inEEqOrder.getNamespace();
            lineId = XmlUtil.getAttributeStringValue(inEEqOrder, "line-id", ns);
            eqoNbr = XmlUtil.getAttributeStringValue(inEEqOrder, "order-nbr", ns);
            orderPurposeId = XmlUtil.getAttributeStringValue(inEEqOrder, "order-purpose", ns);
            orderTypeId = XmlUtil.getAttributeStringValue(inEEqOrder, "order-type", ns);
        } else {
            eqoNbr = inEqoNbr;
            lineId = inLineId;
        }

        LineOperator line = null;
        // An unknown line id is reported as SEVERE through the message collector, but the search
        // still runs, with a null line.
        if (lineId != null) {
            line = LineOperator.findLineOperatorById(lineId);
            if (line == null) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__LINE_UNKNOWN, lineId);
            }
        }

        // Without an order number no search is made and the method returns null without any
        // message.
        if (eqoNbr != null) {
            //find one EQO
            List<EquipmentOrder> orders = RoadManagerUtil.findEquipmentOrders(eqoNbr, orderTypeId, orderPurposeId, line, null, inTranClass, inSubType, inIsEmpty);

            // Only exactly one match is accepted; zero or several matches lead to the error
            // handling that follows and, unless the narrowed retry succeeds, a null result.
            if (orders.size() == 1) {
                eqo = orders.get(0);
                line = LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine());
            } else {
                PropertyKey msgOrderError = null;
                // Zero matches stays silent only when a sub-type was given and neither order type
                // nor purpose was supplied; every other empty result records ORDER_NOT_FOUND, or
                // its _FOR_LINE variant when a known line was given.
                if (orders.isEmpty()) {
                    //no message when a sub-type is given without order type or purpose
                    if (inSubType == null || orderPurposeId != null || orderTypeId != null) {
                        msgOrderError = (line != null ? RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE : RoadPropertyKeys.GATE__ORDER_NOT_FOUND);
                    }
                } else {
                    //Find whether an order is available for the given details using carrierVisitId as filter too.
                    if (inEEqOrder != null) {
                        // Several matches and an eq-order element: the search is repeated,
                        // narrowed by the carrier visit named in the sibling container's
                        // carrier-visit-id. A unique hit there is returned at once and skips the
                        // error message.
                        String carrierVisitId = null;
                        // getChild is called without a namespace argument here, so in JDOM it only
                        // matches a container element that has no namespace, unlike the
                        // namespace-aware lookups elsewhere in this class.
                        if (inEEqOrder.getParentElement() != null && inEEqOrder.getParentElement().getChild("container") != null) {
                            carrierVisitId = inEEqOrder.getParentElement().getChild("container").getAttributeValue("carrier-visit-id");
                        }
                        if (carrierVisitId != null) {
                            // The carrier visit is looked up only among VESSEL visits of the
                            // thread's facility; an id that names a visit of another mode finds
                            // nothing, and no retry is made.
                            CarrierVisit cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.VESSEL, carrierVisitId);
                            if (cv != null) {
                                List<EquipmentOrder> eqOrders = RoadManagerUtil.findEquipmentOrders(eqoNbr, orderTypeId, orderPurposeId, line, cv, inTranClass, inSubType, inIsEmpty);
                                if (eqOrders.size() == 1) {
                                    return eqOrders.get(0);
                                }
                            }
                        }
                    }
                    // Still ambiguous: the too-many error is recorded and eqo stays null. Callers
                    // must therefore check the message collector as well as the return value to
                    // tell "no order" from "ambiguous order".
                    msgOrderError = (line != null ? OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR_LINE : OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR);
                }
                if (msgOrderError != null) {
                    // The message parameters are the order number, then the requested line id,
                    // which may be null.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, msgOrderError, null, new Object[]{eqoNbr, lineId});
                }
            }
        }
        return eqo;
    }

    /*##################################################################################################################
     #                                                                                                                  #
     #                                         Common response snippets                                                 #
     #                                                                                                                  #
     ################################################################################################################### */

    /**
     * Creates the truck-visit element holding only the truck visit keys.
     *
     * @param inTvdtls          the truck visit, if available, or null to just create the element as spec'ed
     * @param inNs              the namespace of the parent for which this truck visit is being created
     * @param inContentFilter   the content filter
     * @return handle to the truck-visit element
     */
    public static Element createBasicTruckVisitElement(TruckVisitDetails inTvdtls, Namespace inNs, XmlContentFilter inContentFilter) {
        // The element takes the caller's namespace so that it matches its parent. With a null
        // visit it comes back empty, which createProcessTruckElement, createTruckVisitElement's
        // null case and addNoTruckVisitElement rely on before adding their own attributes.
        Element eTruckVisit = new Element("truck-visit", inNs);
        if (inTvdtls != null) {
            Namespace ns = eTruckVisit.getNamespace();
            // tv-key holds the visit's gkey and is always written for a real visit (subject to the
            // filter), while gos-tv-key is optional because only visits that came through GOS
            // carry it.
            XmlUtil.setAttribute(eTruckVisit, "tv-key", inTvdtls.getCvdGkey(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "gos-tv-key", inTvdtls.getTvdtlsGosTvKey(), ns, inContentFilter);
        }
        return eTruckVisit;
    }

    /**
     * Creates a truck visit element with its properties and its trucking company, truck, chassis profile, driver and stage children.
     *
     * @param inTvdtls           the truck visit; null results in a mostly empty element
     * @param inNs               the namespace of the parent for which this truck visit is being created
     * @param inContentFilter    the content filter
     * @return handle to the new element
     */
    public static Element createTruckVisitElement(TruckVisitDetails inTvdtls, Namespace inNs, XmlContentFilter inContentFilter) {
        // Starts from the key-only element, so tv-key and gos-tv-key come first. Everything else
        // is added only when a visit is given; a null visit gives back just the empty truck-visit
        // element.
        Element eTruckVisit = createBasicTruckVisitElement(inTvdtls, inNs, inContentFilter);
        Namespace ns = eTruckVisit.getNamespace();
        if (inTvdtls != null) {
            Truck truck = inTvdtls.getTvdtlsTruck();
            if (inTvdtls.getTvdtlsTvAppointmentNbr() != null) {
                // The appointment number is written as a string through String.valueOf; the null
                // check above keeps this from ever producing the text "null".
                String visitAppointmentNbr = String.valueOf(inTvdtls.getTvdtlsTvAppointmentNbr());
                XmlUtil.setOptionalAttribute(eTruckVisit, "appointment-nbr", visitAppointmentNbr, ns, inContentFilter);
            }

            XmlUtil.setOptionalAttribute(eTruckVisit, "tracking-tag-id", inTvdtls.getTvdtlsTruckAeiTagId(), ns,
                    inContentFilter);
            if (truck != null) {
                // is-internal is written only when a Truck entity is linked, and a null
                // isInternal() is written as false rather than left out.
                XmlUtil.setAttribute(eTruckVisit, "is-internal", Boolean.valueOf(Boolean.TRUE.equals(truck.isInternal())), ns,
                        inContentFilter);
            }

            XmlUtil.setOptionalAttribute(eTruckVisit, "next-stage-id", inTvdtls.getTvdtlsNextStageId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "next-exchange-area-id", inTvdtls.getTvdtlsNextExchangeAreaId(), ns, inContentFilter);
            if (inTvdtls.getTvdtlsExchangeLane() != null) {
                // The exchange lane id and name bypass the content filter, unlike most attributes
                // of this element, so a restrictive format still includes them whenever a lane is
                // set.
                XmlUtil.setAttribute(eTruckVisit, "exchange-lane-id", inTvdtls.getTvdtlsExchangeLane().getLaneId(), ns);
                XmlUtil.setAttribute(eTruckVisit, "exchange-lane-name", inTvdtls.getTvdtlsExchangeLane().getLaneDescription(), ns);
            }
            XmlUtil.setOptionalAttribute(eTruckVisit, "scale-weight", inTvdtls.getTvdtlsScaleWeight(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inTvdtls.getTvdtlsBatNbr(), ns, inContentFilter);

            // status is always written for a real visit; the other routing attributes around it
            // are optional and may be missing.
            XmlUtil.setAttribute(eTruckVisit, "status", inTvdtls.getTvdtlsStatus(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "action", inTvdtls.getTruckActionId(), ns, inContentFilter);
            XmlUtil.setAttribute(eTruckVisit, "gate-id", (inTvdtls.getTvdtlsGate() != null ? inTvdtls.getTvdtlsGate().getGateId() : null), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "entered", inTvdtls.getTvdtlsEnteredYard(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "exited", inTvdtls.getTvdtlsExitedYard(), ns, inContentFilter);
            if (inTvdtls.getTvdtlsTrkCompany() != null) {
                // XmlUtil.addElement can return null, which the guard allows for; in that case the
                // trucking company's attributes are skipped as well.
                Element eTruckingCo = XmlUtil.addElement(eTruckVisit, "trucking-co", inContentFilter);
                if (eTruckingCo != null) {
                    XmlUtil.setOptionalAttribute(eTruckingCo, "id", inTvdtls.getTvdtlsTrkCompany().getBzuId(),
                            ns, inContentFilter);
                    XmlUtil.setOptionalAttribute(eTruckingCo, "name", inTvdtls.getTvdtlsTrkCompany().getBzuName(),
                            ns, inContentFilter);
                }
            }
            // The truck element is added even when the visit has no Truck entity, so that the
            // fallbacks below can still report the identifiers copied onto the visit itself.
            Element eTruck = XmlUtil.addElement(eTruckVisit, "truck", inContentFilter);
            String truckLicenseNbr = null;
            String truckId = null;
            String truckTagId = null;
            String truckBatNbr = null;
            if (truck != null) {
                truckLicenseNbr = truck.getTruckLicenseNbr();
                truckId = truck.getTruckId();
                truckTagId = truck.getTruckAeiTagId();
                truckBatNbr = truck.getTruckBatNbr();
            }
            //fall back to the visit's own values where the truck has none
            if (truckLicenseNbr == null) {
                truckLicenseNbr = inTvdtls.getTruckLicenseNbr();
            }
            if (truckId == null) {
                truckId = inTvdtls.getTvdtlsTruckId();
            }
            // Each identifier falls back on its own. Example: a truck with license nbr 'ABC' and
            // no tag id writes license-nbr 'ABC' from the truck and tag-id from the visit's own
            // AEI tag id.
            if (truckTagId == null) {
                truckTagId = inTvdtls.getTvdtlsTruckAeiTagId();
            }
            if (truckBatNbr == null) {
                truckBatNbr = inTvdtls.getTvdtlsBatNbr();
            }
            if (eTruck != null) {
                XmlUtil.setOptionalAttribute(eTruck, "id", truckId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "tag-id", truckTagId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "license-nbr", truckLicenseNbr, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "bat-nbr", truckBatNbr, ns, inContentFilter);
            }
            // A chassis-profile child is written only when a profile is linked, and it carries
            // just the profile id.
            if (inTvdtls.getTvdtlsChassisProfile() != null) {
                Element eChassisProfile = XmlUtil.addElement(eTruckVisit, "chassis-profile", inContentFilter);
                if (eChassisProfile != null) {
                    XmlUtil.setOptionalAttribute(eChassisProfile, "id", inTvdtls.getTvdtlsChassisProfile().getChproId(), ns,
                            inContentFilter);
                }
            }
            // The driver child carries only the card id and the name; the driver's license number
            // is not written on the response side.
            if (inTvdtls.getTvdtlsDriver() != null) {
                Element eDriver = XmlUtil.addElement(eTruckVisit, "driver", inContentFilter);
                if (eDriver != null) {
                    XmlUtil.setOptionalAttribute(eDriver, "card-id", inTvdtls.getTvdtlsDriver().getDriverCardId(), ns,
                            inContentFilter);
                    XmlUtil.setOptionalAttribute(eDriver, "driver-name", inTvdtls.getTvdtlsDriver().getDriverName(), ns, inContentFilter);
                }
            }
            // Stages come from the visit's statistics. The set's iteration order decides the order
            // of truck-stage elements, so consumers should not assume chronological order.
            TruckVisitStats tvStats = inTvdtls.getStats();
            if (tvStats != null && tvStats.getTvstatStages() != null) {
                Element eStages = XmlUtil.addElement(eTruckVisit, "truck-stages", inContentFilter);
                if (eStages != null) {
                    for (TruckVisitStage tvStage : (Set<TruckVisitStage>) tvStats.getTvstatStages()) {
                        // truck-stage is created with no namespace and its attributes are not
                        // filtered, while the enclosing truck-stages element is subject to the
                        // filter. had-trouble turns a null flag into false.
                        Element eStage = new Element("truck-stage");
                        eStages.addContent(eStage);
                        XmlUtil.setOptionalAttribute(eStage, "id", tvStage.getTvstageId(), ns);
                        XmlUtil.setOptionalAttribute(eStage, "started", tvStage.getTvstageStart(), ns);
                        XmlUtil.setOptionalAttribute(eStage, "completed", tvStage.getTvstageEnd(), ns);
                        XmlUtil.setAttribute(eStage, "had-trouble",
                                Boolean.valueOf(Boolean.TRUE.equals(tvStage.getTvstageHadTrouble())), ns);
                        // Each stage carries its own audit child; whether it appears is decided by
                        // the filter inside addAuditDetails.
                        addAuditDetails(
                                eStage, tvStage.getTvstageCreator(), tvStage.getTvstageCreated(), tvStage.getTvstageChanger(),
                                tvStage.getTvstageChanged(), inContentFilter);
                    }
                }
            }
            // The eight flex strings and two flex dates are written under names that match the
            // visit's getter numbers, each only when set.
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string01", inTvdtls.getTvdtlsFlexString01(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string02", inTvdtls.getTvdtlsFlexString02(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string03", inTvdtls.getTvdtlsFlexString03(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string04", inTvdtls.getTvdtlsFlexString04(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string05", inTvdtls.getTvdtlsFlexString05(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string06", inTvdtls.getTvdtlsFlexString06(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string07", inTvdtls.getTvdtlsFlexString07(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-string08", inTvdtls.getTvdtlsFlexString08(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-date01", inTvdtls.getTvdtlsFlexDate01(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "tvdtls-flex-date02", inTvdtls.getTvdtlsFlexDate02(), ns, inContentFilter);
        }
        return eTruckVisit;
    }

    /**
     * Only the audit element itself is subject to the content filter; once it exists, its four
     * attributes are written whenever non-null. It is used for truck stages, transaction stages
     * and transactions.
     */
    public static void addAuditDetails(Element inEParent, String inCreator, Date inCreated, String inLastChanger, Date inLastChanged, XmlContentFilter inContentFilter) {
        Element eAudit = XmlUtil.addElement(inEParent, "audit", inContentFilter);
        if (eAudit != null) {
            XmlUtil.setOptionalAttribute(eAudit, "creator", inCreator, eAudit.getNamespace());
            XmlUtil.setOptionalAttribute(eAudit, "created", inCreated, eAudit.getNamespace());
            XmlUtil.setOptionalAttribute(eAudit, "last-changer", inLastChanger, eAudit.getNamespace());
            XmlUtil.setOptionalAttribute(eAudit, "last-changed", inLastChanged, eAudit.getNamespace());
        }
    }

    public static Element getTruckTransactionElement(Element inElement) {
        Namespace ns = inElement.getNamespace();
        // Namespace-aware lookup; a transaction element in another namespace is treated as absent,
        // which makes the transaction lookup treat it as not given.
        return inElement.getChild("truck-transaction", ns);
    }


    public static TruckTransaction getTruckTransaction(Element inElement, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses) throws BizViolation {
        // Convenience form that treats the transaction reference as required, so a missing
        // reference ends in the not-found failure rather than a null result.
        return getTruckTransaction(inElement, inTvStatuses, inTranStatuses, true);
    }

    public static TruckTransaction getTruckTransaction(Element inElement, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses, boolean inRequired) throws BizViolation {
        /*
         * The truck-transaction element is:
         *
         *    <truck-transaction tran-key='[tran-key]' ctr-nbr='[ctr-nbr]'/>
         */
        Namespace ns = inElement.getNamespace();
        Element transactionElement = getTruckTransactionElement(inElement);

        // Both identifiers are null when the truck-transaction child is absent; with inRequired
        // false that combination means "no transaction" and null is returned without any error.
        Long tranGkey = transactionElement != null ? XmlUtil.getAttributeLongValue(transactionElement, "tran-key", ns) : null;
        String containerId = transactionElement != null ? XmlUtil.getAttributeStringValue(transactionElement, "ctr-nbr", ns) : null;

        if ((tranGkey == null) && (containerId == null) && !inRequired) {
            return null;
        } else {
            TruckTransaction truckTransaction;
            // tran-key takes precedence over ctr-nbr. The container path picks the latest
            // transaction for that container, limited to the given visit and transaction statuses.
            if (tranGkey != null) {
                truckTransaction = TruckTransaction.findTruckTransactionByGkey(tranGkey);
            } else {
                truckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(containerId, inTvStatuses, inTranStatuses);
            }

            if (truckTransaction == null) {
                // The failure quotes tranGkey, which is null when the lookup was made by container
                // number.
                throw BizFailure.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, tranGkey);
            }
            // reject transactions that are already cancelled or closed
            TranStatusEnum status = truckTransaction.getTranStatus();
            // CANCEL and CLOSED transactions raise a BizWarning instead of being returned, so a
            // caller gets either an open transaction or an exception; the message carries the key
            // and the status name.
            if (TranStatusEnum.CANCEL.equals(status) || TranStatusEnum.CLOSED.equals(status)) {
                throw BizWarning.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, tranGkey, status.getName());
            }
            return truckTransaction;
        }
    }


    public static Element createBasicTruckTransactionElement(TruckTransaction inTruckTransaction, XmlContentFilter inContentFilter) {
        /*
         * The basic truck transaction element looks like:
         *
         *    <truck-transaction tran-key='[gkey]' tran-nbr='[truck-tran-id]'/>
         *
         */
        Element eTruckTransaction = new Element("truck-transaction");
        // The element is created without a namespace, unlike the truck-visit element, which takes
        // the parent's namespace.
        Namespace ns = eTruckTransaction.getNamespace();
        XmlUtil.setAttribute(eTruckTransaction, "tran-key", inTruckTransaction.getTranGkey(), ns, inContentFilter);
        XmlUtil.setAttribute(eTruckTransaction, "tran-nbr", inTruckTransaction.getTranNbr(), ns, inContentFilter);
        // When embeddedTransactionFormat is true the transactions are nested inside truck-visit
        // (see addVisitAndTransactionElements) and tv-key is left out; otherwise each transaction
        // carries tv-key to tie it back to its visit. This path expects the transaction to have a
        // truck visit.
        if (!GateApiXmlUtil.embeddedTransactionFormat(ContextHelper.getThreadUserContext())) {
            XmlUtil.setAttribute(eTruckTransaction, "tv-key", inTruckTransaction.getTranTruckVisit().getCvdGkey(), ns, inContentFilter);
        }
        // seq-nbr is optional; addTransactionsElement sorts by gkey instead whenever any
        // transaction lacks it.
        XmlUtil.setOptionalAttribute(eTruckTransaction, "seq-nbr", inTruckTransaction.getTranSeqNbr(), ns, inContentFilter);
        return eTruckTransaction;
    }

    public static Element createTruckTransactionElement(TruckTransaction inTran, XmlContentFilter inContentFilter) {
        Element eTruckTransaction = createBasicTruckTransactionElement(inTran, inContentFilter);
        Namespace ns = eTruckTransaction.getNamespace();

        // The sub-type is written in its trucker-friendly form rather than as the internal
        // TranSubTypeEnum key.
        TruckerFriendlyTranSubTypeEnum tranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTran.getTranSubType());

        String appointmentNbr = inTran.getTranAppointmentNbr();
        String orderNbr = inTran.getTranEqoNbr();

        // Freight kind and unit category are written as enum keys and left out when unset.
        String freightKind = inTran.getTranCtrFreightKind() != null ? inTran.getTranCtrFreightKind().getKey() : null;
        String category = null;

        UnitCategoryEnum uce = inTran.getTranUnitCategory();
        if (uce != null) {
            category = uce.getKey();
        }

        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-type", tranType, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "category", category, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "freight-kind", freightKind, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "exchange-area-id", inTran.getTranExchangeAreaId(), ns, inContentFilter);
        if (inTran.getTranExchangeLane() != null) {
            XmlUtil.setOptionalAttribute(eTruckTransaction, "exchange-lane-id", inTran.getTranExchangeLane().getLaneId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckTransaction, "exchange-lane-name", inTran.getTranExchangeLane().getLaneDescription(), ns, inContentFilter);
        }

        LocPosition eqPosition = inTran.getEqPosition();
        if (eqPosition != null) {
            // mission prefers the transaction's ticket position id when it has text, otherwise the
            // equipment position's slot. Both mission and block-id bypass the content filter.
            XmlUtil.setOptionalAttribute(eTruckTransaction, "mission",
                    (StringUtils.hasLength(inTran.getTranCtrTicketPosId())) ? inTran.getTranCtrTicketPosId() :
                            eqPosition.getPosSlot(), ns);
            XmlUtil.setOptionalAttribute(eTruckTransaction, "block-id", eqPosition.getBlockName(), ns);
        }

        XmlUtil.setOptionalAttribute(eTruckTransaction, "che-id", inTran.getTranCheId(), ns);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "next-stage-id", inTran.getTranNextStageId(), ns);
        // gate-id is the next gate the transaction goes to and is written without the filter when
        // one is set.
        if (inTran.getNextGate() != null) {
            XmlUtil.setAttribute(eTruckTransaction, "gate-id", inTran.getNextGate().getGateId(), ns);
        }
        XmlUtil.setOptionalAttribute(eTruckTransaction, "appointment-nbr", appointmentNbr, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "order-nbr", orderNbr, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "status", inTran.getTranStatus(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "is-confirmed", inTran.getTranIsConfirmed(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "pin", inTran.getTranPinNbr(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "action", inTran.getTruckActionId(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "notes", inTran.getTranNotes(), ns, inContentFilter);

        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string01", inTran.getTranFlexString01(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string02", inTran.getTranFlexString02(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string03", inTran.getTranFlexString03(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string04", inTran.getTranFlexString04(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string05", inTran.getTranFlexString05(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string06", inTran.getTranFlexString06(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string07", inTran.getTranFlexString07(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-string08", inTran.getTranFlexString08(), ns, inContentFilter);

        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-date01", inTran.getTranFlexDate01(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-date02", inTran.getTranFlexDate02(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-date03", inTran.getTranFlexDate03(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tran-flex-date04", inTran.getTranFlexDate04(), ns, inContentFilter);

        // is-hazard and tank-rails close the element; tank-rails is written here as the enum held
        // by the transaction.
        XmlUtil.setOptionalAttribute(eTruckTransaction, "is-hazard", inTran.getTranIsHazard(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tank-rails", inTran.getTranTankRails(), ns, inContentFilter);
        return eTruckTransaction;
    }

    public static void addTruckTransactionsElement(Element inEParent, List<TruckTransaction> inTruckTransactionList, XmlContentFilter inContentFilter) {
        // Unlike addTransactionsElement, this writes only each summary element plus its stored
        // document messages, with no container, chassis, order or document children, and it keeps
        // the list's order.
        Element eTruckTransactions = XmlUtil.addElement(inEParent, "truck-transactions", inContentFilter);
        if (eTruckTransactions != null) {
            for (TruckTransaction truckTransaction : inTruckTransactionList) {
                Element eTruckTransaction = createTruckTransactionElement(truckTransaction, inContentFilter);
                // Messages are attached before the transaction element is added to its parent; the
                // order makes no difference to the resulting tree.
                addTransactionMessages(eTruckTransaction, truckTransaction);
                eTruckTransactions.addContent(eTruckTransaction);
            }
        }
    }

    public static void addTransactionMessages(Element inETruckTransaction, TruckTransaction inTruckTransaction) {
        // The messages element is always added, even when the transaction has no stored
        // DocumentMessage rows, so consumers see an empty messages element. Neither it nor its
        // children go through a content filter.
        Element eDocMsgs = new Element("messages");
        Namespace nsDocMsgs = eDocMsgs.getNamespace();

        // These are persisted document messages with stored text and severity, not UserMessages
        // translated per locale as in addMessages.
        List<DocumentMessage> docMsgs = DocumentMessage.findByTransaction(inTruckTransaction);
        for (DocumentMessage docMsg : docMsgs) {
            Element eDocMsg = new Element("message");
            XmlUtil.setAttribute(eDocMsg, "message-id", docMsg.getDocmsgMsgId(), nsDocMsgs);
            XmlUtil.setAttribute(eDocMsg, "message-text", docMsg.getDocmsgMsgText(), nsDocMsgs);
            XmlUtil.setAttribute(eDocMsg, "message-severity", docMsg.getDocmsgSeverity(), nsDocMsgs);
            eDocMsgs.addContent(eDocMsg);
        }
        inETruckTransaction.addContent(eDocMsgs);
    }

    public static void addTransactionDamages(Element inETransaction, UnitEquipDamages inDamages, XmlContentFilter inContentFilter) {
        // Nothing is written when there is no damages object or it has no items.
        if ((inDamages != null) && (!inDamages.getDmgsItems().isEmpty())) {
            Element eDamages = XmlUtil.addElement(inETransaction, "damages", inContentFilter);
            if (eDamages != null) {
                Namespace ns = eDamages.getNamespace();
                for (UnitEquipDamageItem damage : inDamages.getDmgsItems()) {
                    Element eDamage = new Element("damage");
                    XmlUtil.setOptionalAttribute(eDamage, "location", damage.getDmgitemLocation(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "quantity", damage.getDmgitemQuantity(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "length", damage.getDmgitemLength(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "width", damage.getDmgitemWidth(), ns);
                    // Severity, type and component are dereferenced without null checks, so every
                    // item must carry all three; location, sizes, dates and description are
                    // optional.
                    XmlUtil.setOptionalAttribute(eDamage, "severity", damage.getDmgitemSeverity().getKey(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "reported", damage.getDmgitemReported(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "repaired", damage.getDmgitemRepaired(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "description", damage.getDmgitemDescription(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "type", damage.getDmgitemType().getEqdmgtypId(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "type-description", damage.getDmgitemType().getEqdmgtypDescription(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "component-id", damage.getDmgitemComponent().getEqcmpId(), ns);
                    XmlUtil.setOptionalAttribute(eDamage, "component-description", damage.getDmgitemComponent().getEqcmpDescription(), ns);
                    eDamages.addContent(eDamage);
                }
            }
        }
    }

    public static Element createProcessTruckElement(GateLane inLane, String inStageId,
                                                    String inTruckLicenseNbr, String inTagId, String inBatNbr,
                                                    Long inGosTvKey, long inScanSetId, boolean inSendToTrouble) {
        /*
         * The basic process truck element looks like:
         *
         *    <process-truck scan-status='[scan-status]' scan-set-id='[scan-set-id]' retry='[retry]' send-to-trouble='[send-to-trouble]'>
         *       <gate-id>[gate-id]</gate-id>
         *       <stage-id>[stage-id]</stage-id>
         *       <lane-id>[lane-id]</lane-id>
         *       <truck license-nbr='[license-nbr]' tag-id='[tag-id]'/>
         *       <truck-visit bat-nbr='[bat-nbr]' gos-tv-key='[gos-tv-key]' ...>
         *       <timestamp>[yyyy-MM-ddTHH:mm:ss]</timestamp>
         *    </process-truck>
         */
        Element eProcessTruck = new Element("process-truck");
        Namespace ns = eProcessTruck.getNamespace();
        // scan-status is always written as "0", and retry is always the inverse of
        // send-to-trouble, so exactly one of the two flags is true.
        XmlUtil.setAttribute(eProcessTruck, "scan-status", "0", ns);
        XmlUtil.setAttribute(eProcessTruck, "scan-set-id", inScanSetId, ns);

        boolean retry = !inSendToTrouble;
        XmlUtil.setAttribute(eProcessTruck, "retry", retry, ns);
        XmlUtil.setAttribute(eProcessTruck, "send-to-trouble", inSendToTrouble, ns);

        // gate-id, stage-id and lane-id are text children without a namespace, the same form that
        // extractGatePosition reads back from a process-truck element.
        Element eGateId = new Element("gate-id");
        // The lane must belong to a gate; the gate id is taken from it rather than passed in.
        eGateId.setText(inLane.getGatelnGate().getGateId());
        eProcessTruck.addContent(eGateId);

        Element eStageId = new Element("stage-id");
        eStageId.setText(inStageId);
        eProcessTruck.addContent(eStageId);

        Element eLaneId = new Element("lane-id");
        eLaneId.setText(inLane.getLaneId());
        eProcessTruck.addContent(eLaneId);

        Element eTruck = new Element("truck", ns);
        XmlUtil.setOptionalAttribute(eTruck, "license-nbr", inTruckLicenseNbr, ns);
        XmlUtil.setOptionalAttribute(eTruck, "tag-id", inTagId, ns);
        eProcessTruck.addContent(eTruck);

        // A key-less truck-visit element built with no filter. It carries only bat-nbr and
        // gos-tv-key, two of the attributes findTruckVisit reads from a truck-visit child.
        Element eTruckVisit = createBasicTruckVisitElement(null, ns, null);
        XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inBatNbr, ns);
        XmlUtil.setOptionalAttribute(eTruckVisit, "gos-tv-key", inGosTvKey, ns);
        eProcessTruck.addContent(eTruckVisit);

        Element eTimestamp = new Element("timestamp");
        // The timestamp is the current server time formatted by XmlUtil.format, not a time taken
        // from the lane or the truck.
        eTimestamp.setText(XmlUtil.format(new Date()));
        eProcessTruck.addContent(eTimestamp);

        return eProcessTruck;
    }

    public static Element createStageDoneMessage(TruckVisitDetails inTv) {
        /*
         * The stage done element looks like:
         *
         *    <stage-done>
         *       <gate-id>[gate-id]</gate-id>
         *       <stage-id>[stage-id]</stage-id>
         *       <truck-visit ...>
         *       <timestamp>[yyyy-MM-ddTHH:mm:ss]</timestamp>
         *    </stage-done>
         */
        Element eStageDone = new Element("stage-done");
        Namespace ns = eStageDone.getNamespace();

        Element eGateId = new Element("gate-id");
        // The visit must have a gate. The stage reported is the visit's next stage id.
        eGateId.setText(inTv.getTvdtlsGate().getGateId());
        eStageDone.addContent(eGateId);

        Element eStageId = new Element("stage-id");
        eStageId.setText(inTv.getTvdtlsNextStageId());
        eStageDone.addContent(eStageId);

        // A key-only truck-visit element with no filter, so tv-key is always present for the
        // receiver.
        Element eTruckVisit = createBasicTruckVisitElement(inTv, ns, null);
        eStageDone.addContent(eTruckVisit);

        Element eTimestamp = new Element("timestamp");
        eTimestamp.setText(XmlUtil.format(new Date()));
        eStageDone.addContent(eTimestamp);

        return eStageDone;
    }

	/**
	 * Fills a container element with the container details of a TruckTransaction, including
	 * oog, reefer, hazard, placard and routing details. Transactions in trouble status are
	 * handled by populateContainerElementFromTran.
	 * @param inEContainer - container element that needs to be populated.
	 * @param inTran - source TruckTransaction object.
	 * @param inContentFilter - filter deciding which attributes and elements are written.
	 */
	public static void populateContainerElement(Element inEContainer, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		if (inEContainer != null) {
			// A TROUBLE transaction is rendered from its raw fields by
			// populateContainerElementFromTran; every other status reads linked entities
			// (container, chassis, unit) first and falls back to stored values.
			if (inTran != null && inTran.getTranStatus() != null && inTran.getTranStatus().equals(TranStatusEnum.TROUBLE)) {
				populateContainerElementFromTran(inEContainer, inTran, inContentFilter);
			} else {
				Container container = inTran.getTranContainer();
				Chassis chassis = inTran.getTranChassis();
				// Container id: the entity's full id, else the transaction's container number; a
				// non-null transaction number that differs from the assigned one overrides the
				// entity; the assigned number is the last resort. Example: entity A, number B,
				// assigned C gives B; entity A, number B, no assigned gives A; no entity, no
				// number, assigned C gives C.
				String containerId = (container != null) ? container.getEqIdFull() : inTran.getTranCtrNbr();
				if (inTran.getTranCtrNbr() != null && inTran.getTranCtrNbrAssigned() != null && !inTran.getTranCtrNbr().equals(inTran.getTranCtrNbrAssigned())) {
					//Prefer the container number on the transaction when it differs from the assigned one.
					containerId = inTran.getTranCtrNbr();	
				}
				if (containerId == null && inTran.getTranCtrNbrAssigned() != null) {
					containerId = inTran.getTranCtrNbrAssigned();
				}
				String typeId;
				String typeDescription = null;
				// The type comes from the container entity's equipment type, else it is looked up
				// by the type id stored on the transaction; an unknown or null id leaves the
				// description null.
				if (container != null) {
					typeId = container.getEqEquipType().getEqtypId();
					typeDescription = container.getEqEquipType().getEqtypDescription();
				} else {
					typeId = inTran.getTranCtrTypeId();
					EquipType ctrType = EquipType.findEquipType(typeId);
					if (ctrType != null) {
						typeDescription = ctrType.getEqtypDescription();
					}
				}
				String onChassisId = (chassis != null) ? chassis.getEqIdFull(): null;
				String sealNbr1 = inTran.getTranSealNbr1();
				String sealNbr2 = inTran.getTranSealNbr2();
				String sealNbr3 = inTran.getTranSealNbr3();
				String sealNbr4 = inTran.getTranSealNbr4();
				String commodityId = (inTran.getTranCommodity() != null) ? inTran.getTranCommodity().getCmdyId() : null;
				Double grossWeight = inTran.getTranCtrGrossWeight();
				Double safeWeight = inTran.getTranCtrSafeWeight();
				String lineId = inTran.getTranLineId();
				boolean chsIsOwners = inTran.getTranChsIsOwners();
				String carrierVisitId = (inTran.getTranCarrierVisit() != null) ? inTran.getTranCarrierVisit().getCvId() : null;
				Double vgmWeight = inTran.getTranCtrVGMWeight();
				String vgmEntity = inTran.getTranCtrVGMEntity();
				String departureOrderNbr = inTran.getTranEqoNbr();

				Namespace ns = inEContainer.getNamespace();
				//set all the attributes only if it exists.
				XmlUtil.setOptionalAttribute(inEContainer, "eqid", containerId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "type", typeId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "type-description", typeDescription, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "on-chassis-id", onChassisId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "chs-is-owners", chsIsOwners, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "truck-position", inTran.getTranCtrTruckPosition(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "door-direction", inTran.getTranCtrDoorDirection(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "tank-rails", inTran.getTranTankRails(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "center-to-back-mm", inTran.getTranCtrCenterToChassisBackMm(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-1", sealNbr1, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-2", sealNbr2, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-3", sealNbr3, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-4", sealNbr4, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "is-sealed", inTran.getTranCtrIsSealed(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "commodity-id", commodityId, ns, inContentFilter);
				// grade-id and grade-description appear only when the transaction has an equipment
				// grade.
				if (inTran.getTranEqGrade() != null) {
					XmlUtil.setOptionalAttribute(inEContainer, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(inEContainer, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
				}
				XmlUtil.setOptionalAttribute(inEContainer, "gross-weight", grossWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "safe-weight", safeWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "tare-weight", inTran.getTranCtrTareWeight(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "vgm-weight", vgmWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "vgm-entity", vgmEntity, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);
				//Slot and block details from the equipment position.
				LocPosition eqPosition = inTran.getEqPosition();
				// Slot naming depends on direction: a delivery writes the position's slot as
				// "slot", a receival as "planned-slot", and any other direction writes only
				// block-id. Slot and block bypass the content filter.
				if (eqPosition != null) {
					String attrIdSlot = null;
					if (inTran.isDelivery()) {
						attrIdSlot = "slot";
					} else if (inTran.isReceival()) {
						attrIdSlot = "planned-slot";
					}
					if (attrIdSlot != null) {
						XmlUtil.setOptionalAttribute(inEContainer, attrIdSlot, eqPosition.getPosSlot(), ns);
					}
					XmlUtil.setOptionalAttribute(inEContainer, "block-id", eqPosition.getBlockName(), ns);
				}

				XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

				// Unit and UFV flex fields are attributes on the container element itself. Owner
				// and operator come only from a linked container entity, so a container known only
				// by number gets none here.
				addUnitFlexFields(inEContainer, inTran, inContentFilter);
				addUfvFlexFields(inEContainer, inTran, inContentFilter);
				addOwnerAndOperator(inEContainer, container, inContentFilter);
				// addCtrAccessory always tries to add an accessory element, even when the
				// transaction has no accessory.
				addCtrAccessory(inEContainer, inTran, inTran.getTranCtrAccessory(), inContentFilter);

				// oog is written when the transaction is flagged OOG or when isTranReallyOog says
				// so. is-oog then reflects only the flag, so it can read false inside an oog
				// element.
				if (inTran.getTranIsOog() || inTran.isTranReallyOog()) {
					Element eOog = XmlUtil.addElement(inEContainer, "oog", inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "is-oog", inTran.getTranIsOog(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-top", inTran.getTranOogTop(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-left", inTran.getTranOogLeft(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-right", inTran.getTranOogRight(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-front", inTran.getTranOogFront(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-back", inTran.getTranOogBack(), ns, inContentFilter);
				}
				addTransactionDamages(inEContainer, inTran.getTranCtrDmg(), inContentFilter);
				// Reefer data only for live reefers. reefer-details is added directly rather than
				// through addElement, so the content filter cannot drop the element itself. Each
				// temperature child's unit attribute is always the literal "C".
				if (inTran.isLiveReefer()) {
					Element eReefer = new Element("reefer-details");
					inEContainer.addContent(eReefer);
					//Temperature Details
					if (inTran.getTranTempRequired() != null) {
						Element eTempRequired = new Element("temp-required");
						XmlUtil.setAttribute(eTempRequired, "unit", String.valueOf("C"), ns, inContentFilter);
						eTempRequired.setText(String.valueOf(inTran.getTranTempRequired()));
						eReefer.addContent(eTempRequired);
					}
					if (inTran.getTranTempObserved() != null) {
						Element eTempObserved = new Element("temp-observed");
						XmlUtil.setAttribute(eTempObserved, "unit", String.valueOf("C"), ns, inContentFilter);
						eTempObserved.setText(String.valueOf(inTran.getTranTempObserved()));
						eReefer.addContent(eTempObserved);
					}
					if (inTran.getTranTempSetting() != null) {
						Element eTempSetting = new Element("temp-setting");
						XmlUtil.setAttribute(eTempSetting, "unit", String.valueOf("C"), ns, inContentFilter);
						eTempSetting.setText(String.valueOf(inTran.getTranTempSetting()));
						eReefer.addContent(eTempSetting);
					}
					//Temp Min and Temp Max for the container.
					if (inTran.getTranUnit() != null) {
						// The max and min limits are read from the reefer requirements of the
						// unit's goods and written only when set, max before min; without a linked
						// unit neither appears.
						ReeferRqmnts reeferRqmnts = inTran.getTranUnit().ensureGoods().getGdsReeferRqmnts();
						if (reeferRqmnts != null) {
							if (reeferRqmnts.getRfreqTempLimitMaxC() != null) {
								Element eTempMax = new Element("temp-max");
								XmlUtil.setAttribute(eTempMax, "unit", String.valueOf("C"), ns, inContentFilter);
								eTempMax.setText(String.valueOf(reeferRqmnts.getRfreqTempLimitMaxC()));
								eReefer.addContent(eTempMax);
							}
							if (reeferRqmnts.getRfreqTempLimitMinC() != null) {
								Element eTempMin = new Element("temp-min");
								XmlUtil.setAttribute(eTempMin, "unit",  String.valueOf("C"), ns, inContentFilter);
								eTempMin.setText(String.valueOf(reeferRqmnts.getRfreqTempLimitMinC()));
								eReefer.addContent(eTempMin);
							}
						}
					}

					// reefer-hours, o2, co2, fault code and fuel level are attributes of
					// reefer-details, while temperatures, vent data and humidity are child
					// elements. The extract methods read them back partly as children.
					XmlUtil.setOptionalAttribute(eReefer, "reefer-hours", inTran.getTranReeferHours(), ns, inContentFilter);

					// vent-details appears only when a required vent value exists; its unit is an
					// attribute, and the required and setting values are text children.
					if (inTran.getTranVentRequired() != null) {
						Element eVent = new Element("vent-details");
						eReefer.addContent(eVent);

						XmlUtil.setOptionalAttribute(eVent, "unit", inTran.getTranVentUnit(), ns, inContentFilter);
						if (inTran.getTranVentRequired() != null) {
							Element eVentRequired = new Element("vent-required");
							eVent.addContent(eVentRequired);
							eVentRequired.setText(String.valueOf(inTran.getTranVentRequired()));
						}
						if (inTran.getTranVentSetting() != null) {
							Element eVentSetting = new Element("vent-setting");
							eVent.addContent(eVentSetting);
							eVentSetting.setText(String.valueOf(inTran.getTranVentSetting()));
						}
					}

					if (inTran.getTranHumidityRequired() != null) {
						Element eHumidityRequired = new Element("humidity-required");
						eHumidityRequired.setText(String.valueOf(inTran.getTranHumidityRequired()));
						eReefer.addContent(eHumidityRequired);
					}

					XmlUtil.setOptionalAttribute(eReefer, "o2-required", inTran.getTranO2Required(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eReefer, "co2-required", inTran.getTranCo2Required(), ns, inContentFilter);

					XmlUtil.setOptionalAttribute(eReefer, "fault-code", inTran.getTranReeferFaultCode(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eReefer, "fuel-level", inTran.getTranReeferFuelLevel(), ns, inContentFilter);
				}
				// Hazard items are written in the order given by
				// getHazardItemsIteratorOrderedBySeverity. Each hazard nests its own placards,
				// separate from the transaction-level placards written next. The IMDG class must
				// be set on every item.
				if (inTran.getTranHaz() != null && !inTran.getTranHaz().getHzrdItems().isEmpty()) {
					Element eHazards = XmlUtil.addElement(inEContainer,"hazards", inContentFilter);
					if (eHazards != null) {
						Iterator<HazardItem> itr = inTran.getTranHaz().getHazardItemsIteratorOrderedBySeverity();
						while (itr.hasNext()) {
							HazardItem hazitm = itr.next();
							Element eHazard = new Element("hazard"); // Note, each hazard goes directly under the hazards element
							eHazards.addContent(eHazard);
							XmlUtil.setAttribute(eHazard, "imdg-class",hazitm.getHzrdiImdgClass().getKey(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "un-nbr", hazitm.getHzrdiUNnum(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "ltd-qty",hazitm.getHzrdiLtdQty(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "marine-pollutants",hazitm.getHzrdiMarinePollutants(), ns, inContentFilter);
							if (hazitm.getHzrdiSecondaryIMO1() != null) {
								XmlUtil.setAttribute(eHazard, "secondary-imo-1",hazitm.getHzrdiSecondaryIMO1().getKey(), ns, inContentFilter);
							}
							if (hazitm.getHzrdiSecondaryIMO2() != null) {
								XmlUtil.setAttribute(eHazard, "secondary-imo-2",hazitm.getHzrdiSecondaryIMO2().getKey(), ns, inContentFilter);
							}
							Element ePlacards = XmlUtil.addElement(eHazard, "placards", inContentFilter); // Note, adding the placards to <hazard>
							if (ePlacards != null) {
								for (Placard hazPlacard : hazitm.getAllPlacards()) {
									Element ePlacard = new Element("placard");
									ePlacards.addContent(ePlacard);
									XmlUtil.setAttribute(ePlacard,  "text",hazPlacard.getPlacardText(), ns, inContentFilter);
								}
							}
						}
					}
				}
				// Note, the transaction placards are listed as well, apart from the hazard placards.
				if (inTran.getTranPlacards() != null && !inTran.getTranPlacards().isEmpty()) {
					// Transaction placards take their text from the linked Placard; each entry
					// must reference one.
					Element ePlacards = XmlUtil.addElement(inEContainer, "placards", inContentFilter );
					if (ePlacards != null) {
						for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) inTran.getTranPlacards()) {
								Element ePlacard = new Element("placard");
								ePlacards.addContent(ePlacard);
								XmlUtil.setAttribute(ePlacard, "text",tranPlacard.getTranplacardPlacard().getPlacardText(), ns, inContentFilter);
						}
					}
				}
				//ADD ROUTING DETAILS
				Element eRouting = XmlUtil.addElement(inEContainer, "routing", inContentFilter);
				if (eRouting != null) {
					XmlUtil.setOptionalAttribute(eRouting, "origin", inTran.getTranOrigin(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eRouting, "destination", inTran.getTranDestination(), ns, inContentFilter);
					if (inTran.getTranLoadPoint() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pol", inTran.getTranLoadPoint().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranLoadPoint().getPointUnLoc() != null) ? inTran.getTranLoadPoint().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pol-name", placeName, ns, inContentFilter);
					}
					if (inTran.getTranDischargePoint1() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pod", inTran.getTranDischargePoint1().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranDischargePoint1().getPointUnLoc() != null) ? inTran.getTranDischargePoint1().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pod-name", placeName, ns, inContentFilter);

					}
					if (inTran.getTranDischargePoint2() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pod2", inTran.getTranDischargePoint2().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranDischargePoint2().getPointUnLoc() != null) ? inTran.getTranDischargePoint2().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pod2-name", placeName, ns, inContentFilter);
					}
				}
			}
		}
	}

	public static void populateContainerElementFromTran(Element inEContainer, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		// Renders a container only from values stored on the transaction, resolving just the type
		// description, the owner and the accessory type by id. A null element or transaction
		// writes nothing.
		if (inEContainer == null || inTran == null) {
			return;
		}
		String containerId = null;
		// For a delivery the assigned container number stands in when none was entered; for every
		// other direction only the entered number is used, even if null.
		if(inTran.isDelivery()){
			containerId = inTran.getTranCtrNbr() != null ? inTran.getTranCtrNbr() : inTran.getTranCtrNbrAssigned(); 
		}else {
			containerId = inTran.getTranCtrNbr();
		}
		String typeId = null;
        String typeDescription = null;
		// A type id without a matching EquipType still writes type, with no description.
		if (inTran.getTranCtrTypeId() != null) {
		    typeId = inTran.getTranCtrTypeId();
		    EquipType eqType = EquipType.findEquipType(typeId);
		    if (eqType != null) {
		        typeDescription = eqType.getEqtypDescription();
		    }
		}
		// The chassis is identified only by the entered chassis number; the assigned chassis
		// number is not used for on-chassis-id here.
		String onChassisId = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : null;
		String sealNbr1 = inTran.getTranSealNbr1();
		String sealNbr2 = inTran.getTranSealNbr2();
		String sealNbr3 = inTran.getTranSealNbr3();
		String sealNbr4 = inTran.getTranSealNbr4();
        TankRailTypeEnum tankRailTypeEnum = inTran.getTranTankRails();
		boolean ctrIsSealed = inTran.getTranCtrIsSealed();
		boolean chsIsOwners = inTran.getTranChsIsOwners();
		// The commodity entity's id wins; otherwise the raw commodity code stored on the
		// transaction is written.
		String commodityId = inTran.getTranCommodity() != null ? inTran.getTranCommodity().getCmdyId() : inTran.getTranCommodityCode();
		Double grossWeight = inTran.getTranCtrGrossWeight();
		Double safeWeight = inTran.getTranCtrSafeWeight();
		// The line is the container operator entity's id, else the stored line id.
		String lineId = inTran.getTranCtrOperator() != null ? inTran.getTranCtrOperator().getBzuId() : inTran.getTranLineId();
		String carrierVisitId = inTran.getTranCarrierVisit() != null ? inTran.getTranCarrierVisit().getCvId() : null;
		// The slot falls back from the container position to the chassis position. It is written
		// further down as slot or planned-slot by direction, after the equipment-position slot, so
		// when both give a value the later call decides the final attribute.
		String slot = inTran.getTranCtrPosition() != null ? inTran.getTranCtrPosition().getPosSlot() : null;
		if (slot == null) {
		    slot = inTran.getTranChsPosition() != null ? inTran.getTranChsPosition().getPosSlot() : null;
		}
		String departureOrderNbr = inTran.getTranEqoNbr();

		Namespace ns = inEContainer.getNamespace();

		XmlUtil.setOptionalAttribute(inEContainer, "eqid", containerId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "type", typeId, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(inEContainer, "type-description", typeDescription, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "on-chassis-id", onChassisId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "truck-position", inTran.getTranCtrTruckPosition(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "door-direction", inTran.getTranCtrDoorDirection(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "center-to-back-mm", inTran.getTranCtrCenterToChassisBackMm(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-1", sealNbr1, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-2", sealNbr2, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-3", sealNbr3, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-4", sealNbr4, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(inEContainer, "tank-rails", tankRailTypeEnum, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "is-sealed", ctrIsSealed, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "chs-is-owners", chsIsOwners, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "commodity-id", commodityId, ns, inContentFilter);
        if (inTran.getTranEqGrade() != null) {
            XmlUtil.setOptionalAttribute(inEContainer, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEContainer, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
        }
        XmlUtil.setOptionalAttribute(inEContainer, "gross-weight", grossWeight, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "safe-weight", safeWeight, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "tare-weight", inTran.getTranCtrTareWeight(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);

       LocPosition eqPosition = inTran.getEqPosition();
       // Only one of "slot" and "planned-slot" is set, chosen by the transaction type.
        if(eqPosition != null){
            String attrIdSlot = null;
            if (inTran.isDelivery()) {
                attrIdSlot = "slot";
            } else if (inTran.isReceival()) {
                attrIdSlot = "planned-slot";
            }
            if (attrIdSlot != null) {
                XmlUtil.setOptionalAttribute(inEContainer, attrIdSlot, eqPosition.getPosSlot(), ns);
            }
            XmlUtil.setOptionalAttribute(inEContainer, "block-id", eqPosition.getBlockName(), ns);
        }
		XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

		XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId,ns, inContentFilter);
        if (inTran.isDelivery()) {
            XmlUtil.setOptionalAttribute(inEContainer, "slot", slot, ns, inContentFilter);
        } else if (inTran.isReceival()) {
            XmlUtil.setOptionalAttribute(inEContainer, "planned-slot", slot, ns, inContentFilter);
        }
		XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

		// Owner: the entity first, else a lookup by stored owner id; an id that finds no owner
		// leaves both owner attributes empty.
		if (inTran.getTranCtrOwner() != null) {
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-id", inTran.getTranCtrOwner().getBzuId(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-name", inTran.getTranCtrOwner().getBzuName(), ns, inContentFilter);
		} else if(inTran.getTranCtrOwnerId() != null){
		    ScopedBizUnit owner = ScopedBizUnit.findEquipmentOwner(inTran.getTranCtrOwnerId());
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-id", owner != null ? owner.getBzuId() : null, ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-name", owner != null ? owner.getBzuName() : null, ns, inContentFilter);
		}

		// Unlike addCtrAccessory, an accessory element is added here only when an accessory number
		// is stored; its type description is looked up by type id.
		if (inTran.getTranCtrAccNbr() != null) {
		    Element eAcc = XmlUtil.addElement(inEContainer, "accessory", inContentFilter);
		    if (eAcc != null) {
		        Namespace nsAcc = eAcc.getNamespace();
		        XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranCtrAccNbr(), nsAcc, inContentFilter);
		        if (inTran.getTranCtrAccTypeId() != null) {
		            XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranCtrAccTypeId(), nsAcc, inContentFilter);
		            EquipType accType = EquipType.findEquipType(inTran.getTranCtrAccTypeId());
		            XmlUtil.setOptionalAttribute(eAcc, "type-description", accType != null ? accType.getEqtypDescription() : null, nsAcc, inContentFilter);
		        }
		    }
		}

		// The OOG rule is the same as in populateContainerElement: the flag or isTranReallyOog
		// triggers the element, and is-oog shows only the flag.
		if (inTran.getTranIsOog() || inTran.isTranReallyOog()) {
		    Element eOog = XmlUtil.addElement(inEContainer, "oog", inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "is-oog",    inTran.getTranIsOog(),    ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-top",   inTran.getTranOogTop(),   ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-left",  inTran.getTranOogLeft(),  ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-right", inTran.getTranOogRight(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-front", inTran.getTranOogFront(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-back",  inTran.getTranOogBack(),  ns, inContentFilter);
		}

		// populate custom unit flex fields
		addUnitFlexFields(inEContainer, inTran, inContentFilter);

        // populate custom UFV flex fields
		addUfvFlexFields(inEContainer, inTran, inContentFilter);

        // add container damages
        addTransactionDamages(inEContainer, inTran.getTranCtrDmg(), inContentFilter);

		// Add reefer details element if transaction is for live reefer
		if (inTran.isLiveReefer()) {

		    // The reefer block mirrors populateContainerElement, except that no temp-max or
		    // temp-min limits are written, since this path never touches the unit's goods.
		    Element eReefer = new Element("reefer-details");
		    inEContainer.addContent(eReefer);

            if (inTran.getTranTempRequired() != null) {
                Element eTempRequired = new Element("temp-required");
		        XmlUtil.setAttribute(eTempRequired, "unit", String.valueOf("C"), ns, inContentFilter);
                eTempRequired.setText(String.valueOf(inTran.getTranTempRequired()));
                eReefer.addContent(eTempRequired);
            }

            if (inTran.getTranTempObserved() != null) {
                Element eTempObserved = new Element("temp-observed");
		        XmlUtil.setAttribute(eTempObserved, "unit", String.valueOf("C"), ns, inContentFilter);
                eTempObserved.setText(String.valueOf(inTran.getTranTempObserved()));
                eReefer.addContent(eTempObserved);
            }

            if (inTran.getTranTempSetting() != null) {
                Element eTempSetting = new Element("temp-setting");
		        XmlUtil.setAttribute(eTempSetting, "unit", String.valueOf("C"), ns, inContentFilter);
                eTempSetting.setText(String.valueOf(inTran.getTranTempSetting()));
                eReefer.addContent(eTempSetting);
            }

            XmlUtil.setOptionalAttribute(eReefer, "reefer-hours", inTran.getTranReeferHours(), ns, inContentFilter);

            if (inTran.getTranVentRequired() != null) {
                Element eVent = new Element("vent-details");
                eReefer.addContent(eVent);
                XmlUtil.setOptionalAttribute(eVent, "unit", inTran.getTranVentUnit(), ns, inContentFilter);

                if (inTran.getTranVentRequired() != null) {
                    Element eVentRequired = new Element("vent-required");
                    eVent.addContent(eVentRequired);
                    eVentRequired.setText(String.valueOf(inTran.getTranVentRequired()));
                }
                if (inTran.getTranVentSetting() != null) {
                    Element eVentSetting = new Element("vent-setting");
                    eVent.addContent(eVentSetting);
                    eVentSetting.setText(String.valueOf(inTran.getTranVentSetting()));
                }
            }
            if(inTran.getTranHumidityRequired() != null){
                Element eHumidityRequired = new Element("humidity-required");
                eHumidityRequired.setText(String.valueOf(inTran.getTranHumidityRequired()));
                eReefer.addContent(eHumidityRequired);
            }
            XmlUtil.setOptionalAttribute(eReefer, "o2-required", inTran.getTranO2Required(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "co2-required", inTran.getTranCo2Required(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "fault-code", inTran.getTranReeferFaultCode(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "fuel-level", inTran.getTranReeferFuelLevel(), ns, inContentFilter);
		}

        // is-placarded is written only on this path; the entity-based path leaves it out.
        XmlUtil.setOptionalAttribute(inEContainer, "is-placarded", inTran.getTranIsPlacarded(), ns, inContentFilter);
        if(inTran.getTranPlacards() != null && !inTran.getTranPlacards().isEmpty()) {
            Element ePlacards = XmlUtil.addElement(inEContainer, "placards", inContentFilter);
            if(ePlacards != null){
                for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) inTran.getTranPlacards()) {
                    Element ePlacard = new Element("placard");
                    ePlacards.addContent(ePlacard);
                    XmlUtil.setAttribute(ePlacard, "text", tranPlacard.getTranplacardPlacard().getPlacardText(), ns, inContentFilter);
                }
            }
        }

        // Routing is built exactly as in populateContainerElement, from the points stored on the
        // transaction.
        Element eRouting = XmlUtil.addElement(inEContainer, "routing", inContentFilter);
        if (eRouting != null) {
            XmlUtil.setOptionalAttribute(eRouting, "origin", inTran.getTranOrigin(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eRouting, "destination", inTran.getTranDestination(), ns, inContentFilter);
            if (inTran.getTranLoadPoint() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pol", inTran.getTranLoadPoint().getPointId(), ns, inContentFilter);
                String placeName = inTran.getTranLoadPoint().getPointUnLoc() != null ? inTran.getTranLoadPoint().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pol-name", placeName, ns, inContentFilter);
            }
            if (inTran.getTranDischargePoint1() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pod", inTran.getTranDischargePoint1().getPointId(), ns, inContentFilter);
                String placeName = inTran.getTranDischargePoint1().getPointUnLoc() != null ? inTran.getTranDischargePoint1().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pod-name", placeName, ns, inContentFilter);
            }
            if (inTran.getTranDischargePoint2() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pod2", inTran.getTranDischargePoint2().getPointId(), ns, inContentFilter);
                String placeName = inTran.getTranDischargePoint2().getPointUnLoc() != null ? inTran.getTranDischargePoint2().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pod2-name", placeName, ns, inContentFilter);
            }
        }

	}

	/**
	 * Same container-then-chassis position fallback as the inline slot lookup in
	 * populateContainerElementFromTran; returns null when neither position has a slot.
	 */
	private static String getSlot(TruckTransaction inTran) {
		String slot = inTran.getTranCtrPosition() != null ? inTran.getTranCtrPosition().getPosSlot(): null;
		if (slot == null) {
		    slot = inTran.getTranChsPosition() != null ? inTran.getTranChsPosition().getPosSlot(): null;
		}
		return slot;
	}

	public static void populateChassisElement(Element inEChassis, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		if (inTran == null || inEChassis == null) {
			return;
		}
        if (inTran.getTranStatus() != null && inTran.getTranStatus().equals(TranStatusEnum.TROUBLE)) {
			// For a TROUBLE transaction the chassis data is taken from the transaction itself.
			populateChassisElementFromTran(inEChassis, inTran, inContentFilter);
		} else {
			Chassis chassis = inTran.getTranChassis();
			Namespace ns = inEChassis.getNamespace();
			// Chassis id: the entity's full id, else the entered number, else the assigned number.
			// eqid goes through setAttribute and is written only when an id was found.
			String chassisId = chassis != null ? chassis.getEqIdFull() : inTran.getTranChsNbr();
			if (chassisId == null && inTran.getTranChsNbrAssigned() != null) {
				// Fall back to the assigned chassis number.
				chassisId = inTran.getTranChsNbrAssigned();
			}
			if (chassisId != null) {
				XmlUtil.setAttribute(inEChassis, "eqid", chassisId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);
			}
			String typeId;
            String typeDescription = null;
			// The type comes from the chassis entity's equipment type, else from the stored type
			// id with an EquipType lookup for the description.
			if (chassis != null) {
				typeId = chassis.getEqEquipType().getEqtypId();
		        typeDescription = chassis.getEqEquipType().getEqtypDescription();
			} else {
				typeId = inTran.getTranChsTypeId();
                EquipType chsType = EquipType.findEquipType(typeId);
                if (chsType != null) {
                    typeDescription = chsType.getEqtypDescription();
                }
			}
			XmlUtil.setOptionalAttribute(inEChassis, "type", typeId, ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "type-description", typeDescription, ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "safe-weight", inTran.getTranChsSafeWeight(), ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "tare-weight", inTran.getTranChsTareWeight(), ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);

            // The grade belongs to the chassis element only for bare-chassis transactions;
            // otherwise populateContainerElement writes it on the container.
            if (inTran.isBareChassis() && inTran.getTranEqGrade() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
            }

			// Owner and operator come only from a linked chassis entity, while addChsAccessory
			// always tries to add an accessory element.
			addOwnerAndOperator(inEChassis, chassis, inContentFilter);
			addChsAccessory(inEChassis, inTran, inTran.getTranChsAccessory(), inContentFilter);
			addTransactionDamages(inEChassis, inTran.getTranChsDmg(), inContentFilter);
		}
	}


    public static void populateChassisElementFromTran(Element inEChassis, TruckTransaction inTran, XmlContentFilter inContentFilter) {

        // Reads stored values only. A delivery falls back to the assigned chassis number when none
        // was entered; other directions use the entered number alone.
        if (inEChassis != null) {
            Namespace ns = inEChassis.getNamespace();
            String chassisId = null;

            if (inTran.isDelivery()) {
                chassisId = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : inTran.getTranChsNbrAssigned();
            } else {
                chassisId = inTran.getTranChsNbr();
            }

            if (chassisId != null) {

                XmlUtil.setAttribute(inEChassis, "eqid", chassisId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);
            }

            String typeId = null;
            String typeDescription = null;
            // The type description is looked up only when a stored type id exists.
            if (inTran.getTranChsTypeId() != null) {
                typeId = inTran.getTranChsTypeId();
                EquipType chsType = EquipType.findEquipType(typeId);
                if (chsType != null) {
                    typeDescription = chsType.getEqtypDescription();
                }
            }
            boolean chsIsOwners = inTran.getTranChsIsOwners();
            XmlUtil.setOptionalAttribute(inEChassis, "type", typeId, ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "type-description", typeDescription, ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "safe-weight", inTran.getTranChsSafeWeight(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "tare-weight", inTran.getTranChsTareWeight(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "is-owners", Boolean.valueOf(chsIsOwners), ns, inContentFilter);

            if (inTran.isBareChassis() && inTran.getTranEqGrade() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "grade-id", ((inTran.getTranEqGrade()).getEqgrdId()), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
            }

            // Owner: the entity first, else resolved from the stored owner id. No operator is
            // written on this path.
            if (inTran.getTranChsOwner() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "owner-id", inTran.getTranChsOwner().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "owner-name", inTran.getTranChsOwner().getBzuName(), ns, inContentFilter);
            } else if (inTran.getTranChsOwnerId() != null) {
                ScopedBizUnit owner = ScopedBizUnit.findEquipmentOwner(inTran.getTranChsOwnerId());
                XmlUtil.setOptionalAttribute(inEChassis, "owner-id", owner != null ? owner.getBzuId() : null, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "owner-name", owner != null ? owner.getBzuName() : null, ns, inContentFilter);
            }

            // An accessory element is added only when a chassis accessory number is stored, with
            // its type and description when a type id is stored.
            if (inTran.getTranChsAccNbr() != null) {
                Element eAcc = XmlUtil.addElement(inEChassis, "accessory", inContentFilter);
                if (eAcc != null) {
                    Namespace nsAcc = eAcc.getNamespace();
                    XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranChsAccNbr(), nsAcc, inContentFilter);

                    if (inTran.getTranChsAccTypeId() != null) {
                        XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranChsAccTypeId(), nsAcc, inContentFilter);
                        EquipType accType = EquipType.findEquipType(inTran.getTranChsAccTypeId());
                        XmlUtil.setOptionalAttribute(eAcc, "type-description", accType != null ? accType.getEqtypDescription() : null, nsAcc, inContentFilter);
                    }
                }
            }
            // Damages come from the transaction's chassis damages, the same source as in
            // populateChassisElement.
            addTransactionDamages(inEChassis, inTran.getTranChsDmg(), inContentFilter);

        }
    }

    public static void addCtrAccessory(Element inEParent, TruckTransaction inTran, Accessory inAcc, XmlContentFilter inContentFilter) {

        // Writes the accessory from the Accessory entity when one is given, which must have an
        // equipment type; otherwise it uses the number and type id stored on the transaction. The
        // element is added even when both sources are empty.
        Element eAcc = XmlUtil.addElement(inEParent, "accessory", inContentFilter);
        if (eAcc != null) {
            Namespace ns = eAcc.getNamespace();
            if (inAcc != null) {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inAcc.getEqIdFull(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inAcc.getEqEquipType().getEqtypId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type-description", inAcc.getEqEquipType().getEqtypDescription(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranCtrAccNbr(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranCtrAccTypeId(), ns, inContentFilter);
            }
        }
    }

    public static void addChsAccessory(Element inEParent, TruckTransaction inTran, Accessory inAcc, XmlContentFilter inContentFilter) {

        // Chassis counterpart of addCtrAccessory, with the same rules: entity values first, else
        // the chassis accessory number and type stored on the transaction.
        Element eAcc = XmlUtil.addElement(inEParent, "accessory", inContentFilter);
        if (eAcc != null) {
            Namespace ns = eAcc.getNamespace();
            if (inAcc != null) {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inAcc.getEqIdFull(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inAcc.getEqEquipType().getEqtypId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type-description", inAcc.getEqEquipType().getEqtypDescription(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranChsAccNbr(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranChsAccTypeId(), ns, inContentFilter);
            }
        }
    }

    public static void addOwnerAndOperator(Element inEEq, Equipment inEq, XmlContentFilter inContentFilter) {

        // Null equipment writes nothing, so callers may pass a container or chassis that is not
        // linked. Owner and operator are checked separately.
        if (inEq != null) {
            Namespace ns = inEEq.getNamespace();

            if (inEq.getEquipmentOwner() != null) {
                XmlUtil.setOptionalAttribute(inEEq, "owner-id", inEq.getEquipmentOwner().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEEq, "owner-name", inEq.getEquipmentOwner().getBzuName(), ns, inContentFilter);
            }
            if (inEq.getEquipmentOperator() != null) {
                XmlUtil.setOptionalAttribute(inEEq, "operator-id", inEq.getEquipmentOperator().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEEq, "operator-name", inEq.getEquipmentOperator().getBzuName(), ns, inContentFilter);
            }
        }
    }

    public static void addUnitFlexFields(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
        // Writes the fifteen unit flex strings as attributes numbered 1 to 15 without leading
        // zeros, the same names extractContainer reads back. Nothing is written without a linked
        // unit.
        if (inTran != null && inTran.getTranUnit() != null) {
            Namespace ns = inEParent.getNamespace();
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-1", (inTran.getTranUnit()).getUnitFlexString01(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-2", (inTran.getTranUnit()).getUnitFlexString02(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-3", (inTran.getTranUnit()).getUnitFlexString03(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-4", (inTran.getTranUnit()).getUnitFlexString04(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-5", (inTran.getTranUnit()).getUnitFlexString05(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-6", (inTran.getTranUnit()).getUnitFlexString06(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-7", (inTran.getTranUnit()).getUnitFlexString07(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-8", (inTran.getTranUnit()).getUnitFlexString08(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-9", (inTran.getTranUnit()).getUnitFlexString09(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-10", (inTran.getTranUnit()).getUnitFlexString10(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-11", (inTran.getTranUnit()).getUnitFlexString11(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-12", (inTran.getTranUnit()).getUnitFlexString12(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-13", (inTran.getTranUnit()).getUnitFlexString13(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-14", (inTran.getTranUnit()).getUnitFlexString14(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-15", (inTran.getTranUnit()).getUnitFlexString15(), ns, inContentFilter);
        }
    }

    public static void addUfvFlexFields(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
        if (inTran != null) {
            Namespace ns = inEParent.getNamespace();
            //Flex fields come from the unit facility visit if there is one, otherwise from the transaction itself
            if (inTran.getTranUfv() != null) {
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-1", (inTran.getTranUfv()).getUfvFlexString01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-2", (inTran.getTranUfv()).getUfvFlexString02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-3", (inTran.getTranUfv()).getUfvFlexString03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-4", (inTran.getTranUfv()).getUfvFlexString04(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-5", (inTran.getTranUfv()).getUfvFlexString05(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-6", (inTran.getTranUfv()).getUfvFlexString06(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-7", (inTran.getTranUfv()).getUfvFlexString07(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-8", (inTran.getTranUfv()).getUfvFlexString08(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-9", (inTran.getTranUfv()).getUfvFlexString09(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-10", (inTran.getTranUfv()).getUfvFlexString10(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-1", (inTran.getTranUfv()).getUfvFlexDate01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-2", (inTran.getTranUfv()).getUfvFlexDate02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-3", (inTran.getTranUfv()).getUfvFlexDate03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-4", (inTran.getTranUfv()).getUfvFlexDate04(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-1", inTran.getTranUfvFlexString01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-2", inTran.getTranUfvFlexString02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-3", inTran.getTranUfvFlexString03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-4", inTran.getTranUfvFlexString04(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-5", inTran.getTranUfvFlexString05(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-6", inTran.getTranUfvFlexString06(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-7", inTran.getTranUfvFlexString07(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-8", inTran.getTranUfvFlexString08(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-9", inTran.getTranUfvFlexString09(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-10", inTran.getTranUfvFlexString10(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-1", inTran.getTranUfvFlexDate01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-2", inTran.getTranUfvFlexDate02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-3", inTran.getTranUfvFlexDate03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-4", inTran.getTranUfvFlexDate04(), ns, inContentFilter);
            }
        }
    }

    /**
     * Creates the document element. When the print format is set to TRANSACTION, the content holds the truck visit and its
     * transactions; otherwise it holds the document data as CDATA, or "..." if no document content is wanted.
     *
     */

    public static Element createDocumentElement(Document inDocument, Long inNoOfCopies, Printer inPrinter, XmlContentFilter inContentFilter,
                                                boolean inNoDocumentContent) {
        Element eDocument = new Element("document");
        Namespace ns = eDocument.getNamespace();
        // doc-key, type and no-of-copies are always written and unfiltered; printer-id is optional
        // and filtered. The document must have a document type.
        XmlUtil.setAttribute(eDocument, "doc-key", inDocument.getDocPk(), ns);
        XmlUtil.setAttribute(eDocument, "type", inDocument.getDocDocType().getDoctypeId(), ns);
        XmlUtil.setAttribute(eDocument, "no-of-copies", inNoOfCopies, ns);
        XmlUtil.setOptionalAttribute(eDocument, "printer-id", (inPrinter != null) ? inPrinter.getHwId() : null, ns, inContentFilter);

        Element eContent = new Element("content");
        eDocument.addContent(eContent);

        // With the TRANSACTION print format, the document body is structured XML instead of stored
        // data: the document's single transaction, or else all active transactions of its visit.
        // They are rendered with inclusion "exclude", so no documents are nested inside the
        // document.
        if (RoadConfig.GOS_PRINT_DOCUMENT_FORMAT.isSetTo("TRANSACTION", ContextHelper.getThreadUserContext())) {
            TruckVisitDetails tvdtls = inDocument.getDocTruckVisit();
            TruckTransaction tran = inDocument.getDocTransaction();
            if (tran != null || tvdtls != null) {
                Set<TruckTransaction> transactions;
                if (tran != null) {
                    transactions = new HashSet<TruckTransaction>();
                    transactions.add(tran);
                } else {
                    transactions =  tvdtls.getActiveTransactions();
                }

                // The document's visit may be null when only a transaction is linked, in which
                // case createTruckVisitElement returns an empty truck-visit element.
                Element eTruckVisit = createTruckVisitElement(tvdtls, ns, inContentFilter);
                eContent.addContent(eTruckVisit);

                // No stage, no actions and no doc-type filter are passed, and include-all is
                // false; only the transaction subtrees are wanted here.
                addTransactionsElement(eContent, null, transactions, null, inContentFilter, "exclude", false, null, null);
            }
        } else {
            CDATA docData;
            if (inNoDocumentContent) {
                // "..." marks omitted content when only headers are wanted; missing document data
                // becomes empty CDATA rather than no content.
                docData = new CDATA("...");
            } else {
                docData = new CDATA((inDocument.getDocData() != null) ? inDocument.getDocData() : "");
            }
            eContent.addContent(docData);
        }
        return eDocument;
    }

    @Deprecated
    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, List<UserMessage> inVisitMessages,
                                                      TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter, boolean inNoDocumentContent,
                                                      PrintRequestList inPrintRequestList) {
        // The cast to Long picks the overload with a base batch number; an uncast null would be
        // ambiguous with the Collection overload of the same arity.
        addVisitAndTransactionElements(inEParent, inStageId, inTv, (Long)null, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr, List<UserMessage> inVisitMessages,
                                                TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter, boolean inNoDocumentContent,
                                                PrintRequestList inPrintRequestList) {
        // Delegates with no status group, so the next overload falls back to the visit's active
        // transactions.
        addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, inVisitMessages, inTruckActions,
                inContentFilter, inNoDocumentContent, inPrintRequestList, null);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter,
                boolean inNoDocumentContent, PrintRequestList inPrintRequestList, TruckVisitStatusGroupEnum inTruckVisitStatusGroupEnum) {

        Collection<TruckTransaction> transactions = null;
        // Chooses transactions by status group: ALL takes every transaction of the visit,
        // ACTIVE_COMPLETE the completed ones, anything else including null the active ones. A null
        // visit passes a null collection, which the final method handles on its no-visit branch.
        if(inTv != null) {
            if (TruckVisitStatusGroupEnum.ALL.equals(inTruckVisitStatusGroupEnum)) {
                transactions = inTv.getTvdtlsTruckTrans();
            } else if (TruckVisitStatusGroupEnum.ACTIVE_COMPLETE.equals(inTruckVisitStatusGroupEnum)) {
                transactions = inTv.getCompletedTransactions();
            } else {
                transactions = inTv.getActiveTransactions();
            }
        }
        addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, transactions, inVisitMessages, inTruckActions,
                                       inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                                                TruckTransaction inTransaction, List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions,
                                                XmlContentFilter inContentFilter, boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {

        // Wraps the single transaction in a set. The call goes through the overload without a
        // batch number, which passes null for it.
        Set<TruckTransaction> transactions = new HashSet<TruckTransaction>();
        transactions.add(inTransaction);
        addVisitAndTransactionElements(inEParent, inStageId, inTv, transactions, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }


    @Deprecated
    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Collection<TruckTransaction> inTransactions,
                                                List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter,
                                                boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {
        // Supplies a null base batch number for callers that don't track document batches.
        addVisitAndTransactionElements(inEParent, inStageId, inTv, null, inTransactions, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                                                Collection<TruckTransaction> inTransactions, List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions,
                                                XmlContentFilter inContentFilter, boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {

        // By default not all visit and transaction documents are included; callers that want them all have to ask explicitly.
        boolean includeAllVisitDocuments = false;
        boolean includeAllTransactionDocuments = false;
        addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, inTransactions, inVisitMessages, inTruckActions, inContentFilter,
                                       inNoDocumentContent, includeAllVisitDocuments, includeAllTransactionDocuments, inPrintRequestList);
    }


  /**
   * Adds a number of Elements for all info to be returned in a GateResponse.  These cover everything
   * starting at the truck-visit and its truck-transactions.
   *
   * @param inEParent                        parent element
   * @param inStageId                        stage id
   * @param inTv                             truck visit details
   * @param inBaseDocBatchNbr                base document batch number
   * @param inTransactions                   truck transactions
   * @param inVisitMessages                  visit-level messages
   * @param inTruckActions                   truck actions
   * @param inContentFilter                  content filter
   * @param inNoDocumentContent              true to include only document headers
   * @param inIncludeAllVisitDocuments       true to include all visit documents
   * @param inIncludeAllTransactionDocuments true to include all transaction documents
   * @param inPrintRequestList               The list of print requests.
   */
  public static void addVisitAndTransactionElements(Element inEParent,
                                                   String inStageId,
                                                   TruckVisitDetails inTv,
                                                   Long inBaseDocBatchNbr,
                                                   Collection<TruckTransaction> inTransactions,
                                                   List<UserMessage> inVisitMessages,
                                                   TruckActionsHolder inTruckActions,
                                                   XmlContentFilter inContentFilter,
                                                   boolean inNoDocumentContent,
                                                   boolean inIncludeAllVisitDocuments,
                                                   boolean inIncludeAllTransactionDocuments,
                                                   PrintRequestList inPrintRequestList) {
    // Delegates with no per-transaction document type filter.
    addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, inTransactions, inVisitMessages, inTruckActions, inContentFilter,
                                   inNoDocumentContent, inIncludeAllVisitDocuments, inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }

  public static void addVisitAndTransactionElements(Element inEParent,
                                                   String inStageId,
                                                   TruckVisitDetails inTv,
                                                   Long inBaseDocBatchNbr,
                                                   Collection<TruckTransaction> inTransactions,
                                                   List<UserMessage> inVisitMessages,
                                                   TruckActionsHolder inTruckActions,
                                                   XmlContentFilter inContentFilter,
                                                   boolean inNoDocumentContent,
                                                   boolean inIncludeAllVisitDocuments,
                                                   boolean inIncludeAllTransactionDocuments,
                                                   PrintRequestList inPrintRequestList, Map<Long, String> inTransDocTypeFilter) {
    Namespace ns = inEParent.getNamespace();
    Element eTransactionsParent = null;

    // With a visit, the method writes the full truck-visit element, its documents and messages,
    // its actions, then its transactions. Without one, it writes a key-less element marked TROUBLE
    // that carries only messages and actions, and no transactions at all.
    if (inTv != null) {
      Element eTruckVisit = createTruckVisitElement(inTv, ns, inContentFilter);  // <truck-visit> element with basic truckVisit info
      inEParent.addContent(eTruckVisit);

      // Attach/print all Visit-level Documents and Messages
      addDocumentsAndMessages(eTruckVisit, inStageId, inTv, inBaseDocBatchNbr, inContentFilter, inNoDocumentContent,
                              inIncludeAllVisitDocuments, inPrintRequestList);

      // The condition reduces to "not TROUBLE, or no visit documents for this stage and batch".
      // Example: a TROUBLE visit with one such document gets no visit messages here, and the
      // trouble documents' own messages come through addDocumentsAndMessages; a TROUBLE visit
      // without documents, or any other visit, gets them.
      List<Document> documents = Document.findLatestEachTypeForTruckVisitOnly(inTv.getCvdGkey(), inStageId, inBaseDocBatchNbr);
      if (!inTv.hasStatus(TruckVisitStatusEnum.TROUBLE) || (inTv.hasStatus(TruckVisitStatusEnum.TROUBLE) && documents.isEmpty())) {

        addMessages(eTruckVisit, inVisitMessages);  // <messages> sub-element under <truck-visit> and added messages

      }

      // The overall visit action id is written as an action attribute on the parent, in addition
      // to the overall-id inside the visit's actions element.
      if (inTruckActions != null) {
        if(inTruckActions.getOverallTvAction() != null) {
          TruckAction trkact = TruckAction.load(inTruckActions.getOverallTvAction());
          XmlUtil.setAttribute( inEParent, "action", trkact.getTrkactId(), ns);
        }
        addActions(eTruckVisit, inTruckActions.getOverallTvAction(), inTruckActions.getTvActions());
      }

      // The transactions go inside truck-visit when the response attachment setting is
      // TRUCK_VISIT; otherwise they go beside it under the parent, and
      // createBasicTruckTransactionElement then adds tv-key to each.
      if (embeddedTransactionFormat(ContextHelper.getThreadUserContext())) {
        eTransactionsParent = eTruckVisit;
      } else {
        // Transactions go beside the <truck-visit> element
        eTransactionsParent = inEParent;
      }

      // Add the <truck-transactions> element with all truck-transaction, container, chassis, and cargo subelements, under either <truck-visit> or <data>:
      addTransactionsElement(eTransactionsParent, inStageId, inTransactions, inTruckActions, inContentFilter, inNoDocumentContent ? "header" : "full",
                             inIncludeAllTransactionDocuments, inPrintRequestList, inTransDocTypeFilter);
    } else {
      Element eTruckVisit = createBasicTruckVisitElement(inTv, ns, inContentFilter);  // <truck-visit> element with basic truckVisit info
      // The status written here is TranStatusEnum.TROUBLE, not a truck visit status value.
      XmlUtil.setAttribute(eTruckVisit, "status", TranStatusEnum.TROUBLE, ns, inContentFilter);
      inEParent.addContent(eTruckVisit);

      addMessages(eTruckVisit, inVisitMessages);  // <messages> sub-element under <truck-visit> and added messages
      if (inTruckActions != null) {
        addActions(eTruckVisit, inTruckActions.getOverallTvAction(), inTruckActions.getTvActions());
      }
    }
  }

  public static void addActions(Element inEParent, Long inOverallAction, Set<Long> inActionGkeys) {
    Namespace ns = inEParent.getNamespace();
    // Adds nothing unless there is an overall action or at least one action key. The actions
    // element and its children take the parent's namespace and ignore any content filter.
    if (inOverallAction != null || (inActionGkeys != null && !inActionGkeys.isEmpty())) {
      Element eActions = new Element("actions", ns);
      inEParent.addContent(eActions);

      if (inOverallAction != null) {
        TruckAction trkact = TruckAction.load(inOverallAction);
        XmlUtil.setAttribute(eActions, "overall-id", trkact.getTrkactId(), ns);
      }
      if (inActionGkeys != null) {
        // Action keys are loaded in one call through TruckAction.loadAll, and each becomes an
        // action child with its id.
        for (TruckAction trkact : TruckAction.loadAll(inActionGkeys)) {
          Element eAction = new Element("action", ns);
          eActions.addContent(eAction);
          eAction.setAttribute("id", trkact.getTrkactId());
        }
      }
    }
  }

  /**
   * Adds a <truck-transaction> element, along with its container and chassis and cargo subelements, for each truck transaction supplied.
   *
   * @param inEParent EParent
   * @param inTransactions Transaction Collection
   */
  public static void addTransactionsElement(Element inEParent,
                                            String inStageId,
                                            Collection<TruckTransaction> inTransactions,
                                            TruckActionsHolder inActions,
                                            XmlContentFilter inContentFilter,
                                            boolean inNoDocumentContent,
                                            boolean inIncludeAllTransactionDocuments,
                                            PrintRequestList inPrintRequestList){
    // Maps the boolean onto the string modes: true gives "header", false gives "full"; documents
    // are never excluded through this overload.
    addTransactionsElement(inEParent, inStageId, inTransactions, inActions, inContentFilter, inNoDocumentContent ? "header" : "full", inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }

  public static void addTransactionsElement(Element inEParent,
                                            String inStageId,
                                            Collection<TruckTransaction> inTransactions,
                                            TruckActionsHolder inActions,
                                            XmlContentFilter inContentFilter,
                                            String inIncludeDocuments,
                                            boolean inIncludeAllTransactionDocuments,
                                            PrintRequestList inPrintRequestList, Map<Long, String> inTransDocTypeFilter){
    Namespace ns = inEParent.getNamespace();

    // A null collection writes nothing, not even an empty truck-transactions element.
    if (inTransactions != null) {
      Collection<TruckTransaction> allTrans = inTransactions;

      // Sort by gkey when any transaction lacks a sequence number
      if (inTransactions.size() > 1) {
        boolean anyNull = false;
        for (TruckTransaction transaction : inTransactions) {
          if (transaction.getTranSeqNbr() == null) {
            anyNull = true;
            break;
          }
        }
        if (anyNull) {
          allTrans = GateApiXmlUtil.sortTransactionsByGkey(inTransactions);
        }
      }

      Element eTransactions = XmlUtil.addElement(inEParent, "truck-transactions", inContentFilter);
      if (eTransactions != null) {
        for (TruckTransaction tran : allTrans) {
          Element eTransaction = createTruckTransactionElement(tran, inContentFilter);  // <truck-transaction> element with basic summary info
          eTransactions.addContent(eTransaction);

          // The container subtree is added for container transactions and also for the UK
          // sub-type; bundles are added directly under the transaction.
          if (tran.isContainer() || TranSubTypeEnum.UK.equals(tran.getTranSubType())) {
            Element eContainer = XmlUtil.addElement(eTransaction, "container", inContentFilter);
            populateContainerElement(eContainer, tran, inContentFilter);
            addBundleUnits(eTransaction, tran, inContentFilter);
          }

          // A chassis subtree is added for bare-chassis moves, when any chassis is linked or
          // entered, or for a delivery with an assigned chassis number, so a container on a
          // chassis gets both subtrees.
          if (tran.isBareChassis() || tran.getTranChassis() != null || tran.getTranChsNbr() != null || (tran.isDelivery() && tran.getTranChsNbrAssigned() != null)) {
            Element eChassis = XmlUtil.addElement(eTransaction, "chassis", inContentFilter);
            populateChassisElement(eChassis, tran, inContentFilter);
          }

          if (tran.isBreakBulk()) {
            Element eCargo = XmlUtil.addElement(eTransaction, "cargo", inContentFilter);
            if (eCargo != null) {
              // Break-bulk cargo details are filled by ICargoResponseHandler into a cargo element,
              // when addElement returns one.
              ICargoResponseHandler.populateCargoElementInResponse(eCargo, tran, inContentFilter);
            }
          }

          // TROUBLE transactions describe their order from the number and dimensions stored on the
          // transaction; all others use the linked order and order item entities.
          if (TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
            addOrderAndItemFromTran(eTransaction, tran, inContentFilter);
          } else {
            addOrderAndItem(eTransaction, tran.getTranEqo(), tran.getTranEqoItem(), inContentFilter);
          }

          if (TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
            Element eCancellation = XmlUtil.addElement(eTransaction, "cancellation", inContentFilter);
            // The cancellation element appears for every cancelled transaction, but it carries a
            // reason only when one is recorded; reason-description skips the filter.
            if (eCancellation != null && tran.getTranCancelReason() != null) {
              XmlUtil.setOptionalAttribute(eCancellation, "reason", tran.getTranCancelReason().getCrCode(), ns, inContentFilter);
              XmlUtil.setOptionalAttribute(eCancellation, "reason-description", tran.getTranCancelReason().getCrDescription(), ns);
            }
          }

          // Stages are written in the set's iteration order, each with its own audit child.
          if (tran.getTranStages() != null) {
            Element eStages = XmlUtil.addElement(eTransaction, "transaction-stages", inContentFilter);
            if (eStages != null) {
              for (TruckTransactionStage ttStage : (Set<TruckTransactionStage>) tran.getTranStages()) {
                Element eStage = new Element("transaction-stage");
                eStages.addContent(eStage);

                XmlUtil.setOptionalAttribute(eStage, "id", ttStage.getTtstageId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eStage, "started", ttStage.getTtstageStart(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eStage, "completed", ttStage.getTtstageEnd(), ns, inContentFilter);
                XmlUtil.setAttribute(eStage, "status", ttStage.getTtstageStatus(), ns, inContentFilter);

                GateApiXmlUtil.addAuditDetails(eStage, ttStage.getTtstageCreator(), ttStage.getTtstageCreated(),
                                               ttStage.getTtstageChanger(), ttStage.getTtstageChanged(), inContentFilter);
              }
            }
          }

          // The transaction's own audit goes last among its children, after stages.
          GateApiXmlUtil.addAuditDetails(eTransaction, tran.getTranCreator(), tran.getTranCreated(),
                                         tran.getTranChanger(), tran.getTranChanged(), inContentFilter);

          Long docTypeGkey = null;
          // The per-transaction type filter maps a transaction gkey to a document type id. The id
          // is resolved to a gkey with a primary-key query, taking the first key when several come
          // back; a missing or empty entry leaves docTypeGkey null.
          if (inTransDocTypeFilter != null && !inTransDocTypeFilter.isEmpty()) {
              String docTypeFilter = inTransDocTypeFilter.get(tran.getTranGkey());
              if (StringUtils.hasLength(docTypeFilter)) {
                  DomainQuery docTypeQuery = QueryUtils.createDomainQuery("DocumentType").addDqPredicate(
                          PredicateFactory.eq(ArgoField.DOCTYPE_ID, docTypeFilter));
                  Serializable[] docTypeGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(docTypeQuery);
                  docTypeGkey = (docTypeGkeys != null && docTypeGkeys.length > 0) ? (Long) docTypeGkeys[0] : null;
              }
          }

          // Attach/print all transaction-level documents and messages:
          if (!"exclude".equals(inIncludeDocuments)) {
            // The document type gkey narrows only the latest-of-each-type lookup in non-trouble
            // stages; a trouble stage or include-all ignores it.
            GateApiXmlUtil.addDocumentsAndMessages(eTransaction, inStageId, tran, inContentFilter, "header".equals(inIncludeDocuments),
                                                   inIncludeAllTransactionDocuments, inPrintRequestList, docTypeGkey);
          }

          if (inActions != null) {
            // Actions are looked up per transaction gkey, so transactions without recorded actions
            // get no actions element.
            addActions(eTransaction, inActions.getOverallTranAction(tran.getTranGkey()),
                inActions.getTranActions(tran.getTranGkey()));
          }
        }
      }
    }
  }

  public static void addOrderAndItem(Element inEParent, EquipmentOrder inEqo, EquipmentOrderItem inEqoi, XmlContentFilter inContentFilter) {
    // Without an order nothing is written, even when an item is given. The item goes into
    // eq-order-items/eq-order-item under the order element.
    Element eEqo = addEqOrder(inEParent, inEqo, inContentFilter);
    if (eEqo != null && inEqoi != null) {
      Element eEqois = XmlUtil.addElement(eEqo, "eq-order-items", inContentFilter);
      if (eEqois != null) {
        Element eEqoi = XmlUtil.addElement(eEqois, "eq-order-item", inContentFilter);
        if (eEqoi != null) {
          populateOrderItem(eEqoi, inEqoi, inContentFilter);
        }
      }
    }
  }

  public static void addOrderAndItemFromTran(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
    // Rebuilds the order block from the order number and item dimensions stored on the
    // transaction; without a stored order number nothing is written.
    if (inTran.getTranEqoNbr() != null) {
      Element eEqo = XmlUtil.addElement(inEParent, "eq-order", inContentFilter);
      if (eEqo != null) {
        Namespace ns = eEqo.getNamespace();
        XmlUtil.setAttribute(eEqo, "order-nbr", inTran.getTranEqoNbr(), ns, inContentFilter);
        // The line comes from the linked line entity, else from the stored line id looked up as an
        // equipment operator; an id that finds none writes no line.
        if (inTran.getTranLine() != null) {
          XmlUtil.setAttribute(eEqo, "line-id", inTran.getTranLine().getBzuId(), ns, inContentFilter);
          XmlUtil.setAttribute(eEqo, "line-name", inTran.getTranLine().getBzuName(), ns, inContentFilter);
        } else {
          if (inTran.getTranLineId() != null) {
            ScopedBizUnit line = getOperator(inTran.getTranLineId());
            if (line != null) {//null check , if line is not in argo db
              XmlUtil.setAttribute(eEqo, "line-id", line.getBzuId(), ns, inContentFilter);
              XmlUtil.setAttribute(eEqo, "line-name", line.getBzuName(), ns, inContentFilter);
            }
          }
        }
        // freight-kind here is the container freight kind, whereas addEqOrder fills the same
        // attribute from the order's equipment status.
        XmlUtil.setAttribute(eEqo, "freight-kind", inTran.getTranCtrFreightKind(), ns, inContentFilter);

        Element eEqois = XmlUtil.addElement(eEqo, "eq-order-items", inContentFilter);
        if (eEqois != null) {
          Element eEqoi = XmlUtil.addElement(eEqois, "eq-order-item", inContentFilter);
          if (eEqoi != null) {
            // Names are translated for the thread user's locale.
            ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());

            Namespace nsEqoi = eEqoi.getNamespace();
            if (inTran.getTranEqoEqLength() != null) {
              // Length and height are converted to feet. The -name attributes carry the translated
              // description and skip the content filter.
              XmlUtil.setAttribute(eEqoi, "eq-length", inTran.getTranEqoEqLength().getValueInUnits(LengthUnitEnum.FEET), nsEqoi, inContentFilter);
            }
            if (inTran.getTranEqoEqLength() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-length-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqLength().getDescriptionPropertyKey()), nsEqoi);
            }
            XmlUtil.setAttribute(eEqoi, "eq-iso-group", inTran.getTranEqoEqIsoGroup(), ns, inContentFilter);
            if (inTran.getTranEqoEqIsoGroup() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-iso-group-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqIsoGroup().getDescriptionPropertyKey()), ns);
            }
            if (inTran.getTranEqoEqHeight() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-height", inTran.getTranEqoEqHeight().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
            }
            if (inTran.getTranEqoEqHeight() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-height-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqHeight().getDescriptionPropertyKey()), ns);
            }
          }
        }
      }
    }
  }

  /**
   * Gets the Scoped BizUnit representing an equipment owner.
   *
   * @param inLineId the owner id, may be null
   *
   * @return the equipment owner, or null if none is found
   */
  @Nullable
  private static ScopedBizUnit getOwner(String inLineId) {
    // Looks up an equipment owner by id and skips the lookup for a null id.
    ScopedBizUnit owner = null;
    if (inLineId != null) {
      owner = ScopedBizUnit.findEquipmentOwner(inLineId);
    }

    return owner;
  }


  /**
   * Gets the Scoped BizUnit representing an equipment operator.
   *
   * @param inLineId the operator id, may be null
   *
   * @return the equipment operator, or null if none is found
   */
  @Nullable
  private static ScopedBizUnit getOperator(String inLineId) {
    // Used by addOrderAndItemFromTran to turn a stored line id into a business unit; a null id
    // returns null without a lookup.
    ScopedBizUnit operator = null;
    if (inLineId != null) {
      operator = ScopedBizUnit.findEquipmentOperator(inLineId);
    }

    return operator;
  }

  public static void populateOrderItem(Element inEEqoi, EquipmentOrderItem inEqoi, XmlContentFilter inContentFilter) {
    // Unlike the transaction-based variant, size, ISO group and height must all be set on the
    // item, since they are dereferenced directly. Length and height are converted to feet and
    // names translated for the thread user's locale.
    ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
    Namespace ns = inEEqoi.getNamespace();

    XmlUtil.setAttribute(inEEqoi, "eq-length", inEqoi.getEqoiEqSize().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-length-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqSize().getDescriptionPropertyKey()), ns);
    XmlUtil.setAttribute(inEEqoi, "eq-iso-group", inEqoi.getEqoiEqIsoGroup(), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-iso-group-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqIsoGroup().getDescriptionPropertyKey()), ns);
    XmlUtil.setAttribute(inEEqoi, "eq-height", inEqoi.getEqoiEqHeight().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-height-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqHeight().getDescriptionPropertyKey()), ns);

    // type and type-description come from the item's sample equipment type, when one is set.
    if (inEqoi.getEqoiSampleEquipType() != null) {
      XmlUtil.setOptionalAttribute(inEEqoi, "type", inEqoi.getEqoiSampleEquipType().getEqtypId(), ns, inContentFilter);
      XmlUtil.setOptionalAttribute(inEEqoi, "type-description", inEqoi.getEqoiSampleEquipType().getEqtypDescription(), ns);
    }
  }

  public static Element addEqOrder(Element inEParent, EquipmentOrder inEqo, XmlContentFilter inContentFilter) {
    Element eEqo = null;
    // Returns the eq-order element so that callers can nest items, or null when there is no order
    // or addElement returns none. The order must have a line.
    if (inEqo != null) {
      eEqo = XmlUtil.addElement(inEParent, "eq-order", inContentFilter);
      if (eEqo != null) {
        Namespace ns = eEqo.getNamespace();

        XmlUtil.setAttribute(eEqo, "order-nbr", inEqo.getEqboNbr(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "order-type", inEqo.getEqboSubType(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "line-id", inEqo.getEqoLine().getBzuId(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "line-name", inEqo.getEqoLine().getBzuName(), ns, inContentFilter);
        // freight-kind is filled from the order's equipment status, keeping the attribute name
        // used by the transaction-based variant.
        XmlUtil.setAttribute(eEqo, "freight-kind", inEqo.getEqoEqStatus(), ns, inContentFilter);
      }
    }

    return (eEqo);
  }

  /**
   * Adds the visit-level documents and messages for the given stage.
   *
   * @param inParentElement    Element
   * @param inStageId          Stage
   * @param inTvdtls           Importantly, this is the TVDTLS, not the Visit
   * @param inBaseDocBatchNbr  base document batch number
   * @param inContentFilter    the XmlContentFilter
   * @param inNoDocumentContent True to generate only basic Headers and not full Document Contents, otherwise false
   * @param inIncludeAllVisitDocuments true to include all documents of the visit
   * @param inPrintRequestList The print requests.
   */
  public static void addDocumentsAndMessages(Element inParentElement,
                                             String inStageId,
                                             TruckVisitDetails inTvdtls,
                                             Long inBaseDocBatchNbr,
                                             XmlContentFilter inContentFilter,
                                             boolean inNoDocumentContent,
                                             boolean inIncludeAllVisitDocuments,
                                             PrintRequestList inPrintRequestList) {
    List<Document> documents;
    // In a trouble stage the latest document of each type is taken from every stage (stage id
    // null); elsewhere only this stage's documents. The include-all flag bypasses both and returns
    // every visit document, and the batch number narrows only the latest-per-type lookups.
    if (CachedGateStage.isTrouble(inStageId)) {
      if (inIncludeAllVisitDocuments) {
        documents = Document.findTruckVisitDocByTvGkey(inTvdtls.getCvdGkey());
      } else {
        documents = Document.findLatestEachTypeForTruckVisitOnly(inTvdtls.getCvdGkey(), null, inBaseDocBatchNbr);
      }
    } else {
      if (inIncludeAllVisitDocuments) {
        documents = Document.findTruckVisitDocByTvGkey(inTvdtls.getCvdGkey());
      } else {
        documents = Document.findLatestEachTypeForTruckVisitOnly(inTvdtls.getCvdGkey(), inStageId, inBaseDocBatchNbr);
      }
    }
    // The owner-has-trouble flag is the visit's TROUBLE status; it decides whether trouble
    // documents appear when not everything is requested.
    addDocumentsAndMessages(inParentElement, documents, TruckVisitStatusEnum.TROUBLE.equals(inTvdtls.getTvdtlsStatus()), inContentFilter, inNoDocumentContent, inIncludeAllVisitDocuments, inPrintRequestList);
  }

  /**
   * Adds the transaction-level documents and messages for the given stage.
   *
   * @param inParentElement    Element
   * @param inStageId          Stage
   * @param inTran             Transaction
   * @param inContentFilter     the XmlContentFilter
   * @param inNoDocumentContent True to generate only basic Headers and not full Document Contents, otherwise false
   * @param inIncludeAllTransactionDocuments true to include all documents of the transaction
   * @param inPrintRequestList The print requests.
   */
  public static void addDocumentsAndMessages(Element inParentElement,
                                             String inStageId,
                                             TruckTransaction inTran,
                                             XmlContentFilter inContentFilter,
                                             boolean inNoDocumentContent,
                                             boolean inIncludeAllTransactionDocuments,
                                             PrintRequestList inPrintRequestList){
    // Delegates with no document type restriction.
    addDocumentsAndMessages(inParentElement, inStageId, inTran, inContentFilter, inNoDocumentContent, inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }
	
	/**
	 * Used to create and add document/trouble Info to the throughput and inquiry API messages if appropriate.
	 */
	public static void addDocumentsAndMessages(Element inParentElement, final String inStageId,
											   final TruckTransaction inTran, final XmlContentFilter inContentFilter,
											   final boolean inNoDocumentContent,
											   final boolean inIncludeAllTransactionDocuments,
											   final PrintRequestList inPrintRequestList,
											   Long inDocTypeGkey) {
		List<Document> documents = null;
		// As for visits: a trouble stage looks at all stages and ignores the document type gkey;
		// other stages take this stage's latest document of each type, narrowed by the type gkey
		// when one is given.
		if (CachedGateStage.isTrouble(inStageId)) {
			// trouble stage: documents of any stage
			if (inIncludeAllTransactionDocuments) {
				documents = Document.findByTransaction(inTran.getTranGkey());
			} else {
				documents = Document.findLatestEachTypeByTransaction(inTran.getTranGkey(), null, null);
			}
		} else {
			// include documents for this stage
			if (inIncludeAllTransactionDocuments) {
				documents = Document.findByTransaction(inTran.getTranGkey());
			} else {
				//Include only the latest document of each type
				documents = Document.findLatestEachTypeByTransaction(inTran.getTranGkey(), inStageId, inDocTypeGkey);
			}
		}
		// Trouble documents show here only when the transaction itself has TROUBLE status, unless
		// all documents were requested.
		addDocumentsAndMessages(inParentElement, documents, TranStatusEnum.TROUBLE.equals(inTran.getTranStatus()),
				inContentFilter, inNoDocumentContent, inIncludeAllTransactionDocuments, inPrintRequestList);
	}
	/**
	 * Used to create and add documents and message elements associated with a truck visit transaction.
	 */
	public static void addDocumentsAndMessages(Element inEParent, List<Document> inDocuments,
											   final boolean inOwnerHasTrouble,
											   final XmlContentFilter inContentFilter, final boolean inNoDocumentContent,
											   final boolean inIncludeAllTvisitOrTranDocuments, PrintRequestList inPrintRequestList) {

		// An empty or null list adds no documents element. With the include-all flag every
		// document is rendered; otherwise trouble documents appear only when the owner is in
		// trouble and normal ones always. Example: not include-all, owner not in trouble, list
		// [trouble doc, normal doc] gives only the normal document.
		if (inDocuments != null && !inDocuments.isEmpty()) {
			final Element eDocuments = XmlUtil.addElement(inEParent, "documents", inContentFilter);
			// The copy count is reassigned for each document when a print request list exists (0
			// when no entry matches); without a list every document shows 0.
			Long noOfCopies =0L;
			if(inIncludeAllTvisitOrTranDocuments){
				for (Document doc : inDocuments) {
					boolean isTroubleDoc = DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage());
					if (isTroubleDoc) {
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							// No printer is passed, so printer-id never appears on documents built
							// here.
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
						//So if ever the doc has associated messages, then add those messages
						addMessages(inEParent, doc.getDocMessages());
					} else {
						//Normal documents
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
					}
				}
			}else {
				for (Document doc : inDocuments) {
					boolean isTroubleDoc = DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage());
					if (isTroubleDoc && inOwnerHasTrouble) {
						//If the owner has trouble, then include the trouble document
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
						//So if ever the doc has associated messages, then add those messages
						addMessages(inEParent, doc.getDocMessages());
					} else if (!isTroubleDoc) {
						//Normal documents
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
					}
				}
			}

		}
	}
	private static Long getNoOfCopiesForDocument(PrintRequestList inPrintRequestList, Document inDoc) {
		// The first matching entry wins: its owner key must equal the document's transaction gkey,
		// or the visit gkey when the document has no transaction, and its document key must equal
		// the document's. No match gives 0. A document without a transaction must have a truck
		// visit.
		Long noOfCopies = 0L;
		final Iterator printRequestListItr = inPrintRequestList.getEntries().iterator();
		while (printRequestListItr.hasNext()) {
			PrintRequestEntry pre = (PrintRequestEntry) printRequestListItr.next();
			if (inDoc.getDocTransaction() != null &&
					inDoc.getDocTransaction().getTranGkey().equals(pre.getTvOrTranGkey()) &&
					inDoc.getDocPk().equals(pre.getDocGkey())) {
				noOfCopies = pre.getPrintNoOfCopies();
				break;
			} else if ( inDoc.getDocTransaction()==null && inDoc.getDocTruckVisit().getCvdGkey().equals(pre.getTvOrTranGkey()) &&
					(inDoc.getDocPk().equals(pre.getDocGkey()))) {
				noOfCopies = pre.getPrintNoOfCopies();
				break;
			}
		}
		return noOfCopies;
	}

	/**
	 * Used to create the '<truck-visit...' element with trouble status when there's no visit.
	 *
	 * @param inEParent Element.
	 * @param inTruckLicenseNbr String, the truck's license number
	 * @param inBatNbr String, the BAT number
	 * @param inGosTvKey Long, the GOS truck visit key
	 * @param inVisitMessages List&lt;UserMessage&gt;, the messages associated with the trouble.
	 */
	public static void addNoTruckVisitElement(Element inEParent, String inTruckLicenseNbr, String inBatNbr,
												 Long inGosTvKey, List<UserMessage> inVisitMessages) {

		Namespace ns = inEParent.getNamespace();
		// license-nbr goes on truck-visit itself here, not on a truck child as in
		// createTruckVisitElement, and status TROUBLE is written without a filter.
		Element eTruckVisit = createBasicTruckVisitElement(null, ns, null);
		XmlUtil.setAttribute(eTruckVisit, "status", TranStatusEnum.TROUBLE, ns);

		XmlUtil.setOptionalAttribute(eTruckVisit, "gos-tv-key", inGosTvKey, ns);
		XmlUtil.setOptionalAttribute(eTruckVisit, "license-nbr", inTruckLicenseNbr, ns);
		XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inBatNbr, ns);
		inEParent.addContent(eTruckVisit);
		addMessages(eTruckVisit, inVisitMessages);
	}

	public static void addNoTruckTransactionsElement(Element inEParent, List<UserMessage> inVisitMessages) {
		// An unfiltered, namespace-less truck-transactions element that carries only the messages,
		// added even when it ends up with no message children.
		Element eTruckTransactions = new Element("truck-transactions");
		addMessages(eTruckTransactions, inVisitMessages);
		inEParent.addContent(eTruckTransactions);
	}

	/**
	 * Used to create and add message elements associated with the truck visit or transaction.
	 * Creates a <messages></messages> element if </message> elements is added to the inEMessagesHolder
	 * Handling multiple locales.
	 * @param inEMessagesHolder Element
	 * @param inMessages Collection&lt;UserMessage&gt;, the messages associated with the trouble.
	 */
	public static void addMessages(Element inEMessagesHolder, Collection<UserMessage> inMessages) {

		// One messages element per translator locale, created on that locale's first message with
		// a key. Messages without a key are skipped, so a list of only keyless messages adds
		// nothing. Example: two locales and three keyed messages give two messages elements of
		// three message children each.
		if (inMessages != null) {
			for (MessageTranslator translator: RoadBizUtil.getMessageTranslators()) {
				Element eMessages = null;
				//inEMessageHolder could be a truckVisit or a TruckTransaction element
				for (UserMessage msg : inMessages) {
					if (msg.getMessageKey() != null) {
						if (eMessages == null) {
							//Create one <messages> element for each locale supported.
							eMessages = new Element("messages");
							eMessages.setAttribute("locale", translator.getLocale().toString());
							inEMessagesHolder.addContent(eMessages);
						}
						Element eMessage = new Element("message");
						XmlUtil.setOptionalAttribute(eMessage, "message-id", msg.getMessageKey().getKey(), eMessage.getNamespace());
						// The text is translated with the message's parameters for that locale;
						// the severity is written by name.
						eMessage.setAttribute("message-text", translator.getMessage(msg.getMessageKey(), msg.getParms()));
						eMessage.setAttribute("message-severity", msg.getSeverity().getName());
						eMessages.addContent(eMessage);
					}
				}
			}
		}
	}


	/**
	 * Based on the truck visitdetail's truckAction and the stage status, we may need to add wait advisory
	 * (notify wait) to the processing response. This api modifies the inTvdtls for wait status too.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 * @param inTvdtls TruckVisitDetails
	 * @param inStage CachedGateStage
	 */
	public static void notifyWaitIfRequired(List<Element> inOutAdditionalResponses, TruckVisitDetails inTvdtls,
												CachedGateStage inStage, Lane inLane) {

		// Uses the visit's own truck action, so inTvdtls must not be null on this overload.
		notifyWaitIfRequired(inOutAdditionalResponses, inTvdtls, inTvdtls.getTvdtlsTruckAction(), inStage, inLane);
	}


	/**
	 * Based on the truck visitdetail's truckAction and the stage status, we may need to add wait advisory
	 * (notify wait) to the processing response. This api modifies the inTvdtls for wait status too.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 * @param inTvdtls TruckVisitDetails
	 * @param inTrkact TruckAction
	 * @param inStage CachedGateStage
	 */
	public static void notifyWaitIfRequired(List<Element> inOutAdditionalResponses, TruckVisitDetails inTvdtls,
												TruckAction inTrkact, CachedGateStage inStage, Lane inLane) {

		// Wait applies only outside trouble stages, and only when there is an action that holds
		// the truck without retry, or that is the built-in TROUBLE_LANE action at a stage that
		// keeps the barrier closed on trouble.
		if (!inStage.isTrouble() && inTrkact != null) {
			if ((inTrkact.holdTruck() && !inTrkact.isRetry())
					|| (inTrkact.isBuiltIn(TruckActionEnum.TROUBLE_LANE) && !inStage.openBarrierOnTrouble())) {

				if (inTvdtls != null) {
					// Sets the visit's wait status to NOTIFIED and the lane's GOS status to WAIT
					// on the entities passed in, before the notify-wait element is queued.
					inTvdtls.setTvdtlsWaitStatus("NOTIFIED");
				}
				if (inLane != null) {
					inLane.setLaneGosStatus("WAIT");
				}
				notifyWait(inOutAdditionalResponses);
			}
		}
	}


	/**
	 * Notifies wait.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 */
	public static void notifyWait(List<Element> inOutAdditionalResponses) {

		// An empty notify-wait element appended to the caller's list of additional response
		// elements.
		final Element tvsNotifyWait = new Element("notify-wait");
		inOutAdditionalResponses.add(tvsNotifyWait);
	}

	/**
	 * Creates the appointments element listing the pickup appointments not yet used by the truck visit.
	 */
	public static Element createPickupAppointmentsElement(final UserContext inUserContext, Gate inGate,
														   final TruckVisitDetails inTvdtls, Date inAppointmentDate,
														   final XmlContentFilter inContentFilter, final Namespace inNs) throws BizViolation {

		// Lists appointments found by an AppointmentIterator for the visit's appointment key,
		// date, gate and truck license, skipping numbers already used by the visit. The anonymous
		// subclass turns each callback into an appointment element; initialize does nothing, and
		// iterate drives the callbacks.
		final Element eAppointments = new Element("appointments", inNs);
		// Captured as a final local so that the anonymous class can read it.
		final Set<Long> usedAppointmentNbrs = inTvdtls.getUsedAppointmentNbrs();
		final Long tvapptGkey = (inTvdtls.getTvdtlsTruckVisitAppointment() != null ? inTvdtls.getTvdtlsTruckVisitAppointment().getTvapptGkey() : null);
		AppointmentIterator appointments = new AppointmentIterator(inUserContext, tvapptGkey, inAppointmentDate, inGate, inTvdtls.getTvdtlsTruckLicenseNbr()) {

			private Element addAppointmentElement(GateAppointment inAppointment) {
				// Each appointment is appended to the shared appointments element in callback
				// order and carries its number and transaction type key.
				Namespace ns = eAppointments.getNamespace();
				Element eAppointment = new Element("appointment");
				eAppointments.addContent(eAppointment);
				XmlUtil.setAttribute(eAppointment, "appointment-nbr", inAppointment.getGapptNbr(), ns, inContentFilter);
				XmlUtil.setAttribute(eAppointment, "tran-type", inAppointment.getGapptTranType().getKey(), ns, inContentFilter);
				return eAppointment;
			}

			@Override
			protected void handleAppointment(String inAction, GateAppointment inAppointment, Equipment inEq, Unit inUnit) {

				// Appointments already used by this visit are skipped before any element is
				// created.
				if (usedAppointmentNbrs.contains(inAppointment.getGapptNbr())) {
					return;
				}
				Element eAppointment = addAppointmentElement(inAppointment);
				Namespace ns = eAppointment.getNamespace();

				// The equipment class comes from the appointment's transaction type; only
				// container and chassis classes get an equipment child.
				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				EquipType eqType;
				// The type comes from the appointment, else from the equipment found; the unit
				// flags (power, hazard, OOG) are written only when a unit exists.
				if (inAppointment.getGapptCtrEquipType() != null) {
					eqType = inAppointment.getGapptCtrEquipType();
				} else if (inEq != null) {
					eqType = inEq.getEqEquipType();
				} else {
					eqType = null;
				}
				Element eEquipment = null;
				if (EquipClassEnum.CONTAINER.equals(eqClass)) {
					eEquipment = new Element("container");
					if (inUnit != null) {
						XmlUtil.setAttribute(eEquipment, "requires-power", inUnit.getUnitRequiresPower(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "hazardous", inUnit.getUnitIsHazard(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "oog", inUnit.getUnitIsOog(), ns, inContentFilter);
					}
				}
				if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					eEquipment = new Element("chassis");
				}
				if (eEquipment != null) {
					XmlUtil.setAttribute(eEquipment, "eqid", inAppointment.getGapptCtrId(), ns, inContentFilter);
					if (eqType != null) {
						XmlUtil.setAttribute(eEquipment, "type", eqType.getEqtypId(), ns, inContentFilter);
						// length is the nominal length in feet rounded to a whole number; for
						// example 40.0 feet is written as "40".
						XmlUtil.setAttribute(eEquipment, "length",
								String.valueOf(Math.round(eqType.getEqtypNominalLength().getValueInUnits(LengthUnitEnum.FEET))), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "description", eqType.getEqtypDescription(), ns, inContentFilter);
					}
					eAppointment.addContent(eEquipment);
				}
			}

			@Override
			protected void handleAppointment(String inAction, GateAppointment inAppointment, EquipmentOrderItem inEqOrderItem) {
				if (usedAppointmentNbrs.contains(inAppointment.getGapptNbr())) {
					return;
				}
				Element eAppointment = addAppointmentElement(inAppointment);
				Namespace ns = eAppointment.getNamespace();

				// The order number is taken from the order item's parent order.
				XmlUtil.setAttribute(eAppointment, "order-nbr", inEqOrderItem.getEqboiOrder().getEqboNbr(), ns, inContentFilter);


				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				EquipType eqType = null;
				Element eEquipment = null;
				if (EquipClassEnum.CONTAINER.equals(eqClass)) {
					eEquipment = new Element("container");
					eqType = inAppointment.getGapptCtrEquipType();
					// requires-power reflects whether the order item has reefer requirements.
					XmlUtil.setAttribute(eEquipment, "requires-power", Boolean.valueOf(inEqOrderItem.hasReeferRequirements()), ns, inContentFilter);
				} else if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					eEquipment = new Element("chassis");
					eqType = inAppointment.getGapptChassisEquipType();
				}
				if (eEquipment != null) {
					// When the appointment names no type, an archetype is derived from the item's
					// height, ISO group and size for that equipment class.
					if (eqType == null) {
						eqType = EquipType.findEquipArcheType(inEqOrderItem.getEqoiEqHeight(),
								inEqOrderItem.getEqoiEqIsoGroup(), inEqOrderItem.getEqoiEqSize(), eqClass);
					}
					if (eqType != null) {
						XmlUtil.setAttribute(eEquipment, "type", eqType.getEqtypId(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "length",
								String.valueOf(Math.round(eqType.getEqtypNominalLength().getValueInUnits(LengthUnitEnum.FEET))), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "description", eqType.getEqtypDescription(), ns, inContentFilter);
					}
					eAppointment.addContent(eEquipment);
				}


			}


			@Override
			public void initialize() {
			}

		};
		// initialize is called explicitly before iterate, even though this subclass leaves it
		// empty.
		appointments.initialize();
		appointments.iterate();
		return eAppointments;
	}


	/**
	 * Used to extract the truck-visit's appointment number from the element.
	 *
	 * @param inETruckVisit Element, the truck-visit's element
	 *
	 * @return Long, the appointment number if any
	 */
	@Nullable
	public static Long getTruckVisitAppointmentNumber(Element inETruckVisit) {

		if (inETruckVisit != null) {
			// A null element gives null; otherwise the attribute is parsed as a Long in the
			// element's namespace.
			return XmlUtil.getAttributeLongValue(inETruckVisit, "appointment-nbr", inETruckVisit.getNamespace());
		}
		return null;
	}


	/**
	 * Used to extract the truck-visit's appointment exter ref from the element.
	 *
	 * @param inETruckVisit Element, the truck-visit's element
	 *
	 * @return String, the appointment external reference if any
	 */
	@Nullable
	public static String getTruckVisitAppointmentExternalRef(Element inETruckVisit) {

		if (inETruckVisit != null) {
			// A null element gives null; the external reference is returned as raw text.
			return XmlUtil.getAttributeStringValue(inETruckVisit, "external-ref-nbr", inETruckVisit.getNamespace());
		}
		return null;
	}


	/**
	 * Extracts the date from the inERequest.
	 *
	 * @param inERequest Element, the request holding the timestamp
	 * @return Date, created from the inERequest's timestamp, or a new Date if none.
	 */
	public static Date extractAppointmentDate(Element inERequest) {
		// The timestamp child is read without a namespace and parsed in the thread user's time
		// zone; with no timestamp the result is the current time.
		final String requestTimestamp = XmlUtil.getText(inERequest.getChild("timestamp"));
		final Date appointmentBasisTime;
		if (requestTimestamp != null) {
			appointmentBasisTime = XmlUtil.toDate(requestTimestamp, ContextHelper.getThreadUserTimezone());
		} else {
			appointmentBasisTime = new Date(); // now
		}
		return appointmentBasisTime;
	}
	public static Date extractAppointmentDate(Element inERequest, TimeZone inTz) {
		// Same as above but parsed in the given time zone.
		final String requestTimestamp = XmlUtil.getText(inERequest.getChild("timestamp"));
		final Date appointmentBasisTime;
		if (requestTimestamp != null) {
			appointmentBasisTime = XmlUtil.toDate(requestTimestamp, inTz);
		} else {
			appointmentBasisTime = new Date(); // now
		}
		return appointmentBasisTime;
	}

	@Nullable
	public static String extractEqNbr(Element inETran) {
		// Precedence: container eqid, then chassis eqid, then the transaction element's own eqid.
		// A container child without eqid gives null without trying the chassis; example: a
		// container without eqid plus a chassis with eqid C gives null.
		String eqNbr = null;
		Namespace ns = inETran.getNamespace();
		Element eCtr = inETran.getChild("container", ns);
		Element eChs = inETran.getChild("chassis", ns);
		if (eCtr != null) {
			eqNbr = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns);
		} else if (eChs != null) {
			eqNbr = XmlUtil.getAttributeStringValue(eChs, "eqid", ns);
		}
		else {
			eqNbr = XmlUtil.getAttributeStringValue(inETran, "eqid", ns);
		}
		return eqNbr;
	}

	/**
	 * extract the chassis and its related details out of the given element
	 * @param inETran : element of tran
	 * @param inTransactionClass : transaction class
	 * @param inChanges : field changes
	 * @param inTvdtls : truck visit detail
	 * @param inTran : truck transaction
	 */
	public static void extractChassis(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
		Namespace ns = inETran.getNamespace();
		Element eChs = inETran.getChild("chassis", ns);

		if (eChs != null) {
			String chsId = XmlUtil.getAttributeStringValue(eChs, "eqid", ns);
			
			// is-owners is recorded before setEquipmentNbrField, which reads TRAN_CHS_IS_OWNERS
			// from the changes to decide whether an assigned chassis is also the provided one, so
			// this order matters.
			Boolean chsIsOwners = XmlUtil.getAttributeBooleanValue(eChs, "is-owners", ns);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_IS_OWNERS, chsIsOwners);
			setEquipmentNbrField(chsId, EquipClassEnum.CHASSIS, inTransactionClass, inChanges, inTvdtls, inTran);
			
			// Chassis planned slot, if given, is stored in T_TRAN_POSITION_SLOT_ID.
			Attribute aToSlotId = eChs.getAttribute("planned-slot",ns);
			if(aToSlotId != null){
				// The chassis planned slot is stored in the same field as a container planned
				// slot.
				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, aToSlotId.getValue());
			}
			
			String chsOperatorId = XmlUtil.getAttributeStringValue(eChs, "operator-id", ns);
			String chsOwnerId  = XmlUtil.getAttributeStringValue(eChs, "owner-id", ns);
			LineOperator chsOperator = LineOperator.findLineOperatorById(chsOperatorId);
			LineOperator chsOwner = LineOperator.findLineOperatorById(chsOwnerId);
			// Owner and operator default to each other. Owner only: both are set to the owner.
			// Operator only: the owner is set to the operator. Both: each gets its own. Ids that
			// resolve to no line are ignored.
			if (chsOwner != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER, chsOwner.getBzuGkey());
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER_ID, chsOwner.getBzuId());
				if(chsOperator == null){
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OPERATOR, chsOwner.getBzuGkey());
				}
			}
			if (chsOperator != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OPERATOR, chsOperator.getBzuGkey());
				if(chsOwner == null){
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER, chsOperator.getBzuGkey());
				}
			}
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_TYPE_ID,  XmlUtil.getAttributeStringValue(eChs, "type", ns));
			// The accessory comes from the chassis child, else from the transaction-level
			// accessory when the configuration names CHS. eChsAcc may stay null and is still
			// passed to the getters.
			Element eChsAcc = eChs.getChild("accessory", ns);
			if(eChsAcc == null && RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", ContextHelper.getThreadUserContext())){
	        	//fallback to top level accessory details only if it has been explicitly configured to do so.
	        	eChsAcc = inETran.getChild("accessory", ns);
	        }
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_NBR, XmlUtil.getAttributeStringValue(eChsAcc, "eqid", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_TYPE_ID, XmlUtil.getAttributeStringValue(eChsAcc, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_TARE_WEIGHT, XmlUtil.getAttributeDoubleValue(eChsAcc, "tare-weight", ns));
			
			String chsAccOperatorId = XmlUtil.getAttributeStringValue(eChsAcc, "operator-id", ns);
			if(chsAccOperatorId != null) {
				LineOperator lineOperator = LineOperator.findLineOperatorById(chsAccOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			
			String chsAccOwnerId = XmlUtil.getAttributeStringValue(eChsAcc, "owner-id", ns);
			if(chsAccOwnerId != null) {
				// The owner id is stored as given even when it does not resolve to a line
				// operator; only the owner gkey depends on the lookup.
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OWNER_ID, chsAccOwnerId);
				LineOperator lineOperator = LineOperator.findLineOperatorById(chsAccOwnerId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OWNER, lineOperator.getBzuGkey());
				}
			}
			// Tare and safe weights are passed as strings and converted by the field handling,
			// with no unit conversion here.
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_TARE_WEIGHT, XmlUtil.getAttributeStringValue(eChs, "tare-weight", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_SAFE_WEIGHT, XmlUtil.getAttributeStringValue(eChs, "safe-weight", ns));
			
			// The damages child is found without a namespace; TRAN_CHS_DMG is set whenever the
			// element exists.
			extractChassisDamageDetails(eChs.getChild("damages"),inChanges);
		}
	}

	/**
	 * extract the container and it's related details out of the given element
	 * @param inETran: eElement of tran 
	 * @param inTransactionClass : transaction class
	 * @param inChanges : field change
	 * @param inTvdtls : truck visit detail
	 * @param inTran : truck transaction
	 */
	public static void extractContainer(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
		Namespace ns = inETran.getNamespace();
		Element eCtr = inETran.getChild("container", ns);
		if (eCtr != null) {
			String ctrId = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns);
			// The container eqid goes through the same stage-dependent routing as the chassis
			// eqid.
			setEquipmentNbrField(ctrId, EquipClassEnum.CONTAINER, inTransactionClass, inChanges, inTvdtls, inTran);
			
			Double grossWeight = XmlUtil.getAttributeDoubleValue(eCtr, "gross-weight", ns);
			Double vgmWeight = XmlUtil.getAttributeDoubleValue(eCtr, "vgm-weight", ns);
			String grossWeightUnit = XmlUtil.getAttributeStringValue(eCtr, "gross-weight-unit", ns);
			String vgmWeightEntity = XmlUtil.getAttributeStringValue(eCtr,
					"vgm-entity", ns);
			// Gross weight is converted only when a unit is given. VGM weight is converted
			// whenever present, and convertToUserUnit returns the value unchanged for a null unit.
			if(grossWeight != null && grossWeightUnit != null && !grossWeightUnit.isEmpty()) {
				grossWeight = convertToUserUnit(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeightUnit, grossWeight);
			}
			if(vgmWeight != null) {
				String vgmWeightUnit = XmlUtil.getAttributeStringValue(eCtr, "vgm-weight-unit", ns);
				vgmWeight = convertToUserUnit(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWeightUnit, vgmWeight);
			}
			
			// Container planned slot, if given, is stored in T_TRAN_POSITION_SLOT_ID.
			Attribute aToSlotId = eCtr.getAttribute("planned-slot",ns);
			if(aToSlotId != null){
				// The planned slot is stored as given, without validation against the yard.
				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, aToSlotId.getValue());
			}
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_TYPE_ID, XmlUtil.getAttributeStringValue(eCtr, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR1, XmlUtil.getAttributeStringValue(eCtr, "seal-1", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR2, XmlUtil.getAttributeStringValue(eCtr, "seal-2", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR3, XmlUtil.getAttributeStringValue(eCtr, "seal-3", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR4, XmlUtil.getAttributeStringValue(eCtr, "seal-4", ns));
			// is-sealed is passed as a string, while is-placarded and has-documents further down
			// are parsed as booleans.
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_IS_SEALED, XmlUtil.getAttributeStringValue(eCtr, "is-sealed", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_V_G_M_ENTITY, vgmWeightEntity);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWeight);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_COMMODITY_CODE, XmlUtil.getAttributeStringValue(eCtr, "commodity-id", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_NBR, XmlUtil.getAttributeStringValue(eCtr, "departure-order-nbr", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_TANK_RAILS, XmlUtil.getAttributeStringValue(eCtr, "tank-rails", ns));
			
			String ctrGradeId = XmlUtil.getAttributeStringValue(eCtr, "grade-id", ns);
			// An unknown grade id is ignored without a message.
			if(ctrGradeId != null) {
				EquipGrade ctrGrade = EquipGrade.findEquipGrade(ctrGradeId);
				if(ctrGrade != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQ_GRADE, ctrGrade);
				}
			}
			
			//If inChanges already holds a line id, the container's line id is converted to the operator gkey;
			//otherwise the container's line id is used as the line id.
			
			if(inChanges.getFieldChange(RoadField.TRAN_LINE_ID) != null){
				// This depends on whether TRAN_LINE_ID was already set before the call: if so, the
				// container's line-id only sets the container operator; if not, it becomes the
				// transaction line id and no operator is set. The order in which callers run the
				// extract methods changes the result.
				String ctrOperatorId = XmlUtil.getAttributeStringValue(eCtr, "line-id", ns);
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			else{
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LINE_ID, XmlUtil.getAttributeStringValue(eCtr, "line-id", ns));
			}
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING01, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING02, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING03, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING04, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-4",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING05, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-5",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING06, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-6",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING07, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-7",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING08, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-8",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING09, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-9",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING10, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-10",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING11, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-11",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING12, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-12",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING13, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-13",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING14, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-14",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING15, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-15",ns));
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING01, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING02, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING03, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING04, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-4",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING05, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-5",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING06, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-6",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING07, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-7",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING08, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-8",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING09, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-9",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING10, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-10",ns));
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE01, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE02, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE03, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE04, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-4",ns));
			
			//Carrier visit is looked up by gkey, then by id, else the generic one for the transaction's mode is used
			String cvId = XmlUtil.getAttributeStringValue(eCtr, "carrier-visit-id", ns);
			CarrierVisit cv = null;
			if(cvId != null && !cvId.isEmpty()) {
				try {
					Long tranCVGkey = Long.valueOf(cvId);
					cv = CarrierVisit.findCarrierVisitByGkey(tranCVGkey);
				}
				catch (NumberFormatException e) {
					List cvList = CarrierVisit.findCvInComplex(ContextHelper.getThreadComplex(), cvId);
					if(cvList != null && !cvList.isEmpty()) {
						cv = (CarrierVisit)cvList.get(0);
					}
				}
				
				//if cv is unavailable from GKEY as well as name, set generic ones
				if(cv == null){
					LocTypeEnum carrierMode = LocTypeEnum.UNKNOWN;
					if(inTran != null){
						if(TransactionTypeUtil.isReceival(inTran.getTranSubType())){
							carrierMode = LocTypeEnum.VESSEL;
						}
						else if(TransactionTypeUtil.isDelivery(inTran.getTranSubType())){
							carrierMode = LocTypeEnum.TRUCK;
						}
					}
					else{
						String ttTranType = XmlUtil.getAttributeStringValue(inETran, "tran-type", ns);
						if(ttTranType != null){
							TranSubTypeEnum tranType = TransactionTypeUtil.getTranSubTypeEnum(ttTranType);
							if(TransactionTypeUtil.isReceival(tranType)){
								carrierMode = LocTypeEnum.VESSEL;
							}
							else if(TransactionTypeUtil.isDelivery(tranType)){
								carrierMode = LocTypeEnum.TRUCK;
							}
						}
					}
					
					cv = CarrierVisit.getGenericCarrierVisitForMode(ContextHelper.getThreadComplex(), carrierMode);
				}
			}
			if(cv != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARRIER_VISIT, cv.getPrimaryKey());	
			}

			// Truck position, door direction and centre-to-back distance may also appear on the
			// container element, read with the same rules as on the transaction element.
			extractPOTAndDoorDirection(eCtr,inChanges);
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_PLACARDED, XmlUtil.getAttributeBooleanValue(eCtr,  "is-placarded", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_HAS_DOCUMENTS, XmlUtil.getAttributeBooleanValue(eCtr, "has-documents", ns));
			Element eCtrAcc = eCtr.getChild("accessory", ns);
			// The same accessory fallback as for chassis, but it applies when the configuration
			// names CTR.
			if(eCtrAcc == null && RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", ContextHelper.getThreadUserContext())){
	        	//fallback to top level accessory details only if it has been explicitly configured to do so.
	        	eCtrAcc = inETran.getChild("accessory", ns);
	        }
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_NBR, XmlUtil.getAttributeStringValue(eCtrAcc, "eqid", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_TYPE_ID, XmlUtil.getAttributeStringValue(eCtrAcc, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_TARE_WEIGHT, XmlUtil.getAttributeDoubleValue(eCtrAcc, "tare-weight", ns));

			String ctrAccOperatorId = XmlUtil.getAttributeStringValue(eCtrAcc, "operator-id", ns);
			if(ctrAccOperatorId != null) {
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrAccOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			
			String ctrAccOwnerId = XmlUtil.getAttributeStringValue(eCtrAcc, "owner-id", ns);
			if(ctrAccOwnerId != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OWNER_ID, ctrAccOwnerId);
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrAccOwnerId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OWNER, lineOperator.getBzuGkey());
				}
			}
			// Routing, reefer, hazards, placards and damages children are found without a
			// namespace.
			extractRoutingPoints(eCtr.getChild("routing"), inChanges);
			
			extractReeferDetails(eCtr.getChild("reefer-details"),inChanges);
			
			extractHazardDetails(eCtr.getChild("hazards"),inChanges);
			
			extractPlacardsDetails(eCtr.getChild("placards"),inChanges);
			
			extractContainerDamageDetails(eCtr.getChild("damages"),inChanges);
		}
	}

	public static void extractRoutingPoints(Element inRoutingElement, FieldChanges inChanges) {
		// Each point may be given by UN/LOCODE through the -name attribute or by id. The name form
		// is applied first and the id form second, so when both resolve the id's point is the one
		// that stays.
		if (inRoutingElement == null) {
			return;
		}
		Namespace ns = inRoutingElement.getNamespace();

		// origin and destination
		String origin = XmlUtil.getAttributeStringValue(inRoutingElement, "origin", ns);
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_ORIGIN, origin);
		String destination = XmlUtil.getAttributeStringValue(inRoutingElement, "destination", ns);
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DESTINATION, destination);

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LOAD_POINT, resolveRoutingPoint(inRoutingElement, "pol-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LOAD_POINT, resolveRoutingPoint(inRoutingElement, "pol"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT1, resolveRoutingPoint(inRoutingElement, "pod-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT1, resolveRoutingPoint(inRoutingElement, "pod"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT2, resolveRoutingPoint(inRoutingElement, "pod2-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT2, resolveRoutingPoint(inRoutingElement, "pod2"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OPTIONAL_POD1, resolveRoutingPoint(inRoutingElement, "optional-pod1-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OPTIONAL_POD1, resolveRoutingPoint(inRoutingElement, "optional-pod1"));
	}

	@Nullable
	private static RoutingPoint resolveRoutingPoint(final Element inRoutingElement, final String inAttribute) {
		Namespace ns = inRoutingElement.getNamespace();
		RoutingPoint rp = null;
		if (XmlUtil.hasAttribute(inRoutingElement, inAttribute, ns)) {
			String point = XmlUtil.getAttributeStringValue(inRoutingElement, inAttribute, ns);
			// "-name" attributes carry a UN/LOCODE, the others a routing point id
			if (inAttribute.endsWith("name")) {
				rp = RoutingPoint.resolveRoutingPointFromUnLoc(point);
			} else {
				rp = RoutingPoint.findRoutingPoint(point);
			}

		}
		return rp;
	}

	public static void extractReeferDetails(Element inRDElem, FieldChanges inChanges) {
		if (inRDElem == null) {
			return;
		}

		inRDElem.getNamespace();

		// All reefer values go into one value object stored under T_TRAN_REEFER_VAO, replacing any
		// earlier value object.
		ValueObject reeferVO = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());

		// temp-required is set only when its element exists, whereas every other field is always
		// set, possibly to null.
		if (inRDElem.getChild("temp-required") != null) {
			reeferVO.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-required"));
		}
		reeferVO.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-observed"));
		reeferVO.setFieldValue(RoadField.TRAN_TEMP_SETTING, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-setting"));
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_HOURS, XmlUtil.getElementDoubleValue(inRDElem, "reefer-hours"));
		extractVentDetails(inRDElem.getChild("vent-details"), reeferVO);
		reeferVO.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, XmlUtil.getElementDoubleValue(inRDElem, "humidity-required"));
		// O2 and CO2 are parsed with XmlUtil's mass-unit reader; vent details are added to the
		// same value object.
		reeferVO.setFieldValue(RoadField.TRAN_O2_REQUIRED, XmlUtil.getMassUnitTypeValue(inRDElem, "o2-required"));
		reeferVO.setFieldValue(RoadField.TRAN_CO2_REQUIRED, XmlUtil.getMassUnitTypeValue(inRDElem, "co2-required"));
		Element faultCodeElem = inRDElem.getChild("fault-code");
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, XmlUtil.getText(faultCodeElem));
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, XmlUtil.getElementDoubleValue(inRDElem, "fuel-level"));

		inChanges.setFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVO);
	}

	public static void extractHazardDetails(Element inHazardsElement, FieldChanges inChanges) {
		if (inHazardsElement == null) {
			return;
		}
		Namespace ns = inHazardsElement.getNamespace();

		// Every child counts as a hazard, whatever its name. The first unknown IMDG class, IMDG
		// code, packing group or secondary code fails the whole request with a BizFailure.
		List<Element> hazList = inHazardsElement.getChildren();
		if (!hazList.isEmpty()) {
			Hazards hazards = Hazards.createHazardsEntity();
			Iterator itrHazList = hazList.iterator();
			for (int i = 0; i < hazList.size(); i++) {
				Element hazElement = (Element) itrHazList.next();
				ValueObject hazVao = new HazardItem().getValueObject();

				String imdgClassId = XmlUtil.getAttributeStringValue(hazElement, "imdg-class", ns);
				if (imdgClassId != null) {
					ImdgClass imdgClass = ImdgClass.getEnum(imdgClassId);
					if (imdgClass == null) {
						throw BizFailure.create(InventoryPropertyKeys.IMDG__UNKNOWN_IMDG_CLASS, null, imdgClassId);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
				}
				hazVao.setFieldValue(InventoryField.HZRDI_U_NNUM, XmlUtil.getAttributeStringValue(hazElement, "un-nbr", ns));
				// ltd-qty and marine-pollutants default to false when absent.
				hazVao.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.valueOf(XmlUtil.getAttributeBooleanValue(hazElement, "ltd-qty", false, ns)));
				hazVao.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, XmlUtil.getAttributeStringValue(hazElement, "package-type", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_INHALATION_ZONE, XmlUtil.getAttributeStringValue(hazElement, "inhalation-zone", ns));

				String imdgCodeId = XmlUtil.getAttributeStringValue(hazElement, "imdg-code", ns);
				if (imdgCodeId != null) {
					ImdgClass imdgCode = ImdgClass.getEnum(imdgCodeId);
					if (imdgCode == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, imdgCodeId);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_IMDG_CODE, imdgCode);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_EXPLOSIVE_CLASS, XmlUtil.getAttributeStringValue(hazElement, "explosive-class", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PAGE_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "page-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_FLASH_POINT, XmlUtil.getAttributeDoubleValue(hazElement, "flash-point", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_TECH_NAME, XmlUtil.getAttributeStringValue(hazElement, "tech-name", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PROPER_NAME, XmlUtil.getAttributeStringValue(hazElement, "proper-name", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_E_M_S_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "ems-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_E_R_G_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "ems-res-guide-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_M_F_A_G, XmlUtil.getAttributeStringValue(hazElement, "mfag", ns));

				String hazardPackingGroupEnumStr = XmlUtil.getAttributeStringValue(hazElement, "packing-group", ns);

				if (hazardPackingGroupEnumStr != null) {
					HazardPackingGroupEnum hazardPackingGroupEnum = HazardPackingGroupEnum.getEnum(hazardPackingGroupEnumStr);
					if (hazardPackingGroupEnum == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_PACKING_GROUP, null, hazardPackingGroupEnumStr);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, hazardPackingGroupEnum);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_HAZ_ID_UPPER, XmlUtil.getAttributeStringValue(hazElement, "haz-id-upper", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_SUBSTANCE_LOWER, XmlUtil.getAttributeStringValue(hazElement, "substance-lower", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_WEIGHT, XmlUtil.getAttributeDoubleValue(hazElement, "weight", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PLANNER_REF, XmlUtil.getAttributeStringValue(hazElement, "planner-ref", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_QUANTITY, XmlUtil.getAttributeLongValue(hazElement, "qty", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_MOVE_METHOD, XmlUtil.getAttributeStringValue(hazElement, "move-method", ns));

				String secImdgCode1Id = XmlUtil.getAttributeStringValue(hazElement, "secondary-imo-1", ns);

				if (secImdgCode1Id != null) {
					ImdgClass secImdgCode1 = ImdgClass.getEnum(secImdgCode1Id);
					if (secImdgCode1 == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, secImdgCode1Id);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O1, secImdgCode1);
				}

				String secImdgCode2Id = XmlUtil.getAttributeStringValue(hazElement, "secondary-imo-2", ns);

				if (secImdgCode2Id != null) {
					ImdgClass secImdgCode2 = ImdgClass.getEnum(secImdgCode2Id);
					if (secImdgCode2 == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, secImdgCode2Id);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O2, secImdgCode2);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_DECK_RESTRICTIONS, XmlUtil.getAttributeStringValue(hazElement, "deck-restrictions", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_MARINE_POLLUTANTS, Boolean.valueOf(XmlUtil.getAttributeBooleanValue(hazElement, "marine-pollutants", false, ns)));
				hazVao.setFieldValue(InventoryField.HZRDI_DC_LG_REF, XmlUtil.getAttributeStringValue(hazElement, "dc-lg-ref", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, XmlUtil.getAttributeStringValue(hazElement, "emergency-telephone", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_NOTES, XmlUtil.getAttributeStringValue(hazElement, "notes", ns));
				// Each item's value object is added to one new Hazards entity, which is set as
				// TRAN_HAZ only when at least one child exists.
				hazards.addHazardItem(hazVao);
			}
			inChanges.setFieldChange(RoadField.TRAN_HAZ, hazards);
		}
	}

	public static void extractPlacardsDetails(Element inPlacardsElement, FieldChanges inChanges) {
		if (inPlacardsElement == null) {
			return;
		}
		Namespace ns = inPlacardsElement.getNamespace();

		List<Element> placardList = inPlacardsElement.getChildren();
		// One slot per child. A child without text, or with an unknown placard (reported SEVERE),
		// leaves a null slot, so consumers must allow nulls. Example: [valid A, unknown B] gives
		// [A's value object, null] and one message. An empty placards element stores an empty
		// array.
		ValueHolder[] placardsVh = new ValueHolder[placardList.size()];
		Iterator iterPlacardsList = placardList.iterator();
		int i = 0;
		while (iterPlacardsList.hasNext()) {
			Element placardElement = (Element) iterPlacardsList.next();

			String placardTextId = XmlUtil.getAttributeStringValue(placardElement, "text", ns);
			if (placardTextId != null) {
				Placard placard = Placard.findPlacard(placardTextId);
				if (placard == null) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.ERRKEY_INVALID_PLACARD, placardTextId);
				} else {
					ValueObject vao = placard.getValueObject();
					placardsVh[i] = vao;
				}
			}
			i++;
		}
		inChanges.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, placardsVh);
	}

	@Nullable
	public static UnitEquipDamages extractDamageDetails(Element inDamagesElement, final EquipClassEnum inEquipClass, FieldChanges inChanges) {
		if (inDamagesElement == null) {
			return null;
		}
		Namespace ns = inDamagesElement.getNamespace();

		List<Element> damageList = inDamagesElement.getChildren();
		if (!damageList.isEmpty()) {
			UnitEquipDamages damages = new UnitEquipDamages();
			Iterator itrDmgList = damageList.iterator();
			for (int i = 0; i < damageList.size(); i++) {
				Element damageElement = (Element) itrDmgList.next();
				UnitEquipDamageItem damageItem = new UnitEquipDamageItem();

				String dmgTypeId = XmlUtil.getAttributeStringValue(damageElement, "type", ns);
				if (dmgTypeId != null) {
					EquipDamageType damageType = EquipDamageType.findEquipDamageType(dmgTypeId, inEquipClass);
					if (damageType == null) {
						throw BizFailure.create(InventoryPropertyKeys.INVALID_DAMAGE_TYPE, null, dmgTypeId);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_TYPE, damageType);
				}

				String componentId = XmlUtil.getAttributeStringValue(damageElement, "component-id", ns);
				if (componentId != null) {
					EqComponent component = EqComponent.findEqComponent(componentId, inEquipClass);
					if (component == null) {
						throw BizFailure.create(InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_COMPONENT, null, componentId);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_COMPONENT, component);
				}

				damageItem.setFieldValue(InventoryField.DMGITEM_LOCATION, XmlUtil.getAttributeStringValue(damageElement, "location", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_QUANTITY, XmlUtil.getAttributeLongValue(damageElement, "quantity", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_LENGTH, XmlUtil.getAttributeDoubleValue(damageElement, "length", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_WIDTH, XmlUtil.getAttributeDoubleValue(damageElement, "width", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_DEPTH, XmlUtil.getAttributeDoubleValue(damageElement, "depth", ns));

				String severityStr = XmlUtil.getAttributeStringValue(damageElement, "severity", ns);

				if (severityStr != null) {
					EqDamageSeverityEnum severityEnum = EqDamageSeverityEnum.getEnum(severityStr.toUpperCase());
					if (severityEnum == null) {
						throw BizFailure.create(InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_SEVERITY, null, severityStr);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityEnum);
				}

				damageItem.setFieldValue(InventoryField.DMGITEM_REPORTED, XmlUtil.getAttributeDateValue(damageElement, "reported", ns, ContextHelper.getThreadUserTimezone()));
				damageItem.setFieldValue(InventoryField.DMGITEM_REPAIRED, XmlUtil.getAttributeDateValue(damageElement, "repaired", ns, ContextHelper.getThreadUserTimezone()));
				damageItem.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, XmlUtil.getAttributeStringValue(damageElement, "description", ns));
				damages.addDamageItem(damageItem);
			}

			// The new damages entity is saved through HibernateApi before being returned, so it is
			// already persisted when the caller stores it on the transaction.
			HibernateApi.getInstance().save(damages);
			return damages;
		}
		return null;
	}

	public static void extractChassisDamageDetails(Element inDamagesElement, FieldChanges inChanges) {
		if (inDamagesElement != null) {
			// TRAN_CHS_DMG is set to null when the damages element has no children.
			inChanges.setFieldChange(RoadField.TRAN_CHS_DMG, extractDamageDetails(inDamagesElement, EquipClassEnum.CHASSIS, inChanges));
		}
	}

	public static void extractContainerDamageDetails(Element inDamagesElement, FieldChanges inChanges) {
		if (inDamagesElement != null) {
			// Container counterpart: TRAN_CTR_DMG is set to null when the damages element has no
			// children.
			inChanges.setFieldChange(RoadField.TRAN_CTR_DMG, extractDamageDetails(inDamagesElement, EquipClassEnum.CONTAINER, inChanges));
		}
	}

	public static void extractBundles(Element inETran, final TransactionClassEnum inTransactionClass, FieldChanges inChanges) {
		Namespace ns = inETran.getNamespace();

		Element eBundles = inETran.getChild("bundles", ns);

		if (eBundles != null) {
			// Each bundle child becomes a TruckTransactionBundle value object. An unknown eq-type
			// fails; damages are validated as chassis damages when the type is a chassis,
			// otherwise as container damages, also when no type is given.
			List<Element> bundleList = eBundles.getChildren();
			if (!bundleList.isEmpty()) {
				ValueHolder[] bundlesValueHolder = new ValueObject[bundleList.size()];
				Iterator itrBundleList = bundleList.iterator();
				for (int i = 0; i < bundleList.size(); i++) {
					Element bundleElement = (Element) itrBundleList.next();
					ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, XmlUtil.getAttributeStringValue(bundleElement, "bundle-nbr", ns));

					final String bundleEqTypeId = XmlUtil.getAttributeStringValue(bundleElement, "eq-type", ns);
					EquipType eqType = null;
					if (bundleEqTypeId != null) {
						eqType = EquipType.findEquipType(bundleEqTypeId);
						if (eqType == null) {
							throw BizFailure.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, bundleEqTypeId);
						}
						bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
					}
					EquipClassEnum eqClassEnum = null;
					if (eqType != null && eqType.isChassis()) {
						eqClassEnum = EquipClassEnum.CHASSIS;
					} else  {
						eqClassEnum = EquipClassEnum.CONTAINER;
					}

					bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, extractDamageDetails(bundleElement.getChild("damages"), eqClassEnum, inChanges));

					bundlesValueHolder[i] = bundleVao;
				}

				// The array is stored only when the bundles element has at least one child.
				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
			}
		}
	}
    public static void extractVentDetails(Element inVDElem, ValueObject inReeferVO) {
        // If there is no matching element, we cannot extract any attribute,
        // so just return.
        if (inVDElem == null) {
            // No vent element means the reefer value object gets no vent fields at all.
            return;
        }

        // Extract and save the reefer related attribute information.
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_REQUIRED, XmlUtil.getElementDoubleValue(inVDElem, "vent-required"));
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_SETTING, XmlUtil.getElementDoubleValue(inVDElem, "vent-setting"));
        String ventUnit = XmlUtil.getAttributeStringValue(inVDElem, "unit", inVDElem.getNamespace());
        // The unit text is mapped through VentUnitEnum.getEnum and stored as whatever that
        // returns.
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_UNIT, VentUnitEnum.getEnum(ventUnit));
    }

    public static void extractTransactionDetails(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges,
                                                 TruckVisitDetails inTvdtls, TruckTransaction inTran) throws BizViolation {
        Namespace ns = inETran.getNamespace();

        String ctrId = XmlUtil.getAttributeStringValue(inETran, "eqid", ns);
        // A transaction-level eqid is always treated as a container number.
        setEquipmentNbrField(ctrId, EquipClassEnum.CONTAINER, inTransactionClass, inChanges, inTvdtls, inTran);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_NOTES, XmlUtil.getAttributeStringValue(inETran, "notes", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_CONFIRMED, XmlUtil.getAttributeBooleanValue(inETran, "is-confirmed", ns));

        // The pin may not appear as an attribute of the transaction element; in that case
        // it is taken from the child container element.
        String pin = XmlUtil.getAttributeStringValue(inETran, "pin", ns);
        // When the transaction element has no pin, the pin is read from the container child, which
        // may be absent.
        if (pin == null) {
            Element eCtrType = inETran.getChild("container", ns);
            pin = XmlUtil.getAttributeStringValue(eCtrType, "pin", ns);
        }
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_PIN_NBR, pin);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, XmlUtil.getAttributeStringValue(inETran, "category", ns));
        GateApiXmlUtil.extractPOTAndDoorDirection(inETran, inChanges);

        // Order number and the order item's size, group and height
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_NBR, XmlUtil.getAttributeStringValue(inETran, "order-nbr", ns));
        // Reads the first eq-order-item only.
        extractOrderSizeGroupHight(inETran, inChanges);

        // For all types, just look for these in the request. These correspond to attributes
        // in our tran record that may or may not have been set already
        Attribute aTruckingCoId = inETran.getAttribute("trucking-co-id", ns);
        if (aTruckingCoId != null) {
            // A present but empty trucking-co-id clears the trucking company id to null, which
            // setIfNotNull would never do; the company gkey is set only when the company is found.
            String truckingCoId = StringUtils.hasLength(aTruckingCoId.getValue()) ? aTruckingCoId.getValue() : null;
            inChanges.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCoId);
            TruckingCompany trkco = TruckingCompany.findTruckingCompany(truckingCoId);
            if (trkco != null) {
                inChanges.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, trkco.getBzuGkey());
            }
        }

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LINE_ID, XmlUtil.getAttributeStringValue(inETran, "line-id", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_HAZARD, XmlUtil.getAttributeBooleanValue(inETran, "is-hazard", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_HAZARD_CHECKED, XmlUtil.getAttributeBooleanValue(inETran, "is-hazard-checked", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_OOG, XmlUtil.getAttributeBooleanValue(inETran, "is-oog", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_FRONT, XmlUtil.getAttributeStringValue(inETran, "oog-front", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_BACK, XmlUtil.getAttributeStringValue(inETran, "oog-back", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_RIGHT, XmlUtil.getAttributeStringValue(inETran, "oog-right", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_LEFT, XmlUtil.getAttributeStringValue(inETran, "oog-left", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_TOP, XmlUtil.getAttributeStringValue(inETran, "oog-top", ns));

        // Flex fields passed as attributes of the tran element.
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING01, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string01", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING02, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string02", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING03, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string03", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING04, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string04", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING05, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string05", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING06, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string06", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING07, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string07", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING08, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string08", ns));

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE01, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date01", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE02, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date02", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE03, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date03", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE04, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date04", ns, ContextHelper.getThreadUserTimezone()));

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_IS_OWNERS, XmlUtil.getAttributeBooleanValue(inETran, "chs-is-owners", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IDO_ID, XmlUtil.getAttributeStringValue(inETran, "ido-id", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadBizMetafield.T_TRAN_RELEASE_NBR, XmlUtil.getAttributeStringValue(inETran, "release-nbr", ns));

        // Set the tank rails metafield
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_TANK_RAILS, XmlUtil.getAttributeStringValue(inETran, "tank-rails", ns));

        // Category is set a second time, here as a UnitCategoryEnum; the last value set for the
        // field is the one that stays.
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, UnitCategoryEnum.getEnum(XmlUtil.getAttributeStringValue(inETran, "category", ns)));
        
        // A visit is required: its scale weight is copied onto every transaction extracted with
        // it.
        Double scaleWeight = inTvdtls.getTvdtlsScaleWeight();
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SCALE_WEIGHT, scaleWeight);

        // Extract the cargo details, if any
        ICargoRequestHandler.extractAndSetCargoDetails(inETran, inChanges);
    }

    private static void extractOrderSizeGroupHight(Element inETran, FieldChanges inChanges) {
        Namespace ns = inETran.getNamespace();
        // The eq-order chain is found without a namespace, while the item's attributes are read in
        // the transaction's namespace.
        Element eTranEqOrder = inETran.getChild("eq-order");
        if (eTranEqOrder != null) {
            // Set the order Size, group, and height information (if available)
            Element eTranEqOrderItems = eTranEqOrder.getChild("eq-order-items");
            if (eTranEqOrderItems != null) {
                Element eTranEqOrderItem = eTranEqOrderItems.getChild("eq-order-item");
                if (eTranEqOrderItem != null) {
                    String eqoiLength = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-length", ns);
                    String eqoiISOGroup = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-iso-group", ns);
                    String eqoiHeight = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-height", ns);

                    // set these information for order item only if specified
                    if (eqoiLength != null) {
                        EquipNominalLengthEnum eqSize = EquipNominalLengthEnum.getEnum(eqoiLength);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_LENGTH, eqSize);
                    }
                    if (eqoiISOGroup != null) {
                        EquipIsoGroupEnum eqIsoGroup = EquipIsoGroupEnum.getEnum(eqoiISOGroup);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_ISO_GROUP, eqIsoGroup);
                    }
                    if (eqoiHeight != null) {
                        EquipNominalHeightEnum eqHeight = EquipNominalHeightEnum.getEnum(eqoiHeight);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_HEIGHT, eqHeight);
                    }
                }
            }
        }
    }

    public static void extractPOTAndDoorDirection(Element inEHolder, FieldChanges inChanges) {
        Namespace ns = inEHolder.getNamespace();
        // Whether a field is set depends on the attribute being present, not on its value parsing.
        if (XmlUtil.hasAttribute(inEHolder, "truck-position", ns)) {
            inChanges.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, XmlUtil.getAttributeIntegerValue(inEHolder, "truck-position", ns));
        }
        if (XmlUtil.hasAttribute(inEHolder, "door-direction", ns)) {
            inChanges.setFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION,
                    DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(inEHolder, "door-direction", ns)));
        }
        if (XmlUtil.hasAttribute(inEHolder, "center-to-back-distance", ns)) {
            Long centerToBackmm = getCenterToBackmm(inEHolder);
            inChanges.setFieldChange(RoadField.TRAN_CTR_CENTER_TO_CHASSIS_BACK_MM, centerToBackmm);
        }
    }

    public static Long getCenterToBackmm(Element inEHolder) {
        Long centerToBackmm = null;
        LengthUnit unit;
        // The unit defaults to centimetres. Example: distance 150 with no unit gives 1500 mm. The
        // converted value is cast to long, so any fraction of a millimetre is dropped.
        unit = LengthUnitEnum.getEnum(XmlUtil.getAttributeStringValue(inEHolder, "center-to-back-unit", inEHolder.getNamespace()));
        if (unit == null) {
            unit = LengthUnitEnum.CENTIMETERS;
        }
        Long centerToBackDistance = XmlUtil.getAttributeLongValue(inEHolder, "center-to-back-distance", inEHolder.getNamespace());
        // convert to millimeters
        if (centerToBackDistance != null) {
            centerToBackmm = (long) UnitUtils.convertTo(centerToBackDistance.longValue(), unit, LengthUnitEnum.MILLIMETERS);
        }
        return centerToBackmm;
    }

    public static Element createTranStageElement(List<TruckTransactionStage> inTranStages1, List<TruckTransactionStage> inTranStages2, XmlContentFilter inContentFilter) {
        // Writes one stage per entry of the first list. Its status may be replaced by
        // checkIfTranStageStatusIsCancel, which looks at stages with the same id, compared
        // case-insensitively, in the second list.
        Element eStages = new Element("transaction-stages");
        Namespace ns = eStages.getNamespace();
        // Create a stage element for each stage
        for (TruckTransactionStage ttStage : inTranStages1) {
            Element eStage = new Element("transaction-stage");
            eStages.addContent(eStage);
            XmlUtil.setAttribute(eStage, "seq", ttStage.getTtstageSeq(), ns, inContentFilter);
            XmlUtil.setAttribute(eStage, "order", ttStage.getTtstageOrder(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "id", ttStage.getTtstageId(), ns, inContentFilter);
            TranStageStatusEnum tranStageStatus = checkIfTranStageStatusIsCancel(ttStage, inTranStages2);
            XmlUtil.setAttribute(eStage, "status", tranStageStatus, ns, inContentFilter);
            XmlUtil.setAttribute(eStage, "type", ttStage.getTtstageType(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "started", ttStage.getTtstageStart(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "completed", ttStage.getTtstageEnd(), ns, inContentFilter);
        }

        return eStages;
    }

    private static TranStageStatusEnum checkIfTranStageStatusIsCancel(TruckTransactionStage inTranStage, List<TruckTransactionStage> inTranStages) {
        // A match whose transaction is CANCEL sets CANCEL and keeps looking; the first match on a
        // non-cancelled transaction hands over to the trouble check and stops. Example:
        // [cancelled, active] gives the trouble check's result; [cancelled only] gives CANCEL; no
        // match keeps the stage's own status.
        TranStageStatusEnum tranStageStatus = inTranStage.getTtstageStatus();

        for (Iterator tranStageItr = inTranStages.iterator(); tranStageItr.hasNext(); ) {
            TruckTransactionStage transactionStage = (TruckTransactionStage) tranStageItr.next();
            if (inTranStage.getTtstageId() != null && transactionStage.getTtstageId() != null && transactionStage.getTtstageId().equalsIgnoreCase(inTranStage.getTtstageId())) {

                TruckTransaction tran = transactionStage.getStageTransaction();
                if (tran == null) {
                    continue;
                }
                TranStatusEnum tranStatus = tran.getTranStatus();
                if (tranStatus.equals(TranStatusEnum.CANCEL)) {
                    tranStageStatus = TranStageStatusEnum.CANCEL;
                    continue;
                }
                tranStageStatus = checkIfTranStageStatusIsTrouble(inTranStage, inTranStages);
                break;
            }
        }
        return tranStageStatus;
    }

    private static TranStageStatusEnum checkIfTranStageStatusIsTrouble(TruckTransactionStage inTranStage, List<TruckTransactionStage> inTranStages) {
        // Among matches on non-cancelled transactions, the first TROUBLE transaction's stage
        // status wins; otherwise the last match's status is used. Example: stage statuses [A on
        // OK, B on TROUBLE, C on OK] give B; [A, C] give C.
        TranStageStatusEnum tranStageStatus = inTranStage.getTtstageStatus();

        for (Iterator tranStageItr = inTranStages.iterator(); tranStageItr.hasNext(); ) {
            TruckTransactionStage transactionStage = (TruckTransactionStage) tranStageItr.next();
            if (inTranStage.getTtstageId() != null && transactionStage.getTtstageId() != null && transactionStage.getTtstageId().equalsIgnoreCase(inTranStage.getTtstageId())) {
                TruckTransaction tran = transactionStage.getStageTransaction();
                if (tran == null) {
                    continue;
                }
                TranStatusEnum tranStatus = tran.getTranStatus();
                if (tranStatus.equals(TranStatusEnum.CANCEL)) {
                    continue;
                }
                if (tranStatus.equals(TranStatusEnum.TROUBLE)) {
                    tranStageStatus = transactionStage.getTtstageStatus();
                    break;
                }
                tranStageStatus = transactionStage.getTtstageStatus();
            }
        }
        return tranStageStatus;
    }

    public static Element createGateStageElement(List<GateConfigStage> inStages, XmlContentFilter inContentFilter) {
        // The stages are written in list order.
        Element egateStages = new Element("gate-stages");
        // Create a stage element for each stage
        for (GateConfigStage stage : inStages) {
            Element eStage = createStageElement(stage, inContentFilter);
            egateStages.addContent(eStage);
        }

        return egateStages;
    }

    public static Element createStageElement(GateConfigStage inStage, XmlContentFilter inContentFilter) {
        Element eGateStage = new Element("gate-stage");
        Namespace ns = eGateStage.getNamespace();
        // Every attribute of a gate stage is required.
        XmlUtil.setAttribute(eGateStage, "stage-id", inStage.getStageId(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-order", inStage.getStageOrder(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-description", inStage.getStageDescription(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-menu", inStage.getStageMenuId(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-type", inStage.getStageType(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "life-cycle-state", inStage.getStageLifeCycleState(), ns, inContentFilter);
        return eGateStage;
    }

    public static Map<String, Serializable> getTagValues(HibernatingEntity inEntity, MetafieldIdList inMfIdList, String[][] inFieldMap) {
        // Turns the metafield ids into qualified strings before the generic lookup.
        return getTagValues(inEntity, Arrays.asList(inMfIdList.asQualifiedStringArray()), inFieldMap);
    }

    public static Map<String, Serializable> getTagValues(HibernatingEntity inEntity, List<String> inFieldIds, String[][] inFieldMap) {
        // Reads each field through Hibernate metadata and keeps the input order in a
        // LinkedHashMap. inFieldMap holds [fieldId, tagId] pairs; a null tagId excludes the field.
        // Null values are left out.
        Map<String, Serializable> tagValues = new LinkedHashMap<String, Serializable>();
        Map<String, String> fieldMap = new HashMap<String, String>();
        if (inFieldMap != null) {
            for (String[] mapEntry : inFieldMap) {
                fieldMap.put(mapEntry[0], mapEntry[1]);
            }
        }
        String entityName = inEntity.getEntityName();
        ClassMetadata metadata = HiberCache.getClassMetadata(entityName);
        for (String fieldId : inFieldIds) {
            boolean isExcluded = fieldMap.containsKey(fieldId) && fieldMap.get(fieldId) == null;
            if (isExcluded) {
                continue;
            }
            // A dotted id such as "a.b" reads property a and recurses into it for "b", merging the
            // nested tags; only the first dot is split here, and further dots split again in the
            // recursion.
            boolean isCompoundFieldId = fieldId.indexOf('.') >= 0;
            String entityFieldId;
            String externalFieldId;
            if (isCompoundFieldId) {
                entityFieldId = fieldId.substring(0, fieldId.indexOf('.'));
                externalFieldId = fieldId.substring(fieldId.indexOf('.') + 1);
            } else {
                entityFieldId = fieldId;
                externalFieldId = null;
            }
            Serializable value = (Serializable) metadata.getPropertyValue(inEntity, entityFieldId, EntityMode.POJO);
            if (externalFieldId == null) {
                String tagId = fieldMap.get(fieldId);
                if (tagId == null) {
                    // Derive the tag id from the field name: camelCase becomes dash-separated lower case
                    String noprefix = AbstractReflectingHydratingXmlExporter.stripPrefix(entityFieldId);
                    // Example: a stripped name "grossWeight" becomes "gross-weight"; a leading
                    // capital would produce a leading dash.
                    StringBuilder attrIdBldr = new StringBuilder();
                    for (int i = 0; i < noprefix.length(); i++) {
                        char c = noprefix.charAt(i);
                        if (Character.isUpperCase(c)) {
                            attrIdBldr.append('-').append(Character.toLowerCase(c));
                        } else {
                            attrIdBldr.append(c);
                        }
                    }
                    tagId = attrIdBldr.toString();
                }
                if (value != null) {
                    tagValues.put(tagId, value);
                }
            } else {
                if (value != null) {
                    List<String> fieldIds = new ArrayList<String>();
                    fieldIds.add(externalFieldId);
                    // The nested entity gets no field map, so its tags always use derived names.
                    tagValues.putAll(getTagValues((HibernatingEntity) value, fieldIds, (String[][]) null));
                }
            }
        }
        return tagValues;
    }

    private static String valueToString(Object inValue) {
        // AtomizedEnum values render as their key, other values through toString, and null stays
        // null.
        if(inValue == null) {
            return null;
        }

        String valueString;
        if (inValue instanceof AtomizedEnum) {
            valueString = ((AtomizedEnum)inValue).getKey();
        } else {
            valueString = inValue.toString();
        }
        return valueString;
    }


    public static void checkElementNotEmpty(Element inElement) throws BizViolation {
        // An element counts as empty when it has no attributes; child elements and text are not
        // considered.
        if(inElement.getAttributes().isEmpty()) {
            throw BizViolation.create(RoadPropertyKeys.GATE__ELEMENT_EMPTY, null, new String[]{"<" + inElement.getName() + ">"});
        }
    }



    public static XmlContentFilter getContentFilter(String inFormatId) throws BizViolation {
        XmlContentFilter filter = new XmlContentFilter();
        // A null or empty id gives the default filter; "all" gives a new filter with no rules; any
        // unknown id raises a violation.
        if (!StringUtils.hasLength(inFormatId) || "".equals(inFormatId)) {
            filter = getDefaultContentFilter();
        }
        else if ("detail-transactions".equals(inFormatId)) {
            // Exclude-all whitelist for detail transactions; it mixes element names and attribute
            // names, including flex fields, reefer temperatures, visit keys and cargo elements.
            filter.excludeAll(true);
            filter.include("tran-nbr");
            filter.include("tran-type");
            filter.include("container");
            filter.include("chassis");
            filter.include("eqid");
            filter.include("operator-id");
            filter.include("operator-name");
            filter.include("grade-id");
            filter.include("unit-flex-string-1");
            filter.include("unit-flex-string-2");
            filter.include("unit-flex-string-3");
            filter.include("unit-flex-string-4");
            filter.include("unit-flex-string-5");
            filter.include("unit-flex-string-6");
            filter.include("unit-flex-string-7");
            filter.include("unit-flex-string-8");
            filter.include("unit-flex-string-9");
            filter.include("unit-flex-string-10");
            filter.include("unit-flex-string-11");
            filter.include("unit-flex-string-12");
            filter.include("unit-flex-string-13");
            filter.include("unit-flex-string-14");
            filter.include("unit-flex-string-15");
            filter.include("ufv-flex-string-1");
            filter.include("ufv-flex-string-2");
            filter.include("ufv-flex-string-3");
            filter.include("ufv-flex-string-4");
            filter.include("ufv-flex-string-5");
            filter.include("ufv-flex-string-6");
            filter.include("ufv-flex-string-7");
            filter.include("ufv-flex-string-8");
            filter.include("ufv-flex-string-9");
            filter.include("ufv-flex-string-10");
            filter.include("ufv-flex-date-1");
            filter.include("ufv-flex-date-2");
            filter.include("ufv-flex-date-3");
            filter.include("ufv-flex-date-4");
            filter.include("reefer-details");
            filter.include("temp-required");
            filter.include("temp-setting");
            filter.include("temp-observed");
            filter.include("unit");
            filter.include("trucking-co");
            filter.include("id");
            filter.include("name");
            filter.include("operator-name");
            filter.include("tv-key");
            filter.include("gos-tv-key");
            filter.include("status");
            filter.include("entered");
            filter.include("exited");
            filter.include("truck-transactions");
            filter.include("truck-transaction");
            filter.include("cargo");
            filter.include("bill-of-lading");
            filter.include("cargo-delivery-order");
        }
        else if ("documents-only".equals(inFormatId)) {
            // Documents-only whitelist: just enough keys and containers to reach each document
            // element.
            filter.excludeAll(true);
            filter.include("truck-visits");
            filter.include("truck-visit");
            filter.include("truck-transactions");
            filter.include("truck-transaction");
            filter.include("tran-nbr");
            filter.include("tv-key");
            filter.include("gos-tv-key");
            filter.include("documents");
            filter.include("document");
        }
        else if (!"all".equals(inFormatId)) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CONTENT_FORMAT_UNKNOWN, null, new String[]{inFormatId});
        }
        return filter;
    }

    public static XmlContentFilter getDefaultContentFilter() {
        XmlContentFilter filter;
        filter = new XmlContentFilter();
        // The default leaves out audit and stage elements plus descriptive names and descriptions,
        // keeping ids and values.
        filter.exclude("audit");
        filter.exclude("truck-stages");
        filter.exclude("transaction-stages");
        filter.exclude("type-description");
        filter.exclude("description");
        filter.exclude("grade-description");
        filter.exclude("name");
        filter.exclude("owner-name");
        filter.exclude("operator-name");
        filter.exclude("pol-name");
        filter.exclude("pod-name");
        filter.exclude("pod2-name");
        filter.exclude("line-name");
        filter.exclude("eq-length-name");
        filter.exclude("eq-height-name");
        filter.exclude("eq-iso-group-name");
        return filter;
    }

    /**
     * Checks whether truck transactions are attached to the truck visit in the response.
     * @param inUserContext UserContext
     * @return true if the response attachment setting is TRUCK_VISIT
     */
    public static boolean embeddedTransactionFormat(UserContext inUserContext ) {
        // Read from the given user context; the result decides both where transactions sit and
        // whether they carry tv-key.
        return RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT.isSetTo("TRUCK_VISIT", inUserContext);
    }

    /**
     * Converts a mass value from the API unit to the user unit of the metafield.
     * @param inMetafieldId Metafield, can be null
     * @param inApiUnit api unit
     * @param inValue value
     * @return the converted value, or the value as is if it cannot be converted
     */
    public static double convertToUserUnit(MetafieldId inMetafieldId, String inApiUnit, Double inValue) {
        double returnValue = inValue;
        if (inMetafieldId != null && inValue != null && inApiUnit != null) {
            IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
            if (dictionary != null) {
                Metafield metafield = dictionary.findMetafield(inMetafieldId);
                Measured measured = (metafield != null) ? metafield.getMeasured() : null;
                // The target unit is the metafield's user unit, or kilograms when it has no
                // measured definition. The value is converted only when both the target and the
                // API unit resolve to MassUnitEnum values; otherwise it is returned unchanged.
                MeasurementUnit userUnit = (measured != null) ? measured.getUserUnit() : MassUnitEnum.KILOGRAMS;
                MassUnit unit = null;
                if ((userUnit != null) && (userUnit.getUnitName() != null) && (userUnit.getUnitName().getKey() != null)) {
                    unit = MassUnitEnum.getEnum(userUnit.getAbbrevation());
                }

                MassUnit apiUnit = MassUnitEnum.getEnum(inApiUnit);
                if (unit != null && apiUnit != null) {
                    returnValue = UnitUtils.convertTo(inValue, apiUnit, unit);
                }
            }
        }
        return returnValue;
    }

    /**
     * Retrieves the external console ID reported in the ERecordScan.
     *
     * @param inERecordScan the eRecordScan element.
     * @return the external console ID or null.
     */
    @Nullable
    public static String getExternalConsoleId(Element inERecordScan) {
        Namespace ns = inERecordScan.getNamespace();
        // Namespace-aware lookup; returns null when the element is absent.
        return XmlUtil.getText(inERecordScan.getChild("external-console-id", ns));
    }

    @Nullable
    public static TruckVisitAppointment findSuitableTVAppointmentForProcessing(Gate inGate, Element inElement, Element inOutResponse) throws BizViolation {

        TruckVisitAppointment tvAppt = null;
        // Only for gates that support truck visit appointments. The truck, trucking company and
        // driver found in the request narrow the search.
        if (inGate != null && inGate.supportsTruckVisitAppointments()) {

            Namespace ns = inElement.getNamespace();
            Element eTruck = inElement.getChild("truck", ns);
            Element eDriver = inElement.getChild("driver", ns);
            String truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
            String truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
            String trkcId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);
            String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
            String driverLicense = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
            TruckingCompany trkComp = TruckingCompany.findTruckingCompany(trkcId);
            TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(driverCardId, driverLicense);
            List<TruckVisitAppointment> tvAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(inGate, trkComp, truckId, truckLicenseNbr, driver);
            // More than one match: the candidates (number and external ref) are added to the
            // response before the violation is thrown, so the response still carries them. One
            // match is returned, and none gives null.
            if (tvAppts.size() > 1) {
                Element appointments = new Element("appointments");
                for (TruckVisitAppointment appt : tvAppts) {
                    Element appointment = new Element("appointment");
                    XmlUtil.setAttribute(appointment, "appointment-nbr", String.valueOf(appt.getTvapptNbr()), appointment.getNamespace());
                    XmlUtil.setOptionalAttribute(appointment, "external-ref-nbr", appt.getTvapptReferenceNbr(), appointment.getNamespace());
                    appointments.addContent(appointment);
                }
                inOutResponse.addContent(appointments);
                throw BizViolation.create(RoadApptsPropertyKeys.GATE__MULTIPLE_MATCHING_TRUCK_VISIT_APPOINTMENTS_FOUND, null);
            }

            if (!tvAppts.isEmpty()) {
                tvAppt = tvAppts.get(0);
            }
        }
        return tvAppt;
    }

    public static Set<Placard> extractPlacards(Element inEPlacards) {
        // Unlike extractPlacardsDetails, an unknown placard throws here. Blank text is skipped,
        // and duplicates collapse in the set.
        Set<Placard> placards = new HashSet<Placard>();
        if (inEPlacards == null) {
            return placards;
        }
        Namespace ns = inEPlacards.getNamespace();
        List ePlacardList = inEPlacards.getChildren("placard", ns);
        for (int j = 0; j < ePlacardList.size(); j++) {
            Element ePlacard = (Element) ePlacardList.get(j);
            String placardText = XmlUtil.getAttributeStringValue(ePlacard, "text", ns);
            if (StringUtils.hasLength(placardText)) {
                Placard placard = Placard.findPlacard(placardText);
                if (placard == null) {
                    throw BizFailure.create(
                            InventoryPropertyKeys.ERRKEY_INVALID_PLACARD, null, placardText);
                }
                placards.add(placard);
            }
        }
        return placards;
    }

    private static void setEquipmentNbrField(String inEquipmentId, EquipClassEnum inEquipClass, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
        // Routes an equipment number to the field that fits the transaction class and stage.
        // Non-pickup: the container or chassis number. Pickup: a yard stage sets the provided
        // container or the chassis number; an out stage sets both container fields or the chassis
        // number; an in stage sets the assigned number.
        Boolean settingContainerNbr = false;
        Boolean settingChassisNbr = false;
        String ctrId = null;
        String chsId = null;

        // Determine equipment id and type being send
        if (EquipClassEnum.CONTAINER.equals(inEquipClass)) {
            settingContainerNbr = true;
            ctrId = inEquipmentId;
        } else if (EquipClassEnum.CHASSIS.equals(inEquipClass)) {
            settingChassisNbr = true;
            chsId = inEquipmentId;
        }

        // Validate we are not sending empty equipment id
        if ((!(settingContainerNbr && StringUtils.hasLength(ctrId))) && (!(settingChassisNbr && StringUtils.hasLength(chsId)))) {
            return;
        }


        // Update fields based on transaction class
        if (TransactionClassEnum.PICKUP.equals(inTransactionClass)) {

            // Determine we need to change PROVIDED or ASSIGNED
            CachedGateConfiguration config = inTvdtls.getGateConfiguration();
            // isInStage defaults to true, so a pickup with neither a transaction nor a stage
            // change is treated as in the in-stage.
            boolean isInStage = true;
            boolean isYardStage = false;
            boolean isOutStage = false;
            //Get tran stage id, can be from tran or from field changes
            if (inTran != null) {
                isInStage = config.isInStage(inTran.getTranNextStageId());
                isYardStage = CachedGateStage.isYard(inTran.getTranNextStageId());
                isOutStage = config.isOutStage(inTran.getTranNextStageId());
            } else // Try get tran stage from field changes
            {
                if (inChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                    isInStage = config.isInStage((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                    isYardStage = CachedGateStage.isYard((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                    isOutStage = config.isOutStage((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                }
            }

            // Advanced settings for PU tran
            if (isYardStage) {
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_PROVIDED, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                }
            } else if (isOutStage) {
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_PROVIDED, ctrId);
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                }
            } else if (isInStage) {
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED, chsId);

                    // Also copy assigned chassis to provided if owner's chassis
                    if (inChanges.getFieldChange(RoadField.TRAN_CHS_IS_OWNERS) != null &&
                              (Boolean) inChanges.getFieldChange(RoadField.TRAN_CHS_IS_OWNERS).getNewValue()) {
                        inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                    }
                }
            }

            // Basic settings for non PU tran
        } else {
            if (settingContainerNbr) {
                inChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            } else {
                inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            }
        }
    }

    /**
     * Gets the custom DFFs from XML and sets them in the entity.
     * @param inEntity the entity to update
     * @param inECustomDFFsHolder the element holding the custom flex fields, can be null
     * @throws BizViolation
     */
    public static void setEntityCustomFlexFields(HibernatingEntity inEntity, Element inECustomDFFsHolder) throws BizViolation {
        if (inECustomDFFsHolder != null) {
            // Each custom-flex-field id may come with or without the custom-flex-fields prefix.
            // The full id sets the value and the bare id finds the field's class; with a class,
            // the string goes through its property resolver, otherwise it is set as a string.
            Namespace ns = inECustomDFFsHolder.getNamespace();
            Element eCustomDFFs = inECustomDFFsHolder.getChild("custom-flex-fields", ns);
            if (eCustomDFFs != null) {
                for (Element eCustomDFF : (List<Element>) eCustomDFFs.getChildren("custom-flex-field", ns)) {
                    String customDFFFullId = getCustomFlexFieldIdFull(XmlUtil.getAttributeStringValue(eCustomDFF, "id", ns));
                    String customDFFId = getCustomFlexFieldId(XmlUtil.getAttributeStringValue(eCustomDFF, "id", ns));
                    Class customDFFClass = HiberCache.getFieldClass(customDFFId);
                    String strValue = XmlUtil.getAttributeStringValue(eCustomDFF, "value", ns);
                    if (customDFFClass != null) {
                        IPropertyResolver resolver = ArgoUtils.getPropertyResolver(customDFFClass);
                        inEntity.setFieldValue(customDFFFullId, resolver.resolve(customDFFFullId, strValue));
                    } else {
                        inEntity.setFieldValue(customDFFFullId, strValue);
                    }
                }
            }
        }
    }

    private static String getCustomFlexFieldIdFull(String inFlexFieldId) {
        String customFFPrefix = DynamicExtensionConsts.CUSTOM_FLEX_FIELDS.getFieldId();
        // Example with prefix P: "x" becomes "P.x", while "P.x" stays as it is.
        return inFlexFieldId.startsWith(customFFPrefix) ? inFlexFieldId : customFFPrefix.concat(".").concat(inFlexFieldId);
    }

    private static String getCustomFlexFieldId(String inFlexFieldId) {
        String customFFPrefix = DynamicExtensionConsts.CUSTOM_FLEX_FIELDS.getFieldId();
        // Example with prefix P: "P.x" becomes "x" (prefix and dot removed), while "x" stays as it
        // is.
        return inFlexFieldId.startsWith(customFFPrefix) ? inFlexFieldId.substring(customFFPrefix.length() + 1) : inFlexFieldId;
    }


    private static List<TruckTransaction> sortTransactionsByGkey(Collection<TruckTransaction> inTrans) {
        // Sorts a new list by ascending gkey and leaves the input collection untouched; every
        // transaction must have a gkey.
        List list = new ArrayList(inTrans);
        Collections.sort(list, new Comparator<TruckTransaction>() { 

            public int compare(TruckTransaction inT1, TruckTransaction inT2) {
                return inT1.getTranGkey().compareTo(inT2.getTranGkey());
            }
        });
        return list;
    }

    /**
     * Converts a value in kilograms to the destination unit.
     * @param inSourceValue value in kilograms
     * @param inDestUnit destination unit
     * @return the converted value
     */
    public static double convertFromKgToDestUnit(double inSourceValue, MeasurementUnit inDestUnit) {
        // Converts a value in kilograms to the given unit.
        return UnitUtils.convertTo(inSourceValue, MassUnit.KILOGRAMS, inDestUnit);
    }

    public static void addBundleUnits(Element inEParent, TruckTransaction inTran,XmlContentFilter inContentFilter) {
        if (inTran == null) {
            return;
        }
        // Nothing is written without bundles. Null entries are skipped, and the bundles element
        // goes under the element passed in.
        Collection<ITranBundleBean> bundle = inTran.getTranBundle();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        Namespace ns = inEParent.getNamespace();
        Element eBundles = XmlUtil.addElement(inEParent, "bundles", inContentFilter);
        if (eBundles != null) {
            Iterator<ITranBundleBean> itr = bundle.iterator();
            while (itr.hasNext()) {
                ITranBundleBean eq = itr.next();
                if (eq == null) {
                    continue;
                }
                Element eBundle = new Element("bundle");
                eBundles.addContent(eBundle);
                XmlUtil.setAttribute(eBundle, "bundle-nbr", eq.getTranbundleNbr(), ns, inContentFilter);
                if (eq.getTranbundleEquipType() != null) {
                    XmlUtil.setAttribute(eBundle, "eq-type", eq.getTranbundleEquipType().getEqtypId(), ns, inContentFilter);
                }
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(GateApiXmlUtil.class);
}
