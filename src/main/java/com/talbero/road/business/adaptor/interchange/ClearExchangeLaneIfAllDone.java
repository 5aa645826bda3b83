package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.business.Roastery;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Clears every exchange lane held by the visit's carrier once no other relevant transaction in
 * this exchange area is behind the current stage.
 */
public class ClearExchangeLaneIfAllDone extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public void execute(TransactionAndVisitHolder inDao) {
        final ExchangeLane exchangeLane = inDao.getTran().getTranExchangeLane();
        if (exchangeLane != null) {
            // Exchange Lane was assigned.
            // Let's see if we need to clear it.
            boolean allDone = isClearingNeeded(inDao);

            if (allDone) {
                // All transactions are "done" at the exchange.
                // We may proceed to clear the lane.
                for (ExchangeLane xchln : ExchangeLane.findAllExchangeLanesByOccupyingCarrier(inDao.getTv().getCvdCv(), null)) {
                    getLaneManager().clearTruckInLane(xchln, inDao.getTv());
                    getLaneManager().maintainLaneTruckStatus(xchln, true, null);
                }
            }
        }
    }

    private static LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    /**
     * Returns true unless a transaction in the same exchange area is at a stage before this one.
     */
    boolean isClearingNeeded(TransactionAndVisitHolder inHolder) {
        boolean isClearingNeeded = true;
        final CachedGateConfiguration gateConfig = inHolder.getConfig();
        final String thisStageId = inHolder.getStage().getId();
        final TruckTransaction thisTran = inHolder.getTran();
        final Long thisTranGkey = thisTran.getTranGkey();
        final String thisTranExchangeAreaId = thisTran.getTranExchangeAreaId();
        final Set<TruckTransaction> transactions = inHolder.getTv().getTransactionsInProgress();
        boolean considerThisTranSeq = inHolder.isTrue("considerTranSeq");
        for (TruckTransaction tran : transactions) {
            if (!tran.getTranGkey().equals(thisTranGkey)) {
                // Do not check if it is the current transaction.
                // We want to exclude the current transaction.
                if(TranSubTypeEnum.TC.equals(tran.getTranSubType())) {
                    continue;
                }
                // With considerTranSeq, only the transaction directly after this one is checked.
                // For example, for sequence 2 only sequence 3 counts.
                if(considerThisTranSeq && thisTran.getTranSeqNbr() != null && (tran.getTranSeqNbr() == null || tran.getTranSeqNbr().intValue()!=(thisTran.getTranSeqNbr().intValue()+1))) {
                    continue;
                }
                if (!StringUtils.equals(tran.getTranExchangeAreaId(), thisTranExchangeAreaId)) {
                    // A transaction in another exchange area is not considered.
                    continue;
                }
                // Stage order comes from the gate configuration, and a transaction at or past this
                // stage counts as done.
                if (!gateConfig.isStageAtOrAfter(tran.getTranStageId(), thisStageId)) {
                    // There is at least one transaction that is not done at the exchange,
                    // we should NOT clear the lane.
                    isClearingNeeded = false;
                    break;
                }
            }
        }
        return isClearingNeeded;
    }

    private final static Logger LOGGER = Logger.getLogger(ClearExchangeLaneIfAllDone.class);
}
