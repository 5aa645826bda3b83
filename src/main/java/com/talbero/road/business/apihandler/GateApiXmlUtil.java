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

/**
 * Static helpers that read gate request XML and build truck-visit response elements. The private
 * constructor keeps it from being instantiated.
 */
public class GateApiXmlUtil implements GateApiConstants {

    public static final String DOCUMENTS_EXCLUDED = "exclude";
    public static final String DOCUMENTS_FULL_CONTENT = "full";
    public static final String DOCUMENTS_HEADER_ONLY = "header";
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
        Namespace ns = inElement.getNamespace();
        // The index order (gate, stage, lane, exchange area) is what callers rely on. A missing
        // child leaves its slot null, so the array always has four slots.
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
        Long gosTvKey = XmlUtil.getAttributeLongValue(inETruckVisit, "gos-tv-key", ns);
        Long tvKey = XmlUtil.getAttributeLongValue(inETruckVisit, "tv-key", ns);

        TruckVisitDetails tvdtls;
        // The tv-key takes precedence. When both keys are present, the gos-tv-key is never
        // consulted, even if the tv-key finds no active visit.
        if (tvKey != null) {
            tvdtls = TruckVisitDetails.findTVActiveByGkey(tvKey);
            if (tvdtls == null) {
                throw BizFailure.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null, "<tv-key>", tvKey);
            }
        } else {
            if (gosTvKey == null) {
                throw BizFailure.create(RoadPropertyKeys.GATE__TRUCK_VISIT_OR_GOS_KEY_REQUIRED, null);
            } else {
                List visits = TruckVisitDetails.findTVActiveByGosTvKey(gosTvKey);
                if (visits == null || visits.isEmpty()) {
                    throw BizFailure.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null,
                            "<gos-tv-key>", gosTvKey);
                }
                // Several active visits may share one gos-tv-key. Only the first one returned is
                // used.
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

        // This lookup passes no namespace, unlike the truck and truck-visit lookups above.
        Element eDriver = inETruckDetails.getChild("driver");
        String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
        String driverLicenseNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);


        // This stays null when there is no "equipment-nbrs" element. It becomes an empty array
        // when the element is present but has no "equipment-nbr" children.
        String[] eqNbrs = null;
        Element eEquipmentNbrs = inETruckDetails.getChild("equipment-nbrs", ns);
        if (eEquipmentNbrs != null) {
            List<Element> listOfEEquipmentNbr = eEquipmentNbrs.getChildren("equipment-nbr", ns);
            eqNbrs = new String[listOfEEquipmentNbr.size()];
            for (int i = 0; i < listOfEEquipmentNbr.size(); i++) {
                eqNbrs[i] = listOfEEquipmentNbr.get(i).getText();
            }
        }

        // Every key gathered above is passed together, and the finder decides which of them to
        // use. When inIsRequired is false, the result may be null.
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
        // This is a presence check only. An empty "order-nbr" attribute or an empty "eq-order"
        // element still counts as a reference.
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

        // This one-element holder is filled only by resolveSubType. When the existing sub-type is
        // reused, tranClass[0] stays null for the order lookup and sub-type derivation below.
        TransactionClassEnum[] tranClass = new TransactionClassEnum[1];
        // The empty flag comes from the requested code. It is computed even when the existing
        // sub-type is kept.
        boolean isEmpty = TransactionTypeUtil.isEmpty(tranTypeRequestedId);

        String ctrNbr = XmlUtil.getAttributeStringValue(inETranTypeHolder.getChild("container", ns), "eqid", ns);
        // The existing sub-type is kept only when no type is requested at all. A requested type
        // always re-resolves the sub-type against the container number.
        if (tranTypeRequestedId == null && inExistingTranSubType != null) {
            inOutSubType[0] = inExistingTranSubType;
        } else {
            inOutSubType[0] = RoadBizUtil.resolveSubType(tranTypeRequestedId, ctrNbr, tranClass);
        }
        String orderNbr = XmlUtil.getAttributeStringValue(inETranTypeHolder, "order-nbr", ns);
        String lineId = XmlUtil.getAttributeStringValue(inETranTypeHolder, "line-id", ns);

        // The order is looked up with whatever sub-type was resolved so far, which may still be
        // null. The lookup can record messages, but it does not throw for a missing or ambiguous
        // order.
        inOutEqo[0] = extractOrder(orderNbr, lineId, inETranTypeHolder.getChild("eq-order", ns), tranClass[0], inOutSubType[0],
                isEmpty);
        //if no sub-type resolved but we found an order, derive it from the order, else DI if there's an IDO
        //or UK
        if (inOutSubType[0] == null) {
            if (inOutEqo[0] != null) {
                inOutSubType[0] = RoadBizUtil.getTranSubTypeForOrderType(inOutEqo[0].getEqboSubType(), tranClass[0], isEmpty);
            }
            if (inOutSubType[0] == null) {
                String idoId = XmlUtil.getAttributeStringValue(inETranTypeHolder, "ido-id", ns);
                if (idoId != null) {
                    // If there is no order but an "ido-id" is present, the sub-type defaults to
                    // DI, even when the IDO itself is not looked up.
                    inOutSubType[0] = TranSubTypeEnum.DI;
                } else {
                    inOutSubType[0] = TranSubTypeEnum.UK;
                }
            }
        }
        // UK is accepted for non-appointment activity and rejected for appointments. Both output
        // arrays are already filled before the exception is thrown.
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
        // When an "eq-order" element is given, its attributes replace inEqoNbr and inLineId
        // entirely. Its missing attributes stay null instead of falling back to the arguments.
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
        if (lineId != null) {
            line = LineOperator.findLineOperatorById(lineId);
            // An unknown line id records a severe message but does not stop the search. The order
            // lookup then runs with no line filter.
            if (line == null) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__LINE_UNKNOWN, lineId);
            }
        }

        // Without an order number, no search happens and the result is null.
        if (eqoNbr != null) {
            //find one EQO
            List<EquipmentOrder> orders = RoadManagerUtil.findEquipmentOrders(eqoNbr, orderTypeId, orderPurposeId, line, null, inTranClass, inSubType, inIsEmpty);

            if (orders.size() == 1) {
                eqo = orders.get(0);
                // The line is re-derived from the order found. That value is not used again before
                // the return.
                line = LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine());
            } else {
                PropertyKey msgOrderError = null;
                if (orders.isEmpty()) {
                    //no message when a sub-type is given without order type or purpose
                    if (inSubType == null || orderPurposeId != null || orderTypeId != null) {
                        msgOrderError = (line != null ? RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE : RoadPropertyKeys.GATE__ORDER_NOT_FOUND);
                    }
                } else {
                    //Find whether an order is available for the given details using carrierVisitId as filter too.
                    if (inEEqOrder != null) {
                        String carrierVisitId = null;
                        // The carrier visit id is read from the "container" sibling of the
                        // "eq-order" element, looked up without a namespace. It is resolved as a
                        // vessel visit in the current thread facility.
                        if (inEEqOrder.getParentElement() != null && inEEqOrder.getParentElement().getChild("container") != null) {
                            carrierVisitId = inEEqOrder.getParentElement().getChild("container").getAttributeValue("carrier-visit-id");
                        }
                        if (carrierVisitId != null) {
                            CarrierVisit cv = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.VESSEL, carrierVisitId);
                            if (cv != null) {
                                List<EquipmentOrder> eqOrders = RoadManagerUtil.findEquipmentOrders(eqoNbr, orderTypeId, orderPurposeId, line, cv, inTranClass, inSubType, inIsEmpty);
                                if (eqOrders.size() == 1) {
                                    // A unique match on the narrowed search returns right away. In
                                    // that case no message is recorded and the line is not
                                    // re-derived.
                                    return eqOrders.get(0);
                                }
                            }
                        }
                    }
                    // This is reached both when the retry is skipped and when it still finds zero
                    // or several orders. Either way, the result stays null.
                    msgOrderError = (line != null ? OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR_LINE : OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR);
                }
                if (msgOrderError != null) {
                    // The message arguments are the order number and the line id as given, and the
                    // line id may be null.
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
        // The element is created in the caller's namespace so it sits in the same namespace as its
        // parent.
        Element eTruckVisit = new Element("truck-visit", inNs);
        if (inTvdtls != null) {
            Namespace ns = eTruckVisit.getNamespace();
            // The tv-key written here is the visit's gkey, which is what findTruckVisitByKey reads
            // back as "tv-key".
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
        // This starts from the basic element, so the key attributes always come first. A null
        // visit returns the bare "truck-visit" element.
        Element eTruckVisit = createBasicTruckVisitElement(inTvdtls, inNs, inContentFilter);
        Namespace ns = eTruckVisit.getNamespace();
        if (inTvdtls != null) {
            Truck truck = inTvdtls.getTvdtlsTruck();
            if (inTvdtls.getTvdtlsTvAppointmentNbr() != null) {
                // The appointment number is converted to text only when present, so a missing
                // number never becomes the string "null".
                String visitAppointmentNbr = String.valueOf(inTvdtls.getTvdtlsTvAppointmentNbr());
                XmlUtil.setOptionalAttribute(eTruckVisit, "appointment-nbr", visitAppointmentNbr, ns, inContentFilter);
            }

            XmlUtil.setOptionalAttribute(eTruckVisit, "tracking-tag-id", inTvdtls.getTvdtlsTruckAeiTagId(), ns,
                    inContentFilter);
            if (truck != null) {
                // A null isInternal flag is written as false, but only when the visit has a truck.
                XmlUtil.setAttribute(eTruckVisit, "is-internal", Boolean.valueOf(Boolean.TRUE.equals(truck.isInternal())), ns,
                        inContentFilter);
            }

            XmlUtil.setOptionalAttribute(eTruckVisit, "next-stage-id", inTvdtls.getTvdtlsNextStageId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "next-exchange-area-id", inTvdtls.getTvdtlsNextExchangeAreaId(), ns, inContentFilter);
            if (inTvdtls.getTvdtlsExchangeLane() != null) {
                // The exchange lane attributes are written without the content filter, so they
                // appear whenever a lane is set.
                XmlUtil.setAttribute(eTruckVisit, "exchange-lane-id", inTvdtls.getTvdtlsExchangeLane().getLaneId(), ns);
                XmlUtil.setAttribute(eTruckVisit, "exchange-lane-name", inTvdtls.getTvdtlsExchangeLane().getLaneDescription(), ns);
            }
            XmlUtil.setOptionalAttribute(eTruckVisit, "scale-weight", inTvdtls.getTvdtlsScaleWeight(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inTvdtls.getTvdtlsBatNbr(), ns, inContentFilter);

            XmlUtil.setAttribute(eTruckVisit, "status", inTvdtls.getTvdtlsStatus(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "action", inTvdtls.getTruckActionId(), ns, inContentFilter);
            // The gate id is written through setAttribute even when the visit has no gate, so a
            // null value reaches it.
            XmlUtil.setAttribute(eTruckVisit, "gate-id", (inTvdtls.getTvdtlsGate() != null ? inTvdtls.getTvdtlsGate().getGateId() : null), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "entered", inTvdtls.getTvdtlsEnteredYard(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckVisit, "exited", inTvdtls.getTvdtlsExitedYard(), ns, inContentFilter);
            if (inTvdtls.getTvdtlsTrkCompany() != null) {
                // addElement may return null, presumably when the content filter leaves the child
                // out. Every child element is therefore null-checked before its attributes are
                // set.
                Element eTruckingCo = XmlUtil.addElement(eTruckVisit, "trucking-co", inContentFilter);
                if (eTruckingCo != null) {
                    XmlUtil.setOptionalAttribute(eTruckingCo, "id", inTvdtls.getTvdtlsTrkCompany().getBzuId(),
                            ns, inContentFilter);
                    XmlUtil.setOptionalAttribute(eTruckingCo, "name", inTvdtls.getTvdtlsTrkCompany().getBzuName(),
                            ns, inContentFilter);
                }
            }
            // The "truck" element is added even when the visit has no truck entity. Its attributes
            // then come entirely from the visit's own fields.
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
            if (truckTagId == null) {
                truckTagId = inTvdtls.getTvdtlsTruckAeiTagId();
            }
            if (truckBatNbr == null) {
                truckBatNbr = inTvdtls.getTvdtlsBatNbr();
            }
            // The truck values are resolved before this null check, so a filtered-out truck
            // element only skips the writes.
            if (eTruck != null) {
                XmlUtil.setOptionalAttribute(eTruck, "id", truckId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "tag-id", truckTagId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "license-nbr", truckLicenseNbr, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eTruck, "bat-nbr", truckBatNbr, ns, inContentFilter);
            }
            if (inTvdtls.getTvdtlsChassisProfile() != null) {
                Element eChassisProfile = XmlUtil.addElement(eTruckVisit, "chassis-profile", inContentFilter);
                if (eChassisProfile != null) {
                    XmlUtil.setOptionalAttribute(eChassisProfile, "id", inTvdtls.getTvdtlsChassisProfile().getChproId(), ns,
                            inContentFilter);
                }
            }
            if (inTvdtls.getTvdtlsDriver() != null) {
                Element eDriver = XmlUtil.addElement(eTruckVisit, "driver", inContentFilter);
                if (eDriver != null) {
                    XmlUtil.setOptionalAttribute(eDriver, "card-id", inTvdtls.getTvdtlsDriver().getDriverCardId(), ns,
                            inContentFilter);
                    XmlUtil.setOptionalAttribute(eDriver, "driver-name", inTvdtls.getTvdtlsDriver().getDriverName(), ns, inContentFilter);
                }
            }
            TruckVisitStats tvStats = inTvdtls.getStats();
            if (tvStats != null && tvStats.getTvstatStages() != null) {
                Element eStages = XmlUtil.addElement(eTruckVisit, "truck-stages", inContentFilter);
                if (eStages != null) {
                    // The stage order follows the iteration order of the set returned by
                    // getTvstatStages. No sorting is applied.
                    for (TruckVisitStage tvStage : (Set<TruckVisitStage>) tvStats.getTvstatStages()) {
                        // Stage elements are created with no namespace, and their attributes
                        // bypass the content filter, unlike the audit details added below.
                        Element eStage = new Element("truck-stage");
                        eStages.addContent(eStage);
                        XmlUtil.setOptionalAttribute(eStage, "id", tvStage.getTvstageId(), ns);
                        XmlUtil.setOptionalAttribute(eStage, "started", tvStage.getTvstageStart(), ns);
                        XmlUtil.setOptionalAttribute(eStage, "completed", tvStage.getTvstageEnd(), ns);
                        XmlUtil.setAttribute(eStage, "had-trouble",
                                Boolean.valueOf(Boolean.TRUE.equals(tvStage.getTvstageHadTrouble())), ns);
                        addAuditDetails(
                                eStage, tvStage.getTvstageCreator(), tvStage.getTvstageCreated(), tvStage.getTvstageChanger(),
                                tvStage.getTvstageChanged(), inContentFilter);
                    }
                }
            }
            // The flex fields are written last, and each one is omitted when its value is null.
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
}
