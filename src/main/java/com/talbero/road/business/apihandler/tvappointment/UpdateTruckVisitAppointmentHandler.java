/*
 * Updates a truck visit appointment that is still in CREATED state, or creates one when the lookup
 * returns none. The appointment is found by number or external reference, and its gate must match
 * the request's gate. A change of requested date or time cancels it and saves a replacement with a
 * newly chosen slot. executeInternal then applies the request's values and submits the result. It
 * registers any violation, merges the messages from RoadBizUtil's collector and builds the
 * response.
 */
package com.talbero.road.business.apihandler.tvappointment;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.apihandler.AppointmentApiXmlUtil;
import com.talbero.road.business.apihandler.BaseAppointmentHandler;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public class UpdateTruckVisitAppointmentHandler extends BaseAppointmentHandler {

    @Override
	public void executeInternal(UserContext inUserContext,
			MessageCollector inMessageCollector, 
			Element inUpdateTruckVisitAppointment, 
			Element inOutResponse, 
			List<Element> inOutAdditionalResponses, 
			Long inWslogGkey) throws BizViolation {

        // A null request returns with no response and no messages.
        if (inUpdateTruckVisitAppointment == null) {
            return;
        }
        TruckVisitAppointment appt = null;
        try{
            appt = updateTruckVisitAppointment(inUpdateTruckVisitAppointment,inOutResponse);
            setValuesForTruckVisitAppointment(appt, inUpdateTruckVisitAppointment);
            appt.submit(inUpdateTruckVisitAppointment.getChild("appointments"), GateClientTypeEnum.AUTOGATE,null);
        }catch(BizViolation inBizViolation){
            inMessageCollector.registerExceptions(inBizViolation);
        }
        // Messages gathered by RoadBizUtil during the update are merged into the caller's
        // collector.
        ArgoUtils.appendMessagesToCollector(inMessageCollector, RoadBizUtil.getMessageCollector().getMessages());
        setTruckVisitAppointmentResponse(appt, inOutResponse,inMessageCollector);
    }

    public TruckVisitAppointment updateTruckVisitAppointment(Element inETruckVisitAppointment, Element inOutEResponse) throws BizViolation {

        TruckVisitAppointment tvAppointment = findTruckVisitAppointment(inETruckVisitAppointment);
        // Only an appointment in CREATED state may be updated; any other state throws with the
        // appointment number and its current state.
        if (tvAppointment != null && !AppointmentStateEnum.CREATED.equals(tvAppointment.getApptState())) {
            throw BizViolation.create(
                    RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS,
                    null, new Object[]{tvAppointment.getApptNbr()}, tvAppointment.getApptState());
        }
        Namespace ns = inETruckVisitAppointment.getNamespace();

        String[] gatePos = GateApiXmlUtil.extractGatePosition(inETruckVisitAppointment);
        Gate gate = Gate.findGateById(gatePos[0],true);
        inOutEResponse.addContent(new Element("gate-id", ns).setText(gate.getGateId()));
        // An existing appointment cannot move to another gate; the gate-id has already been added
        // to the response when this check throws.
        if (tvAppointment != null && !tvAppointment.getTvapptGate().equals(gate)) {
            throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE, null);
        }

        Date appointmentDate = getAppointmentDate(inETruckVisitAppointment);
        Date requestedDateTime = getAppointmentDateWithTime(inETruckVisitAppointment);
        // A date with a time from the request replaces the plain date and asks for an exact slot
        // match; without one, the slot is chosen for the plain date.
        Boolean exactTimeSlot = false;
        if (requestedDateTime != null){
            exactTimeSlot = true;
            appointmentDate = requestedDateTime;
        }
        // With no existing appointment, a new one is created on the requested gate and slot.
        if (tvAppointment == null) {
            AppointmentTimeSlot slot = getTimeSlotForAppointment(gate.getGateGkey(), null, appointmentDate, exactTimeSlot, inOutEResponse);
            tvAppointment = TruckVisitAppointment.createTruckVisitAppointment(null, gate, appointmentDate, slot);

        } else {
            Calendar currentTime = new GregorianCalendar();
            currentTime.setTime(tvAppointment.getTvapptRequestedDate());
            // Milliseconds are zeroed on both times, so a difference under one second is not a
            // change; for example, 10:00:00.250 and 10:00:00.000 compare equal.
            currentTime.set(Calendar.MILLISECOND, 0);
            Calendar newTime = new GregorianCalendar();
            newTime.setTime(appointmentDate);
            newTime.set(Calendar.MILLISECOND, 0);

            // Only a real change in requested date or time replaces the appointment; otherwise the
            // existing one is returned as found, and executeInternal applies the remaining values.
            if (DateUtil.getDSTSafeCalendarTime(currentTime).compareTo(DateUtil.getDSTSafeCalendarTime(newTime)) != 0) {
                // From here the reference points at the appointment returned by the cancel call,
                // so the slot changes and the save act on that one.
                tvAppointment = tvAppointment.forceCancelCreateNewAppt();
                LOGGER.debug("Updating date and time, so cancelling" + tvAppointment.getApptNbr() + " and creating a new tvAppointment");
                AppointmentTimeSlot slot = getTimeSlotForAppointment(gate.getGateGkey(), null, appointmentDate, exactTimeSlot, inOutEResponse);
                // When no slot is found, the slot fields and the requested date are left as they
                // are, and the appointment is still saved.
                if(slot != null){
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, slot.getAtslotStartDate());
                    fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, slot.getAtslotEndDate());
                    fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY,slot.getAtslotQuotaRule().getAruleGkey());
                    fcs.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE,appointmentDate);
                    tvAppointment.applyFieldChanges(fcs);
                }
                tvAppointment.saveAppointment();
            }
        }
        return tvAppointment;
	}

    @Nullable
    public TruckVisitAppointment findTruckVisitAppointment(Element inEAppointmentReferenceParent) throws BizViolation {
        // These children are read without a namespace.
        Element apptNbrElement = inEAppointmentReferenceParent.getChild("appointment-nbr");
        Element referenceNbrElement = inEAppointmentReferenceParent.getChild("external-ref-nbr");
        Long apptNbr = AppointmentApiXmlUtil.getElementLongValue(apptNbrElement, "appointment-nbr");
        TruckVisitAppointment appt;
        // The appointment number takes precedence over the external reference, and a request with
        // neither element throws.
        if (apptNbr != null) {
            appt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr, Boolean.TRUE);
        } else {
            if(referenceNbrElement == null){
                throw BizViolation.create(RoadApptsPropertyKeys.GATE__APPOINTMENT_NBR_OR_REF_REQUIRED,null);
            }
            String refNbr = referenceNbrElement.getText();
            appt = TruckVisitAppointment.findTruckVisitAppointmentByExternalReferenceNbr(refNbr, Boolean.TRUE);
        }
        return appt;
    }

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(UpdateTruckVisitAppointmentHandler.class);
}
