/*
 * Gives the appointment quota rule extension a default that hands each call back to the domain
 * object passed in. Slot lookup goes to the quota rule's internal method, and quota checking goes
 * to the time slot's internal method. A subclass can override either one and still call super to
 * get the built-in result.
 */
package com.talbero.external.road;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractApptQuotaRuleExtension implements EApptQuotaRuleExtension {
  /*
  * Return all slots for the given requested date, as computed by the quota rule.
  */
  public Map<Date, TimeSlotBean> getSlotsForDate(TranSubTypeEnum inTransType, @NotNull Date inRequestedDate, AppointmentPriorityGroup inApg, Serializable inGateGkey,AppointmentQuotaRule inApptQuotaRule) {

    // A null rule fails here with a NullPointerException, because nothing checks it first.
    return inApptQuotaRule.internalGetSlotsForDate(inTransType, inRequestedDate, inApg, inGateGkey);
  }

  /*
   * Validates if an appointment is exceeding the slot quota.
   */
  public void validateTransactionQuota(GateAppointment inGappt, AppointmentTimeSlot inApptTimeSlot) throws BizViolation {

    // Any BizViolation raised by the time slot reaches the caller unchanged.
    inApptTimeSlot.internalValidateTransactionQuota(inGappt);
  }
}
