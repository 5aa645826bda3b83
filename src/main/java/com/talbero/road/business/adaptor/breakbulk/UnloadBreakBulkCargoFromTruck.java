/*
 * Devans break-bulk cargo from the truck into yard lots for a gate transaction, along one of two
 * paths. If the holder carries a new yard position and the transaction has a positive moved
 * quantity, the truck lot for the BL item is found and that quantity goes to that one position.
 * Otherwise every lot and position pair in the holder's unload map is devanned. devanCargoLot
 * performs each move through the cargo manager and links the resulting yard lot to the
 * transaction. getTruckLot finds the truck lot with a query and falls back to scanning the BL
 * item's lots.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UnloadBreakBulkCargoFromTruck extends BaseGateTaskAdaptor {
	@SuppressWarnings("unchecked")
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TruckTransaction tran = inOutDao.getTran();
		// The map is keyed by truck lot gkey, and each value maps a yard position name to a
		// quantity. For example, {42 → {A1: 3.0, A2: 2.0}} produces two devan calls on lot 42.
		Map<Long, Map<String, Double>> unloadMap = inOutDao.getCargoLotsUnLoadedFromTruck();
		FieldChange gateYardPosField = (FieldChange) inOutDao.get(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
		String gateYardPos = null;
		Double gateMoveQty = tran.getTranBlItemQtyMoved();
		if (gateYardPosField != null) {
			gateYardPos = (String) gateYardPosField.getNewValue();
		}
		// When all three conditions hold, this single-position path is taken and the unload map is
		// ignored even if it is present.
		if ((gateYardPos != null) && (gateMoveQty != null) && (gateMoveQty > 0.0)) {
			CargoLot truckLot = getTruckLot(tran);
			if (truckLot != null) {
				devanCargoLot(gateYardPos, truckLot, gateMoveQty, tran);
			}
		} else if (unloadMap != null) {
			for (Iterator itr = unloadMap.keySet().iterator(); itr.hasNext();) {
				Long lotGkey = (Long) itr.next();
				if (lotGkey != null) {
					// Null keys are skipped, and a lot is only devanned if the load returns it.
					CargoLot truckLot = (CargoLot) hibernateApi.load(CargoLot.class, lotGkey);
					if (truckLot != null) {
						Map<String, Double> values = unloadMap.get(lotGkey);
						for (Iterator valueItr = values.keySet().iterator(); valueItr.hasNext();) {
							String posName = (String) valueItr.next();
							Double quantity = values.get(posName);
							// Null or non-positive quantities are dropped inside devanCargoLot.
							devanCargoLot(posName, truckLot, quantity, tran);
						}
					}
				}
			}
		}

	}

	/**
	 * Builds a yard position in the thread's yard from the name, then devans only if the position
	 * was built and the quantity is above zero. The returned yard lot is recorded against the
	 * transaction as a TruckTransactionCargoLot. A null result from appendLot is only logged.
	 */
	private void devanCargoLot(String inYardPos, CargoLot inTruckLot, Double inQuantity, TruckTransaction inTran) throws BizViolation {
		CargoManager cargoMgr = (CargoManager) Roastery.getBean("cargoManager");
		LocPosition yardPos;

		// A null direct flag counts as not direct. The last argument to createYardPosition is
		// FALSE for direct transactions and TRUE otherwise.
		Boolean tranIsDirect = (inTran.getTranIsDirect() == null) ? false : inTran.getTranIsDirect().booleanValue();
		if (tranIsDirect) {
			yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, null, Boolean.FALSE);
		} else {
			yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, null, Boolean.TRUE);
		}
		if ((yardPos != null) && (inQuantity != null) && (inQuantity > 0)) {
			LOGGER.info("Calling CargoManager.devanCargoLot with yardPos:" + yardPos.toString() + " , CargoLot:" + inTruckLot.getLotId() + " , quantity:"
					+ inQuantity.toString());
			CargoLot yardLot = cargoMgr.devanCargoLotCallback(yardPos, inTruckLot, inQuantity);
			LOGGER.info("CargoManager.devanCargoLot executed");
			Long yardLotGkey = yardLot.getLotGkey();
			TruckTransactionCargoLot lot = TruckTransactionCargoLot.appendLot(inTran, yardLotGkey, inQuantity);
			if (lot == null) {
				LOGGER.info("Could not create TranCargoLot for tran:" + inTran.getTranNbr().toString() + " , YardLot:" + yardLot.getLotId() + " , quantity:"
						+ inQuantity.toString());
			}
		}
	}

	@Nullable
	private CargoLot getTruckLot(TruckTransaction inTran) {
		// Selects lots whose inbound BL item is the transaction's and which sit on a TRUCK whose
		// location id matches the visit's conveyance. Ordering by ascending lot sequence makes the
		// lowest sequence number win.
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot").addDqOrdering(Ordering.asc(InventoryCargoField.LOT_SEQ_NBR));
		Long blItemId = inTran.getTranBlItem().getBlitemGkey();
		dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, blItemId));

		TruckVisitDetails tvdtls = inTran.getTranTruckVisit();
		LocPosition truckPos = null;
		if (tvdtls != null) {
			truckPos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
		}

		// With no truck visit the id "NONE" is used. The fallback also needs a visit, so in that
		// case only this query can return a lot.
		String truckLocId = truckPos != null ? truckPos.getPosLocId() : "NONE";
		dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.TRUCK));
		dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_ID, truckLocId));
		List<CargoLot> cargoLots = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if ((cargoLots != null) && !cargoLots.isEmpty()) {
			return cargoLots.get(0);
		}
		// Reached when the query finds nothing.
		return getCurrentTruckLot(inTran);
	}

	@Nullable
	private CargoLot getCurrentTruckLot(TruckTransaction inTran) {
		CargoLot truckLot = null;
		if ((inTran != null) && (inTran.getTranBlItem() != null) && (inTran.getTranTruckVisit() != null)) {
			LocPosition truckPos = LocPosition.createLocPosition(inTran.getTranTruckVisit().getCvdCv(), null, null);
			List<CargoLot> blLots = inTran.getTranBlItem().getCargoLotsForBlItem();
			if ((blLots != null) && !blLots.isEmpty()) {
				for (CargoLot blLot : blLots) {
					if ((blLot.getLotPosition() != null) && blLot.getLotPosition().equals(truckPos)) {
						truckLot = blLot;
						break;
					}
				}
			}
		}
		return truckLot;
	}

	private static final Logger LOGGER = Logger.getLogger(UnloadBreakBulkCargoFromTruck.class);
	public static final String BEAN_ID = "unloadBreakBulkCargoFromTruck";
}
