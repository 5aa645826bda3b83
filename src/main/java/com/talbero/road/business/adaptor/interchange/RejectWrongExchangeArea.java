/*
 * Checks the exchange area a truck is reported at against the one its visit expects next. On a
 * mismatch it records a SEVERE message and aborts the transaction unless the visit overrides
 * errors. When the visit expects no area, execute asks tvHasBareChsTranAtYardOrBeyond whether a
 * qualifying bare chassis transaction excuses the arrival. That method resolves each transaction's
 * next stage through getStage against the gate's configuration.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Iterator;

/**
 * Detects a truck that arrived at an exchange area other than the one expected for its visit, or at an
 * exchange area when none was expected, and rejects the transaction unless errors are overridden.
 * <p>
 * No rejection is raised for a missing expected exchange area when the visit has an unhandled bare chassis
 * transaction without an exchange area whose next stage is an OUT stage.
 */
public class RejectWrongExchangeArea extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectWrongExchangeArea";


    /**
     * Does nothing when the holder reports no exchange area. Example: at T2 with T1 expected gives
     * the mismatch message carrying both ids. At T1 with none expected gives the no-area message
     * carrying T1, unless the bare chassis exception applies.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        String atExchangeAreaId = inOutDao.getExchangeAreaId();
        String expectedExchangeAreaId = inOutDao.getTv().getTvdtlsNextExchangeAreaId();

        if (atExchangeAreaId != null) {
            if (expectedExchangeAreaId != null) {
                if (!atExchangeAreaId.equals(expectedExchangeAreaId)) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                            null,
                            new Object[]{atExchangeAreaId, expectedExchangeAreaId}
                    );

                    // The message is recorded even when errors are overridden. The abort flag is
                    // only ever set true here and never cleared, so an earlier abort persists.
                    if (!inOutDao.getTv().getOverrideErrors()) {
                        inOutDao.setAborted(true);
                    }
                }

            } else {
                TruckVisitDetails tv = inOutDao.getTv();
                Gate gate = inOutDao.getGate();

                if (!tvHasBareChsTranAtYardOrBeyond(tv, gate)) {
                    RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA_NO_AREA,
                            null,
                            new Object[]{atExchangeAreaId}
                    );

                    if (!inOutDao.getTv().getOverrideErrors()) {
                        inOutDao.setAborted(true);
                    }
                }
            }
        }
    }


    /**
     * Returns true at the first transaction that is a bare chassis, has no exchange area id, has a
     * null handled value and whose next stage resolves to an OUT stage. A null collection or no
     * match gives false.
     */
    public boolean tvHasBareChsTranAtYardOrBeyond(TruckVisitDetails inTv, Gate inGate) {
        boolean tvHasBareChsTranAtYardOrBeyond = false;
        boolean tranIsBareChassis = false;
        boolean tranHasNoXchArea = false;
        boolean tranIsUnhandled = false;
        boolean tranNextStageIsAtOrBeyondYard = false;
        GateConfigStage tranNextStage = null;

        if (inTv.getTvdtlsTruckTrans() != null) {
            Iterator<TruckTransaction> itr = inTv.getTvdtlsTruckTrans().iterator();
            // The found flag is part of the loop condition, so iteration stops at the first match.
            while (itr.hasNext() && !tvHasBareChsTranAtYardOrBeyond) {
                TruckTransaction tran = itr.next();

                tranIsBareChassis = tran.isBareChassis();
                tranHasNoXchArea = (tran.getTranExchangeAreaId() == null);
                tranIsUnhandled = (tran.getTranHandled() == null);
                // Reset for each transaction so an OUT stage found earlier cannot carry over.
                tranNextStageIsAtOrBeyondYard = false;

                String tranNextStageId = tran.getTranNextStageId();
                if (tranNextStageId != null) {
                    tranNextStage = getStage(inGate, tranNextStageId);
                    // A null next stage id, a trouble id or an unknown stage all leave the flag
                    // false.
                    if ((tranNextStage != null)
                            && tranNextStage.getStageType().equals(GateStageTypeEnum.OUT)) {
                        tranNextStageIsAtOrBeyondYard = true;
                    }
                }

                if (tranIsBareChassis
                        && tranHasNoXchArea
                        && tranIsUnhandled
                        && tranNextStageIsAtOrBeyondYard) {
                    tvHasBareChsTranAtYardOrBeyond = true;
                }
            }
        }
        return tvHasBareChsTranAtYardOrBeyond;
    }

    /**
     * Returns null for a trouble stage id without any lookup. Otherwise it returns the stage found
     * by id in the gate's configuration, or null when there is none.
     */
    private GateConfigStage getStage(Gate inGate, String inStageId) {
        GateConfigStage stage = null;
        if (!GateConfigStage.isTrouble(inStageId)) {
            stage = GateConfigStage.findGateConfigStage(inStageId, inGate.getGateConfig(), inGate.getGateId());

            if (stage == null) {
                return null;
            }
        }
        return stage;
    }

}
