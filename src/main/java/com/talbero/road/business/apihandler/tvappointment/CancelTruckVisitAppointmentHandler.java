/*
 * Cancels each appointment listed under the request's appointments element, committing after each
 * one, and lists the cancelled appointments in an appointments element of the response. Each entry
 * is looked up by appointment number or external reference. Entries that resolve to no appointment
 * are skipped, and a violation on one entry is registered in the collector without stopping the
 * rest. The two not-found violations are lowered to warnings.
 */
package com.talbero.road.business.apihandler.tvappointment;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.apihandler.BaseGateApiHandler;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class CancelTruckVisitAppointmentHandler extends BaseGateApiHandler {

    @Override
    public void executeInternal(UserContext inUserContext,
                                   MessageCollector inMessageCollector,
                                   Element inCancelTruckVisitApptElement,
                                   Element inOutResponse,
                                   List<Element> inOutAdditionalResponses,
                                   Long inWslogGkey) throws BizViolation {

        Element appointments = inCancelTruckVisitApptElement.getChild("appointments");
        // A missing list or an empty list returns without adding anything to the response.
        if (appointments == null) {
            return;
        }
        List<Element> appElements = appointments.getChildren("appointment");
        if (appElements.isEmpty()) {
            return;
        }
        Element apptsResponse = new Element("appointments", inOutResponse.getNamespace());

        for (Element appElem : appElements) {
            try {

                Namespace ns = appElem.getNamespace();
                String refNbr = XmlUtil.getAttributeStringValue(appElem, "external-ref-nbr", ns);
                Long apptNbr = XmlUtil.getAttributeLongValue(appElem, "appointment-nbr", ns);
                // When the lookup returns null, the entry is skipped with no message and gets no
                // response element.
                TruckVisitAppointment appt = TruckVisitAppointment.findTruckVisitAppointmentByIdOrReferenceNumber(apptNbr, refNbr, Boolean.TRUE);
                if (appt == null) {
                    continue;
                }
                appt.forceCancel();
                setResponse(apptsResponse, appt);

                // Committing inside the loop keeps each cancellation even when a later entry
                // fails.
                RoadBizUtil.commit();
            }
            catch (BizViolation inBizViolation) {

                // Only these two not-found keys become warnings; any other violation is registered
                // at its own severity.
                if (inBizViolation.getMessageKey().equals(RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST) ||
                    inBizViolation.getMessageKey().equals(RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST)) {

                    inBizViolation.setSeverity(MessageLevel.WARNING);
                }
                inMessageCollector.registerExceptions(inBizViolation);
            }
        }
        // The appointments element is added even when nothing was cancelled, so the response then
        // holds an empty list.
        inOutResponse.addContent(apptsResponse);

    }

    /**
     * Adds one appointment element with its number and state key, plus the external reference
     * through the optional-attribute call.
     */
    private void setResponse(Element inAppointmentsElement, IAppointment inAppt) {

        Namespace ns = inAppointmentsElement.getNamespace();
        Element apptElement = new Element("appointment", ns);
        XmlUtil.setAttribute(apptElement, "appointment-nbr", String.valueOf(inAppt.getApptNbr()), ns);
        XmlUtil.setOptionalAttribute(apptElement, "external-ref-nbr", inAppt.getApptRefNbr(), ns);
        XmlUtil.setAttribute(apptElement, "state", inAppt.getApptState().getKey(), ns);
        inAppointmentsElement.addContent(apptElement);
    }

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(CancelTruckVisitAppointmentHandler.class);
}
