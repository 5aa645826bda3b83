/*
 * Moves break bulk cargo lots onto the truck and then copies the resulting cargo unit's data onto
 * the transaction. The holder supplies a map from lot gkeys to quantities. Each lot with a
 * positive quantity is recorded on the transaction, and CargoManager then moves that quantity to
 * the truck position. When the map is absent or empty, the lot whose id equals the transaction's
 * unit id is moved instead. The truck lot returned last gives the unit whose id, quantity, flex
 * fields and seals are written to the transaction.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This adaptor makes a call to CargoManager.vanCargoLotCallback for each of the cargo lots loaded on the truck.
 * The vanCargoLotCallback call moves the cargo lot to the truck and returns a new cargo lot on the truck. For each
 * loaded yard lot a TruckTransactionCargoLot is appended to the transaction. If no lots were loaded, the lot named
 * by the transaction's unit id is moved instead. The unit of the cargo lot on the truck is then set on the transaction
 * together with its flex fields and seals.
 */
public class LoadBreakBulkCargoOnTruck extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "loadBreakBulkCargoOnTruck";

	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckVisitDetails tv = inOutDao.getTv();
		final TruckTransaction tran = inOutDao.getTran();
		final FieldChanges fieldChanges = inOutDao.getSubmittedChanges();

		// Keys are cargo lot gkeys and values are the quantities to load from each lot.
		Map<Long, Double> loadMap = inOutDao.getCargoLotsLoadedOnTruck();

		CarrierVisit tvCV = tv.getCvdCv();
		// Every move in this method targets this single position on the truck visit's carrier
		// visit.
		LocPosition truckPos = LocPosition.createLocPosition(tvCV, null, null);
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		CargoManager cargoMgr = (CargoManager) Roastery.getBean("cargoManager");

		// Holds only the result of the latest callback, so when several lots are loaded, the map's
		// iteration order decides whose unit reaches the transaction.
		CargoLot truckLot = null;
		if (loadMap != null && !loadMap.isEmpty()) {
			if (truckPos != null) {
				Iterator itr = loadMap.keySet().iterator();
				while (itr.hasNext()) {
					Long lotGkey = (Long) itr.next();
					if (lotGkey != null) {
						CargoLot cargoLot = (CargoLot) hibernateApi.load(CargoLot.class, lotGkey);
						Double quantity = loadMap.get(lotGkey);
						// Entries whose lot cannot be loaded, or whose quantity is null or not
						// above zero, are skipped entirely; for example, an entry of 42 -> 0.0
						// neither records a transaction lot nor moves cargo.
						if (cargoLot != null && quantity != null && quantity > 0) {
							TruckTransactionCargoLot yardLot = TruckTransactionCargoLot.appendLot(tran, lotGkey, quantity);
							// A failure to record the transaction cargo lot is only logged, and
							// the cargo is still moved onto the truck.
							if (yardLot == null) {
								LOGGER.info("Could not create TranCargoLot for tran:" + tran.getTranNbr().toString()
										+ " , YardLot:" + cargoLot.getLotId() + " , quantity:" + quantity.toString());
							}

							LOGGER.info("Calling CargoManager.loadCargoLot with truckPos:" + truckPos.toString() + " , CargoLot:" + cargoLot.getLotId() + " , quantity:" + quantity.toString());
							truckLot = cargoMgr.vanCargoLotCallback(truckPos, cargoLot, quantity);
							LOGGER.info("CargoLot create on truck with ID:"  + truckLot.getLotId() + " and Gkey:" + truckLot.getLotGkey());
						}
					}
				}
			}
		} else if (tran.getTranUnitId() != null) {
			CargoLot lot = CargoLot.findCargoLotById(tran.getTranUnitId());
			if (lot != null) {
				if (truckPos != null) {
					// A transaction without a moved quantity moves 1.0; for example, a null
					// quantity moves a quantity of 1 from the lot found by unit id.
					Double quantity = tran.getTranBlItemQtyMoved() != null ? tran.getTranBlItemQtyMoved() : 1;
					truckLot = cargoMgr.vanCargoLotCallback(truckPos, lot, quantity);
					LOGGER.info("CargoLot create on truck with ID:" + truckLot.getLotId() + " and Gkey:" + truckLot.getLotGkey());
				}
			}
		}
		if (truckLot != null) {
			// The unit is reached through the truck lot's goods, so the transaction ends up
			// referring to the unit of the lot on the truck, not of the yard lot.
			final Unit cargoUnit = truckLot.getLotGoods().getGdsUnit();
			if (cargoUnit != null) {
				tran.setTranUnit(cargoUnit);
				tran.setTranUnitId(cargoUnit.getUnitId());
				// The requested quantity on the transaction is replaced by the cargo quantity of
				// the unit on the truck.
				tran.setTranBlItemQtyMoved(cargoUnit.getUnitCargoQuantity());
				//Set gate in Flexfields on cargo unit
				InventoryCargoUtils.applyFlexFieldsToUnit(cargoUnit.getPrimaryKey(), fieldChanges);
				// Map flex fields on Unit to tran's Unit Fields.
				applyCargoUnitFlexFieldsToTranUnit(tran, cargoUnit);
				// The submitted flex fields were applied to the unit just before this, so the
				// transaction receives the gate values merged with the unit's own.
				applyCargoUfvFlexFieldsToTranUnit(tran, cargoUnit.getUnitActiveUfvNowActive());
				applySeals(tran, cargoUnit);
			}
		}
	}

	/**
	 * Copies unit flex strings 01 to 15 one to one, so null values on the unit also clear the
	 * transaction's fields.
	 */
	private void applyCargoUnitFlexFieldsToTranUnit(final TruckTransaction inTran, final Unit inCargoLotUnit) {
		inTran.setTranUnitFlexString01(inCargoLotUnit.getUnitFlexString01());
		inTran.setTranUnitFlexString02(inCargoLotUnit.getUnitFlexString02());
		inTran.setTranUnitFlexString03(inCargoLotUnit.getUnitFlexString03());
		inTran.setTranUnitFlexString04(inCargoLotUnit.getUnitFlexString04());
		inTran.setTranUnitFlexString05(inCargoLotUnit.getUnitFlexString05());
		inTran.setTranUnitFlexString06(inCargoLotUnit.getUnitFlexString06());
		inTran.setTranUnitFlexString07(inCargoLotUnit.getUnitFlexString07());
		inTran.setTranUnitFlexString08(inCargoLotUnit.getUnitFlexString08());
		inTran.setTranUnitFlexString09(inCargoLotUnit.getUnitFlexString09());
		inTran.setTranUnitFlexString10(inCargoLotUnit.getUnitFlexString10());
		inTran.setTranUnitFlexString11(inCargoLotUnit.getUnitFlexString11());
		inTran.setTranUnitFlexString12(inCargoLotUnit.getUnitFlexString12());
		inTran.setTranUnitFlexString13(inCargoLotUnit.getUnitFlexString13());
		inTran.setTranUnitFlexString14(inCargoLotUnit.getUnitFlexString14());
		inTran.setTranUnitFlexString15(inCargoLotUnit.getUnitFlexString15());
	}

	/**
	 * Copies UFV flex strings 01 to 10 from the unit's active facility visit, overwriting the
	 * transaction's values even with nulls.
	 */
	private void applyCargoUfvFlexFieldsToTranUnit(final TruckTransaction inTran, final UnitFacilityVisit inCargoLotUnitUfv) {
		inTran.setTranUfvFlexString01(inCargoLotUnitUfv.getUfvFlexString01());
		inTran.setTranUfvFlexString02(inCargoLotUnitUfv.getUfvFlexString02());
		inTran.setTranUfvFlexString03(inCargoLotUnitUfv.getUfvFlexString03());
		inTran.setTranUfvFlexString04(inCargoLotUnitUfv.getUfvFlexString04());
		inTran.setTranUfvFlexString05(inCargoLotUnitUfv.getUfvFlexString05());
		inTran.setTranUfvFlexString06(inCargoLotUnitUfv.getUfvFlexString06());
		inTran.setTranUfvFlexString07(inCargoLotUnitUfv.getUfvFlexString07());
		inTran.setTranUfvFlexString08(inCargoLotUnitUfv.getUfvFlexString08());
		inTran.setTranUfvFlexString09(inCargoLotUnitUfv.getUfvFlexString09());
		inTran.setTranUfvFlexString10(inCargoLotUnitUfv.getUfvFlexString10());
	}

	/**
	 * Copies all four seal numbers from the unit, replacing any seals entered on the transaction.
	 */
	private void applySeals(TruckTransaction inTran, final Unit inCargoLotUnit) {
		inTran.setTranSealNbr1(inCargoLotUnit.getUnitSealNbr1());
		inTran.setTranSealNbr2(inCargoLotUnit.getUnitSealNbr2());
		inTran.setTranSealNbr3(inCargoLotUnit.getUnitSealNbr3());
		inTran.setTranSealNbr4(inCargoLotUnit.getUnitSealNbr4());
	}

	private static final Logger LOGGER = Logger.getLogger(LoadBreakBulkCargoOnTruck.class.getName());
}
