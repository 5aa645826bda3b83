/*
 * Quota rule extension that lets receive-empty appointments through. For an RM request, every slot
 * the base class lists is marked available after the base computes them. Quota validation is
 * skipped for RM, while every other type, and an appointment with no transaction type, goes to the
 * base check.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.external.road.AbstractApptQuotaRuleExtension;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A terminal's appointment quota rule extension: receive-empty (RM) appointments are never refused for quota (their
 * full slots stay open); the others get the built-in checks.
 */
public class AcceptAllEmptiesRule extends AbstractApptQuotaRuleExtension {

    @Override
    public Map<Date, TimeSlotBean> getSlotsForDate(TranSubTypeEnum inTransType, Date inRequestedDate, AppointmentPriorityGroup inApg,
                                                   Serializable inGateGkey, AppointmentQuotaRule inApptQuotaRule) {
        Map<Date, TimeSlotBean> slots = super.getSlotsForDate(inTransType, inRequestedDate, inApg, inGateGkey, inApptQuotaRule);
        // Each slot in the map the base call returned is changed in place, so a slot the base
        // marked full is offered again; other types keep the base availability.
        if (TranSubTypeEnum.RM.equals(inTransType)) {
            for (TimeSlotBean slot : slots.values()) {
                slot.setAvailability(true);
            }
        }
        return slots;
    }

    @Override
    public void validateTransactionQuota(GateAppointment inGappt, AppointmentTimeSlot inApptTimeSlot) throws BizViolation {
        // A missing transaction type falls into the base check rather than being taken as RM; for
        // RM nothing is thrown, so the quota never refuses it.
        if (inGappt.getGapptTranType() == null || !TranSubTypeEnum.RM.equals(inGappt.getGapptTranType().getInternalTranSubTypeEnum())) {
            super.validateTransactionQuota(inGappt, inApptTimeSlot);
        }
    }
}
