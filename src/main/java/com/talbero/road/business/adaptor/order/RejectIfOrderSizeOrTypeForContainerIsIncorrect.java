/*
 * Fails the gate task outright when a transaction's rail order has no item matching the
 * container's ISO group and equipment type. It does this by throwing a BizFailure rather than
 * appending a message. Nothing is checked unless both the rail order and the unit resolve. The
 * holder entry point forwards the transaction unchanged.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.Iterator;

public class RejectIfOrderSizeOrTypeForContainerIsIncorrect extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	
    public static final String BEAN_ID = "rejectIfOrderSizeOrTypeForContainerIsIncorrect";
	
	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		execute(inDao.getTran());
	}

	public void execute(IUnitBean inUnitBean) throws BizViolation {
		RailOrder ro = RailOrder.resolveRailOrderFromEqo(inUnitBean.getTranEqo());
		Unit unit = inUnitBean.getTranUnit();

		if (ro != null && unit != null) {
			boolean isCompatableWithTypeAndSize = validateTypeAndSize(ro,unit);
			if (!isCompatableWithTypeAndSize) 
			{
				throw BizFailure.create("Rail Order size or type is incorrect with Container");		
			}
		}		
	}
	
	/**
	 * Returns true at the first order item that matches both ISO group and sample equipment type.
	 * Both must match on the same item, so items (group A, type X) and (group B, type Y) reject a
	 * unit of group B, type X. An order with no items always returns false.
	 */
	private boolean validateTypeAndSize(RailOrder inRo, Unit inUnit) {
		Collection eqboiColl = inRo.getEqboOrderItems();
		for (Iterator iterator = eqboiColl.iterator(); iterator.hasNext();) {
			EquipmentOrderItem eqboi = (EquipmentOrderItem)iterator.next();
			boolean isoGroupSame = inUnit.getUnitPrimaryUe().getUeEquipment().getEqIsoGroup().equals(eqboi.getEqoiEqIsoGroup());
			boolean isEquipTypeSame = inUnit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().equals(eqboi.getEqoiSampleEquipType());
			if (isoGroupSame && isEquipTypeSame)
				return true;
		}
		return false;
	}

}
