/*
 * Applies the equipment-hold check to the transaction's chassis for its unit, using the service
 * event type computed for the unit. The check is skipped when a DC transaction's equipment order
 * says to ignore holds.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectChassisEquipmentHold extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "rejectChassisEquipmentHold";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            boolean ignoreHold = false;
            if (TranSubTypeEnum.DC.equals(tran.getTranSubType()) && tran.getTranEqo() != null) {
                Boolean eqoIgnoreHolds = tran.getTranEqo().getEqoIgnoreHolds();
                // A null ignore-holds flag counts as false, so holds are still checked.
                ignoreHold = eqoIgnoreHolds != null && eqoIgnoreHolds;
            }

            Chassis chassis = tran.getTranChassis();
            Unit unit = tran.getTranUnit();
            // All three conditions are needed: a unit, a chassis and no ignore flag. A DC
            // transaction whose order sets the flag skips the check even with a unit and chassis
            // present.
            if (unit != null && !ignoreHold && chassis !=null) {
                EventEnum eventType = tran.computeServiceType(LogicalEntityEnum.UNIT);
                GateTaskHelper.rejectEquipmentHold(eventType, unit, chassis);
            }
        }
    }

}
