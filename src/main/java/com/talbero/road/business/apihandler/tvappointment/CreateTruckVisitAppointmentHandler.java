/*
 * Creates a truck visit appointment from a request. It resolves the gate from the request's gate
 * position, chooses a time slot for the requested date, creates the appointment, applies the
 * request's values and submits it. A violation in any of these steps is registered in the message
 * collector and ends the request. Otherwise the response is filled from the new appointment.
 */
package com.talbero.road.business.apihandler.tvappointment;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.apihandler.BaseAppointmentHandler;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.Gate;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class CreateTruckVisitAppointmentHandler extends BaseAppointmentHandler {

    @Override
    public void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector, Element inCreateTVAppointmentElement, Element inOutResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        TruckVisitAppointment app;
	    try{
            app = createTruckVisitAppointment(inCreateTVAppointmentElement, inOutResponse);
            setValuesForTruckVisitAppointment(app, inCreateTVAppointmentElement);
            app.submit(inCreateTVAppointmentElement.getChild("appointments"), GateClientTypeEnum.AUTOGATE,null);
        }catch(BizViolation bv){
            inMessageCollector.registerExceptions(bv);
            // Returning here skips the appointment response; the gate-id element may already be in
            // the response if the failure came after the gate lookup.
            return;
        }
        setTruckVisitAppointmentResponse(app,inOutResponse,inMessageCollector);
    }

    private static TruckVisitAppointment createTruckVisitAppointment(Element inCreateTVAppointmentElement, Element inOutResponse) throws BizViolation {

        Namespace ns = inCreateTVAppointmentElement.getNamespace();
        String[] gatePos = GateApiXmlUtil.extractGatePosition(inCreateTVAppointmentElement);
        // The gate id is the first entry of the extracted position, and the gate's id is echoed
        // into the response before a slot is chosen.
        Gate gate = Gate.findGateById(gatePos[0],true);
        inOutResponse.addContent(new Element("gate-id", ns).setText(gate.getGateId()));
        Date appointmentDate = getAppointmentDate(inCreateTVAppointmentElement);
        Date requestedDateTime = getAppointmentDateWithTime(inCreateTVAppointmentElement);
        // When the request carries a date with a time, that value replaces the plain date and the
        // slot must match it exactly; otherwise the slot is chosen for the plain date with
        // exactTimeSlot false.
        Boolean exactTimeSlot = false ;
        if(requestedDateTime != null){
            exactTimeSlot = true;
            appointmentDate = requestedDateTime;
        }
        AppointmentTimeSlot slot = getTimeSlotForAppointment(gate.getGateGkey(), null , appointmentDate , exactTimeSlot, inOutResponse);
        return TruckVisitAppointment.createTruckVisitAppointment(gate, appointmentDate, slot);
	}

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(CreateTruckVisitAppointmentHandler.class);
}
