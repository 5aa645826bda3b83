/*
 * Cancels the current transaction when its container, for container transactions, or its chassis,
 * for bare-chassis ones, appears in the bundle of another active drop-off or through transaction
 * on the same truck visit. On a match the transaction is cancelled, the truck visit is updated
 * through the road manager, and the holder is marked aborted. A BizViolation raised while doing
 * this is ignored.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CancelTransactionIfInBundle extends BaseGateTaskAdaptor {

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		final TruckTransaction tran = inOutDao.getTran();
		final RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
		// The current transaction is excluded, so it is never matched against its own bundle.
		final Set<TruckTransaction> otherTransactions = TruckTransaction.exclude(inOutDao.getTran(), inOutDao.getTv().getActiveTransactions(INBOUND_CLASSES));

		for (TruckTransaction otherTran : otherTransactions) {
			if (otherTran.getTranBundle() != null) {
				for (TruckTransactionBundle tranBundledEq : (Set<TruckTransactionBundle>) otherTran.getTranBundle()) {
					if (tranBundledEq.getTranbundleNbr() != null) {
						Equipment eqInBundle = Equipment.findEquipment(tranBundledEq.getTranbundleNbr());
						try {
							if (tran.isContainer() && (tran.getTranContainer() != null) && tran.getTranContainer().equals(eqInBundle)) {
								tran.cancelTransaction();
								rm.updateTruckVisitForCancelTransactionWithSetting(tran);
								inOutDao.setAborted(true);
							}
							if (tran.isBareChassis() && (tran.getTranChassis() != null) && tran.getTranChassis().equals(eqInBundle)) {
								tran.cancelTransaction();
								rm.updateTruckVisitForCancelTransactionWithSetting(tran);
								inOutDao.setAborted(true);
							}
						} catch (BizViolation violation) {
							/**
							 * do nothing.
							 */
						}
					}
				}
			}
		}
	}

	/**
	 * Filled in the static block with DROPOFF and THROUGH. Only these active classes are searched
	 * for bundles.
	 */
	private static final List<TransactionClassEnum> INBOUND_CLASSES = new ArrayList<TransactionClassEnum>();
	static {
		INBOUND_CLASSES.add(TransactionClassEnum.DROPOFF);
		INBOUND_CLASSES.add(TransactionClassEnum.THROUGH);
	}

	public static final String BEAN_ID = "cancelTransactionIfInBundle";
}
