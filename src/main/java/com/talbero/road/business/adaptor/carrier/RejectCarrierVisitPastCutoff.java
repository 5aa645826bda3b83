package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.vessel.business.schedule.LateArrival;

import java.util.Date;

/**
 * Gate task for RE, RB, DM and RI transactions. It either rolls the cargo to another carrier visit
 * or records a violation when the visit has departed or closed, or when the cutoff has passed.
 */
public class RejectCarrierVisitPastCutoff extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectCarrierVisitPastCutoff";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		try {
			// The parameter is read before the transaction is looked at, so an invalid value is
			// reported even when there is no transaction.
			Boolean useTranHazardFlagValue = getUseTranHazardFlagParamValue(inDao);
			GateAppointment appt = null;
			if(inDao.hasAppointment()){
				appt = inDao.getAppt();
			}

			TruckTransaction tran = inDao.getTran();
			if (tran != null) {
				execute(tran, useTranHazardFlagValue, appt);
			}
		} catch (BizViolation bve) {
			RoadBizUtil.appendExceptionChain(bve);
		}
	}

	@Override
	public void execute(IUnitBean inTran) {
		// This path has no task parameters, so it uses isHazardous() and ignores any appointment
		// time.
		execute(inTran, false, null);          // using default hazard logic for Past Cutoff validation
	}

		// use the gate appointment (if one exists) to see if it falls beyond the cutoff deadline
	public void execute(IUnitBean inTran, final Boolean inUseTranHazardFlagValue, final GateAppointment inAppt) {

		// Only these four subtypes are checked; any other transaction passes untouched.
		if (TranSubTypeEnum.RE.equals(inTran.getTranSubType()) ||
		    TranSubTypeEnum.RB.equals(inTran.getTranSubType()) ||
            TranSubTypeEnum.DM.equals(inTran.getTranSubType()) ||
			TranSubTypeEnum.RI.equals(inTran.getTranSubType())) {

			CarrierVisit cv = inTran.getCarrierVisit();
            
            Unit unit = inTran.getTranUnit();
            // a dray-in unit is checked against its outbound carrier visit
            if (unit != null && TranSubTypeEnum.RI.equals(inTran.getTranSubType())) {
                DrayStatusEnum  drayStatusEnum = unit.getUnitDrayStatus();
                // Only a DRAYIN unit with an active unit facility visit is redirected. If it has
                // no outbound visit, the transaction's own visit is kept.
                if (DrayStatusEnum.DRAYIN.equals(drayStatusEnum) && unit.getUnitActiveUfvNowActive() != null) {
                    CarrierVisit obCv = unit.getUnitActiveUfvNowActive().getUfvObCv();
                    if (obCv != null) {
                        cv = obCv;
                    }
                }
            }
            
			ScopedBizUnit line = inTran.getTranLine();
			Boolean isHazardous = inTran.isHazardous();
			Boolean isOverrideCutoff = false;
			// A YES parameter replaces the default hazard check with the transaction's own hazard
			// flag.
			if (inUseTranHazardFlagValue) {
				isHazardous = inTran.getTranIsHazard();
			}
			if (cv != null) {
				try {
					CarrierVisitPhaseEnum phase = cv.getCvVisitPhase();
					// A departed or closed visit skips the cutoff check completely. The cargo is
					// rolled, or the departure violation is raised.
					if (phase != null && (phase.equals(CarrierVisitPhaseEnum.DEPARTED) || phase.equals(CarrierVisitPhaseEnum.CLOSED))) {
						// raise CarrierDeparted type exception, with all rolling parameters
						// this will throw for those not managing by rolling
						CarrierVisit newCv = cv.tryRollingLateCargo(line, isHazardous, inTran.isLiveReefer(),
								BizViolation.create(RoadPropertyKeys.GATE__CARRIER_DEPARTED, null, cv.getCvId(),ArgoUtils.formatDateWithTimeZone(cv.getCvATD())));
						// Reached only when rolling returned a visit, and that visit replaces the
						// transaction's one.
						inTran.setTranCarrierVisit(newCv);
					}
					else {
							/*
							 * If an appointment exists, use the requested appt time
		       					 * to see if it falls before the cut-off time for this
		       					 * carrier visit, otherwise raise an exception.
							 */
						Date apptDate = null;
						// Without an appointment, apptDate stays null when it is passed to the
						// cutoff check.
						if (inAppt != null)
							apptDate = inAppt.getGapptRequestedDate();
						try {
							//check if booking has override cutoff checked
							EquipmentOrder order = inTran.getTranEqo();
							if(order != null){
								Booking bkg = Booking.resolveBkgFromEqo(inTran.getTranEqo());
								// If the booking is flagged to override cutoff, the cutoff check
								// is skipped.
								if(bkg != null && bkg.getEqoOverrideCutoff()){
									isOverrideCutoff = true;
								}
							}
							
							if(!isOverrideCutoff) {
								// A unit counts as a reefer when RoadManagerUtil says so, and
								// otherwise when it is a live reefer.
								Boolean isReefer = RoadManagerUtil.isReefer(inTran)?true:inTran.isLiveReefer();
								cv.validatePastCutOff(line, isHazardous.booleanValue(), isReefer.booleanValue(), apptDate);
							}
						}
						catch (BizViolation inPastCutoffViolation) {
							// A past-cutoff violation is passed to the late-arrival check.
							// Anything that check throws goes to the outer rolling attempt.
							LateArrival.validateLateArrival(cv, inTran.getTranCtrNbr(), inPastCutoffViolation, apptDate);
						}
					}
				}
				catch (BizViolation bizViolation) {
					try {
						// Any violation from the steps above triggers a second attempt to roll the
						// cargo.
						CarrierVisit newCv = cv.tryRollingLateCargo(line, isHazardous, inTran.isLiveReefer(), bizViolation);
						inTran.setTranCarrierVisit(newCv);
					}
					catch (BizViolation bizViolation1) {
						// rolling didn't work
						MessageCollectorUtils.appendExceptionChain(bizViolation);
					}
				}

			}
		}
	}

	@Override
	public MetafieldId[] getMandatoryFields() {
		// Both hazard fields are required, since either one can decide isHazardous.
		MetafieldId[] metaFieldIds = {RoadBizMetafield.T_TRAN_HAZ_VAO,RoadBizMetafield.TRAN_IS_HAZARD_CHECKED};
		return metaFieldIds;
	}

	  /*
	   * Reads the useTranHazardFlag task parameter (NO or YES); YES means the tran hazard field
	   * is used instead of the default hazard info. A blank value counts as NO.
	   */
	private static Boolean getUseTranHazardFlagParamValue(IBizTaskParm inTaskParm) throws BizViolation {
		Boolean returnValue = false;
		String valueNo = "NO";
		String valueYes = "YES";
		String value = (String) inTaskParm.get("useTranHazardFlag");
		// set this as no if it's blank
		if (value == null || value.isEmpty()) {
			value = valueNo;
		}

		// Only the exact upper-case strings are accepted. For example, "yes" throws
		// GATE__TASK_INVALID_PARAMETER, with the allowed list given as "NO,YES".
		if (!value.equals(valueNo) && !value.equals(valueYes)) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, value, "RejectCarrierVisitPastCutoff.useTranHazardFlag", valueNo + "," + valueYes);
		}
		/* Valid value now */
		if (value.equals(valueYes)) {
			returnValue = true;
		}

		return returnValue;
	}

}
