/*
 * Picks the equipment order item for a truck transaction from the transaction's order, on both
 * delivery and receival. The two-argument execute runs the custom code configured under BEAN_ID.
 * It reads each element of the custom code response as a uniqueness MetafieldId, reads two flags
 * from the holder and calls resolve, then stores the candidate list on the holder. resolve finds
 * candidates by equipment type and can drop items whose tally or appointment limit is reached. It
 * assigns a single match; for lines allowing non-unique items it assigns a reserved-unit match or
 * the lowest-sequence item whose uniqueness fields agree. It then copies the item to the
 * appointment and can copy its gross weight; the one-argument execute always throws.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nullable;

/**
 * This Rule selects Order Item from Order on both Receival and Delivery. This will call custom code
 * from config = "selectOrderItem" and determine the unique order item fields.
 */
public class SelectOrderItem extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor {
	public static final String BEAN_ID = "selectOrderItem";

	@Override
		public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
			// Without an order on the transaction nothing runs, and the holder's order item list
			// is not touched.
			if (inDao.getTran().getTranEqo() != null) {
			// Must run before the loop, because the custom code fills the response read next; each
			// response element is cast to MetafieldId, so any other type throws
			// ClassCastException.
			RoadBizUtil.callCustomCode(inDao, inCustomCode, BEAN_ID);
				List<MetafieldId> eqoiUniquenessFields = new ArrayList<MetafieldId>();
			for (Object fieldId : inDao.getCustomCodeResponse()) {
				eqoiUniquenessFields.add((MetafieldId) fieldId);
				}
			boolean includeApptInTallyCheck = inDao.isTrue("checkAvailableQtyForAppt");
			boolean updateGrossWtFromOrderItem = inDao.isTrue("updateGrossWtFromOrderItem");

			List<EquipmentOrderItem> eqois = resolve(inDao.getTran(), inDao.getAppt(), inDao.getTran().getTranEqo(), eqoiUniquenessFields,inDao.orderQtyCheckIncludesPreadvice(),inDao.orderQtyCheckIncludesReserved(), includeApptInTallyCheck, updateGrossWtFromOrderItem);
				inDao.setOrderItems(eqois);
			}

		}

	/**
	 * Resolves EquipmentOrderItem from the given Order
	 *
	 * @param inTran                      , Transaction to resolve the item for
	 * @param inGappt                     - Gate appt
	 * @param inEqo                       , Order to get line item from
	 * @param inEqoiUniquenessFields      , Fields values to check for matching
   * @param inUpdateGrossWtFromOrderItem
	 */
	@Nullable
	private List<EquipmentOrderItem> resolve(TruckTransaction inTran, GateAppointment inGappt, final EquipmentOrder inEqo, List<MetafieldId> inEqoiUniquenessFields,boolean inIncludePreadvicesAgainstOrder ,boolean inIncludeReservedInTallyCheck, boolean inIncludeApptInTallyCheck, boolean inUpdateGrossWtFromOrderItem) {
		// Stays null when there is no equipment type or when the transaction keeps its current
		// item, so callers and setOrderItems can receive null.
		List<EquipmentOrderItem> eqois = null;
		EquipType eqType = null;
		// DC and RC sub types match on the chassis type; every other sub type matches on the
		// container type.
		if(inTran.getTranSubType().equals(TranSubTypeEnum.DC) || inTran.getTranSubType().equals(TranSubTypeEnum.RC)) eqType = inTran.getChsType();
		else eqType = inTran.getCtrType();
		if (eqType != null) {
			LineOperator line = inTran.getTranLine();
			// A missing line or a null flag both count as unique, which sends multiple matches to
			// the not-unique error below.
			boolean orderItemsNonUnique = (line != null && Boolean.TRUE.equals(line.getLineopOrderItemNotUnique()));
			// A lookup only happens when there is no item yet, or the current item has reached its
			// dispatched tally limit (delivery) or receive limit (receival); otherwise only the
			// appointment and weight steps below run.
			if (inTran.getTranEqoItem() == null || (inTran.isDelivery() && inTran.getTranEqoItem().isDispatchedTallyLimitReached()) || (inTran.isReceival() && inTran.getTranEqoItem().isReceiveLimitReached())) {
				// Delivery passes the reserved-quantity flag to the lookup, receival passes the
				// preadvice flag.
				if (inTran.isDelivery()) eqois = inEqo.findMatchingItemsDsp(eqType, inIncludeReservedInTallyCheck);
				else eqois = inEqo.findMatchingItemsRcv(eqType, inIncludePreadvicesAgainstOrder);
				if(inIncludeApptInTallyCheck){
					//remove items that doesn't have left qty to tally and the appt doesn't match
					List<EquipmentOrderItem> eqoiToRemove = new ArrayList<EquipmentOrderItem>();
					if(inTran.isDelivery()){
						for (EquipmentOrderItem eqoi : eqois) {
							Boolean isLimitReached = RoadManagerUtil.isDelieveryAppointmentReached(eqoi, inTran.getTranSubType(), inTran.getTranCtrNbr(), inTran.getTranAppointmentNbr());
							if(isLimitReached) eqoiToRemove.add(eqoi);
						}
						
					}
					else{
						for (EquipmentOrderItem eqoi : eqois) {
							Boolean isLimitReached = RoadManagerUtil.isTallyLimitReached(eqoi, inTran.getTranSubType(), inTran.getTranCtrNbr(), inTran.getTranAppointmentNbr());
							if(isLimitReached) eqoiToRemove.add(eqoi);
						}
					}
					// Example: candidates [A, B] where both have reached their limit; removal
					// empties the list, A is added back, and A is assigned instead of a not-found
					// error. If only B were removed, A alone would remain.
					if(!eqois.isEmpty()){
						EquipmentOrderItem eqoi = eqois.get(0);//in case all items are removed
						eqois.removeAll(eqoiToRemove);
						if(eqois.isEmpty()) eqois.add(eqoi);
					}
				}
				// After the limit filtering this can only be empty if the lookup itself returned
				// nothing.
				if (eqois.isEmpty()) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, OrdersPropertyKeys.ERRKEY__MATCHING_EQOI_NOT_FOUND, null, new String[]{eqType.getEqtypId()});
				} else if (eqois.size() == 1) {
					inTran.setTranEqoItem(eqois.get(0));
					ReadOrderItem.populateTranFromEqoItem(inTran, inTran.getTranEqoItem());
				} else if (orderItemsNonUnique) {
					// The reserved-unit check needs an equipment number; without one, or without a
					// match, the choice falls to resolveFromMultiples, which returns null when the
					// items cannot be told apart.
					EquipmentOrderItem eqOrderItem = null;
					if (inTran.getEqNbr() != null) {
						eqOrderItem = resolveReservedEqipment(eqois, inTran.getEqNbr());
					}
					if (eqOrderItem != null) {
						inTran.setTranEqoItem(eqOrderItem);
					} else {
						inTran.setTranEqoItem(resolveFromMultiples(eqois, inEqoiUniquenessFields));
					}
					ReadOrderItem.populateTranFromEqoItem(inTran, inTran.getTranEqoItem());
				} else if (eqois.size() > 1) {
					// Reached only for unique lines with several candidates; the transaction's
					// item is left as it was.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ORDER_ITEM_NOT_UNIQUE, null, new String[]{inTran.getTranEqo() != null ? inTran.getTranEqo().getEqboNbr() : "?"});
				}
			}
			// Runs whether or not a lookup happened, so the appointment always mirrors the
			// transaction's current item, including null.
			if (inGappt != null) {
				inGappt.setGapptOrderItem(inTran.getTranEqoItem());
			}
			// The container gross weight is only overwritten when the item carries a gross weight.
			if (inUpdateGrossWtFromOrderItem) {
				if (inTran.getTranEqoItem() != null && inTran.getTranEqoItem().getEqoiGrossWeight() != null) {
					inTran.setTranCtrGrossWeight(inTran.getTranEqoItem().getEqoiGrossWeight());
			}
		}
		}
		return eqois;
	}

	/**
	 * Finds best item in list, enforcing all the uniqueness fields to be equal and taking minimum sequence number for output.
	 *
	 * @param inEqois                EquipmentOrderItems to inspect
	 * @param inEqoiUniquenessFields Fields that must be equal to truly resolve an answer
	 * @return chosen EquipmentOrderItem or null
	 */
	@Nullable
	private EquipmentOrderItem resolveFromMultiples(List<EquipmentOrderItem> inEqois, List<MetafieldId> inEqoiUniquenessFields) {
		// Example: items with sequence numbers 3 and 1 and equal uniqueness field values give the
		// item with sequence 1; if any uniqueness field differs, or any item lacks a sequence
		// number, a severe message is added and null is returned.
		EquipmentOrderItem resolvedEqoi = null;
		// The first item's values become the reference, and every later item is compared against
		// those first values.
		Map<MetafieldId, Object> fieldValues = new HashMap<MetafieldId, Object>();
		boolean isResolvable = true;
		for (Iterator<EquipmentOrderItem> eqoiItr = inEqois.iterator(); eqoiItr.hasNext() && isResolvable; ) {
			EquipmentOrderItem eqoi = eqoiItr.next();
			// A missing sequence number ends the scan at the next loop check, because isResolvable
			// is false.
			if (eqoi.getEqoiSeqNbr() == null) {
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED);
				isResolvable = false;
				continue;
			}
			// The inner loop stops at the first mismatch, so only one differences message is
			// added.
			for (Iterator<MetafieldId> fieldIdItr = inEqoiUniquenessFields.iterator(); fieldIdItr.hasNext() && isResolvable; ) {
				MetafieldId fieldId = fieldIdItr.next();
				if (!fieldValues.containsKey(fieldId)) {
					fieldValues.put(fieldId, eqoi.getFieldValue(fieldId));
				} else if (!isEqual(fieldId, fieldValues.get(fieldId), eqoi.getFieldValue(fieldId))) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES);
					isResolvable = false;
				}
			}
			//Use the smallest sequence number
			if (resolvedEqoi == null || eqoi.getEqoiSeqNbr() < resolvedEqoi.getEqoiSeqNbr()) {
				resolvedEqoi = eqoi;
			}
		}
		if (!isResolvable) {
			resolvedEqoi = null;
		}
		return resolvedEqoi;
	}

	/**
	 * Finds the first order item whose reserved units include the given container number.
	 */
	@Nullable
	private EquipmentOrderItem resolveReservedEqipment(List<EquipmentOrderItem> inEqois, String inCtrNbr) {
		EquipmentOrderItem resolvedEqoi = null;
		for (Iterator<EquipmentOrderItem> eqoiItr = inEqois.iterator(); eqoiItr.hasNext(); ) {
			EquipmentOrderItem eqoi = eqoiItr.next();
			// The first item in list order whose reserved units contain the number wins; later
			// matches are ignored.
			if (isReservedUnitMatchesWithCtrNbr(eqoi.getOrderItemReservedUnits(), inCtrNbr)) {
				resolvedEqoi = eqoi;
				break;
			}
		}
		return resolvedEqoi;
	}

	private boolean isReservedUnitMatchesWithCtrNbr(final Collection inReservedUnits, String inCtrNbr) {
		boolean isMatching = false;
		// CollectionUtils.isNotEmpty treats null and empty alike, so an item without reserved
		// units never matches.
		if (CollectionUtils.isNotEmpty(inReservedUnits)) {
			for (Iterator reservedUnitsIterator = inReservedUnits.iterator(); reservedUnitsIterator.hasNext(); ) {
				// Every reserved element is cast to Unit and matched on its unit id.
				Unit inventoryUnit = (Unit) reservedUnitsIterator.next();
				if (inCtrNbr.equals(inventoryUnit.getUnitId())) {
					isMatching = true;
					break;
				}
			}
		}
		return isMatching;
	}

	private static boolean isEqual(MetafieldId inFieldId, Object inOldValue, Object inNewValue) {
		boolean equals;
		// Hazards field values are read as Long ids of Hazards records and loaded through the
		// Hibernate API, so hazards are compared by content rather than by id; a null id counts as
		// no hazards.
		if (OrdersField.EQOI_HAZARDS.equals(inFieldId)) {
			Hazards oldHazards = inOldValue != null ? (Hazards) Roastery.getHibernateApi().load(Hazards.class, (Long) inOldValue) : null;
			Hazards newHazards = inNewValue != null ? (Hazards) Roastery.getHibernateApi().load(Hazards.class, (Long) inNewValue) : null;
			equals = compareHazardItems(oldHazards, newHazards);
		} else if (inOldValue == null && inNewValue == null) {
			equals = true;
		} else if (inOldValue == null || inNewValue == null) {
			equals = false;
		} else {
			equals = inOldValue.equals(inNewValue);
		}
		return equals;
	}

	/**
	 * Compare two hazard items that are a delivery and receival pair.
	 *
	 * @return true if both Hazards reference the same hazard attribute fields and values. Returns false otherwise.
	 */
	private static boolean compareHazardItems(Hazards inHazards1, Hazards inHazards2) {
		// IMDG classes and UN numbers are gathered into separate sets, so order, duplicates and
		// the pairing of class to UN number are ignored. Example: items (class P, UN X) and (class
		// Q, UN Y) compare equal to (class P, UN Y) and (class Q, UN X). A null Hazards gives
		// empty sets, equal to a Hazards with no items.
		Set<ImdgClass> haz1Imdgs = new HashSet<ImdgClass>();
		Set<String> haz1UnNbrs = new HashSet<String>();
		if (inHazards1 != null) {
			for (Iterator<HazardItem> itr = inHazards1.getHazardItemsIterator(); itr.hasNext(); ) {
				HazardItem haz1itm = itr.next();
				haz1Imdgs.add(haz1itm.getHzrdiImdgClass());
				haz1UnNbrs.add(haz1itm.getHzrdiUNnum());
			}
		}
		Set<ImdgClass> haz2Imdgs = new HashSet<ImdgClass>();
		Set<String> haz2UnNbrs = new HashSet<String>();
		if (inHazards2 != null) {
			for (Iterator<HazardItem> itr = inHazards2.getHazardItemsIterator(); itr.hasNext(); ) {
				HazardItem haz2itm = itr.next();
				haz2Imdgs.add(haz2itm.getHzrdiImdgClass());
				haz2UnNbrs.add(haz2itm.getHzrdiUNnum());
			}
		}

		boolean equals;
		// Equal sizes plus every element of the first set found in the second means the two sets
		// are equal.
		if (haz1Imdgs.size() != haz2Imdgs.size() || haz1UnNbrs.size() != haz2UnNbrs.size()) {
			equals = false;
		} else {
			equals = true;
			for (ImdgClass imdg : haz1Imdgs) {
				if (!haz2Imdgs.contains(imdg)) equals = false;
				}
			for (String unnbr : haz1UnNbrs) {
				if (!haz2UnNbrs.contains(unnbr)) equals = false;
				}
			}
		return equals;
	}

	/**
	 * Always fails with a system failure, so the two-argument execute is the only working entry
	 * point.
	 */
	@Override
	/**
	 * Do not use this method. It is not implemented.
	 * @see #execute(TransactionAndVisitHolder inOutDao, String inCustomCode)
	 */
	public void execute(TransactionAndVisitHolder inOutDao) {
		throw BizFailure.create(FrameworkPropertyKeys.FAILURE__SYSTEM, null);
}

}
