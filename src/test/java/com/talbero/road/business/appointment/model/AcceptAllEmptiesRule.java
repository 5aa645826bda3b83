package com.talbero.road.business.appointment.model;

import com.talbero.external.road.AbstractApptQuotaRuleExtension;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.atoms.TranSubTypeEnum;

/**
 * A terminal's appointment quota rule extension: receive-empty (RM) appointments are never refused for quota; the
 * others get the built-in checks.
 */
public class AcceptAllEmptiesRule extends AbstractApptQuotaRuleExtension {

    @Override
    public void validateTransactionQuota(GateAppointment inGappt, AppointmentTimeSlot inApptTimeSlot) throws BizViolation {
        if (inGappt.getGapptTranType() == null || !TranSubTypeEnum.RM.equals(inGappt.getGapptTranType().getInternalTranSubTypeEnum())) {
            super.validateTransactionQuota(inGappt, inApptTimeSlot);
        }
    }
}
