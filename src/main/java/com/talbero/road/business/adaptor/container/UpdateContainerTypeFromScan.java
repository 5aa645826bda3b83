/*
 * Corrects the equipment type of the transaction's container from the lane's latest scan. execute
 * finds the scan set for the lane and walks its scanned containers. For each scan whose id equals
 * the transaction's container number, it hands the scanned type id to updateFromScan, which
 * changes both the container and the transaction's type id when the change is allowed. Nothing
 * happens once severe messages exist, without a lane, or when the transaction has no container
 * number or container.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

public class UpdateContainerTypeFromScan extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "updateContainerTypeFromScan";
	
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckTransaction tran = inOutDao.getTran();
        //Do not perform any thing if there are any severe error messages
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) != 0) {
            return;
        }
		Lane lane = inOutDao.getLane();
		// The transaction is read only after the severe-message check, and it must carry both a
		// container number and a container.
		if (lane != null && tran.getTranCtrNbr() != null && tran.getTranContainer() != null) {
			Long scanSetId = LaneScanUtil.determineScanSetKey(lane);
			ScanSet scan = ScanSet.findById(scanSetId);
			// If the scan found containers
			if (scan != null && scan.hasContainers()) {
				// get the scan container
				Iterator<ScanContainer> scanCTRIt = scan.getScanContainers().iterator(); 
				// Every matching scan entry is applied in turn, so with duplicates the last
				// allowed type is the one that remains.
				while (scanCTRIt.hasNext()) {
					ScanContainer scanCtr = scanCTRIt.next();
					if (tran.getTranCtrNbr().equals(scanCtr.getScanctrId())) {
						updateFromScan(tran, scanCtr.getScanctrTypeId());
					}
				}
			}
		}
	}

	/**
	 * An unknown scanned type id, or one equal to the current type, leaves everything unchanged.
	 */
	protected void updateFromScan(TruckTransaction inTran, String inScanEqTypeId) {
		if (inScanEqTypeId == null) {
			return;
		}
		Container container = inTran.getTranContainer();
		EquipType advisedType = container.getEqEquipType();
		EquipType scanType = EquipType.findEquipType(inScanEqTypeId);
		if (scanType == null) {
			return;
		} else if (scanType.equals(advisedType)) {
			return; // We already have the same equipment type
		} else {
			// A scanned type replaces the advised type only if the advised type is unknown or both
			// share the same archetype. For example, two types of one archetype can switch, while
			// a change to a different archetype is ignored. The container upgrade is recorded with
			// IN_GATE as its data source.
			if (advisedType.isUnknownType() || scanType.getEqtypArchetype().equals(advisedType.getEqtypArchetype())) {
				container.upgradeEqType(inScanEqTypeId, DataSourceEnum.IN_GATE);
				inTran.setTranCtrTypeId(inScanEqTypeId);
			}
		}
	}
}
