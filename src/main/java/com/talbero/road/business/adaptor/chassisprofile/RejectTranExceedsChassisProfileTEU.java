/*
 * Rejects a truck visit when the TEU of its receive transactions is more than its chassis can
 * carry, by adding a SEVERE message. The limit is the total TEU of the visit's chassis profile.
 * When no profile is set, a default of 2 is used.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Set;

public class RejectTranExceedsChassisProfileTEU extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectTranExceedsChassisProfileTEU";

    /**
     * The limit used when the visit has no chassis profile, for example one 40-foot container or
     * two 20-foot containers.
     */
    private static final int DEFAULT_TOTAL_TEUS = 2;

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        ChassisProfile chsProfile = inDao.getTv().getTvdtlsChassisProfile();
        if (chsProfile != null) {
            int totalTEU = chsProfile.getTotalTeu();
            // The test is strictly greater than. For example, a 40-foot receive plus a 20-foot
            // receive gives 3, which exceeds a profile total of 2.
            if (getTotalTranTEUs(inDao) > totalTEU) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.TRAN_TEUS_IS_MORE_THAN_CHASSIS_PROFILE_TOTAL_TEUS, null, null);
            }
        } else if (getTotalTranTEUs(inDao) > DEFAULT_TOTAL_TEUS) {
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.TRAN_TEUS_IS_MORE_THAN_CHASSIS_PROFILE_TOTAL_TEUS, null, null);
        }
    }

    private int getTotalTranTEUs(TransactionAndVisitHolder inDao) {
        // Only active transactions with sub-type RE or RM are counted. Transactions without a
        // container or without an equipment type add nothing. A 40-foot basic length adds 2 and
        // any other basic length adds 1, so a 20-foot and a 45-foot container add 1 each.
        Set<TruckTransaction> transactions = inDao.getTv().getActiveTransactions();
        int tranTEU = 0;
        for (TruckTransaction transaction : transactions) {
            boolean isReceiveTranForCtr = TranSubTypeEnum.RE.equals(transaction.getTranSubType()) ||
                    TranSubTypeEnum.RM.equals(transaction.getTranSubType());
            if (isReceiveTranForCtr) {
                EquipType eqType = (transaction.getTranContainer() != null) ?
                        transaction.getTranContainer().getEqEquipType() : null;
                if (eqType != null) {
                    EquipBasicLengthEnum basicLengthEnum = eqType.getEqtypBasicLength();
                    if (EquipBasicLengthEnum.BASIC40.equals(basicLengthEnum)) {
                        tranTEU = tranTEU + 2;
                    } else {
                        tranTEU++;
                    }
                }
            }
        }
        return tranTEU;
    }
}
