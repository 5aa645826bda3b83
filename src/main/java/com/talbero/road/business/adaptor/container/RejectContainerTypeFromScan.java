package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Set;

/**
 * Checks equipment type detected by scan is same as advised equipment type
 * 
 */
public class RejectContainerTypeFromScan extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "rejectContainerTypeFromScan";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();
		GateStageTypeEnum gateStage = tran.getStage().getStageType();

		// Don't run validation if transaction stage is not appropriate
		if (TransactionTypeUtil.isReceival(tran.getTranSubType()) && GateStageTypeEnum.OUT.equals(gateStage)) {
			return;
		} else if (TransactionTypeUtil.isDelivery(tran.getTranSubType())) {
			if (GateStageTypeEnum.IN.equals(gateStage)) {
				return;
			}
		}

		Lane lane = inOutDao.getLane();
		// A lane, an advised container number and a unit are all required; without them no message
		// is added.
		if (lane != null && tran.getTranCtrNbr() != null && tran.getTranUnit() != null) {
			Long scanSetId = LaneScanUtil.determineScanSetKey(lane);
			ScanSet scan = ScanSet.findById(scanSetId);
			if (scan != null && scan.hasContainers()) {
				// Every scanned container whose id equals the advised number is validated.
				// Repeated entries can therefore add repeated messages.
				for (ScanContainer scanCtr : (Set<ScanContainer>) scan.getScanContainers()) {
					if (tran.getTranCtrNbr().equals(scanCtr.getScanctrId())) {
						validateScan(tran, scanCtr.getScanctrTypeId());
					}
				}
			}
		}
	}

	/**
	 * Compares the scanned equipment type with the advised equipment type of the transaction's unit.
	 *
	 * @param inTran the truck transaction
	 * @param inScanEqTypeId the equipment type id reported by the scan
	 */
	protected void validateScan(TruckTransaction inTran, String inScanEqTypeId) {
		// A scan without a type id is not treated as an error.
		if (inScanEqTypeId == null) {
			return;
		}

		Unit unit = inTran.getTranUnit();
		UnitEquipment ue = unit.getUnitPrimaryUe();
		EquipType advisedType = ue.getUeEquipment().getEqEquipType();
		EquipType scanType = EquipType.findEquipType(inScanEqTypeId);
		// If the unit has no advised type, nothing is reported, even when the scanned type is
		// unknown.
		if (advisedType != null) {
			if (scanType != null) {
				EquipType scanArchType = scanType.getEqtypArchetype();
				EquipType advisedArchType = advisedType.getEqtypArchetype();
				// Scan type and advised type are of different archetype
				if (!scanArchType.equals(advisedArchType)) {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN, inScanEqTypeId, advisedType.getEqtypId(), unit.getUnitId());
				}
			} else {
				// Scan type is unknown
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN, inScanEqTypeId, unit.getUnitId(), advisedType.getEqtypId());
			}

		}
	}

}
