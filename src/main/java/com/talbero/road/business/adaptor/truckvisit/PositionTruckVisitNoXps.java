/*
 * Sets the truck visit's yard position from the "truckPosition" value in the holder and moves its
 * carrier visit to ARRIVED. It does nothing if errors were already collected or there is no visit.
 * The value "LANE.X" is resolved to the actual exchange lane of the visit's transactions and
 * written back. Operational position ids are updated on the current transaction, or on all
 * transactions for the stage when there is no transaction. The yard comes from the transaction,
 * falling back to the gate's default yard, and is combined with the transaction's equipment length
 * to build the position.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Iterator;
import java.util.Set;

/**
 * This task sets the position of the truck visit depending on the task parameter. There is special
 * handling for exchange bay/lane.
 */
public class PositionTruckVisitNoXps extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "positionTruckVisitNoXps";

    private static final String EXCHANGE_LANE = "LANE.X";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {

        // Any error already in the message collector makes this task return without changing
        // anything.
        if (RoadBizUtil.getMessageCollector().hasError()) {
            return;
        }

        TruckVisitDetails tv = inOutDao.getTv();

        if (tv == null) {
            return;
        }

        String truckPosId = (String) inOutDao.get("truckPosition");

        // A missing parameter adds a SEVERE message, and neither the position nor the visit phase
        // is touched.
        if (truckPosId == null) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__TASK_MISSING_PARAMETER, null,
                    new Object[] { "truckPosition", BEAN_ID });
        } else {
            // The match ignores case, so "lane.x" is resolved too. The resolved id replaces the
            // holder value so later tasks read the real lane. It is null when no transaction has
            // an exchange lane.
            if (EXCHANGE_LANE.equalsIgnoreCase(truckPosId)) {
                truckPosId = getExactExchangeLane(tv);
                inOutDao.put("truckPosition", truckPosId);

            }
            TruckTransaction tran = inOutDao.getTran();
            if (tran != null) {
                GateTaskHelper.updateOperationalPosId(tran, truckPosId);
            } else {
                // With no transaction and no stage, no operational position ids are updated.
                if (inOutDao.getStage() != null) {
                    GateTaskHelper.updateAllOperationalPosIds(tv, truckPosId, inOutDao.getStage().getId());
                }
            }

            // we use the transaction yard, and if it's not set we just use the gate's default yard.
            Yard yard = null;
            if (tran != null) {
                yard = tran.getTranYard();
            }

            if (yard == null) {
                try {
                    // If the default yard lookup fails, the violation is recorded and yard stays
                    // null, which leads to the yard-required message below.
                    yard = inOutDao.getGate().getDefaultYard();
                } catch (BizViolation bizViolation) {
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }
            }

            if (yard == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__YARD_REQUIRED_TO_POSITION_TRUCK, null, null);
            } else {
                try {
                    
                    // The length comes from the transaction, which is given BASIC20 as its
                    // default. With no transaction, BASIC20 is used directly.
                    LocPosition pos = LocPosition.createYardPosition(yard, truckPosId, null,
                            tran != null ? tran.getTranEqLength(EquipBasicLengthEnum.BASIC20) : EquipBasicLengthEnum.BASIC20, false);
                    tv.setTvdtlsPosition(pos);
                    
                } catch (BizViolation bv) {
                    // If the position cannot be created, the visit keeps its previous position,
                    // but the phase update below still runs.
                    RoadBizUtil.appendExceptionChain(bv);
                }
                // A visit that has already departed is not moved back to ARRIVED.
                if (tv.getCvdCv().getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED)) return;
                tv.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }
        }
    }

    /**
     * Looks at truck transactions, and searches for the exchange lane (if any). The exchange lane
     * of a receival is preferred; otherwise the last delivery exchange lane found is returned.
     */
    public static String getExactExchangeLane(TruckVisitDetails inTv) {

        // The loop skips transactions without an exchange lane. The first receival that has one
        // wins and stops the loop. Each delivery overwrites the previous one, so the last delivery
        // in the set's iteration order is kept. For example, deliveries on "X1" then "X2" followed
        // by a receival on "X3" give "X3"; without the receival, the result is "X2".
        Set trans = inTv.getTvdtlsTruckTrans();
        String dlvExchangeLaneId = null;
        String exchangeLaneId = null;
        for (Iterator it = trans.iterator(); it.hasNext();) {
            TruckTransaction tran = (TruckTransaction) it.next();
            if (tran.getTranExchangeLane() == null) {
                continue;
            }

            if (tran.isReceival()) {
                exchangeLaneId = tran.getTranExchangeLane().getLaneId();
                break;
            } else {
                dlvExchangeLaneId = tran.getTranExchangeLane().getLaneId();
            }
        }
        // The delivery lane is used only when no receival has an exchange lane. If neither exists,
        // the result is null.
        if (exchangeLaneId == null) {
            exchangeLaneId = dlvExchangeLaneId;
        }

        return exchangeLaneId;
    }

}
