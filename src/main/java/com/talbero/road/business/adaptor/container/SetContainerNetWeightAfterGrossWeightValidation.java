/*
 * Works out a container gross weight from the transaction's net weight plus a tare, and on a
 * receival writes it to the unit. The tare is taken from the transaction first, then the
 * container, then the container type. For an inbound pre-advised unit it can also raise a severe
 * message when the advised gross differs from the computed gross, but only if the task parameter
 * validateCtrGrossWeight is TRUE. The holder entry point just forwards the transaction to the
 * unit-bean entry point.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class SetContainerNetWeightAfterGrossWeightValidation extends BaseGateTaskAdaptor implements
		IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

	public static final String BEAN_ID = "setContainerNetWeightAfterGrossWeightValidation";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckTransaction tran = inOutDao.getTran();
		if (tran != null) {
			execute(tran);
		}
	}

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		Unit unit = inTran.getTranUnit();
		// The 0.0 start value matters. With no container, eqTareWt stays non-null, so the type
		// lookup below is skipped and a net weight alone becomes the gross.
		Double eqTareWt = 0.00;
		Double grossWt = 0.0;
        Double advisedGrossWt = 0.0;
		String eqId = null;
		Equipment eq = inTran.getTranContainer();
		if (eq != null) {
			eqTareWt = eq.getEqTareWeightKg();
			eqId = eq.getEqIdFull();
		}
		// Only a container whose own tare is null falls back to the tare of the transaction's
		// container type, if that type is found.
		if (eqTareWt == null && inTran.getTranCtrTypeId() != null) {
			EquipType ctrType = EquipType.findEquipType(inTran.getTranCtrTypeId());
			if (ctrType != null) {
				eqTareWt = ctrType.getTareWeightKg();
			}
		}
		// The transaction tare wins over the container or type tare. For example, net 20000 plus
		// tare 2200 gives a gross of 22200. Without a net weight or any tare, gross stays 0.
		if (inTran.getTranCtrNetWeight() != null) {
			if (inTran.getTranCtrTareWeight() != null) {
                grossWt = inTran.getTranCtrNetWeight() + inTran.getTranCtrTareWeight();
			} else if (eqTareWt != null) {
                grossWt = inTran.getTranCtrNetWeight() + eqTareWt;
			}
		}
		// The unit weight is touched only on a receival with a unit. The mismatch check below
		// needs, in addition, the newest visit at the current facility to be in the S20_INBOUND
		// state.
		if (inTran.isReceival() && unit != null) {
			UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
			if (ufv != null && ufv.getUfvTransitState().equals(UfvTransitStateEnum.S20_INBOUND)) {
                advisedGrossWt = unit.getUnitGoodsAndCtrWtKgAdvised();
				if (inTran.getTranCtrNetWeight() != null) {
					IBizTaskParm param = inTran.getBizTaskParm();
					String validateCtrGrossWeight = (String) param
							.get("validateCtrGrossWeight");
					Boolean isIncluded = false;
					// Any case of "true" turns the check on. A missing or different value leaves
					// it off.
					if (validateCtrGrossWeight != null && "TRUE".equalsIgnoreCase(validateCtrGrossWeight)) {
						isIncluded = true;
					}
                    // For example, advised 22000 against a computed 22200 gives a severe message
                    // with arguments 22000, the container id and 22200. A null advised weight
                    // skips the check, and so does an equal one, because both values are Doubles
                    // compared by value.
                    if (advisedGrossWt != null && !advisedGrossWt.equals(grossWt)
							&& isIncluded) {
						RoadBizUtil
								.getMessageCollector()
								.appendMessage(
										MessageLevel.SEVERE,
										RoadPropertyKeys.GATE__GROSS_WEIGHT_OF_PREADVISED_CONTAINER_DOES_NOT_MATCH_THE_TRANSACTION_GROSS_WEIGHT,
                                        null, new Object[]{advisedGrossWt, eqId, grossWt});
					}
				}
			}
            // A gross of 0 means no net weight or no tare was given, and the unit weight is left alone. The
            // update happens whatever the transit state is.
            if (grossWt.doubleValue() != 0) {
				// The unit is non-null here because of the enclosing check, and the new gross
				// overwrites the unit's goods-and-container weight even after a mismatch message.
				unit.updateGoodsAndCtrWtKg(grossWt);
			}
		}
	}
}
