/*
 * Re-times the gate appointments of a truck visit appointment after its slot changes, as its quota
 * rule's update setting directs. apply() does nothing when the setting is null or there are no
 * gate appointments; otherwise it picks a strategy. SameStartTime moves every gate appointment to
 * the visit's slot start, while ConsecutiveSlot chains them in start-date order. Each move goes
 * through updateGapptStartTime, which adds appointment numbers to _appts for the quota-exceeded
 * message.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class UpdateGapptSlotRule {



	/**
	 * Appointment numbers as strings, sorted as text, so "10" comes before "9"; the set is never
	 * cleared, so it keeps growing if apply() runs again on the same instance.
	 */
	private SortedSet<String> _appts = new TreeSet<String>();
	
	private TruckVisitAppointment _tva;
	
	UpdateGapptSlotRule(TruckVisitAppointment inTruckVisitAppointment) {
		_tva = inTruckVisitAppointment;
	}
	
	void apply() throws BizViolation {
		TruckVisitAppointmentQuotaRule tvQuotaRule = _tva.getQuotaRule();
		UpdateGapptTimesRuleEnum updateGapptTimesRuleEnum = tvQuotaRule.getTvaruleUpdateGapptTimesRule();
		if(updateGapptTimesRuleEnum == null) {
			return;
		}
		Set<GateAppointment> gapptSet = _tva.getTvapptGateApptSet();
		if(gapptSet == null || gapptSet.isEmpty()) {
			return;
		}
		IUpdateGapptSlotRule updateGapptSlotRule = getUpdateGapptSlotRule(updateGapptTimesRuleEnum);
		updateGapptSlotRule.apply();
	}
	

	private IUpdateGapptSlotRule getUpdateGapptSlotRule(UpdateGapptTimesRuleEnum inUpdateGapptTimesRuleEnum) {
		if(UpdateGapptTimesRuleEnum.CONSECUTIVE.equals(inUpdateGapptTimesRuleEnum)) {
			return new ConsecutiveSlot();
		} else if(UpdateGapptTimesRuleEnum.SAMESTARTTIME.equals(inUpdateGapptTimesRuleEnum)) {
			return new SameStartTime();
		} else {
			// Any other rule value fails the whole update instead of being skipped.
			throw BizFailure.create("Unsupported rule <" + inUpdateGapptTimesRuleEnum + ">"); 
		}
				
	}
	
	private interface IUpdateGapptSlotRule {
		void apply() throws BizViolation;
	}
	
	private class SameStartTime implements IUpdateGapptSlotRule{
		@Override
		public void apply() throws BizViolation {
			Set<GateAppointment> gapptSet = _tva.getTvapptGateApptSet();
			for (GateAppointment gappt : gapptSet) {
				updateGapptStartTime(gappt, _tva.getSlotStartDate());
			}
		}
	}
	
	private class ConsecutiveSlot implements IUpdateGapptSlotRule {

		@Override
		public void apply() throws BizViolation {
			Date startDate = _tva.getSlotStartDate();
			List<GateAppointment> gapptList = _tva.getAppointmentsByStartDateOrder();
			
			//Collect all appt nbrs in sorted order
			for(GateAppointment g : gapptList) {
				// Every number in the chain is gathered before any move, so a quota error names
				// all appointments in the chain, not only those already moved.
				_appts.add(String.valueOf(g.getApptNbr()));
			}
			
			for (GateAppointment gappt : gapptList) {
				updateGapptStartTime(gappt, startDate);
				// The next start comes from the appointment just updated, so the list's start-date
				// order decides the chain.
				startDate = gappt.getConsecutiveSlotStartDate();
			}
		}
	}

	private void updateGapptStartTime(GateAppointment inGappt, Date inStartDate) throws BizViolation {
		// An appointment already at the target start is left alone, with no slot lookup and no
		// quota check.
		if(inGappt.getSlotStartDate().equals(inStartDate)) {
			return;
		}
		try {
			_appts.add(String.valueOf(inGappt.getApptNbr()));
			AppointmentQuotaRule gapptRule = inGappt.getQuotaRule();
			boolean isEntireDuration = gapptRule.isSlotForEntireDuration();
			
			TruckVisitAppointmentQuotaRule tvaRule = _tva.getQuotaRule();
			if(UpdateGapptTimesRuleEnum.CONSECUTIVE.equals(tvaRule.getTvaruleUpdateGapptTimesRule())) {
				isEntireDuration = false;
			}
			
			Long durationMillis = gapptRule.getAruleSlotDurationMin() * 60000L;
			// The slot end is inclusive and one minute short of the duration: a 30-minute rule
			// starting at 10:00 gives an end of 10:29.
			long endTime = inStartDate.getTime() + (durationMillis - (60*1000));
			Date endDate = new Date(endTime);
			AppointmentTimeSlot timeSlot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(gapptRule, inStartDate, inGappt.getGeneralTransactionTypeEnum(), endDate);
			inGappt.setGapptRequestedDate(inStartDate);
			inGappt.updateTimeSlot(timeSlot, true);
		} catch (Exception inException) {
			Throwable t = CarinaUtils.unwrap(inException);
			// Only an exact BizViolation is checked, not a subclass.
			if(BizViolation.class == t.getClass()) {
				BizViolation bv = (BizViolation)t;
				// A full slot is reported as a request-level message naming the gathered
				// appointment numbers and the slot, before the failure is rethrown.
				if(RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED.equals(bv.getMessageKey())) {
					BizViolation slotBv = BizViolation.create(
							RoadApptsPropertyKeys.ERROR_REQUEST_APPOINTMENTS_EXCEEDS_SLOT_QUOTA, 
							null,
							ArgoUtils.createStringFromSetValues(_appts, ","),
							inGappt.getTimeSlotBean());
					RoadBizUtil.getMessageCollector().registerExceptions(slotBv);
				}
			}
			throw BizFailure.wrap(inException);
		}
	}
}
