/*
 * Walks the truck visit's transactions in sequence-number order and gives exchange lanes to those
 * that need one and are ready. A transaction shares the previous transaction's lane when both use
 * the same exchange area and the previous one is still open. The walk stops when a transaction is
 * not ready, or when an open previous transaction is in another area and the scheme is not
 * AssignAll. New lanes come from the AssignExchangeLane bean, after the holder's current
 * transaction has been set to the one being handled. The truck visit is then bound to the lane if
 * the transaction is first in order or its predecessor is done at the lane.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssignExchangeLaneIfReady extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor,
                                                                        GateConfigurationParameterConstants {

    public final static String BEAN_ID = "assignExchangeLaneIfReady";

    public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
        Collection<TruckTransaction> trans = inDao.getTv().getTransactionsToBeHandled();
        // Sorting unboxes the sequence numbers, so a missing number would fail in compareTo. The
        // check therefore runs first and ends the task after reporting every transaction that
        // lacks one.
        if (!ensureSequenceNumbers(trans)) {
            return;
        }
        try {
            CachedGateStage gateStage = inDao.getStage();
            boolean assignAll = assignAllExchangeLanesBeforeYard(inDao);
            List<TruckTransaction> sortedTrans = sortTransactions(trans);

            outer:
            // Go through the transactions in order
            for (TruckTransaction tran : sortedTrans) {
                // At a yard stage, every transaction enters this block even when
                // transactionRequiresAssignment is false.
                if (transactionRequiresAssignment(tran, assignAll, gateStage) || inDao.getStage().isYard()) {
                    // The order matters: once one transaction is not ready, no later transaction
                    // is considered.
                    if (transactionIsReady(tran, inDao)) {
                        String exchangeAreaId = tran.getTranExchangeAreaId();
                        if (exchangeAreaId != null) {
                            // Check if we should use the same EL as the previous transaction
                            TruckTransaction previousTran = findPreviousTransaction(sortedTrans, tran);
                            // The shared-lane case ends with continue, so it skips the truck visit
                            // binding below. A different area stops the walk unless the scheme is
                            // AssignAll.
                            if (previousTran != null && isPreviousTransactionStillOpen(tran, previousTran, assignAll, gateStage)) {
                                if (exchangeAreaId.equals(previousTran.getTranExchangeAreaId())) {
                                    tran.setTranExchangeLane(previousTran.getTranExchangeLane());
                                    continue;
                                } else if (!assignAllExchangeLanesBeforeYard(inDao)) {
                                    break outer;
                                }
                            }
                            if(tran.getTranExchangeLane() == null) {
                                ICustomizableGateTaskAdaptor assignExchangeLane = (ICustomizableGateTaskAdaptor) Roastery.getBean(AssignExchangeLane.BEAN_ID);
                                // The holder's current transaction is replaced and stays set to
                                // this transaction after the task ends, because AssignExchangeLane
                                // reads the transaction from the holder.
                                inDao.setTran(tran);
                                assignExchangeLane.execute(inDao, inCustomCode);
                            }
                        }
                    } else {
                        break outer;
                    }
                    if (tran.getTranExchangeLane() != null) {
                        // Binding is allowed only for the first transaction in order or when the
                        // previous one is done at its exchange lane. Otherwise the lane stays
                        // assigned without the truck visit moving to it.
                        boolean updateTruckVisit = false;
                        // Double check that it is ok to assign the lane
                        TruckTransaction previousTran = findPreviousTransaction(sortedTrans, tran);
                        if (previousTran != null) {
                            if (previousTran.isDoneAtExchangeLane()) {
                                updateTruckVisit = true;
                            }
                        } else {
                            updateTruckVisit = true;
                        }

                        // Assign truck visit to lane
                        if (updateTruckVisit) {
                            TruckVisitDetails tv = inDao.getTv();
                            if (tv != null) {
                                getLaneManager().maintainLaneTruckVisit(tran.getTranExchangeLane(), tv);
                                // The in-lane and cleared times are reset so that the lane's
                                // timing starts fresh for this truck visit.
                                tran.getTranExchangeLane().setLaneInLaneTime(null);
                                tran.getTranExchangeLane().setLaneClearedTime(null);
                                getLaneManager().maintainLaneTruckStatus(tran.getTranExchangeLane(), false, tv.getTvdtlsTruckAction());
                                tv.setTvdtlsExchangeLane(tran.getTranExchangeLane());

                            }
                        }
                    }
                }
            }
        } catch (BizViolation bve) {
            RoadBizUtil.appendExceptionChain(bve);
        }
    }

    private LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    /**
     * A previous transaction that needs a lane is open until it is done at the exchange lane; one
     * that needs none is open until it is processed at the yard. At an assignment booth stage, a
     * previous transaction with no exchange area never counts as open, so it cannot block or share
     * a lane.
     */
    private boolean isPreviousTransactionStillOpen(TruckTransaction inTran, TruckTransaction inPreviousTran, boolean inAssignAll, CachedGateStage inGateStage) {
        boolean returnFlag = false;
        if ((transactionRequiresAssignment(inPreviousTran, inAssignAll, inGateStage) && !inPreviousTran.isDoneAtExchangeLane())
                || (!transactionRequiresAssignment(inPreviousTran, inAssignAll, inGateStage) && !inPreviousTran.isTransactionProcessedAtYard())) {
            returnFlag = true;
        }


        if ((inPreviousTran.getTranExchangeAreaId() == null || inPreviousTran.getTranExchangeAreaId().isEmpty()) && isTranAtExchangeLaneAssignmentBooth(inTran, inGateStage)) {
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * Requires a non-empty exchange area and no lane yet, plus one of four conditions: sequence 1,
     * the AssignAll scheme, an assignment booth stage, or an area equal to the truck visit's next
     * exchange area. For example, sequence 3 with no lane and an area equal to the next area needs
     * a lane even without AssignAll.
     */
    private boolean transactionRequiresAssignment(TruckTransaction inTran, boolean inAssignAll, CachedGateStage inGateStage) {
        boolean assignmentRequired = false;
        boolean firstTransaction = inTran.getTranSeqNbr() == 1;
        if ((inTran.getTranExchangeAreaId() != null) && (!(inTran.getTranExchangeAreaId().isEmpty()))) {
            if (inTran.getTranExchangeLane() == null) {
                assignmentRequired = firstTransaction
                        || inAssignAll
                        || isTranAtExchangeLaneAssignmentBooth(inTran, inGateStage)
                        || ((inTran.getTranTruckVisit().getTvdtlsNextExchangeAreaId() != null)
                        && (!(inTran.getTranTruckVisit().getTvdtlsNextExchangeAreaId().isEmpty()))
                        && (inTran.getTranExchangeAreaId().equals(inTran.getTranTruckVisit().getTvdtlsNextExchangeAreaId())));
            }
        } else {
            assignmentRequired = false;
        }
        return assignmentRequired;
    }

    /**
     * The answer depends only on the stage, not the transaction; a null stage counts as not a
     * booth.
     */
    private boolean isTranAtExchangeLaneAssignmentBooth(TruckTransaction inTran, CachedGateStage inGateStage) {
        boolean atLaneAssignmentBooth = false;
        if (inGateStage != null && inGateStage.isExchangeLaneAssignmentBooth()){
            atLaneAssignmentBooth = true;
        }
        return atLaneAssignmentBooth;
    }

    /**
     * Only the IsLastBeforeYard value restricts readiness; any other value makes every transaction
     * ready. With that value, the current stage must be at or after the transaction's last stage
     * before the yard, and a missing stage on either side means not ready.
     */
    private boolean transactionIsReady(TruckTransaction inTran, TransactionAndVisitHolder inHolder) throws BizViolation {
        boolean ready = false;
        String executeIfParamValue = RoadBizUtil.getExecuteIfParamValue(inHolder);
        if (executeIfParamValue.equals("IsLastBeforeYard")) {
            CachedGateConfiguration config = inHolder.getConfig();
            CachedGateStage currentStage = inHolder.getStage();
            CachedGateStage lastStage = getLastStageBeforeYard(inTran, config);
            if (lastStage != null && currentStage != null) {
                if ((config.isStageAtOrAfter(currentStage.getId(), lastStage.getId()))) {
                    ready = true;
                }
            }
        } else {
            ready = true;
        }
        return ready;
    }

    /**
     * Prefers the transaction's own recorded last stage before the yard, and falls back to the
     * configuration's last stage for the transaction's subtype.
     */
    CachedGateStage getLastStageBeforeYard(TruckTransaction inTran, CachedGateConfiguration inGateConfig) {
        CachedGateStage lastStage = null;
        TruckTransactionStage lastTranStage = inTran.findLastStageBeforeYard();
        if (lastTranStage != null) {
            lastStage = lastTranStage.getGateStage();
        } else {
            lastStage = inGateConfig.findLastStageBeforeYardForSubType(inTran.getTranSubType());
        }
        return lastStage;
    }

    boolean assignAllExchangeLanesBeforeYard(TransactionAndVisitHolder inHolder) throws BizViolation {

        String paramValue = RoadBizUtil.getAssignmentSchemeParamValue(inHolder);
        // Only an exact, case-sensitive match on AssignAll turns on assign-all behaviour.
        return (paramValue.equals("AssignAll"));
    }

    private boolean ensureSequenceNumbers(Collection<TruckTransaction> inTrans) {
        boolean okay = true;
        for (TruckTransaction tran : inTrans) {
            if (tran.getTranSeqNbr() == null) {
                okay = false;
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__TRAN_SEQ_NBR_REQUIRED,
                        null,
                        new Object[]{tran.getTranNbr()});
            }
        }
        return okay;
    }

    private List<TruckTransaction> sortTransactions(Collection<TruckTransaction> inTrans) {
        // The copy keeps the truck visit's collection unchanged. Collections.sort is stable, so
        // equal sequence numbers keep the order of the input.
        List list = new ArrayList<TruckTransaction>(inTrans);
        Collections.sort(list, new Comparator<TruckTransaction>() {
            public int compare(TruckTransaction inT1, TruckTransaction inT2) {
                Integer t1Num = inT1.getTranSeqNbr();
                Integer t2Num = inT2.getTranSeqNbr();
                return (t1Num.compareTo(t2Num));
            }
        });
        return list;
    }

    /**
     * Matches by identity within the sorted list. The first transaction, or one not in the list,
     * yields null.
     */
    private TruckTransaction findPreviousTransaction(List<TruckTransaction> inTrans, TruckTransaction inTran) {
        TruckTransaction previousTran = null;
        for (int i = 0; i < inTrans.size(); i++) {
            if (inTrans.get(i) == inTran) {
                if (i > 0) {
                    previousTran = inTrans.get(i - 1);
                }
                break;
            }
        }
        return previousTran;
    }

    /**
     * Callers must pass the custom code argument, so this form always fails with a BizFailure.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        throw BizFailure.create("Wrong execute method called on ICustomizableGateTaskAdaptor AssignExchangeLane");
    }
}
