/*
 * Links a truck transaction's equipment order item to the transaction's unit at the gate. It
 * returns quietly when the transaction, order item, unit or the unit's primary equipment is
 * missing. A receival assigns the unit to the order item and records a booking receive event. Any
 * other transaction reserves the unit, can reserve the unit's bundled payload units against order
 * items matched by equipment type and raise their tallies, then records a dispatch event for BKG
 * or DO orders. Business violations are appended to the message chain, not thrown.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;

public class AttachOrderToTheUnitEquipment extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "attachOrderToTheUnitEquipment";
	@Override
	public void execute(TransactionAndVisitHolder inDao)
	{
		TruckTransaction tran = inDao.getTran();
		if (tran == null) {
			return ;
		}
		EquipmentOrderItem eqoItem = tran.getTranEqoItem();
		if (eqoItem == null) {
			return;
		}

		Unit unit = tran.getTranUnit();

		// Both branches below pass the primary equipment: the receival branch passes its equipment
		// and the dispatch branch passes the primary equipment itself, so it must be present.
		if (unit == null || unit.getUnitPrimaryUe() == null) {
			return;
		}

		// A BizViolation from any step is caught here, so the remaining steps of that branch,
		// including event recording, are skipped without stopping the gate workflow.
		try {
			EqBaseOrder eqo = eqoItem.getEqboiOrder();
			LogicalEntityEnum logicalType = eqo.getLogicalEntityType();
			if (tran.isReceival()) {
				unit.assignToOrder(eqoItem, unit.getUnitPrimaryUe().getUeEquipment());

				if (LogicalEntityEnum.BKG.equals(logicalType)) {
					eqo.recordOrderEvent(EventEnum.EQ_RECEIVE_BKG, null, unit.getUnitId());
				}
			} else {
				unit.reserveForOrder(eqoItem, unit.getUnitPrimaryUe());

				// Payload handling happens only on the non-receival path, and only when the task
				// parameter switches it on.
				boolean attachPayloadToEDOAndIncreaseTally = isPayloadAttachedToEDOAndIncreaseTally(tran);
				if(attachPayloadToEDOAndIncreaseTally ){
					//Reserve the payload units against the matching order items and increase their tally.
					attachPayloadToOrderItem(unit,eqoItem);
				}

				if (LogicalEntityEnum.BKG.equals(logicalType)) {
					eqo.recordOrderEvent(EventEnum.EQ_DISPATCH_BKG, null, unit.getUnitId());
				} else if (LogicalEntityEnum.DO.equals(logicalType)) {
					eqo.recordOrderEvent(EventEnum.EQ_DISPATCH_EDO, null, unit.getUnitId());
				}
			}
		} catch (BizViolation e) {
			RoadBizUtil.appendExceptionChain(e);
		}
	}

	/**
	 * Method to attach the payload equipments to EDO for the dispatch operation cycle and increase tally for these payloads.
	 * @param inUnit
	 * @param inEqoItem
	 * @throws BizViolation
	 */
	private void attachPayloadToOrderItem(Unit inUnit, EquipmentOrderItem inEqoItem) throws BizViolation{

		// The concrete EquipmentOrder is resolved from the base order because the finder looks up
		// items by equipment type against it.
		EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(inEqoItem.getEqboiOrder());
		OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

		// Nothing happens unless the unit is bundled and reports payload equipment with at least
		// one payload unit.
		if (inUnit.isUnitBundled()) {
			Collection<Unit> payloadUnits = null;
			if (inUnit.getUnitHasPayloadEquipment()) {
				payloadUnits = inUnit.getPayloadUnits();
			}
			if (payloadUnits != null && !payloadUnits.isEmpty()) {
				for (Unit payloadUnit : payloadUnits) {
					// Starts from the carrier unit's own order item. If the payload has no
					// equipment or equipment type, this item is reserved and tallied without the
					// per-type lookup or validation.
					EquipmentOrderItem eqoi = inEqoItem;
					Equipment eq = payloadUnit.getUnitEquipment();
					EquipType ctrType = eq == null ? null : eq.getEqEquipType();
					if (ctrType != null) {
						//Find the EquipmentOrderItem based on the eqType.
						eqoi = ordersFinder.findEqoItemByEqType(eqo, ctrType);
						// With no item for this equipment type, a severe message naming the type
						// and unit is added and only this payload is skipped. The other payloads
						// are still processed.
						if(eqoi == null){
							RoadBizUtil.appendMessage(MessageLevel.SEVERE, OrdersPropertyKeys.ERRKEY__MATCHING_EQOI_NOT_FOUND_SHOW_EQ_ID,
									ctrType.getEqtypId(),payloadUnit.getUnitId());
							continue;
						}
						//Validate whether the payload unit can be dispatched based on the EquipmentOrderItem availability.
						eqoi.validateEmptyDispatch(true, true);
					}
					// Each payload that gets this far is reserved and then adds one to its item's
					// tally.
					payloadUnit.reserveForOrder(eqoi, payloadUnit.getUnitEquipment());
					getOrderManager().incrementTally(eqoi);
				}
			}
		}
	}

	private static EquipmentOrderManager getOrderManager() {
		return (EquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
	}

	/**
	 * Returns true only when the "attachPayloadToEDOAndIncreaseTally" parameter is "TRUE" or "YES"
	 * in any letter case. For example, "yes" gives true, while "Y", "1" or an absent value gives
	 * false.
	 */
	private static boolean isPayloadAttachedToEDOAndIncreaseTally(IUnitBean inTran) {
		IBizTaskParm param = inTran.getBizTaskParm();
		String attachPayloadToEDOAndIncreaseTally = (String) param.get("attachPayloadToEDOAndIncreaseTally");
		boolean isIncluded = false;
		if (attachPayloadToEDOAndIncreaseTally != null) {
			if (("TRUE".equalsIgnoreCase(attachPayloadToEDOAndIncreaseTally) || "YES".equalsIgnoreCase(attachPayloadToEDOAndIncreaseTally))) {
				isIncluded = true;
			}
		}
		return isIncluded;
	}
}
