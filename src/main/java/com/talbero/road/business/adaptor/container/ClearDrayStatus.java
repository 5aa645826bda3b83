/*
 * Clears a unit's dray status at the gate once the transaction has produced no severe messages. An
 * OFFSITE status is cleared along with any OFFSITERETURN exam. RETURN and DRAYIN statuses are
 * cleared, and all other statuses are left as they are.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * ClearDrayStatus
 *
 *        Clears Unit's drayStatus if Unit has Offsite, Return or Dray-in drayStatus
 */
public class ClearDrayStatus extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "clearDrayStatus";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // The unit is only changed when no severe messages have been collected so far, so a
        // transaction that failed earlier checks keeps its dray status.
        if(RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) == 0) {
            Unit unit = inOutDao.getTran().getTranUnit();
            if(unit != null) {
                clearReturnDrayStatus(unit);
            }
        }
    }

    /**
     *
     * Clears return drayStatus
     * @param inUnit  Unit in current context
     * @throws BizViolation  if the unit cannot be updated
     */
    protected void clearReturnDrayStatus(Unit inUnit) throws BizViolation {
        // The OFFSITERETURN exam is cleared only alongside an OFFSITE status. Other exam values
        // are left in place.
        if(DrayStatusEnum.OFFSITE.equals(inUnit.getUnitDrayStatus())) {
            if (ExamEnum.OFFSITERETURN.equals(inUnit.getUnitExam())) {
                inUnit.updateExam(null);
            }
            inUnit.updateDrayStatus(null);
        }
        if(DrayStatusEnum.RETURN.equals(inUnit.getUnitDrayStatus())||DrayStatusEnum.DRAYIN.equals(inUnit.getUnitDrayStatus())) {
            inUnit.updateDrayStatus(null);
        }
    }
}
