/*
 * Gives a gate transaction an equipment order item when it has an order, a container type and a
 * line but no item yet. The new item is sized from the container type, gets the reefer and
 * commodity details, and is stored back on the transaction; the holder form of execute only
 * delegates to the unit-bean form.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CreateOrderItemIfUnknown extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "createOrderItemIfUnknown";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		execute (inOutDao.getTran());
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		EquipmentOrderItem eqoItem = null;
		// A type id with no match yields null, which skips the whole step.
		EquipType ctrType = EquipType.findEquipType(inTran.getTranCtrTypeId());
		ScopedBizUnit lineBzu = inTran.getTranLine();

		// only do this if order, line and container type specified but no order item
		if (inTran.getTranEqo() != null && ctrType != null && inTran.getTranEqoItem() == null && lineBzu != null) {
			LineOperator line = LineOperator.findLineOperatorById(lineBzu.getBzuId());

			// Lines whose ad hoc booking flag is false leave the transaction without an item.
			if (!line.getLineopBkgAdhoc()) {
				return;
			}

			// create order item
			eqoItem = EquipmentOrderItem.create(inTran.getTranEqo(), new Long(99L), ctrType.getEqtypNominalLength(),
			                                    ctrType.getEqtypIsoGroup(), ctrType.getEqtypNominalHeight());

			if (eqoItem != null) {
				//  update reefer and commodity details
				try {
					eqoItem.updateReeferDetails(inTran.getTranCo2Required(), inTran.getTranO2Required(),
					                            inTran.getTranVentRequired(), inTran.getTranVentUnit(),
					                            inTran.getTranTempRequired(), null);

					eqoItem.updateCommodity(inTran.getTranCommodity(), null);
				} catch (BizViolation bv) {
					// A violation here does not abort the task. It is added to the exception
					// chain, and the item is still stored. If the reefer update fails, the
					// commodity update is skipped.
					RoadBizUtil.appendExceptionChain(bv);
				}
			}

			// store in transaction
			inTran.setTranEqoItem(eqoItem);
		}
	}
}
