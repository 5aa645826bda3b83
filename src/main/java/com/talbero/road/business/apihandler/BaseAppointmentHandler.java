/*
 * Reads gate-API appointment XML into gate and truck-visit appointment entities, picks time slots
 * for them, and writes the results back into response elements. updateAppointment is the main
 * path: it checks the appointment state and gate, reads the requested date and time, decides
 * whether a new slot is needed, fills the appointment from the XML, and then either submits it
 * through the appointment manager or saves it directly. It ends by writing the response with
 * setGateAppointmentResponse. The static helpers read single request fields or build response
 * fragments. Subclasses reach this code through the execute path inherited from
 * BaseGateApiHandler.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public abstract class BaseAppointmentHandler extends BaseGateApiHandler implements GateApiConstants {

	/**
	 * Parses the appointment-date child, looked up in the element's own namespace, into a Date
	 * with no fallback value. A null element gives null.
	 */
	@Nullable
	protected static Date getAppointmentDate(Element inElement) {
		if (inElement == null) {
			return null;
		}
		final Namespace ns = inElement.getNamespace();
		final Element appDate = inElement.getChild("appointment-date", ns);
		final Date appointmentDate = XmlUtil.toDate(appDate.getValue(), null);
		LOGGER.debug("appointmentDate " + appointmentDate);
		return appointmentDate;
	}

	/**
	 * Reads the validation-only attribute of the appointment child and defaults to false when the
	 * attribute is absent. updateAppointment passes the result as the last argument of
	 * submitGateAppointment.
	 */
	protected static boolean getIsAppointmentValidationOnly(Element inEAppointmentAction) {
		final Namespace ns = inEAppointmentAction.getNamespace();
		return XmlUtil.getAttributeBooleanValue(inEAppointmentAction.getChild("appointment",
				ns), "validation-only", false, ns);
	}

	/**
	 * Joins the appointment-date and appointment-time values with a "T" into one string and parses
	 * it, so date D and time T become "DT". The result is null when there is no appointment-time
	 * element or its value is null. A non-null result therefore means the request asked for a
	 * specific time.
	 */
	@Nullable
	protected static Date getAppointmentDateWithTime(Element inElement) {
		if (inElement == null) {
			return null;
		}
		final Namespace ns = inElement.getNamespace();
		Date requestedDateTime = null;
		final Element appDate = inElement.getChild("appointment-date", ns);
		final Element apptTime = inElement.getChild("appointment-time", ns);
		if (apptTime != null) {
			final String timeComp = apptTime.getValue();
			if (timeComp != null) {
				String dateString = appDate.getValue() + "T" + timeComp;
				requestedDateTime = XmlUtil.toDate(dateString, null);
				LOGGER.debug("requestedDateTime " + requestedDateTime);
			}
		}
		return requestedDateTime;
	}

	/**
	 * Copies the truck, chassis-profile and driver sub-elements onto the truck-visit appointment,
	 * then the optional external reference and run number, and finally any custom flex fields.
	 */
	protected static void setValuesForTruckVisitAppointment(TruckVisitAppointment inTvAppt,
															Element inTvApptElement) throws BizViolation {
		final Namespace ns = inTvApptElement.getNamespace();
		AppointmentApiXmlUtil.extractAppointmentTruckDetails(inTvAppt, inTvApptElement.getChild("truck"));
		AppointmentApiXmlUtil.extractAppointmentChassisProfileDetails(inTvAppt, inTvApptElement.getChild("chassis-profile"));
		AppointmentApiXmlUtil.extractAppointmentDriverDetails(inTvAppt, inTvApptElement.getChild("driver"));
		String externalRefNbr = XmlUtil.getText(inTvApptElement.getChild("external-ref-nbr",ns));
		// The reference is updated only when the text lookup returns non-null, so an absent
		// element leaves the current value as it is.
		if (externalRefNbr != null) {
			inTvAppt.updateReferenceNumber(externalRefNbr);
		}
		String runNbrText = XmlUtil.getText(inTvApptElement.getChild("run-nbr",ns));
		if (runNbrText != null) {
			// Long.valueOf throws NumberFormatException when run-nbr text is not a whole number.
			inTvAppt.updateTvApptRunNumber(Long.valueOf(runNbrText));
		}


		GateApiXmlUtil.setEntityCustomFlexFields(inTvAppt, inTvApptElement);
	}

	/**
	 * Resolves each appointment child to a gate appointment, either by its appointment number or
	 * by its external reference. It applies the container updates and returns the appointments in
	 * document order. A null element or an element with no appointment children gives null, never
	 * an empty array.
	 */
	public static GateAppointment[] extractGateAppointments(Element inAppointments) throws BizViolation {
		if (inAppointments == null) {
			return null;
		}
		List<Element> appElements = inAppointments.getChildren("appointment");
		if (appElements.isEmpty()) {
			return null;
		}
		GateAppointment[] appointments = new GateAppointment[appElements.size()];
		int i = 0;
		// The finder bean is looked up once and reused for every child in the loop.
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		for (Element appElem : appElements) {
			final Namespace ns = appElem.getNamespace();
			Long apptNbr = XmlUtil.getAttributeLongValue(appElem, "appointment-nbr", ns);
			String refNbr = XmlUtil.getAttributeStringValue(appElem, "external-ref-nbr", ns);
			// Both the number and the reference are passed, and either may be null when its
			// attribute is missing.
			final GateAppointment appt = af.findGateAppointmentByIdOrReferenceNbr(apptNbr, refNbr, true);
			updateGateAppointment(appt, appElem);
			appointments[i++] = appt;
		}
		return appointments;
	}

	/**
	 * Applies only the container attributes that are present. A null appointment, a null element
	 * or a missing container child makes the call a no-op, and existing values stay unchanged.
	 */
	private static void updateGateAppointment(final GateAppointment inAppt, final Element inAppElem) {
		//Process the inAppElem to update other Appointment Information
		if (inAppt == null || inAppElem == null) {
			return;
		}
		final Namespace ns = inAppElem.getNamespace();
		final Element ctrElem = inAppElem.getChild("container");
		if (ctrElem == null) {
			return;
		}
		if (XmlUtil.hasAttribute(ctrElem, "truck-position", ns)) {
			inAppt.setGapptCtrTruckPosition(XmlUtil.getAttributeIntegerValue(ctrElem, "truck-position", ns));
		}
		if (XmlUtil.hasAttribute(ctrElem, "door-direction", ns)) {
			inAppt.setGapptCtrDoorDirection(DoorDirectionEnum.getEnum(
					XmlUtil.getAttributeStringValue(ctrElem, "door-direction", ns)));
		}
	}

	/**
	 * Adds appointment fields to the response in a fixed order: number, slot, booking, tran-type,
	 * x-ray flag, container, chassis, import release, truck details, reference and import delivery
	 * order. Nothing is written if the thread's message collector holds a SEVERE message, so a
	 * failed request returns no appointment details.
	 */
	public static void setGateAppointmentResponse(Element inOutResponse, GateAppointment inApp) {
		if (RoadBizUtil.getMessageCollector().containsMessageLevel(MessageLevel.SEVERE)) {
			return;
		}
		Namespace ns = inOutResponse.getNamespace();
		if (inApp != null && inApp.getApptNbr() != null) {
			inOutResponse.addContent(new Element("appointment-nbr", ns)
					.setText(inApp.getGapptNbr().toString()));
		}

		AppointmentApiXmlUtil.setAppointmentSlotInResponse(inApp.getSlotStartDate(),
				inApp.getSlotEndDate(), inOutResponse);

		EqBaseOrder eqo = inApp.getGapptOrder();
		ScopedBizUnit lineOp = inApp.getGapptLineOperator();
		// A booking element is added when an order or a line operator is known. Each of its
		// attributes is set independently.
		if (eqo != null || lineOp != null) {
			Element bookingElement = new Element("booking", ns);
			if (eqo != null) {
				bookingElement.setAttribute("booking-nbr", eqo.getEqboNbr(), ns);
			}
			if (lineOp != null) {
				bookingElement.setAttribute("line", lineOp.getBzuId(), ns);
			}
			inOutResponse.addContent(bookingElement);
		}

		// tran-type is always written and has empty text when the appointment has no transaction
		// type.
		inOutResponse.addContent(new Element("tran-type", ns)
				.setText(inApp.getGapptTranType() != null ? inApp.getGapptTranType().getKey() : ""));

		// The appointment element with requires-xray is added only when the flag is non-null, so
		// an absent flag stays distinct from false.
		if (inApp.getGapptIsXrayRequired() != null) {
			Element appointmentElement = new Element("appointment", ns);
			appointmentElement.setAttribute("requires-xray", inApp.getGapptIsXrayRequired().toString(), ns);
			inOutResponse.addContent(appointmentElement);
		}

		String containerNbr = inApp.getGapptCtrId();
		if (containerNbr != null) {
			Element containerElement = new Element("container", ns);
			containerElement.setAttribute("eqid", containerNbr, ns);
			inOutResponse.addContent(containerElement);
		}

		String chassisNbr = inApp.getGapptChassisId();
		Boolean chassisIsOwners = inApp.getGapptChsIsOwners();
		// A chassis element is added when either the chassis id or the owner flag is known.
		if (chassisNbr != null || chassisIsOwners != null) {
			Element chassisElement = new Element("chassis", ns);
			if (chassisNbr != null) {
				chassisElement.setAttribute("eqid", chassisNbr, ns);
			}
			if (chassisIsOwners != null) {
				chassisElement.setAttribute("is-owners", chassisIsOwners.toString(), ns);
			}
			inOutResponse.addContent(chassisElement);
		}

		final String importReleaseNbr = inApp.getGapptImportReleaseNbr();
		if (importReleaseNbr != null) {
			inOutResponse.addContent(new Element("import-release-nbr", ns)
					.setText(importReleaseNbr));
		}

		AppointmentApiXmlUtil.setTruckDetailsInResponse(inApp, inOutResponse);

		AppointmentApiXmlUtil.setReferenceNbrInResponse(inApp, inOutResponse);

		AppointmentApiXmlUtil.setImportDeliveryOrderInResponse(inApp, inOutResponse);
	}

	/*
	 * Returns an available time slot for an appointment of tranSubType on
	 * appointmentDate in gate gkey. exactTime is set to true if user wants the
	 * start time of the timeslot to exactly match that of the appointmentDate.
	 * Other-wise start time of the slot may not exactly match appointmentDate.
	 */
	public static AppointmentTimeSlot getTimeSlotForAppointment(Long inGateGkey,
																TranSubTypeEnum inTranSubTypeEnum, Date inAppointmentDate, Boolean inExactTime,
																Element inOutResponse) throws BizViolation {
		// Delegates to the full overload with no trucking-company key.
		return getTimeSlotForAppointment(inGateGkey, inTranSubTypeEnum, inAppointmentDate, inExactTime, inOutResponse, null);
	}

	/**
	 * Rebuilds the requested moment in the thread user's time zone and asks the appointment
	 * manager for a slot. It passes along the exact-time flag and the optional trucking-company
	 * key.
	 */
	public static AppointmentTimeSlot getTimeSlotForAppointment(Long inGateGkey,
																TranSubTypeEnum inTranSubTypeEnum, Date inAppointmentDate, Boolean inExactTime,
																Element inOutResponse, Serializable inTrkcGkey) throws BizViolation {
		IAppointmentManager apptMgr = (IAppointmentManager) Roastery
				.getBean("appointmentManager");
		Calendar cal = new GregorianCalendar();
		cal.setTime(inAppointmentDate);
		// The day, month, year, hour and minute are read in the JVM default zone and set on a
		// calendar in the user's zone. This keeps the same wall-clock reading, not the same
		// instant.
		Calendar appDateInUserTimeZone = new GregorianCalendar(ContextHelper
				.getThreadUserTimezone());
		appDateInUserTimeZone.set(Calendar.DAY_OF_MONTH, cal
				.get(Calendar.DAY_OF_MONTH));
		appDateInUserTimeZone.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		appDateInUserTimeZone.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		// Set Hour And Minute from request, second and millisecond to zero.

		appDateInUserTimeZone.set(Calendar.HOUR_OF_DAY, cal
				.get(Calendar.HOUR_OF_DAY));
		appDateInUserTimeZone.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		// Seconds and milliseconds are zeroed, so a request at 10:15:42.500 becomes 10:15:00.000
		// before the slot lookup.
		appDateInUserTimeZone.set(Calendar.SECOND, 0);
		appDateInUserTimeZone.set(Calendar.MILLISECOND, 0);

		// The calendar is converted through the DST-safe helper before it is used for the slot
		// lookup.
		final Date apptDate = DateUtil
				.getDSTSafeCalendarTime(appDateInUserTimeZone);
		return apptMgr.getAppointmentTimeSlot(inGateGkey,
				inTranSubTypeEnum, apptDate, null, inExactTime, inOutResponse, inTrkcGkey);
	}

	/**
	 * Writes truck-visit details only when the collector has no error. The order is: number, slot,
	 * driver card, truck, reference, then an appointments list with each linked gate appointment's
	 * number and optional external reference. A null or empty set adds no appointments element.
	 */
	public static void setTruckVisitAppointmentResponse(TruckVisitAppointment inApp, Element inOutResponse,
														MessageCollector inMessageCollector) {
		if (!inMessageCollector.hasError()) {
			Namespace ns = inOutResponse.getNamespace();

			AppointmentApiXmlUtil.setAppointmentNbrInResponse(inApp, inOutResponse);

			AppointmentApiXmlUtil.setAppointmentSlotInResponse(inApp.getSlotStartDate(),
					inApp.getSlotEndDate(), inOutResponse);

			String driverCardId = inApp.getTvapptDriverCardId();
			if (driverCardId != null) {
				Element driverElement = new Element("driver");
				driverElement.setAttribute("card-id", driverCardId, ns);
				inOutResponse.addContent(driverElement);
			}

			AppointmentApiXmlUtil.setTruckDetailsInResponse(inApp, inOutResponse);

			AppointmentApiXmlUtil.setReferenceNbrInResponse(inApp, inOutResponse);

			Set<GateAppointment> appointments = inApp.getTvapptGateApptSet();
			if (appointments != null && !appointments.isEmpty()) {
				Element apptsElement = new Element("appointments", ns);
				for (GateAppointment appt : appointments) {
					Element apptElement = new Element("appointment", ns);
					XmlUtil.setAttribute(apptElement, "appointment-nbr", String.valueOf(appt.getApptNbr()), ns);
					String refNbr = appt.getApptRefNbr();
					if (refNbr != null) {
						apptElement.setAttribute("external-ref-nbr", refNbr, ns);
					}
					apptsElement.addContent(apptElement);
				}
				inOutResponse.addContent(apptsElement);
			}
		}
	}

	/**
	 * A null gkey means the appointment is being created. Only appointments in CREATED state can
	 * be changed, and any other state throws a BizViolation carrying the appointment number and
	 * state.
	 */
	public void updateAppointment(GateAppointment inGappt, Element inEAppointmentAction,
								  Element inOutEResponse)
			throws BizViolation {
		final boolean isCreate = inGappt.getGapptGkey() == null;
		final Namespace ns = inEAppointmentAction.getNamespace();
		if (!AppointmentStateEnum.CREATED.equals(inGappt.getApptState())) {
			throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS,
					null, new Object[]{inGappt.getApptNbr()}, inGappt.getApptState());
		}
		String[] gatePos = GateApiXmlUtil.extractGatePosition(inEAppointmentAction);
		// The first entry of the extracted gate position is used as the gate id.
		Gate gate = Gate.findGateById(gatePos[0], true);
		// A new gate is taken from the request. An existing gate must equal the requested gate,
		// otherwise the update is rejected.
		if (inGappt.getGapptGate() == null) {
			inGappt.setGapptGate(gate);
		} else {
			if (!inGappt.getGapptGate().equals(gate)) {
				throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE, null);
			}
		}
		// The gate id is written to the response before any of the later checks run.
		inOutEResponse.addContent(new Element("gate-id", ns).setText(gate.getGateId()));
		Date appointmentDate = getAppointmentDate(inEAppointmentAction);
		Date requestedDateTime = getAppointmentDateWithTime(inEAppointmentAction);
		boolean isAppValidationOnly = getIsAppointmentValidationOnly(inEAppointmentAction);
		boolean validate = XmlUtil.getAttributeBooleanValue(inEAppointmentAction.getChild("appointment", ns),
				"validate", true, ns);
		// When a time was requested, the slot's start must match it exactly, and the full
		// date-time replaces the date-only value.
		Boolean exactTimeSlot = false;
		if (requestedDateTime != null) {
			exactTimeSlot = true;
			appointmentDate = requestedDateTime;
		}

		// Renaming must run before the eq-order child is read further down.
		AppointmentApiXmlUtil.renameBookingToEqOrder(inEAppointmentAction);
		LOGGER.debug("Appointment is requested for " + appointmentDate);
		// These one-element arrays act as out-parameters that getOrderAndSubType fills with the
		// order and the sub-type.
		EquipmentOrder[] eqo = new EquipmentOrder[1];
		TranSubTypeEnum[] subType = new TranSubTypeEnum[1];
		Element eTranType = inEAppointmentAction.getChild("tran-type", ns);
		GateApiXmlUtil.getOrderAndSubType(inEAppointmentAction, eTranType.getText(), null, true, subType,
				eqo);
        // Get the Trucking Company
        Element eTruck = inEAppointmentAction.getChild("truck",ns);
        // Stays null when the truck element, its trucking-co-id attribute or the matching company
        // is missing. The slot lookup then runs without a company.
        Serializable trkcGkey = null;
        if ( eTruck != null && eTruck.getAttribute("trucking-co-id") != null && eTruck.getAttribute("trucking-co-id").getValue() != null){
            TruckingCompany trkc = TruckingCompany.findTruckingCompany(eTruck.getAttribute("trucking-co-id").getValue());
            if ( trkc != null ) {
                trkcGkey = trkc.getBzuGkey();
            }
        }

		// see if update to timeslot is required or not
		boolean getNewTimeSlot = false;
		// For an existing appointment, a new slot is needed when the sub-type changes or when the
		// requested time differs at whole-second precision. With milliseconds zeroed, 10:00:00.300
		// and 10:00:00.900 compare equal, but 10:00 and 10:30 differ.
		if (!isCreate) {
			if (!subType[0].equals(TransactionTypeUtil.getTranSubTypeEnum(inGappt.getGapptTranType()))) {
				getNewTimeSlot = true;
			}
			Calendar currentTime = new GregorianCalendar();
			currentTime.setTime(inGappt.getGapptRequestedDate());
			currentTime.set(Calendar.MILLISECOND, 0);

			Calendar newTime = new GregorianCalendar();
			newTime.setTime(appointmentDate);
			newTime.set(Calendar.MILLISECOND, 0);
			if (DateUtil.getDSTSafeCalendarTime(currentTime).compareTo(
					DateUtil.getDSTSafeCalendarTime(newTime)) != 0) {
				// If new time then clear reference to inGappt and instantiate a
				// new appointment.
				if (inGappt.getGapptTruckVisitAppointment() != null) {
					// The time cannot change while the appointment belongs to a truck-visit
					// appointment.
					throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_TIME, null,
							new Object[]{inGappt.getApptNbr()});
				}
				// The unit link is cleared, and the old appointment is cancelled and replaced.
				// From here on the method works on the replacement.
				inGappt.clearReferenceToUnit();
				inGappt = (GateAppointment) inGappt.cancelCreateNewAppt();
				LOGGER
						.debug("Updating date and time, so cancelling"
								+ inGappt.getApptNbr() + " and creating a new appointment");
				getNewTimeSlot = true;
			}
		}

		// The old container id is captured before setValuesForAppointment can overwrite it, and it
		// is later passed to submitGateAppointment.
		String oldCtrId = inGappt.getGapptCtrId();
		// The stored type is the trucker-friendly form of the sub-type, while the slot lookup
		// below uses the raw sub-type.
		inGappt.setGapptTranType(TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(subType[0]));
		AppointmentApiXmlUtil.setValuesForAppointment(inGappt, inEAppointmentAction, eqo[0]);
		// A slot is fetched only for a new appointment or when a change requires one. The
		// requested date is stored together with the slot.
		if (isCreate || getNewTimeSlot) {
			final AppointmentTimeSlot slot = getTimeSlotForAppointment(gate.getGateGkey(), subType[0],
					appointmentDate, exactTimeSlot, inOutEResponse, trkcGkey);
			inGappt.setGapptRequestedDate(appointmentDate);
			inGappt.setGapptTimeSlot(slot);
		}
		Element eEqOrder = inEAppointmentAction.getChild("eq-order", ns);
		if (eEqOrder != null) {
			if (eEqOrder.getAttribute("order-nbr") != null) {
				inGappt.setGapptOrderNbr(eEqOrder.getAttribute("order-nbr").getValue());
			}
		}


		// validate defaults to true and routes through the manager's submit. When it is false,
		// only new appointments are saved here, and existing ones get no explicit save.
		if (validate) {
			IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
			appMgr.submitGateAppointment(inGappt, isCreate, oldCtrId, getNewTimeSlot,
					GateClientTypeEnum.AUTOGATE, isAppValidationOnly);
		} else if (isCreate) {
			inGappt.saveAppointment();
		}
		// The response is written last and is skipped when SEVERE messages were collected.
		setGateAppointmentResponse(inOutEResponse, inGappt);
	}

	private static final Logger LOGGER = Logger.getLogger(BaseAppointmentHandler.class);

}
