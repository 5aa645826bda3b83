/*
 * Cancels each appointment listed under the request's appointments element and writes every one it
 * cancels back into a new appointments element on the response. executeInternal reads the id and
 * reference attributes and calls cancelAppointment once per entry. cancelAppointment looks the
 * appointment up through the finder bean inside a PersistenceTemplate callback, cancels it, and
 * then calls setResponse. A BizViolation is caught and registered on the collector instead of
 * being thrown, and the two "does not exist" keys are lowered to warnings, so one bad entry does
 * not stop the others.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class CancelAppointmentHandler extends BaseGateApiHandler
{
	@Override
	public void executeInternal(final UserContext inUserContext, final MessageCollector inMessageCollector, final Element inCancelAppointmentElement, final Element inOutResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation
	{
		Element appointments = inCancelAppointmentElement.getChild("appointments");
		// With no appointments element, or one with no appointment children, the method returns
		// before any appointments element is added to the response.
		if (appointments == null) return;

		List<Element> appElements = appointments.getChildren("appointment");
		if (appElements.isEmpty()) return;

		// The response element takes the response's namespace, while the attributes below are read
		// with each request element's own namespace.
		Element apptsResponse = new Element("appointments", inOutResponse.getNamespace());
		for (Element appElem: appElements) {
			final Namespace ns = appElem.getNamespace(); // Use the namespace from the incoming doc
			// Either attribute may be absent, and both are passed on as they are; the finder
			// chooses between id and reference number.
			final Long apptNbr = XmlUtil.getAttributeLongValue(appElem, "appointment-nbr", ns);
			final String refNbr = XmlUtil.getAttributeStringValue(appElem, "external-ref-nbr", ns);

			cancelAppointment(apptNbr, refNbr, apptsResponse, inMessageCollector);
		}
		// This is added after the loop, so the response carries an appointments element even when
		// every entry failed and it is empty.
		inOutResponse.addContent(apptsResponse);
	}

	private void cancelAppointment(final Long inApptNbr, final String inRefNbr,
	                               final Element inApptsResponse, final MessageCollector inMessageCollector)
	{
		final IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		final AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		// A new template and callback are made for each appointment, so each cancellation runs in
		// its own doInTransaction call.
		PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				try {
					GateAppointment appt = af.findGateAppointmentByIdOrReferenceNbr(inApptNbr, inRefNbr, true);
					if (appt != null) {
						appt.cancelAppointment(null);
						// The number and date update, with the "CANCELED" marker, runs only when
						// the APPT_TIME_ON_TV_ATTACH setting is off for the thread's user context.
						if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
							appMgr.updateApptNbrAndDate(appt.getGapptGkey(), null, false, "CANCELED");
						}

						// Only appointments that were found and cancelled without a violation
						// reach the response; a null lookup result adds neither a response entry
						// nor a message.
						CancelAppointmentHandler.this.setResponse(inApptsResponse, appt);
					}
				} catch (BizViolation inBizViolation) {
					// Only these two not-found keys are downgraded to WARNING; any other violation
					// keeps its severity, and both kinds are registered rather than rethrown.
					if (inBizViolation.getMessageKey().equals(RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST) ||
							inBizViolation.getMessageKey().equals(RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST)) {
						inBizViolation.setSeverity(MessageLevel.WARNING);
					}
					inMessageCollector.registerExceptions(inBizViolation);
				}
			}
		});
	}

	private void setResponse(final Element inAppointmentsElement, final IAppointment inAppt)
	{
		Namespace ns = inAppointmentsElement.getNamespace();
		Element apptElement = new Element("appointment", ns);
		XmlUtil.setAttribute(apptElement, "appointment-nbr", String.valueOf(inAppt.getApptNbr()), ns);
		// The reference number goes through setOptionalAttribute, unlike the number and state,
		// which use setAttribute.
		XmlUtil.setOptionalAttribute(apptElement, "external-ref-nbr", inAppt.getApptRefNbr(), ns);
		XmlUtil.setAttribute(apptElement, "state", inAppt.getApptState().getKey(), ns);
		inAppointmentsElement.addContent(apptElement);
	}

	@Override
	public boolean isSelfManagedTransactionHandler() {
		return false;
	}
}
