package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Container;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Adaptor to read the container details from a transaction based on the gate stage
 */
public class ReadContainer extends BaseGateTaskAdaptor {

	public final static String BEAN_ID = "readContainer";

	/**
	 * Chooses the container number by gate stage, links the Container and fills weights, operator
	 * and material from it.
	 */
	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		String ctrProvided = null;
		boolean isOutStage = inDao.getConfig().isOutStage(tran.getTranStageId());

		if (inDao.getStage() != null) {
			// For a delivery, the provided number wins at the yard stage, or at an out stage when
			// no yard stage exists yet.
			if ((inDao.getStage().isYard()
					|| (isOutStage && !isYardStageProcessed(tran)))
					&& tran.isDelivery()) {
				ctrProvided = tran.getTranCtrNbrProvided();
			} 
		}
		// Otherwise a delivery at an in stage uses the assigned number. Any other case uses the
		// transaction's number, falling back to the assigned one.
		String ctrNbr = ctrProvided != null ? ctrProvided : tran.isDelivery()
				&& inDao.getConfig().isInStage(tran.getTranStageId()) ? tran
				.getTranCtrNbrAssigned() : tran.getTranCtrNbr() != null ? tran
				.getTranCtrNbr() : tran.getTranCtrNbrAssigned();
		if (ctrNbr != null) {
			Container ctr = Container.findContainer(ctrNbr);
			// Set even when the lookup returns null, which clears any earlier container link.
			tran.setTranContainer(ctr);
			if (ctr != null) {
				// reading the Commodity details
				if (tran.getTranMaterial() == null || isOutStage
						&& tran.isDelivery()) {
					tran.setTranMaterial(ctr.getEqMaterial());
				}
				// reading container type for delivery transactions in out stage.
				if (isOutStage && tran.isDelivery()) {
					tran.setTranCtrTypeId(ctr.getEqEquipType().getEqtypId());
				}
				// Replaced with the stored full id only when they differ beyond case; a case-only
				// difference keeps the entered text.
				if (!ctrNbr.equalsIgnoreCase(ctr.getEqIdFull()))
					tran.setTranCtrNbr(ctr.getEqIdFull());
				// reading the safeweight/tare weight and container operator
				// if not set.
				if (tran.getTranCtrSafeWeight() == null)
					tran.setTranCtrSafeWeight(ctr.getEqSafeWeightKg());
				if (tran.getTranCtrTareWeight() == null)
					tran.setTranCtrTareWeight(ctr.getEqTareWeightKg());
				if (tran.getTranCtrOperator() == null)
					tran.setTranCtrOperator(ctr.getEquipmentOperator());
			}
		}
	}

	/**
	 * checks whether the yard stage is processed or not for this transaction.
	 * 
	 * @param inTran
	 *            TruckTransction
	 * @return true if yard stage is processed else false
	 */
	private boolean isYardStageProcessed(TruckTransaction inTran) {
		// The yard stage counts as processed once a stage with id "yard" exists for the
		// transaction.
		if (inTran != null
				&& TruckTransactionStage.findStageById(
						"yard", inTran) != null) {
			return true;
		} else {
			return false;
		}
	}
}
