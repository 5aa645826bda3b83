package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This task will DISALLOW the move of containers which are not in the yard. The primary use case is
 * having set of gates serving one yard, and a set serving a different yard. This task will make sure
 * we don't do containers which are in the wrong yard.
 * <p/>
 * Append Unit Level Messages if validation fails
 * Rejects wrong vessel visit delivery and receive
 * <p/>
 *
 */
public class RejectWrongGate extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectWrongGate";

	/**
	 * The first matching branch wins, so a container delivery never reaches the subtype checks.
	 * RI, RM and RC receives get no check, and any other subtype falls through with no message.
	 * Every check only appends a SEVERE message and never throws.
	 */
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {

			if (tran.isCtrDelivery()) {
				checkGateForCtrDelivery(inDao);
			} else if (tran.isBareChsDelivery()) {
				checkGateForChsDelivery(inDao);
			} else if (tran.isBreakbulkDelivery()) {
				checkGateForBreakbulkDelivery(inDao);
			} else if (TranSubTypeEnum.RE.equals(tran.getTranSubType())) {
				checkGateForExportReceive(inDao);
			} else if (TranSubTypeEnum.RI.equals(tran.getTranSubType())
					|| TranSubTypeEnum.RM.equals(tran.getTranSubType())
					|| TranSubTypeEnum.RC.equals(tran.getTranSubType()))
			{
				//Do Nothing.
			} else if (TranSubTypeEnum.RB.equals(tran.getTranSubType())) {
				checkGateForBreakbulkReceive(inDao);
			}

		}
	}

	private static void checkGateForCtrDelivery(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();

		// Get the container's yard
		LocPosition pos = tran.getTranCtrPosition();
		// Only yard positions are checked. A null position, or one that is not in a yard, passes
		// with no message.
		if (pos != null && pos.isYardPosition()) {

			// Get the gate for the truck transaction
			Gate gate = inDao.getGate();
			// The position's location gkey is used as the yard gkey, both for the gate lookup and
			// for the yard id in the message.
			if (!gate.isYardServicedByGate(pos.getPosLocGkey())) {
				Yard yard = Yard.loadByGkey(pos.getPosLocGkey());
				RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__CTR_NOT_IN_YARD_FOR_GATE, null, new String[]{
						tran.getTranCtrNbr(),
						yard.getYrdId(),
						inDao.getGate().getGateId()
					}
				);
			}

		}
	}

	private static void checkGateForChsDelivery(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();

		// Get the chassis's yard
		LocPosition pos = tran.getTranChsPosition();
		// This is the same rule as for a container delivery, applied to the chassis position.
		if (pos != null && pos.isYardPosition()) {

			// Get the gate for the truck transaction
			Gate gate = inDao.getGate();
			if (!gate.isYardServicedByGate(pos.getPosLocGkey())) {

				Yard yard = Yard.loadByGkey(pos.getPosLocGkey());
				RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__CHS_NOT_IN_YARD_FOR_GATE, null, new String[]{
						tran.getTranChsNbr(),
						yard.getYrdId(),
						inDao.getGate().getGateId()
					}
				);
			}

		}
	}

	private static void checkGateForBreakbulkDelivery(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		BillOfLading tranBl = tran.getTranBl();
		// Without both a bill of lading and a BL item there is nothing to check, so the delivery
		// passes.
		if (tranBl != null) {
			BlItem tranBlItem = tran.getTranBlItem();
			if (tranBlItem != null) {
				checkGateForCargoLotsDelivery(inDao, tranBlItem);
			}
		}
	}

	/**
	 * Passes if at least one lot has a positive quantity and sits in a yard whose facility this
	 * gate services. Lots with a null or zero quantity, or with no yard position, are ignored. An
	 * item with no lots, or only ignored lots, gets the SEVERE message. Example: lots of 0 and 5
	 * units, with the 5 in a serviced yard, pass.
	 */
	private static void checkGateForCargoLotsDelivery(TransactionAndVisitHolder inDao, BlItem inBlItem) {
		// Passed if any cargoLot is on a serviced gate
		Boolean cargoLotFoundAtServicedGate = false;
		Facility cargoLotFacility = null;
		Gate gate = inDao.getGate();
		List blCargoLots = inBlItem.getCargoLotsForBlItem();
		Iterator blCargoLotsItr = blCargoLots.iterator();
		while (blCargoLotsItr.hasNext()) {
			CargoLot cargoLot = (CargoLot) blCargoLotsItr.next();
			LocPosition cargoLotPosition = cargoLot.getLotPosition();
			Double cargoLotQty = cargoLot.getLotQuantity();
			if (cargoLotQty != null && cargoLotQty > 0.0 && cargoLotPosition != null && cargoLotPosition.isYardPosition()) {
				cargoLotFacility = cargoLotPosition.resolveFacility();
				if (cargoLotFacility != null && gate.isFacilityServicedByGate(cargoLotFacility)) {
					cargoLotFoundAtServicedGate = true;
				}
			}
		}
		// Report an Appended Error if we have no cargoLots on the gate
		if (!cargoLotFoundAtServicedGate) {
			// No single yard applies here, so the yard argument of the message is null.
			RoadBizUtil.getMessageCollector().appendMessage(
					MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__CARGOLOT_NOT_IN_YARD_FOR_GATE, null, new String[]{
							inDao.getTran().getTranBlNbr(),
							null,
							gate.getGateId()
					}
			);
		}
	}

	/**
	 * Validation that checks if truck transaction of type Export operates at gate
	 * where transaction's Vessel Visit facility is serviced by the gate.
	 * @param inDao the tran and vist holder
	 */
	private static void checkGateForExportReceive(TransactionAndVisitHolder inDao) {
		// Get the destination facility (or vessel visit) for the truck transaction
		TruckTransaction tran = inDao.getTran();
		EquipmentOrder eqo = tran.getTranEqo();
		CarrierVisit cv = null;
		// When there is an equipment order, its vessel visit is used even if it is null. In that
		// case nothing is checked, and the transaction's own carrier visit is never consulted.
		if (eqo != null) {
			cv = eqo.getEqoVesselVisit();
		} else {
			cv = tran.getTranCarrierVisit();
		}
		if (cv != null) {
			Facility facility = cv.getCvFacility();
			Gate gate = inDao.getGate();
			// A visit with no facility passes.
			if (facility != null && !gate.isFacilityServicedByGate(facility)) {
				// destination facility does not operate at gate
				RoadBizUtil.getMessageCollector().appendMessage(
						MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__WRONG_GATE_FOR_CONTAINER, null, new String[]{
								tran.getTranCtrNbr(),
								facility.getFcyId(),
								inDao.getGate().getGateId()
						}
				);
			}
		}

	}

	/**
	 * Validation that checks if transaction of type Cargo Receive has destination facility
	 * (tran BillOfLading Carrier Visit facility) that operates at the gate.
	 * Failure to confirm that appends a MessageLevel.SEVERE message.
	 * @param inDao the tran and visit holder
	 */
	private static void checkGateForBreakbulkReceive(TransactionAndVisitHolder inDao) {
		// Get the origin for the truck transaction (BL's vessel visit)
		TruckTransaction tran = inDao.getTran();
		BillOfLading tranBl = tran.getTranBl();
		CarrierVisit cv = null;
		// With no bill of lading, no carrier visit or no facility, the receive passes unchecked.
		if (tranBl != null) {
			cv = tranBl.getBlCarrierVisit();
			if (cv != null) {
				Facility facility = cv.getCvFacility();
				Gate gate = inDao.getGate();
				if (facility != null && !gate.isFacilityServicedByGate(facility)) {
					// facility of destination vessel does not operate at gate
					RoadBizUtil.getMessageCollector().appendMessage(
							MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__WRONG_GATE_FOR_CARGO, null, new String[]{
									tran.getTranBlNbr(),
									facility.getFcyId(),
									inDao.getGate().getGateId()
							}
					);
				}
			}
		}

	}

	private static final Logger LOGGER = Logger.getLogger(RejectWrongGate.class);
}
