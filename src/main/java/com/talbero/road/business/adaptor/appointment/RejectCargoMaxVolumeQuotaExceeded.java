/*
 * Checks whether the total cargo volume booked for this appointment's quota rule and time slot is
 * above the rule's maximum volume for the same direction, receival or delivery. execute stores the
 * transaction's appointment in _gappt, which both private methods then read, so they depend on
 * execute having set it first. When the total is over the limit, a severe message carrying the
 * excess is appended instead of throwing.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

public class RejectCargoMaxVolumeQuotaExceeded extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectCargoMaxVolumeQuotaExceeded";
    /**
     * Appointment of the transaction being checked, replaced on each execute call.
     */
    GateAppointment _gappt;

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        _gappt = tran.getTranAppointment();
        if (_gappt != null) {
            isAtrributeExceed();
        }
    }

    private void isAtrributeExceed() {
        AppointmentQuotaRule appointmentQuotaRule = _gappt.getQuotaRule();
        AppointmentTimeSlot appointmentTimeSlot = _gappt.getTimeSlot();
        Double maxValue = 0.0;
        Double sumValue = 0.0;

        // Receival is tested before delivery. A missing rule or an unset volume limit leaves the
        // limit at 0.0, as does an appointment that is neither receival nor delivery.
        if (_gappt.isReceival()) {
            maxValue = appointmentQuotaRule != null && appointmentQuotaRule.getAruleRcvCargoMaxVolume() != null ? appointmentQuotaRule.getAruleRcvCargoMaxVolume().doubleValue() : 0.0;

        } else if (_gappt.isDelivery()) {
            maxValue = appointmentQuotaRule != null && appointmentQuotaRule.getAruleDlvCargoMaxVolume() != null ? appointmentQuotaRule.getAruleDlvCargoMaxVolume().doubleValue() : 0.0;
        }
        // With no rule the total stays 0.0 and cannot exceed the 0.0 limit, so nothing is
        // reported.
        sumValue = appointmentQuotaRule != null ? getTotalCountForSlot(appointmentQuotaRule, appointmentTimeSlot) : 0.0;
        // The comparison is strict: a total equal to the limit is accepted. For example, limit 50
        // and total 65 gives the message argument 15.
        if (sumValue > maxValue) {

            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadApptsPropertyKeys.ERROR_MAX_CARGO_VOLUME_EXCEEDS, null, new Object[]{
                sumValue - maxValue});
        }
    }

    /**
     * Adds getGapptTotalVolumeCm3 over the appointments the finder returns for the rule and slot,
     * keeping only those in _gappt's direction and counting a null volume as 0. The result is 0.0
     * when _gappt is neither receival nor delivery.
     */
    private Double getTotalCountForSlot(AppointmentQuotaRule inAppointmentQtaRule,
                                        AppointmentTimeSlot inApptTimeSlot) {
        Double sumApptAttribute = 0.0;

        // The finder is resolved by bean name on every call.
        AppointmentFinder apptfinder = (AppointmentFinder) Roastery.getBean("appointmentFinder");

        List lstAppts = apptfinder.findAppointmentsByQuotaRule(inAppointmentQtaRule, inApptTimeSlot);
        if (_gappt.isDelivery()) {
            for (GateAppointment gappt : (List<GateAppointment>) lstAppts) {
                if (gappt.isDelivery()) {
                    sumApptAttribute = sumApptAttribute + (gappt.getGapptTotalVolumeCm3() != null ? gappt.getGapptTotalVolumeCm3() : 0.0);
                }
            }
        } else if (_gappt.isReceival()) {
            for (GateAppointment gappt : (List<GateAppointment>) lstAppts) {
                if (gappt.isReceival()) {
                    sumApptAttribute = sumApptAttribute + (gappt.getGapptTotalVolumeCm3() != null ? gappt.getGapptTotalVolumeCm3() : 0.0);
                }
            }
        }
        return sumApptAttribute;
    }
}
