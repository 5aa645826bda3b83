/*
 * Checks whether the truck visit's chassis profile, judged by its total TEU, is allowed at the
 * target exchange area and then in the target lane. At transaction level the transaction's
 * exchange area and lane are used; otherwise the truck visit's are used. The lane is checked only
 * when the area check passed, so one run adds at most one SEVERE message.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisProfileNotSupportedAtExchangeArea extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectChassisProfileNotSupportedAtExchangeArea";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        ChassisProfile chpro = inDao.getTv().getTvdtlsChassisProfile();
        // Without a chassis profile there is no TEU to check, so the task does nothing.
        if (chpro != null) {
            if (inDao.hasTransaction()) {
                boolean areaTeuLimitOK = checkExchangeAreaTeuLimit(chpro, inDao.getTran().getNextGate(),
                        inDao.getTran().getTranExchangeAreaId());
                if (areaTeuLimitOK) {
                    checkLaneTeuLimit(chpro, inDao.getTran().getTranExchangeLane());
                }
            } else {
                boolean areaTeuLimitOK = checkExchangeAreaTeuLimit(chpro, inDao.getTv().getTvdtlsGate(),
                        inDao.getTv().getTvdtlsNextExchangeAreaId());
                if (areaTeuLimitOK) {
                    checkLaneTeuLimit(chpro, inDao.getTv().getTvdtlsExchangeLane());
                }
            }
        }
    }

    private static boolean checkExchangeAreaTeuLimit(ChassisProfile inChpro, Gate inGate, String inExchangeAreaId) {
        boolean areaTeuLimitOK = true;
        // An unknown exchange area id leaves the result as passed, so the lane is still checked.
        ExchangeArea xcharea = ExchangeArea.findById(inExchangeAreaId);
        if (xcharea != null && !xcharea.supportsTeu(inChpro.getTotalTeu())) {
            areaTeuLimitOK = false;

            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED_AT_INTERCHANGE, null,
                    new String[]{inChpro.getChproId(), String.valueOf(inChpro.getTotalTeu()), xcharea.getXchareaId()});
        }

        return areaTeuLimitOK;
    }

    private static boolean checkLaneTeuLimit(ChassisProfile inChpro, ExchangeLane inExchangeLane) {
        boolean laneTeuLimitOK = true;
        // A missing lane counts as passed. A rejected lane's message also carries the lane's
        // maximum truck length.
        if (inExchangeLane != null && !inExchangeLane.supportsTeu(inChpro.getTotalTeu())) {
            laneTeuLimitOK = false;

            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED_IN_LANE, null,
                    new String[]{inChpro.getChproId(), String.valueOf(inChpro.getTotalTeu()), inExchangeLane.getLaneId(),
                    String.valueOf(inExchangeLane.getXchlnMaxTruckLength())});
        }
        // Returns false only when a message was added.
        return laneTeuLimitOK;
    }
}
