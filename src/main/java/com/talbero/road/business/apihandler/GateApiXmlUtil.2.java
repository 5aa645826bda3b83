package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import java.util.Date;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.util.StringUtils;

public class GateApiXmlUtil implements GateApiConstants {

    /**
     * Adds an audit child with creator and change details. Each attribute is optional, and nothing
     * is written when the filter drops the audit element.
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

    /**
     * Looks only at direct children in the parent's namespace; returns null when there is none.
     */
    public static Element getTruckTransactionElement(Element inElement) {
        Namespace ns = inElement.getNamespace();
        Element transactionElement = inElement.getChild("truck-transaction", ns);
        return transactionElement;
    }


    /**
     * Same as the four-argument form with inRequired=true.
     */
    public static TruckTransaction getTruckTransaction(Element inElement, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses) throws BizViolation {
        return getTruckTransaction(inElement, inTvStatuses, inTranStatuses, true);
    }

    /**
     * Resolves the truck-transaction child of inElement to a live transaction. It throws
     * BizFailure when none is found and BizWarning when it is cancelled or closed.
     */
    public static TruckTransaction getTruckTransaction(Element inElement, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses, boolean inRequired) throws BizViolation {
        /*
         * The truck-transaction element is:
         *
         *    <truck-transaction tran-key='[tran-key]' ctr-nbr='[ctr-nbr]'/>
         */
        Namespace ns = inElement.getNamespace();
        Element transactionElement = getTruckTransactionElement(inElement);

        Long tranGkey = transactionElement != null ? XmlUtil.getAttributeLongValue(transactionElement, "tran-key", ns) : null;
        String containerId = transactionElement != null ? XmlUtil.getAttributeStringValue(transactionElement, "ctr-nbr", ns) : null;

        // With no truck-transaction child, or one carrying neither tran-key nor ctr-nbr, an
        // optional lookup returns null instead of failing.
        if ((tranGkey == null) && (containerId == null) && !inRequired) {
            return null;
        } else {
            TruckTransaction truckTransaction;
            // tran-key wins over ctr-nbr when both are present. The status filters are used only
            // for the container lookup, not for the lookup by key.
            if (tranGkey != null) {
                truckTransaction = TruckTransaction.findTruckTransactionByGkey(tranGkey);
            } else {
                truckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(containerId, inTvStatuses, inTranStatuses);
            }

            if (truckTransaction == null) {
                throw BizFailure.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, tranGkey);
            }
            // reject transactions that are already cancelled or closed
            TranStatusEnum status = truckTransaction.getTranStatus();
            // Cancelled and closed transactions are found but rejected with a warning, so a caller
            // can tell "exists but finished" from "not found".
            if (TranStatusEnum.CANCEL.equals(status) || TranStatusEnum.CLOSED.equals(status)) {
                throw BizWarning.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, tranGkey, status.getName());
            }
            return truckTransaction;
        }
    }


    /**
     * Builds the minimal identifying form of a transaction, which createTruckTransactionElement
     * extends.
     */
    public static Element createBasicTruckTransactionElement(TruckTransaction inTruckTransaction, XmlContentFilter inContentFilter) {
        /*
         * The basic truck transaction element looks like:
         *
         *    <truck-transaction tran-key='[gkey]' tran-nbr='[truck-tran-id]'/>
         *
         */
        Element eTruckTransaction = new Element("truck-transaction");
        Namespace ns = eTruckTransaction.getNamespace();
        XmlUtil.setAttribute(eTruckTransaction, "tran-key", inTruckTransaction.getTranGkey(), ns, inContentFilter);
        XmlUtil.setAttribute(eTruckTransaction, "tran-nbr", inTruckTransaction.getTranNbr(), ns, inContentFilter);
        // tv-key is written only when the thread user context does not call for the embedded
        // transaction format.
        if (!GateApiXmlUtil.embeddedTransactionFormat(ContextHelper.getThreadUserContext())) {
            XmlUtil.setAttribute(eTruckTransaction, "tv-key", inTruckTransaction.getTranTruckVisit().getCvdGkey(), ns, inContentFilter);
        }
        XmlUtil.setOptionalAttribute(eTruckTransaction, "seq-nbr", inTruckTransaction.getTranSeqNbr(), ns, inContentFilter);
        return eTruckTransaction;
    }

    /**
     * Extends the basic element with type, equipment, location, status and flex fields. Absent
     * values are left out rather than written empty.
     */
    public static Element createTruckTransactionElement(TruckTransaction inTran, XmlContentFilter inContentFilter) {
        Element eTruckTransaction = createBasicTruckTransactionElement(inTran, inContentFilter);
        Namespace ns = eTruckTransaction.getNamespace();

        TruckerFriendlyTranSubTypeEnum tranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTran.getTranSubType());

        String appointmentNbr = inTran.getTranAppointmentNbr();
        String orderNbr = inTran.getTranEqoNbr();

        // freight-kind and category carry the enum key, or are left out when unset.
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
        // Lane id and name are read only when an exchange lane is set.
        if (inTran.getTranExchangeLane() != null) {
            XmlUtil.setOptionalAttribute(eTruckTransaction, "exchange-lane-id", inTran.getTranExchangeLane().getLaneId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eTruckTransaction, "exchange-lane-name", inTran.getTranExchangeLane().getLaneDescription(), ns, inContentFilter);
        }

        LocPosition eqPosition = inTran.getEqPosition();
        if (eqPosition != null) {
            // mission takes the ticket position id when it is non-null and non-empty, otherwise
            // the slot of the equipment position. Unlike the attributes above, mission, block-id,
            // che-id, next-stage-id and gate-id are set without the content filter.
            XmlUtil.setOptionalAttribute(eTruckTransaction, "mission",
                    (StringUtils.hasLength(inTran.getTranCtrTicketPosId())) ? inTran.getTranCtrTicketPosId() :
                            eqPosition.getPosSlot(), ns);
            XmlUtil.setOptionalAttribute(eTruckTransaction, "block-id", eqPosition.getBlockName(), ns);
        }

        XmlUtil.setOptionalAttribute(eTruckTransaction, "che-id", inTran.getTranCheId(), ns);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "next-stage-id", inTran.getTranNextStageId(), ns);
        // gate-id uses the non-optional setter, so it is guarded here; it is written only when a
        // next gate exists.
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

        XmlUtil.setOptionalAttribute(eTruckTransaction, "is-hazard", inTran.getTranIsHazard(), ns, inContentFilter);
        XmlUtil.setOptionalAttribute(eTruckTransaction, "tank-rails", inTran.getTranTankRails(), ns, inContentFilter);
        return eTruckTransaction;
    }

    public static void addTruckTransactionsElement(Element inEParent, List<TruckTransaction> inTruckTransactionList, XmlContentFilter inContentFilter) {
        // A null result means the filter left out the collection; then no transaction elements are
        // built and no messages are looked up.
        Element eTruckTransactions = XmlUtil.addElement(inEParent, "truck-transactions", inContentFilter);
        if (eTruckTransactions != null) {
            // The list must be non-null whenever the collection element is added.
            for (TruckTransaction truckTransaction : inTruckTransactionList) {
                Element eTruckTransaction = createTruckTransactionElement(truckTransaction, inContentFilter);
                addTransactionMessages(eTruckTransaction, truckTransaction);
                eTruckTransactions.addContent(eTruckTransaction);
            }
        }
    }

    /**
     * Appends one message element per document message of the transaction, with id, text and
     * severity.
     */
    public static void addTransactionMessages(Element inETruckTransaction, TruckTransaction inTruckTransaction) {
        // The messages element is added even when the transaction has no messages, so consumers
        // always see it.
        Element eDocMsgs = new Element("messages");
        Namespace nsDocMsgs = eDocMsgs.getNamespace();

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

    /**
     * Appends a damages element with one damage child per item, when there are any.
     */
    public static void addTransactionDamages(Element inETransaction, UnitEquipDamages inDamages, XmlContentFilter inContentFilter) {
        // No damages element is added for null or empty damages.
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
                    // Each damage item must have a severity, a type and a component; they are
                    // dereferenced without null checks.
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

    /**
     * Builds a process-truck request for a lane and stage. The gate-id element comes from the
     * lane's gate.
     */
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
        // scan-status is always "0" in this message.
        XmlUtil.setAttribute(eProcessTruck, "scan-status", "0", ns);
        XmlUtil.setAttribute(eProcessTruck, "scan-set-id", inScanSetId, ns);

        // retry is always the opposite of send-to-trouble. For example, inSendToTrouble=true gives
        // retry=false.
        boolean retry = !inSendToTrouble;
        XmlUtil.setAttribute(eProcessTruck, "retry", retry, ns);
        XmlUtil.setAttribute(eProcessTruck, "send-to-trouble", inSendToTrouble, ns);

        Element eGateId = new Element("gate-id");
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

        // The visit element is built with no visit details; bat-nbr and gos-tv-key come from the
        // arguments instead.
        Element eTruckVisit = createBasicTruckVisitElement(null, ns, null);
        XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inBatNbr, ns);
        XmlUtil.setOptionalAttribute(eTruckVisit, "gos-tv-key", inGosTvKey, ns);
        eProcessTruck.addContent(eTruckVisit);

        Element eTimestamp = new Element("timestamp");
        // The timestamp is the time the element is built, not the scan time.
        eTimestamp.setText(XmlUtil.format(new Date()));
        eProcessTruck.addContent(eTimestamp);

        return eProcessTruck;
    }

    /**
     * Builds a stage-done notice for a truck visit. The visit must have a gate.
     */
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
        eGateId.setText(inTv.getTvdtlsGate().getGateId());
        eStageDone.addContent(eGateId);

        Element eStageId = new Element("stage-id");
        // stage-id reports the visit's next stage id.
        eStageId.setText(inTv.getTvdtlsNextStageId());
        eStageDone.addContent(eStageId);

        Element eTruckVisit = createBasicTruckVisitElement(inTv, ns, null);
        eStageDone.addContent(eTruckVisit);

        Element eTimestamp = new Element("timestamp");
        eTimestamp.setText(XmlUtil.format(new Date()));
        eStageDone.addContent(eTimestamp);

        return eStageDone;
    }
}
