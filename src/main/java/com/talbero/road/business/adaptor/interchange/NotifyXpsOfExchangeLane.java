/*
 * Tells XPS which exchange lane a truck's transactions use, then records that lane as each
 * transaction's operational position. With a current transaction, only that transaction is sent,
 * using its own lane. Otherwise the truck visit's lane is applied to the visit's pending moves.
 * For transfer-zone transtainer blocks, only moves whose appointed lane falls within the area's
 * lane tolerance are sent. Nothing is sent when earlier errors were collected, or when the
 * exchange area's transfer-zone block uses passive RFID, which `PassiveRfidUtils` checks.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Notifies XPS of the exchange lane assigned to the transaction or to the truck visit's pending moves.
 */
public class NotifyXpsOfExchangeLane  extends XpsAdaptor {

    public static final String BEAN_ID = "notifyXpsOfExchangeLane";

    public NotifyXpsOfExchangeLane() {
        super();
    }

    /**
     * Picks one of two paths, depending on whether the holder carries a transaction, and ends each
     * path in `notifyForTransaction`. A missing lane is reported as a SEVERE message, not thrown.
     */
    public void execute(TransactionAndVisitHolder inOutDao) {
        // Any error already in the collector skips the whole notification, so a rejected truck
        // never gets lane updates.
        if (!RoadBizUtil.getMessageCollector().hasError()) {
            try {
                final Yard defaultYard = inOutDao.getGate().getDefaultYard();
                if (inOutDao.hasTransaction()) {
                    LOGGER.debug("inOutDao has transaction, will execute with Transaction and with its Exchange Lane");
                    // Passive RFID areas return before any lane lookup, so in that case no
                    // missing-lane message is raised either.
                    if (PassiveRfidUtils.isPassiveRfidEnabledForExchangeArea(inOutDao.getTran().getExchangeArea())) {
                        LOGGER.info("Passive RFID is enabled for the exchange area: " + inOutDao.getTran().getExchangeArea() + ", execution is NOT needed");
                        return;
                    }

                    ExchangeLane xlane = inOutDao.getTran().getTranExchangeLane();
                    if (xlane != null) {
                        notifyForTransaction(inOutDao.getTran(), defaultYard, xlane);
                    } else {
                        // Reported as a message rather than an exception, so later gate tasks
                        // still see it through the collector.
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_EXCHANGE_LANE_TRANSACTION);
                    }
                } else {
                    LOGGER.debug("inOutDao has NO transaction, will execute with inOutDao Exchange Area, TruckVisitDetails transactions and Exchange Lane");
                    final String xchareaId = inOutDao.getExchangeAreaId();
                    // With an empty area id there is nothing to look up, so the passive RFID check
                    // is skipped and processing carries on.
                    if (!StringUtils.isEmpty(xchareaId)) {
                        ExchangeArea xcharea = ExchangeArea.findById(xchareaId, defaultYard);
                        if (PassiveRfidUtils.isPassiveRfidEnabledForExchangeArea(xcharea)) {
                            LOGGER.info("Passive RFID is enabled for the exchange area: " + xchareaId + ", execution is NOT needed");
                            return;
                        }
                    }

                    ExchangeLane xlane = inOutDao.getTv().getTvdtlsExchangeLane();
                    if (xlane != null) {
                        // Transfer-zone transtainer areas filter moves by appointed lane. Every
                        // other area sends all pending jobs unfiltered.
                        if (xlane.getXchlnXcharea() != null && xlane.getXchlnXcharea().isTransferZoneTranstainerBlock()) {
                            // Get the set of Moves, which are ready to be done from the truck visit.
                            final TruckVisitDetails trvdtl = inOutDao.getTv();
                            final CachedGateConfiguration config = trvdtl.getGateConfiguration();
                            final CachedGateStage yardStage = config.getYardStage();
                            final String taskId = "RejectWrongExchangeLane";
                            // Looks up the yard stage's truck-visit configuration to see whether
                            // `RejectWrongExchangeLane` runs on arrival there. That decides
                            // whether appointed lanes outside the tolerance are still accepted.
                            final CachedGateStageVisitConfiguration stageVisitConfig = config.getStageTruckVisitConfig(
                                    yardStage.getId());
                            final boolean taskIncludedAtStage = stageVisitConfig.containsTask(taskId,
                                                                                              GateTaskTimingEnum.ON_ARRIVAL
                                                                                             );
                            // Returns a mutable list seeded with the truck's lane and its
                            // tolerance neighbours. The loop below may add to it.
                            final List<String> acceptableLanes = getAcceptableExchangeLanes(xlane,
                                                                                            xlane.getXchlnXcharea(),
                                                                                            inOutDao.getTv()
                                                                                           );
                            final Set<TruckTransaction> transSet = inOutDao.getTv().getNextTransactionsForStagesAndExchangeArea(
                                    inOutDao.getStage(), inOutDao.getExchangeAreaId());

                            // A lane added for one move stays in the list, so later moves
                            // appointed to the same lane also pass. When the task is absent, every
                            // move with an appointed lane gets through. A move with no appointed
                            // lane is never sent in this branch.
                            for (TruckTransaction tran : transSet) {
                                final ExchangeLane aTransApptLane = tran.getTranAppointedExchangeLane();
                                if (!taskIncludedAtStage && aTransApptLane != null && !acceptableLanes.contains(
                                        aTransApptLane.getLaneId())) {
                                    // Without the wrong-lane validation task at the yard stage, the move's
                                    // appointed lane is accepted as well.
                                    acceptableLanes.add(aTransApptLane.getLaneId());
                                }

                                if (aTransApptLane != null && acceptableLanes.contains(aTransApptLane.getLaneId())) {
                                    // Only moves whose appointed lane is acceptable are sent to XPS.
                                    notifyForTransaction(tran, defaultYard, xlane);
                                }
                            }
                        } else {
                            // Outside transfer zones, each pending job is sent with the truck's
                            // lane whatever lane the job was appointed to.
                            for (TruckTransaction tran : inOutDao.getTv().getPendingJobsForStage(inOutDao.getStage(), inOutDao.getExchangeAreaId())) {
                                notifyForTransaction(tran, defaultYard, xlane);
                            }
                        }
                    } else {
                        // No exchange lane is assigned to the truck.
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_EXCHANGE_LANE_TRUCK);
                    }
                }
            } catch (BizViolation bizViolation) {
                // A violation here stops the remaining moves and is recorded in the message chain.
                // Violations inside `notifyForTransaction` are caught per move, so the loop
                // continues past them.
                RoadBizUtil.appendExceptionChain(bizViolation);
            }
        }
    }

    /**
     * Builds the lane ids the truck may use: the expected lane first, then up to `tolerance`
     * ACTIVE lanes above it, then up to `tolerance` below it, in ascending assignment order. For
     * example, with lanes A,B,C,D,E, expected C and tolerance 2, the result is [C, D, E, B, A].
     * With expected D, index 5 is out of range, so the result is [D, E, C, B].
     */
    private static List<String> getAcceptableExchangeLanes(ExchangeLane inExpectedExchangeLane,
                                                           ExchangeArea inExpectedExchangeArea,
                                                           TruckVisitDetails inTruckVisitDetails) {
        final List<String> acceptableLanes = new ArrayList<String>();
        final List<ExchangeLane> orderedExchangeLanes = inExpectedExchangeArea.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);

        // A null tolerance counts as 0, which leaves only the expected lane acceptable.
        final int theToleranceLevel = inExpectedExchangeArea.getXchareaLaneAssignmentTolerance() != null ?
                inExpectedExchangeArea.getXchareaLaneAssignmentTolerance().intValue() : 0;
        LOGGER.info("NotifyXpsOfExchangeLane: Lane Tolerance Level for exchange area " + inExpectedExchangeArea.getXchareaId() + " is set at "
                + theToleranceLevel);
        // Found by `equals` on the ordered list. Both loops count offsets from this index.
        final int expectedLaneIndex = orderedExchangeLanes.indexOf(inExpectedExchangeLane);
        LOGGER.info("NotifyXpsOfExchangeLane: Truck " + inTruckVisitDetails.getCvdCv().getCvId() + " is expected at Exchange Lane: "
                    + inExpectedExchangeLane.getLaneId()
                    + ". Index = " + expectedLaneIndex);
        acceptableLanes.add(inExpectedExchangeLane.getLaneId());

        if (theToleranceLevel <= 0) {
            //No tolerance level defined
            return acceptableLanes;
        }

        // An inactive neighbour is skipped but still uses up one tolerance step, so the loop never
        // reaches past it to a further lane.
        for (int i = 1; i <= theToleranceLevel; i++) {

            //Look into the lanes with a higher index
            try {
                final ExchangeLane aLane = orderedExchangeLanes.get(expectedLaneIndex + i);
                if (aLane != null
                    && LifeCycleStateEnum.ACTIVE.equals(aLane.getLifeCycleState())
                    && !acceptableLanes.contains(aLane.getLaneId())) {
                    acceptableLanes.add(aLane.getLaneId());
                    LOGGER.info("NotifyXpsOfExchangeLane: Truck " + inTruckVisitDetails.getCvdCv().getCvId()
                                + " can also go to lane: " + aLane.getLaneId() + ". Index = "
                                + (expectedLaneIndex + i));
                }
            } catch (IndexOutOfBoundsException e) {
                //Catching IndexOutOfBoundsException in case there are not enough lanes
                LOGGER.warn(e);
                // Going past the end of the list stops this direction. Lanes further out cannot
                // exist.
                break;
            }
        }

        for (int i = 1; i <= theToleranceLevel; i++) {
            //Go on looking at the index below the expected lane
            try {
                // A negative index throws `IndexOutOfBoundsException` and ends the downward search
                // the same way.
                final ExchangeLane aLane = orderedExchangeLanes.get(expectedLaneIndex - i);
                if (aLane != null
                    && LifeCycleStateEnum.ACTIVE.equals(aLane.getLifeCycleState())
                    && !acceptableLanes.contains(aLane.getLaneId())) {
                    acceptableLanes.add(aLane.getLaneId());
                    LOGGER.info("NotifyXpsOfExchangeLane: Truck " + inTruckVisitDetails.getCvdCv().getCvId()
                                + " can also go to lane: " + aLane.getLaneId() + ". Index = "
                                + (expectedLaneIndex - i));
                }
            } catch (IndexOutOfBoundsException e) {
                //Catching IndexOutOfBoundsException in case there are not enough lanes
                LOGGER.warn(e);

                break;
            }
        }

        return acceptableLanes;
    }

    /**
     * Sets the lane on the transaction, builds the exchange-lane update request from it, and sends
     * it through the transaction's EC handler. The transaction's own yard is used, or the gate's
     * default yard if it has none.
     */
    private static void notifyForTransaction(TruckTransaction inTran, Yard inDefaultYard, ExchangeLane inExchangeLane) {
        try {
            final Yard yard = inTran.getTranYard() != null ? inTran.getTranYard() : inDefaultYard;

            // Set before the request is built, so the message is created from the transaction
            // already holding the new lane.
            inTran.setTranExchangeLane(inExchangeLane);
            Message msg = XpsMsgFactory.exchangeLaneUpdateRequest(inTran);
            final IEcHandler ec = getEcHandler(inTran);
            ec.exchangeLaneUpdate(msg, yard);
        } catch (BizViolation bizViolation) {
            RoadBizUtil.appendExceptionChain(bizViolation);
        }
        // Outside the try block, so the operational position gets the lane id even when the XPS
        // call failed with a `BizViolation`.
        GateTaskHelper.updateOperationalPosId(inTran, inExchangeLane.getLaneId());
    }

    private final static Logger LOGGER = Logger.getLogger(NotifyXpsOfExchangeLane.class);
}
