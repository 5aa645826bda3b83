/*
 * Defines the contract for appointment quota rule extensions. One method returns the slots for a
 * requested date, keyed by Date. The other checks an appointment against a time slot and reports
 * failure by throwing BizViolation.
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

public interface EApptQuotaRuleExtension {
  /**
   * Name string exposed as a constant for this extension type.
   */
  public static final String EXTENSION_NAME = "ApptQuotaRuleExtension";


  public Map<Date, TimeSlotBean> getSlotsForDate(TranSubTypeEnum inTransType, @NotNull Date inRequestedDate, AppointmentPriorityGroup inApg, Serializable inGateGkey,AppointmentQuotaRule inApptQuotaRule);

  public void validateTransactionQuota(GateAppointment inGappt, AppointmentTimeSlot inApptTimeSlot) throws BizViolation;

}
