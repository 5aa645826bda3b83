/*
 * Checks that cargo requested at the gate is actually in the yard, by looking for a usable cargo
 * lot of the transaction's bill-of-lading item at the gate's own facility. execute walks from the
 * transaction to its bill of lading and then to its BL item. A null at any step skips the check
 * without a message. When no lot qualifies, a severe message is added to the road message
 * collector rather than a violation being thrown.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;

public class RejectCargoRequestedNotInYard extends BaseGateTaskAdaptor {

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			BillOfLading tranBl = tran.getTranBl();
			if (tranBl != null) {
				BlItem tranBlItem = tran.getTranBlItem();
				if (tranBlItem != null) {
					List blCargoLots = tranBlItem.getCargoLotsForBlItem();
					checkCargoLotsInYard(blCargoLots, tran);
				}
			}
		}
	}

	/**
	 * A lot qualifies only if it has a position of YARD type, a quantity above zero, a resolved
	 * facility equal to the gate's facility, and isYardPosition() true. One qualifying lot is
	 * enough, since later lots can never reset the flag. An empty list leaves the flag false, so
	 * the message is appended.
	 */
	private void checkCargoLotsInYard(List inCargoLots, TruckTransaction inTran) {
		Boolean cargoLotsExistInYard = false;
		Facility gateFacility = inTran.getGate().getGateFacility();
		for (Iterator cargoLotsItr = inCargoLots.iterator(); cargoLotsItr.hasNext();) {
			CargoLot cargoLot = (CargoLot) cargoLotsItr.next();
			LocPosition cargoLotPosition = cargoLot.getLotPosition();
			// The null test on the position comes first, so getPosLocType() is only called on an
			// existing position.
			if ((cargoLotPosition != null) && (cargoLotPosition.getPosLocType().equals(LocTypeEnum.YARD)) && (cargoLot.getLotQuantity() > 0)) {
				Facility cargoLotFacility = cargoLotPosition.resolveFacility();
				if ((cargoLotFacility != null) && gateFacility.equals(cargoLotFacility) && (cargoLotPosition.isYardPosition())) {
					cargoLotsExistInYard = true;
				}
			}
		}
		if (!cargoLotsExistInYard) {
			// The message takes no parameters.
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_IN_THE_YARD, null, null);
		}

	}

	public static final String BEAN_ID = "rejectCargoRequestedNotInYard";

}
