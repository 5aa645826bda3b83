package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionContext;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionResponse;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorInterceptionHandler;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Java bean for XPS calls occurring upon equipment receive. Assign position call to XPS.
 *
 */
public class PlanUnitIntoYardForXps extends XpsAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "planUnitIntoYard";

    /**
     * Used only for straddle-block positions, as the code-char argument to
     * getMatchingCodeCharGridName.
     */
    private static final int CODE_CHAR_4_WHICH_YARD = 3;

    /**
     * Runs the gate's yard planning for the transaction's unit. The XD path makes one XD
     * advise-unit call. Otherwise it makes Advise_Unit and then Assign_Position. A TPC failure on
     * a receival can fall back to the gate's default position.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckTransaction tran = inOutDao.getTran();
        Unit unit = tran.getTranUnit();
        // With no unit, or after an earlier severe error, no XPS call is made and the holder is
        // flagged so later steps can tell.
        if (unit == null || !RoadBizUtil.haveNoSevereErrors()) {
            inOutDao.setXpsCallSkipped(true);
            return;
        }

        MessageCollector mc = RoadBizUtil.getMessageCollector();
        // A separate collector for XPS messages. The TPC error can then be held back and judged
        // here, while all other XPS messages are passed on to the transaction's collector below.
        MessageCollector mcXps = MessageCollectorFactory.createMessageCollector();
        try {
            Yard yrd = inOutDao.getGate().getDefaultYard();

            IEcHandler ec = getEcHandler(tran);

            // Built before the branch because the TPC fallback below reuses this request, even
            // when the XD path was taken.
            Message assignPositionMsg = XpsMsgFactory.assignPositionRequest(inOutDao);
            // This runs after the assign-position request is built but before either advise
            // request is built.
            if (tran.getTranEqo() != null) {
                unit.setUeOrderItem(tran.getTranEqoItem());
            }

            Message responseMessage;

            /*
             * The following check indicates a new code branch that uses XD/Advise_Unit instead
             * of Advise_Unit + Assign_Position.
             */
            boolean useXD = RoadConfig.ADVISE_UNIT_MECHANISM.isSetTo("XD", ContextHelper.getThreadUserContext());
            // XD applies only when the mechanism is set to XD, the sub type is in
            // ALLOWED_XD_TRAN_TYPES and the unit was not newly created. Every other case takes
            // Advise_Unit plus Assign_Position.
            useXD = useXD && ALLOWED_XD_TRAN_TYPES.contains(tran.getTranSubType()) && !unit.isNewlyCreatedUnit();
            if (useXD) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Processing receival using XD for " + unit.toString());
                }

                //XD advise unit request will already have all the necessary fields (i.e. equipLength) to
                // ensure assign position is not needed.
                Message xdAdviseUnitMsg = XpsMsgFactory.xdAdviseUnitRequest(inOutDao);
                //Collect the XD messages separately while the call runs
                TransactionParms.getBoundParms().setMessageCollector(mcXps);
                // The finally puts the transaction's collector back even if the call throws, so
                // later messages do not land in mcXps.
                try {
                    responseMessage = ec.xdAdviseUnit(xdAdviseUnitMsg, yrd);
                } finally {
                    //Set the bound parms back to the original message collector.
                    TransactionParms.getBoundParms().setMessageCollector(mc);
                }
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Processing receival using XPS for " + unit.toString());
                }

                Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inOutDao);
                //Call to XPS/Advise_Unit
                TransactionParms.getBoundParms().setMessageCollector(mcXps);
                try {
                    ec.adviseUnit(adviseUnitMsg, yrd);
                    // Advise_Unit returns nothing used here. Its messages are added to the
                    // transaction's collector by the loop below.
                } finally {
                    TransactionParms.getBoundParms().setMessageCollector(mc);
                }

                //Call to XPS/Assign_Position
                TransactionParms.getBoundParms().setMessageCollector(mcXps);
                try {
                    responseMessage = ec.assignPosition(assignPositionMsg, yrd);
                } finally {
                    TransactionParms.getBoundParms().setMessageCollector(mc);
                }
            }

            //return only the first error message related to TPC failure.
            MetafieldUserMessage xpsFailureMsg = null;
            // Only the first TPC error is kept. Later TPC errors are dropped, and every other
            // message goes to the transaction's collector.
            for (MetafieldUserMessage msg : mcXps.<MetafieldUserMessage>getMessages()) {
                if (ArgoPropertyKeys.XPS_TPC_ERROR.equals(msg.getMessageKey())) {
                    if (xpsFailureMsg == null) {
                        xpsFailureMsg = msg;
                    }
                } else {
                    RoadBizUtil.getMessageCollector().appendMessage(msg);
                }
            }

            //If assign position fails due to TPC error, go for the default position id.
            if (xpsFailureMsg != null) {

                // The fallback needs a non-empty "defaultPositionId" parameter and a receival
                // transaction. Otherwise the TPC error is made severe and a severe position error
                // naming the unit is added.
                Map<String, Object> params = inOutDao.getParameters();
                String defaultPosId = (String) params.get("defaultPositionId");

                //Default position id will be applicable for Receival as well as Receival-Change.
                if (!(defaultPosId != null && !defaultPosId.isEmpty() && tran.isReceival())) {
                    //Make the error as severe.
                    xpsFailureMsg.setSeverity(MessageLevel.SEVERE);
                    mc.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR_POSITION, null, new String[]{unit.getUnitId()});
                } else {
                    // A handler bound to the default position. Its response replaces the failed
                    // one and goes through handleResponse like any other.
                    ec = getNoXpsEcHandler(tran, defaultPosId);
                    responseMessage = ec.assignPosition(assignPositionMsg, yrd);
                    LOGGER.warn("XPS is down. Using DefaultPositionId for container position.");
                    // TODO: Add default position to a message key.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING,
                            RoadPropertyKeys.GATE__UNIT_ASSIGNED_TO_DEFAULT_POSITION,
                            null, new String[]{defaultPosId});
                }
            }
            // A null response, for example after a failed send, makes handleResponse return
            // without recording anything.
            handleResponse(responseMessage, inOutDao, yrd, useXD);
        } catch (BizViolation bve) {
            // A BizViolation from any call above is recorded, not rethrown. No position is handled
            // in that case.
            RoadBizUtil.getMessageCollector().appendMessage(bve);
        }

    }

    /**
     * Reads the planned position from the response. Problems are recorded as severe messages,
     * never thrown. With a null response nothing happens.
     */
    void handleResponse(Message inResponse, @NotNull TransactionAndVisitHolder inOutDao,
                        @NotNull Yard inYard, boolean inUseXd) {
        if (inResponse == null) {
            return; //Error must've occurred sending the message
        }

        TruckTransaction tran = inOutDao.getTran();
        Unit unit = tran.getTranUnit();
        LocPosition pos;
        Map<String, Object> params = inOutDao.getParameters();
        String truckPosition = (String) params.get("truckPosition");
        try {
            // The XD reply carries only "csBinSlot", which defaults to "" when absent. The
            // position is therefore built here with the unit's own length.
            if (inUseXd) {
                BentoNode node = XpsMsgParser.extractNode(inResponse);
                String posId = node.getString("csBinSlot", "");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("XD response position: " + posId);
                }
                //TODO Should length really be needed ?
                //XD response does not contain length so we just pass in the unit length.
                pos = LocPosition.createYardPosition(inYard, posId, null, unit.getBasicLength(), false);
            } else { //return from the 'AssignPosition' business code
                //TODO Should length really be needed ?
                //Caution: sets position info on tran
                XpsMsgParser.parseAssignPositionResponse(inResponse, tran, inYard, unit.getBasicLength());
                // The parser has already written positions onto the transaction. A bare chassis
                // reads back the chassis position, anything else the container position.
                pos = tran.isBareChassis() ? tran.getTranChsPosition() : tran.getTranCtrPosition();
            }

            // A position with no slot counts as no position. The operational position id below is
            // still updated either way.
            if (pos == null || pos.getPosSlot() == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__UNIT_NO_YARD_POSITION_ASSIGNED,
                        null, new String[]{tran.getEqNbr()});
            } else {
                if (inUseXd) {
                    //This code causes Ticket position id and Exchange Lane to be set during receival
                    //  instead of being set during Resume.
                    updateTransactionFields(inOutDao, inYard, pos);
                }
            }

            // Runs whether or not a position was found, using the gate's "truckPosition"
            // parameter.
            GateTaskHelper.updateOperationalPosId(tran, truckPosition);

        } catch (BizViolation bv) {
            // Exceptions become severe messages keyed by equipment number. A null exception
            // message is replaced by "".
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, bv.getMessageKey(), bv.getMessage(), bv.getParms());
        } catch (Exception e) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_READING_YARD_POSITION,
                    tran.getEqNbr(), e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Update tran with latest information.
     * Do not touch anything in inPos.
     *
     * @param inOutDao - In-Out-Dao with tran embedded.
     * @param inYard   - Current Yard
     * @param inPos    - The new Position
     */
    void updateTransactionFields(@NotNull TransactionAndVisitHolder inOutDao,
                                 Yard inYard,
                                 @NotNull LocPosition inPos) {
        TruckTransaction tran = inOutDao.getTran();
        Unit unit = tran.getTranUnit();

        // Once a ticket position is set, a 'failed to deck' position must not overwrite it.
        if (!StringUtils.isEmpty(tran.getTranCtrTicketPosId())) {
            // .. any subsequent failed-to-deck assignments after this point are ignored.
            if (inPos.isFailToDeck()) {
                // Returns before any field, including the position, is touched. A fail-to-deck
                // position with no ticket position yet still goes on, and gets its ticket position
                // from the bin.
                LOGGER.warn("Skipping update to " + tran.toString() +
                        " as new position is " + inPos.toString());
                return;
            }
        }

        // A fail-to-deck position always yields "" here, so it takes the else branch below.
        Tuple<String, String> exAreaAndLane = getExchangeAreaAndLaneIds(inPos, unit.getBasicLength());
        String exchangeAreaId = exAreaAndLane.getFirst();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Exchange area: <" + exchangeAreaId + ">");
        }

        // With an exchange area, the area id doubles as the ticket position id. Without one, the
        // ticket position comes from the bin and unit length.
        if (!StringUtils.isEmpty(exchangeAreaId)) {
            tran.setTranExchangeAreaId(exchangeAreaId);
            tran.setTranCtrTicketPosId(exchangeAreaId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Setting ticket pos to " + exchangeAreaId +
                        " for position " + inPos.toString());
            }

            // With no lane found, the area and ticket position stay set, but both lane fields are
            // left as they were.
            ExchangeLane exchangeLane = getExchangeLane(exchangeAreaId, exAreaAndLane.getSecond(), inYard, inPos);
            if (exchangeLane != null) {
                // Appointed and actual exchange lanes are set to the same lane.
                tran.setTranAppointedExchangeLane(exchangeLane);
                tran.setTranExchangeLane(exchangeLane);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Exchange Lane for " + inPos.toString() + " is " + exchangeLane.getLaneId());
                }
            } else {
                LOGGER.warn("No exchange lane found for area " + exchangeAreaId);
            }
        } else {
            IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            String missionString = argoYardUtils.getGateTicketPos(inPos.getPosBin(), unit.getBasicLength());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Setting ticket pos to " + missionString +
                        " for position " + inPos.toString());
            }
            tran.setTranCtrTicketPosId(missionString);
        }

        //Update the position on the transaction: chassis position for RC, container position otherwise.
        if (TranSubTypeEnum.RC.equals(tran.getTranSubType())) {
            tran.setTranChsPosition(inPos);
        } else {
            tran.updateCtrPosition(inPos);
        }

    }


    /**
     * Only the first WI of the unit's yard visit is looked at. Fail-to-deck positions and
     * unchanged positions leave it as is. With no WI, a new one with move number 1.0 is created on
     * the queue named by the "workQueue" parameter. A missing UFV or UYV is only logged.
     */
    void createOrUpdateWiToPos(@NotNull TransactionAndVisitHolder inDao, @NotNull LocPosition inPos) {
        TruckTransaction tran = inDao.getTran();
        Unit unit = tran.getTranUnit();

        Map<String, Object> params = inDao.getParameters();
        String queueName = (String) params.get("workQueue");
        WorkQueue roadQueue = WorkQueue.findWorkQueue(queueName);

        if (unit.getUnitActiveUfvNowActive() != null) {
            UnitYardVisit uyv = unit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                if (uyv.getUyvWiList() != null && !uyv.getUyvWiList().isEmpty()) {
                    //If there's an existing WI, update it
                    WorkInstruction existingWi = (WorkInstruction) uyv.getUyvWiList().iterator().next();

                    //If position is failure, skip it ...
                    if (inPos.isFailToDeck()) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Skipping update of " + existingWi.describeWi() + " to " + inPos.toString());
                        }
                    } else if (inPos.isSamePosition(existingWi.getWiToPosition())) {
                        //No update when the WI is already at the same position.
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Skipping WI update to same position " + inPos.toString());
                        }
                    } else {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Updating WI " + existingWi.describeWi() + " to new position from XD Advise Unit: " +
                                    inPos.toString());
                        }
                        //Move the existing WI to the new position ...
                        WorkInstruction.createOrUpdateWorkInstructionToPosition(
                                uyv, existingWi.getWiMoveNumber(), roadQueue, inPos);
                    }
                } else {
                    // If there's no existing WI, create a new WI
                    WorkInstruction newWi = WorkInstruction.createWorkInstructionToPosition(
                            uyv, 1.0, roadQueue, inPos);
                    // Decking history is advanced only when a new WI is created, not when one is
                    // moved.
                    DeckingHistory.advanceDeckingHistoryPhase(uyv.getUyvGkey());
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("Created new WI in response to XD Advise Unit: " + newWi.describeWi());
                    }
                }
            } else {
                LOGGER.error("Could not create WI since no UYV found for: " + unit.getUnitActiveUfvNowActive().toString());
            }
        } else {
            LOGGER.error("Could not create WI since no UFV found for: " + unit.toString());
        }
    }

    /*
     * Finds the exchange area and lane ids for the position: none for a failed-to-deck position,
     * the matching grid name for a straddle block, the transfer zone area and lane otherwise.
     */
    @NotNull
    Tuple<String, String> getExchangeAreaAndLaneIds(@NotNull LocPosition inPos,
                                                    @NotNull EquipBasicLengthEnum inEqLength) {

        // Returns "" rather than null for both ids, so callers can test with StringUtils.isEmpty.
        if (inPos.isFailToDeck()) {
            //No exchange area since there is no position yet.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("No Exchange area defined for pos " + inPos.getPosName());
            }
            return Tuple.create("", "");
        }
        IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

        // A straddle block yields only an area name. Its lane id is always "".
        if (inPos.isStraddleBlock()) {
            return Tuple.create(argoYardUtils.getMatchingCodeCharGridName(inPos.getPosBin(), CODE_CHAR_4_WHICH_YARD), "");
        } else if (inPos.requiresTransferZoneAccess()) {
            return argoYardUtils.getTzExchangeAreaAndLane(inPos.getPosBin(), WiMoveKindEnum.Receival, inEqLength);
        }

        //random null case. No exchange area/lane.
        return Tuple.create("", "");
    }

    /**
     * Invoke exchange lane selector EXT function for 'Advise XPS'
     *
     * @param inExAreaId   - Exchange Area Id
     * @param inExLaneId   - Exchange Lane Id
     * @param inYard       - Current Yard
     * @param inPosToDrive - The new Position
     * @return Found 'ExchangeLane'
     */
    @Nullable
    ExchangeLane getExchangeLane(@NotNull String inExAreaId, @Nullable String inExLaneId,
                                 @NotNull Yard inYard, @NotNull LocPosition inPosToDrive) {
        //Need to check if any code extensions were defined
        DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE,
                        RoadExtensionTypes.TRANSACTION_EXCHANGE_LANE_SELECTOR_INTERCEPTOR.getTypeId()))
                .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_ENABLED, true));
        // With scoping off, enabled extensions of this type are found regardless of the current
        // scope.
        dq.setScopingEnabled(false);

        List<Extension> extensions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        UserContext context = ContextHelper.getThreadUserContext();

        // The extension is used only when one is enabled and a user context exists. Only the first
        // one found is run, and the lane id passed in is then ignored.
        if (extensions != null && !extensions.isEmpty() && context != null) {
            //There should be only one extension
            Extension codeExtension = extensions.iterator().next();
            ExchangeLaneSelectorExtensionContext extCtx =
                    ExchangeLaneSelectorExtensionContext.createExtensionContext(context, codeExtension);
            extCtx.setParameter("YARD_GKEY", inYard.getYrdGkey());
            extCtx.setParameter("CNTR_YARD_POSITION", inPosToDrive);
            extCtx.setParameter("EXCHANGE_AREA_ID", inExAreaId);

            //Execute the EXT using the interception handler
            ExchangeLaneSelectorExtensionResponse response =
                    (ExchangeLaneSelectorExtensionResponse) (ExchangeLaneSelectorInterceptionHandler.getExchangeLaneSelectorInterceptionHandler().invoke(extCtx));
            // Whatever lane the extension picks, including null, is returned as is.
            return response.getSelectedExchangeLane();
        }

        //... use previously found lane-id
        return ExchangeLane.findById(inExLaneId);
    }


    //TODO Remove this static field when lookup is available
    private static final TranSubTypeEnum[] SET_VALUES = new TranSubTypeEnum[]
            {
                    TranSubTypeEnum.RE, TranSubTypeEnum.RC, TranSubTypeEnum.RI, TranSubTypeEnum.RM
            };

    /**
     * Any sub type outside this set falls back to Advise_Unit plus Assign_Position, even when the
     * mechanism is set to XD.
     */
    private static final Set<TranSubTypeEnum> ALLOWED_XD_TRAN_TYPES =
            new HashSet<TranSubTypeEnum>(Arrays.asList(SET_VALUES));

    private static final Logger LOGGER = Logger.getLogger(PlanUnitIntoYardForXps.class);


}
