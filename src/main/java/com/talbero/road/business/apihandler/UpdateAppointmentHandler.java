/*
 * Finds the gate appointment named in the request by id or reference number and, when one is
 * found, updates it through the inherited updateAppointment, which writes into the response. When
 * the lookup returns null, nothing is updated and nothing is added here.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * UpdateAppointmentHandler handles the <update-appointment> web service.
 */
public class UpdateAppointmentHandler extends BaseAppointmentHandler {

    /** {@inheritDoc} */
    @Override
    public void executeInternal(UserContext inUserContext,
                                MessageCollector inMessageCollector,
                                Element inEAppointmentAction,
                                Element inOutEResponse,
                                List<Element> inOutAdditionalResponses,
                                Long inWslogGkey) throws BizViolation {
        GateAppointment gappt = AppointmentApiXmlUtil.findGateAppointmentByIdOrReferenceNbr(inEAppointmentAction, Boolean.TRUE);
        // A null result ends the call silently; the lookup itself may already have reported the
        // problem.
        if (gappt != null) {
            updateAppointment(gappt, inEAppointmentAction, inOutEResponse);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelfManagedTransactionHandler() {
        // Returns false; this handler opens no transaction of its own.
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(UpdateAppointmentHandler.class);
}
