/*
 * Checks whether the gate appointments of one truck visit appointment may be combined under the
 * combine rule set on that visit's quota rule, throwing a BizViolation for the first gate
 * appointment that breaks it. apply reads the rule, picks one of three strategies and runs it on
 * each gate appointment. It does nothing when no rule is set or the gate appointment set is null
 * or empty. The strategies are inner classes that read the truck visit appointment held by the
 * enclosing instance, and SameRule runs the SameDay check first.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.CombineGapptRuleEnum;

import java.util.List;
import java.util.Set;

class CombineGapptRule {

    private TruckVisitAppointment _tva;

    CombineGapptRule(final TruckVisitAppointment inTruckVisitAppointment) {
        _tva = inTruckVisitAppointment;
    }

    /**
     * Applies the combine rule of the truck visit appointment's quota rule to each of its gate appointments.
     */
    void apply() throws BizViolation {

        TruckVisitAppointmentQuotaRule tvaQuotaRule = _tva.getQuotaRule();
        CombineGapptRuleEnum combineGapptRuleEnum = tvaQuotaRule.getTvaruleCombineGapptRule();

        if(combineGapptRuleEnum == null) {
            return;
        }

        Set<GateAppointment> gapptSet = _tva.getTvapptGateApptSet();
        if(gapptSet == null || gapptSet.isEmpty()) {
            return;
        }

        // The strategy is chosen once and reused for every gate appointment; an enum value other
        // than the three handled ones raises a BizFailure, not a BizViolation.
        ICombineGapptRule combineGapptRule = getCombineGapptRule(combineGapptRuleEnum);
        // The first violation propagates out of the loop, so later gate appointments are not
        // checked.
        for(GateAppointment gappt : gapptSet) {
            combineGapptRule.applyOn(gappt);
        }
    }

    private ICombineGapptRule getCombineGapptRule(final CombineGapptRuleEnum inCombineGapptRuleEnum) {
        if(CombineGapptRuleEnum.SAMEDAY.equals(inCombineGapptRuleEnum)) {
            return new SameDay();
        } else if(CombineGapptRuleEnum.SAMERULE.equals(inCombineGapptRuleEnum)) {
            return new SameRule();
        } else if(CombineGapptRuleEnum.TOLERANCE.equals(inCombineGapptRuleEnum)) {
            return new Tolerance();
        }
        throw BizFailure.create("Unsupported rule <" + inCombineGapptRuleEnum + ">");
    }

    private interface ICombineGapptRule {

        /**
         * Applies Combine Gate Appointment rules on appointment
         */
        void applyOn(GateAppointment inGappt) throws BizViolation;
    }

    private class Tolerance implements ICombineGapptRule {
        @Override
        public void applyOn(final GateAppointment inGappt) throws BizViolation {
            TruckVisitAppointmentQuotaRule tvaQuotaRule = _tva.getQuotaRule();
            // A null tolerance is reported as 0 minutes; this value only feeds the violation
            // message, while the check itself is done by isStartTimeWithinTvaToleranceLimit.
            Long toleranceMins = (tvaQuotaRule.getTvaruleToleranceMin() == null) ? 0L : tvaQuotaRule.getTvaruleToleranceMin().longValue();
            if(!inGappt.isStartTimeWithinTvaToleranceLimit()) {
                throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_WITHIN_TOLERANCE, null, inGappt.getGapptNbr(), CombineGapptRuleEnum.TOLERANCE, toleranceMins);
            }
        }
    }

    private class SameRule implements ICombineGapptRule {
        @Override
        public void applyOn(final GateAppointment inGappt) throws BizViolation {
            // A gate appointment on another day fails here with the SAMEDAY violation even under
            // the SAMERULE setting.
            new SameDay().applyOn(inGappt);

            List<GateAppointment> gapptList = _tva.getAppointmentsByStartDateOrder();
            // The reference quota rule is taken from the earliest-starting gate appointment, and
            // each gate appointment, that first one included, is compared against it.
            GateAppointmentQuotaRule gapptQuotaRule = gapptList.get(0).getQuotaRule();
            if(!inGappt.isSameRule(gapptQuotaRule)) {
                throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMERULE, null, inGappt.getGapptNbr(), CombineGapptRuleEnum.SAMERULE, gapptQuotaRule.getAruleId());
            }
        }
    }

    private class SameDay implements ICombineGapptRule {

        @Override
        public void applyOn(final GateAppointment inGappt) throws BizViolation {
            if(!inGappt.isOnSameDayAsTva()) {
                // The violation message carries the visit's slot start date.
                throw BizViolation.create(RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMEDAY, null, inGappt.getGapptNbr(), CombineGapptRuleEnum.SAMEDAY, _tva.getSlotStartDate());
            }
        }
    }
}
