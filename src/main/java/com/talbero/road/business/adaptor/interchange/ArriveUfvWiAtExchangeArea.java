/*
 * Places the trucks' loads at the current exchange area. For a delivery, it moves the gate-move
 * work instructions to the exchange-area slot and stamps their arrival time. For a receival, it
 * corrects the unit facility visit position to that slot. If the holder carries a transaction,
 * that one transaction and its exchange area are used. Otherwise the truck visit's next
 * transactions for the stage are used, and the slot comes from the truck's own position. Problems
 * are reported through the shared message collector rather than thrown.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Sets the gate move work instruction position (deliveries) or the unit facility visit position (receivals) to the
 * current exchange area and sets the move mvhs tz arrival time to now.
 * <p/>
 * Nothing is done when passive RFID is not enabled for the exchange area.
 */
public class ArriveUfvWiAtExchangeArea extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "arriveUfvWiAtExchangeArea";
    private static final boolean INSIST_VALID_BIN = true;

    public void execute(TransactionAndVisitHolder inOutDao) {

        // Returns without touching anything when an earlier task has already recorded an error in
        // the shared message collector.
        if (RoadBizUtil.getMessageCollector().hasError()) {
            return;
        }
        Yard defaultYard;
        try {
            defaultYard = inOutDao.getGate().getDefaultYard();
        } catch (BizViolation inBizViolation) {
            RoadBizUtil.appendExceptionChain(inBizViolation);
            return;
        }

        Collection<TruckTransaction> transactions;
        String exchAreaId;

        if (inOutDao.hasTransaction()){
            LOGGER.debug("inOutDao has transaction, will execute with Transaction and with its Exchange Area");
            transactions = Collections.singletonList(inOutDao.getTran());
            ExchangeArea xArea = inOutDao.getTran().getExchangeArea();

            if(!PassiveRfidUtils.isPassiveRfidEnabledForExchangeArea(xArea)) {
                LOGGER.debug("Passive RFID is NOT enabled for the exchange area: " + inOutDao.getTran().getExchangeArea() + ", execution is NOT needed");
                return;
            }
            // A null exchange area that passes the RFID check gives a null id, which the final
            // check reports as GATE__NO_EXCHANGE_AREA.
            exchAreaId = xArea==null ? null : xArea.getXchareaId();
        } else {
            LOGGER.debug("inOutDao has NO transaction, will execute with inOutDao Exchange Area and with TruckVisitDetails transactions");
            String xchareaId = inOutDao.getExchangeAreaId();

            // When the holder has no exchange area id, the RFID check is skipped and processing
            // continues with whatever transactions the truck visit returns for an empty id.
            if (!StringUtils.isEmpty(xchareaId)) {
                ExchangeArea xcharea = ExchangeArea.findById(xchareaId, defaultYard);
                if (!PassiveRfidUtils.isPassiveRfidEnabledForExchangeArea(xcharea)) {
                    LOGGER.debug("Passive RFID is NOT enabled for the exchange area: " + xchareaId + ", execution is NOT needed");
                    return;
                }
            }

            transactions = inOutDao.getTv().getNextTransactionsForStagesAndExchangeArea(inOutDao.getStage(), xchareaId);
            LocPosition truckPos = inOutDao.getTv().getTvdtlsPosition();
            // The position written later is the slot of the truck's current position, not the
            // holder's exchange area id. A truck with no position yields null and the
            // GATE__NO_EXCHANGE_AREA message.
            exchAreaId = truckPos == null ? null : truckPos.getPosSlot();
        }

        // Only one outcome is chosen: an empty transaction list is reported first, then a missing
        // area, and only when both are present are positions adjusted.
        if (transactions.isEmpty()) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_EXCHANGE_LANE_TRANSACTION);
        }else if (exchAreaId == null) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_EXCHANGE_AREA);
        }else{
            for(TruckTransaction truckTransaction: transactions) {
                adjustWiOrUfvPosForTransaction(truckTransaction, defaultYard, exchAreaId);
            }
        }
    }

    /**
     * Catching BizViolation here, per transaction, lets the loop in execute go on to the remaining
     * transactions after one fails. A transaction that is neither a delivery nor a receival is
     * only logged.
     */
    protected void adjustWiOrUfvPosForTransaction(TruckTransaction inTran, Yard inDefaultYard, String inPos) {

        try {
            if (inTran.isDelivery()) {
                adjustWi(inTran, inDefaultYard, inPos);
            } else if (inTran.isReceival()) {
                adjustUfv(inTran, inDefaultYard, inPos);
            } else {
                LOGGER.error("unknown transaction type for " + inTran);
            }
        } catch (BizViolation inBizViolation) {
            RoadBizUtil.appendExceptionChain(inBizViolation);
        }
    }

    /**
     * Receivals have no gate-move work instruction to move, so the unit facility visit itself is
     * corrected to a 20-foot yard position at the given slot. A missing visit is only logged.
     */
    protected void adjustUfv(final TruckTransaction inTran, final Yard inDefaultYard, final String inPos) throws BizViolation {
        UnitFacilityVisit ufv = inTran.getTranUfv();
        if (ufv != null) {
            LocPosition newUfvPos = LocPosition.createYardPosition(inDefaultYard, inPos, null, EquipBasicLengthEnum.BASIC20, false);
            ufv.correctPosition(newUfvPos, false);
        } else {
            LOGGER.error("ufv is null for receival TruckTransaction - " + inTran);
        }
    }

    /**
     * Each gate move of the transaction gets its own new position and an arrival time taken at
     * that moment. If no move is found, nothing changes.
     */
    protected void adjustWi(final TruckTransaction inTran, final Yard inDefaultYard, final String inPos) throws BizViolation {
        List<WorkInstruction> wis = WorkInstruction.findGateMovesForTruckTransaction(inTran.getTranGkey());
        for (WorkInstruction wi : wis) {
            LocPosition newWiPos = LocPosition.createYardPosition(inDefaultYard, inPos, null, EquipBasicLengthEnum.BASIC20, false);
            wi.updatePosition(newWiPos);
            wi.updateMvhsTZArrivalTime(new Date());
        }
    }

    private static final Logger LOGGER = Logger.getLogger(ArriveUfvWiAtExchangeArea.class);
}
