/*
 * Turns XPS reply messages into updates on gate transactions, unit beans and chassis positions.
 * Each parse method first calls extractNode, which reads the message and lets an optional
 * interceptor extension edit it. It throws a BizViolation for any result code other than 0, so
 * fields are read and copied only from successful replies. A reply's exchange area id must match
 * an existing ExchangeArea or the call fails with GATE__UNDEFINED_EXCHANGE_AREA_ID.
 * Select-equipment and assign-position replies also try to pick an exchange lane from the
 * container's yard row, by matching lane rows directly or by asking an enabled lane selector
 * extension.
 */
package com.talbero.road.business.xps;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.IYardPosition;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.model.YardPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.extension.ArgoExtensionTypes;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.extension.business.Extension;
import com.talbero.external.argo.EXpsMsgInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionContext;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionResponse;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorInterceptionHandler;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.constants.BentoMessageResultCode;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class XpsMsgParser {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private XpsMsgParser() {
    }

    public static void parseSelectEquipmentResponse(Message inMsg,
                                                    TruckTransaction inTran) throws BizViolation {

        // extractNode throws unless the reply's result is 0, so nothing below runs for a failed
        // reply.
        BentoNode node = extractNode(inMsg);

        String eqId = node.getString("eqId", null);
        String chsId = node.getString("chsId", null);
        String mission = node.getString("missionStatement", null);
        String exchangeAreaId = node.getString("exchangeAreaId", null);

        // A null or empty area id skips the check; a non-empty id that no ExchangeArea matches
        // aborts before the transaction is changed.
        if (StringUtils.hasLength(exchangeAreaId)) {
            ExchangeArea area = ExchangeArea.findById(exchangeAreaId);
            if (area == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, null, exchangeAreaId);
            }
        }

        // The chassis id is copied only when present and non-empty, while mission and area id
        // below are set even when the reply omits them, passing null.
        if (chsId != null && !chsId.isEmpty()) {
            inTran.setTranChsNbrAssigned(chsId);
        }
        inTran.setTranCtrTicketPosId(mission);
        inTran.setTranExchangeAreaId(exchangeAreaId);

        // For a DC subtype the equipment id becomes the assigned chassis number, replacing any
        // chsId set above; otherwise it becomes the assigned container number.
        if (TranSubTypeEnum.DC.equals(inTran.getTranSubType())) {
            inTran.setTranChsNbrAssigned(eqId);
        } else {
            inTran.setTranCtrNbrAssigned(eqId);
        }
        // Lane selection runs only when the equipment id names a known container with an active
        // unit and an active facility visit; the unit's last known position and basic length feed
        // it.
        Container ctr = Container.findContainerByFullId(eqId);
        if (ctr != null) {

            UnitFinder ufndr = (UnitFinder) Roastery.getBean("unitFinder");

            Unit unit = ufndr.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

            if (null != unit) {
                EquipBasicLengthEnum theLength = unit.getBasicLength();
                UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
                if (ufvActive != null) {
                    updateTransactionAppointedExchangeLane(ufvActive.getUfvLastKnownPosition(),theLength,exchangeAreaId, inTran);
                }
            }
        }
    }

    public static void parseSelectEquipmentForSwapResponse(
            Message inMsg,
            TransactionAndVisitHolder inOutDao) throws BizViolation {

        BentoNode node = extractNode(inMsg);

        String eqId = node.getString("eqId", null);
        node.getString("chsId", null);
        String mission = node.getString("missionStatement", null);
        String exchangeAreaId = node.getString("exchangeAreaId", null);

        if (StringUtils.hasLength(exchangeAreaId)) {
            ExchangeArea area = ExchangeArea.findById(exchangeAreaId);
            if (area == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, null, exchangeAreaId);
            }
        }
        TruckTransaction tran = inOutDao.getTran();

        tran.setTranCtrTicketPosId(mission);
        tran.setTranExchangeAreaId(exchangeAreaId);

        // Same DC rule as in parseSelectEquipmentResponse, but no container or lane lookup
        // follows.
        if (TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
            tran.setTranChsNbrAssigned(eqId);
        } else {
            tran.setTranCtrNbrAssigned(eqId);
        }
    }

    public static void parsePlanDeliveryResponse(Message inMsg, TransactionAndVisitHolder inOutDao) throws BizViolation {

        BentoNode node = extractNode(inMsg);

        String chsId = node.getString("chsId", null);
        String mission = node.getString("missionStatement", null);

        TruckTransaction tran = inOutDao.getTran();

        // Here chassis id and mission are stored before the exchange area is checked, so a failed
        // check leaves them already set on the transaction.
        if (chsId != null && !chsId.isEmpty()) {
            tran.setTranChsNbrAssigned(chsId);
        }

        tran.setTranCtrTicketPosId(mission);
        String exchangeAreaId = node.getString("exchangeAreaId", null);
        if (StringUtils.hasLength(exchangeAreaId)) {
            ExchangeArea area = ExchangeArea.findById(exchangeAreaId);
            if (area == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, null, exchangeAreaId);
            }
        }
        // hasText also rejects whitespace-only ids, so a blank area id keeps the transaction's
        // existing value instead of overwriting it.
        if (StringUtils.hasText(exchangeAreaId)) {
            tran.setTranExchangeAreaId(exchangeAreaId);
        }
    }

    public static void parseAssignPositionResponse(Message inMsg,
                                                   TruckTransaction inTran,
                                                   Yard inYard,
                                                   EquipBasicLengthEnum inEqLength) throws BizViolation {

        BentoNode node = extractNode(inMsg);

        String mission = node.getString("missionStatement", null);

        String exchangeAreaId = node.getString("exchangeAreaId", null);
        if (StringUtils.hasLength(exchangeAreaId)) {
            ExchangeArea area = ExchangeArea.findById(exchangeAreaId);
            if (area == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, null, exchangeAreaId);
            }
        }
        inTran.setTranCtrTicketPosId(mission);

        String ctrPosId;
        String chsPosId;
        // For an RC subtype the reply's eqPosId is the chassis position and no container position
        // is set.
        if (TranSubTypeEnum.RC.equals(inTran.getTranSubType())) {
            // this is the position on the chassis
            ctrPosId = null;
            chsPosId = node.getString("eqPosId", null);
        } else {
            ctrPosId = node.getString("eqPosId", null);
            chsPosId = node.getString("chsPosId", null);
        }


        // Only the positions given in the response are updated.
        if (ctrPosId != null) {
            // Position ids are trimmed, then built as yard positions in the given yard with the
            // given length.
            inTran.updateCtrPosition(LocPosition.createYardPosition(inYard, ctrPosId.trim(), null, inEqLength, false));
        }
        if (chsPosId != null) {
            inTran.setTranChsPosition(LocPosition.createYardPosition(inYard, chsPosId.trim(), null, inEqLength, false));
        }
        // A null area id leaves the stored area id untouched, unlike the select-equipment parsers.
        if (exchangeAreaId != null) {
            inTran.setTranExchangeAreaId(exchangeAreaId);
        }
        // The container position is built again for lane selection; when there is none, as for RC,
        // the lane step returns at once.
        LocPosition assignedYardPosition = ctrPosId != null
                ? LocPosition.createYardPosition(inYard, ctrPosId.trim(), null, inEqLength, false) : null;
        updateTransactionAppointedExchangeLane(assignedYardPosition, inEqLength, exchangeAreaId, inTran);
    }

    /**
     * Sets both the appointed and the current exchange lane of the transaction to a lane matching
     * the container's yard slot. It returns without change when the slot, its yard or the named
     * exchange area is missing, or when the area is not flagged as a transfer-zone transtainer
     * block.
     */
    public static void updateTransactionAppointedExchangeLane(LocPosition inYardSlot, EquipBasicLengthEnum inCtrLength, String inExchangeAreaId, TruckTransaction tran) throws BizViolation {

        ExchangeLane selectedExchangeLane = null;

        if (inYardSlot == null) {
            return;
        }
        Yard theYard = inYardSlot.resolveYard();
        if (theYard == null) {
            return;
        }

        ExchangeArea theExchangeArea = ExchangeArea.findById(inExchangeAreaId, theYard, null);
        if (theExchangeArea == null) {
            return;
        }

        Boolean isTranstainerTransferZone = theExchangeArea.isTransferZoneTranstainerBlock();
        if (!isTranstainerTransferZone) {
            return;
        }

        // Create a YardPosition with basic 20-foot length of the Yard slot.
        IYardPosition thePos = null;
        // The slot is read as a 20-foot position; its row is what lanes are matched against, and
        // it is what the extension receives.
        thePos = YardPosition.create(ContextHelper.getThreadUserContext(), inYardSlot.getPosSlot(), EquipBasicLengthEnum.BASIC20);

        // Get the Exchange Lane Selector Code Extension
        Extension codeExtension = getExchangeLaneSelectorCodeExtension();
        // Without an enabled selector extension, lanes are tried in ascending assignment order and
        // the first active lane with a matching row wins; e.g. with the slot in row A, and active
        // lanes L1 in row B and L2 in row A, L2 is chosen.
        if (codeExtension == null) {

            String rowName = thePos.getRow();
            List<ExchangeLane> orderedExchangeLanes = theExchangeArea.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);
            LocPosition pos = null;

            // Matching Exchange Lane identification for the transaction based on the container position
            for (ExchangeLane aLane : orderedExchangeLanes) {
                if (LifeCycleStateEnum.ACTIVE.equals(aLane.getLifeCycleState())) {

                    String laneRowName = null;
                    // Each lane id is resolved as a position in the same yard; its row name comes
                    // from the ancestor bin at level 3, and only when that bin is an
                    // AbstractSection, otherwise the lane cannot match.
                    pos = LocPosition.createYardPosition(theYard, aLane.getLaneId(), null, EquipBasicLengthEnum.BASIC20, true);
                    if (pos.getPosBin() != null) {
                        AbstractBin posBin = pos.getPosBin();
                        AbstractBin sectionBin = posBin.findAncestorBinAtLevel(3L);
                        if (sectionBin != null) {
                            if (AbstractBin.isBinInstanceOf(sectionBin, AbstractSection.class)) {
                                AbstractSection section = HibernateApi.getInstance().downcast(sectionBin, AbstractSection.class);
                                laneRowName = section.getRowName(BinNameTypeEnum.STANDARD);
                            }
                        }
                    }
                    if (laneRowName != null && laneRowName.equals(rowName)) {
                        selectedExchangeLane = aLane;
                        break;
                    }
                }
            }
        } else {

            // With an extension, its response alone decides the lane, given the yard gkey, the
            // 20-foot slot position and the area id.
            ExchangeLaneSelectorExtensionContext extCtx =
                    ExchangeLaneSelectorExtensionContext.createExtensionContext(ContextHelper.getThreadUserContext(), codeExtension);
            extCtx.setParameter("YARD_GKEY", theYard.getYrdGkey());
            extCtx.setParameter("CNTR_YARD_POSITION", thePos);
            extCtx.setParameter("EXCHANGE_AREA_ID", inExchangeAreaId);
            ExchangeLaneSelectorExtensionResponse response =
                    ExchangeLaneSelectorInterceptionHandler.getExchangeLaneSelectorInterceptionHandler().invoke(extCtx);
            selectedExchangeLane = response.getSelectedExchangeLane();
        }

        // Associate exchange lane to the transaction if found one.
        if (selectedExchangeLane != null) {
            // Nothing changes when no lane is found, so a lane appointed earlier stays in place.
            tran.setTranAppointedExchangeLane(selectedExchangeLane);
            tran.setTranExchangeLane(selectedExchangeLane);
            LOGGER.info("Parsed XPS Response: Exchange Lane Selected for container yard position "
                    + inYardSlot.getPosName() + " is " + selectedExchangeLane.getLaneId());
        }
    }

    public static void parsePlanIFTUnitInYardResponse(Message inMsg,
                                                      IUnitBean inBean,
                                                      Yard inYard,
                                                      EquipBasicLengthEnum inEqLength) throws BizViolation {

        BentoNode node = extractNode(inMsg);

        String ctrPosId = node.getString("eqPosId", null);
        // The position is updated only if the response gives one.
        if (StringUtils.hasLength(ctrPosId)) {
            // A missing or empty eqPosId leaves the bean's container position as it was.
            inBean.updateCtrPosition(LocPosition.createYardPosition(inYard, ctrPosId, null, inEqLength, false));
        }
    }

    public static void parseDismountedChsAssignPositionResponse(Message inMsg,
                                                                TransactionAndVisitHolder inOutDao,
                                                                Yard inYard,
                                                                EquipBasicLengthEnum inEqLength) throws BizViolation {

        BentoNode node = extractNode(inMsg);

        TruckTransaction tran = inOutDao.getTran();
        String chsPosId = node.getString("eqPosId", null);
        // eqPosId carries the chassis position here, and unlike in parseAssignPositionResponse it
        // is not trimmed.
        if (StringUtils.hasLength(chsPosId)) {
            tran.setTranChsPosition(LocPosition.createYardPosition(inYard, chsPosId, null, inEqLength, false));
        }
    }

    public static BentoNode extractNode(Message inMsg) throws BizViolation {
        // The message data is readied for reading before the node is built from it.
        inMsg.getData().prepareToRead();

        try {
            BentoNode bentoNode = new BentoNode(inMsg);
            LOGGER.info("extractNode: ID " + inMsg.getMessageID() + ": " + bentoNode.writeToBentoTextString());

            EXpsMsgInterceptor xpsmsgInterceptor = (EXpsMsgInterceptor) ArgoExtensionUtils.getExtension(
                    ContextHelper.getThreadUserContext(), "XpsMsgInterceptor", ArgoExtensionTypes.XPS_MSG_INTERCEPTOR);
            // The interceptor edits the node before the result code is read, so it can change both
            // the outcome and the fields that callers later see.
            if (xpsmsgInterceptor != null) {
                xpsmsgInterceptor.preProcessXpsResponse(bentoNode);
                LOGGER.info("Intercepted XPS Response: ID " + inMsg.getMessageID() + ": " + bentoNode.writeToBentoTextString());
            }

            int result = bentoNode.getInteger("result");

            // Only 0 returns the node. Codes -25 through -9 all report a direct handling error
            // with the reply's error-message text, defaulting to empty. -2 and any unlisted code
            // fall to default, which reports the code's text from BentoMessageResultCode.
            switch (result) {
                // direct handling errors
                case -25:
                case -24:
                case -23:
                case -22:
                case -21:
                case -20:
                case -19:
                case -18:
                case -17:
                case -16:
                case -15:
                case -14:
                case -13:
                case -12:
                case -11:
                case -10:
                case -9:
                    throw BizViolation.create(RoadPropertyKeys.GATE__DIRECT_HANDLING_ERROR, null, bentoNode.getString("error-message", ""), null);

                case -8:
                    throw BizViolation.create(RoadPropertyKeys.GATE__YARD_BLOCK_MISMATCH, null);

                case -7:
                    throw BizViolation.create(RoadPropertyKeys.GATE__IN_BAD_GATE_CONFIG, null);

                case -6:
                    throw BizViolation.create(RoadPropertyKeys.GATE__UNKNOWN_TASK, null);

                case -5:
                    throw BizViolation.create(RoadPropertyKeys.GATE__IN_MEN_WORKING, null);

                case -4:
                    throw BizViolation.create(RoadPropertyKeys.GATE__IN_BAD_YARD_POS, null);

                case -3:
                    throw BizViolation.create(RoadPropertyKeys.GATE__NO_DE_WITH_DESIRED_CHARACTERISTICS, null);

                case -1:
                    throw BizViolation.create(RoadPropertyKeys.GATE__XPS_GENERIC_ERROR, null, bentoNode.getString("error-message", ""), null);

                case 0:
                    break;

                default:
                    throw BizViolation.create(RoadPropertyKeys.GATE__XPS_GENERIC_ERROR, null, BentoMessageResultCode.toString(result), null);
            }
            return bentoNode;
        } catch (IOException e) {
            // An IOException inside the try is reported as XPS_TPC_ERROR, and the exception itself
            // is not passed on.
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
    }

    @Nullable
    private static Extension getExchangeLaneSelectorCodeExtension() {
        // Looks for enabled extensions of the exchange lane selector interceptor type.
        DomainQuery dq = QueryUtils.createDomainQuery("Extension").
                addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, RoadExtensionTypes.TRANSACTION_EXCHANGE_LANE_SELECTOR_INTERCEPTOR.getTypeId())).
                addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_ENABLED, true));
        // Find the extension regardless of the user's scoping context.
        dq.setScopingEnabled(false);

        List<Extension> extensions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // The query sets no order, so with several enabled extensions the first in the returned
        // list is used; with none the method returns null.
        if (extensions != null && !extensions.isEmpty()) {
            return extensions.get(0);
        }
        return null;
    }


    private static final Logger LOGGER = Logger.getLogger(XpsMsgParser.class);
}
