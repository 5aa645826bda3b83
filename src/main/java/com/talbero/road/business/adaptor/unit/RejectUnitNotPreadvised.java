/*
 * Rejects a receival unless the unit already exists with an acceptable facility visit at the
 * current thread facility. The reported id is the chassis number for RC subtype transactions and
 * the container number otherwise. A missing unit, or a visit that fails the preadvise test,
 * appends a SEVERE GATE__UNIT_NOT_PREADVISED message. Non-receivals get an invalid-task message,
 * and a null transaction does nothing.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class RejectUnitNotPreadvised extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID        = "rejectUnitNotPreadvised";

    /**
     * Execute the business logic
     * @param inDao        Input/Output data access object.
     */
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran =  inDao.getTran();
        if (tran != null) {
            String unitId;
            // RC is treated as a bare chassis transaction, so the chassis number identifies it in
            // messages.
            if (TranSubTypeEnum.RC.equals(tran.getTranSubType())) { // Bare chassis transaction
                unitId = tran.getTranChsNbr();
            } else {
                unitId = tran.getTranCtrNbr(); // Container transaction
            }

            if (tran.isReceival()) { // Receive scenario
                Unit unit = tran.getTranUnit();
                if (unit != null) { // Unit exists
                    // Determine whether the unit is preadvised at the current facility
                    UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    // Since && binds tighter than ||, this passes when there is no visit at this
                    // facility, or when an existing visit that was not newly created is no further
                    // than S20_INBOUND. A newly created visit, or one past inbound, fails.
                    if (ufv == null  || !ufv.isNewlyCreated() && ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                        ;
                    } else {
                        RoadBizUtil.getMessageCollector().appendMessage(
                            MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED,
                            null,
                            new Object[] {unitId});
                    }
                } else { // Unit doesn't exist
        			// No unit record means nothing was advised, so this fails with the same
        			// message.
        			RoadBizUtil.getMessageCollector().appendMessage(
                        MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED,
                        null,
                        new Object[] {unitId});
                }
        	} else { // Not receival
                RoadBizUtil.getMessageCollector().appendMessage(
                    MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__INVALID_TASK,
                    null,
                    new Object[] {BEAN_ID});
        	}
        }
    }
}
