package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * An adaptor which copies the inspection ISO code to the transaction.
 * If there's a mismatch between the preadvised eqType and the inspection type,
 * the system either accepts the difference or throws an error based on the configuration.
 */
public class RejectContainerOrApplyInspectionIso extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectContainerOrApplyInspectionIso";

	/**
	 * Copies the inspected type onto the transaction when it matches the preadvised type. On a
	 * mismatch, the inspected type is applied only if the line operator has a RECEIVE substitution
	 * between the two types or the types are similar; otherwise a severe mismatch message is
	 * added.
	 */
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			Unit unit = tran.getTranUnit();
			RoadInspection inspection = inDao.getCtrInspection();
			if (inspection == null) {
				// When the holder has no container inspection, the most recent inspection for the
				// container number is used, with the second argument fixed at 20.
				inspection = RoadInspection.findRecentInspection(tran.getTranCtrNbr(), new Long(20));
			}
			//There's nothing to compare. So return.
			if (unit == null || inspection == null) {
				return;
			}
			Equipment container = unit.getUnitPrimaryUe().getUeEquipment();
			EquipType preadvisedEqType = container.getEqEquipType();
			EquipType inspectionEqType = inspection.getInspEqType();
			//Either preadvisedEqType or inspectionEqType can be null.
			//In that case, no point in comparing.
			if (preadvisedEqType == null || inspectionEqType == null) {
				return;
			}
			if (!preadvisedEqType.equals(inspectionEqType)) { //If the two ISO codes are equal, no point matching
				OrdersFinder orderFndr = (OrdersFinder) Roastery.getBean("ordersFinder");
				// Substitution is tried first. The similarity check, with its own severe messages,
				// only runs when no substitution exists.
				boolean canUpgradeEq = orderFndr.hasSubstitutions(unit.getUnitLineOperator(), preadvisedEqType,
						inspectionEqType, EqTypeGroupKindEnum.RECEIVE);
				if (!canUpgradeEq) {
					// A failed similarity check leaves its per-attribute messages in place, and
					// the general mismatch message is added on top of them.
					canUpgradeEq = this.isIsoCodeSimilar(preadvisedEqType, inspectionEqType);
				}
				if (canUpgradeEq) {
					tran.setTranCtrTypeId(inspectionEqType.getEqtypId());
					// Both the transaction and the container's equipment record take the inspected
					// type, with the gate as data source.
					container.upgradeEqType(inspectionEqType.getEqtypId(), DataSourceEnum.IN_GATE);
					RoadBizUtil.appendMessage(MessageLevel.WARNING,
							RoadPropertyKeys.GATE__INSPECTION_ISO_APPLIED, preadvisedEqType, inspectionEqType);
				} else {
					RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__INSPECTION_ISO_MISMATCH, preadvisedEqType, inspectionEqType);
				}
			} else {
				// Even when the types match, the transaction's type id is still set from the
				// inspection.
				tran.setTranCtrTypeId(inspectionEqType.getEqtypId());
			}
		}
	}

	/**
	 * Given two ISO codes, this method compares their length, height and group and returns if they are "close-enough"
	 *
	 * @param inPreadvisedEqType the preadvised equipment type
	 * @param inInspectionEqType the inspected equipment type
	 * @return true if length, height and group all match
	 */
	private boolean isIsoCodeSimilar(EquipType inPreadvisedEqType, EquipType inInspectionEqType) {
		// All three checks always run, so every differing attribute is reported. The preadvised
		// length, height and group must be non-null, because equals is called on them.
		boolean isSimilar = true;
		EquipNominalLengthEnum preadvisedLength = inPreadvisedEqType.getEqtypNominalLength();
		EquipNominalLengthEnum inspectedLength = inInspectionEqType.getEqtypNominalLength();
		if (!preadvisedLength.equals(inspectedLength)) {
			RoadBizUtil.appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__INSPECTION_LENGTH_MISMATCH,
					preadvisedLength,
					inspectedLength);
			isSimilar = false;
		}

		EquipNominalHeightEnum preadvisedHeight = inPreadvisedEqType.getEqtypNominalHeight();
		EquipNominalHeightEnum inspectedHeight = inInspectionEqType.getEqtypNominalHeight();
		if (!preadvisedHeight.equals(inspectedHeight)) {
			RoadBizUtil.appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__INSPECTION_HEIGHT_MISMATCH,
					preadvisedHeight,
					inspectedHeight);
			isSimilar = false;
		}

		EquipIsoGroupEnum preadvisedGroup = inPreadvisedEqType.getEqtypIsoGroup();
		EquipIsoGroupEnum inspectedGroup = inInspectionEqType.getEqtypIsoGroup();
		if (!preadvisedGroup.equals(inspectedGroup)) {
			RoadBizUtil.appendMessage(MessageLevel.SEVERE,
					RoadPropertyKeys.GATE__INSPECTION_GROUP_MISMATCH,
					preadvisedGroup,
					inspectedGroup);
			isSimilar = false;
		}

		return isSimilar;
	}
}
