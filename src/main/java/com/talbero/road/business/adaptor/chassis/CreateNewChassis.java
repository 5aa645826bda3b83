/*
 * Gate task that creates a chassis record at the gate. It runs only when the transaction has a
 * chassis number but no chassis object, and its owners flag is false. The task requires a chassis
 * type, takes owner and operator from the transaction, falls back to the line for both, and links
 * the new chassis to the transaction.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Create a new chassis object with number, type operator and owner.
 *
 */
public class CreateNewChassis extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "createNewChassis";

	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			Chassis chs = tran.getTranChassis();
			boolean isOwners = tran.getTranChsIsOwners();
			if (chs == null && !isOwners) {
				String chsNbr = tran.getTranChsNbr();
				String chsTypeId = tran.getTranChsTypeId();
				ScopedBizUnit chsOperator = tran.getTranChsOperator();
				ScopedBizUnit chsOwner = tran.getTranChsOwner();
				if (chsNbr != null) {
					try {
						// Without a type, no chassis is created. Instead a SEVERE required-field
						// message naming the type field is queued, and the transaction keeps no
						// chassis.
						if (chsTypeId == null) {
							// Chassis type is required.
							RoadBizUtil.getMessageCollector().appendMessage(
									MessageLevel.SEVERE,
									FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD,
									null, new Object[] { RoadField.TRAN_CHS_TYPE_ID });
						} else {
							chs = Chassis.createChassis(chsNbr, chsTypeId, DataSourceEnum.IN_GATE);
	
							if (chsOwner != null) {
								EquipmentState.upgradeEqOwner(chs, chsOwner, DataSourceEnum.IN_GATE);
							}
							if (chsOperator != null) {
								EquipmentState.upgradeEqOperator(chs, chsOperator, DataSourceEnum.IN_GATE);
							}
							// The line fills both roles only when neither owner nor operator was
							// given. For example, with owner X and no operator, the owner becomes
							// X and the operator is left as it is.
							if (chsOperator == null && chsOwner == null && tran.getTranLine() != null) {
								ScopedBizUnit line = tran.getTranLine();
								EquipmentState.upgradeEqOperator(chs, line, DataSourceEnum.IN_GATE);
								EquipmentState.upgradeEqOwner(chs, line, DataSourceEnum.IN_GATE);
							}
							tran.setTranChassis(chs);
						}
					} catch (BizViolation bizViolation) {
						// A BizViolation raised here becomes messages on the exception chain and
						// does not propagate out of the task.
						RoadBizUtil.appendExceptionChain(bizViolation);
					}
				}
			}
		}
	}
}
