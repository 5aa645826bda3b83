/*
 * Attaches the transaction's chassis, chassis accessory and container accessory to its unit in the
 * carriage, chassis accessory and accessory roles, unless a severe message has already been
 * collected. Each attach is skipped when the equipment is already attached, so running the task
 * again adds nothing twice.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class AttachChsAcc extends BaseGateTaskAdaptor{

    public static final String BEAN_ID = "attachChsAcc";

	@Override
	public void execute(TransactionAndVisitHolder	inDao) throws BizViolation{
        /// No severe errors yet from last call so let's continue
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0)
        {
            return;
        }
		
		TruckTransaction tran = inDao.getTran();
        Chassis chs = tran.getTranChassis();
		Accessory accOnChs = tran.getTranChsAccessory();
        Accessory accOnCtr = tran.getTranCtrAccessory();
		Unit unit = tran.getTranUnit();
		
		if(unit != null){
			// A null owner's-chassis flag counts as false.
			if(tran.getTranChsIsOwners() != null && tran.getTranChsIsOwners()){
				unit.swipeChsByOwnersChs();
			}
            if (chs != null && !GateTaskHelper.isEquipmentAlreadyAttached(unit, chs)) {
                GateTaskHelper.attachEquipmentToUnit(unit, chs, EqUnitRoleEnum.CARRIAGE);
            }
            // The chassis accessory goes on the carriage unit, not on the unit itself. It is
            // skipped when the unit has no carriage unit at this point, which is checked after the
            // chassis step above.
            if (accOnChs != null && unit.getUnitCarriageUnit() != null
                    && !GateTaskHelper.isEquipmentAlreadyAttached(unit.getUnitCarriageUnit(), accOnChs)) {
				GateTaskHelper.attachEquipmentToUnit(unit.getUnitCarriageUnit(), accOnChs, EqUnitRoleEnum.ACCESSORY_ON_CHS);
			}
            if (accOnCtr != null && !GateTaskHelper.isEquipmentAlreadyAttached(unit, accOnCtr)) {
                GateTaskHelper.attachEquipmentToUnit(unit, accOnCtr, EqUnitRoleEnum.ACCESSORY);
            }
			
		}
		
		
	}
}
