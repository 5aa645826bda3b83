package com.talbero.road.webservice;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.apihandler.BaseGateApiHandler;
import com.talbero.road.business.apihandler.NotifyArrivalHandler;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitLine;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. Each test takes a key from getTestKey and, where shown, builds truck,
 * tag, lane and container ids from it, so data from one test does not collide with another.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase
		implements RoadTestConstants, IGateWebserviceTestHelper {

	/**
	 * This test confirms that creating an appointment reports an error when no matching equipment order item is found.
	 */

	public void testCheckCorrectEquipmentOrderItemNotFoundError() {
		getTestKey(64);
		String file = "ARGO_38508_AGW-MAPP.xml";
		String gate = "AGW-MAPP";
		String gapptTestContainerId = "LGKC45G19999";
		String gapptTestBookingOrder = "LGKBKG2000";
		String gapptTestCVId = "MSCV55";
		String gapptTestItineraryId = "MSITN";
		String gapptTestServiceId = "MSSRV11";
		String gapptVesselClassId = "MSVSLCL";
		String gapptVesselId = "MSNVES43";
		String gapptLineOperatorId = "MSN";

		Gate gateBasicObj = null;
		LineOperator lineOperator ;
		RoutingPoint tpod;
		CarrierItinerary itinerary;
		CarrierService serviceObject;
		VesselClass vesselClass;
		Vessel vessel;
		Facility fcy;
		VesselVisitDetails cvd;
		Booking bkg = null;
		EquipType eqType;
		startHibernateAtYard1111();
		deleteUnitsForContainer("SRGAPP007");
		try {
			// A BizViolation here is only printed, so the test goes on and the response message
			// check decides the outcome.
			Container.findOrCreateContainer("SRGAPP007", "45G1", DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation){
			inBizViolation.printStackTrace();
		}
		lineOperator = LineOperator.findOrCreateLineOperator(gapptLineOperatorId);
		lineOperator.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR,true);
		lineOperator.updateLineopOrderItemNotUnique(true);
		tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");
		lineOperator.getBzuGkey();
		RoutingPoint.findRoutingPoint("HJH");
		fcy = ContextHelper.getThreadFacility();
		assertNotNull(fcy);
		fcy.getFcyRoutingPoint();

		itinerary = CarrierItinerary.findOrCreateCarrierItinerary(gapptTestItineraryId, null);
		itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});


		serviceObject = CarrierService.findOrCreateCarrierService(gapptTestServiceId,gapptTestServiceId, LocTypeEnum.VESSEL, itinerary);
		vesselClass =
				VesselClass.findOrCreateVesselClass(gapptVesselClassId, gapptVesselClassId, VesselTypeEnum.CELL);
		vessel =
				Vessel.findOrCreateVessel(gapptVesselId, "MSLYD43", "MSRAD43", gapptVesselId, vesselClass,
						lineOperator, StowageSchemeEnum.UNKNOWN);

		cvd =
				VesselVisitDetails.findOrCreateVesselVisitDetails(
						ContextHelper.getThreadFacility(), gapptTestCVId, vessel, serviceObject,
						itinerary, "175", "175", "1");

		VesselVisitLine.createVesselVisitLine(cvd, lineOperator);
		eqType = EquipType.findOrCreateEquipType("2000");

		try {
			bkg = Booking.findOrCreateBooking(gapptTestBookingOrder, lineOperator, cvd.getCvdCv(), FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);
			assertNotNull("Booking is Null", bkg);
			// The booking's only order item is for equipment type 2000, while the request below
			// sends a 45G1 container. That mismatch is what the final assertion expects as
			// ERRKEY__MATCHING_EQOI_NOT_FOUND.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, eqType);
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		Calendar calStart = new GregorianCalendar();
		calStart.setTime(new Date());
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		Date todayDate =  calStart.getTime();
		// appointment date 1 day out
		calStart.add(Calendar.DATE, 1);
		Date tempAppointmentDate = calStart.getTime();

		// rule ends one month from today
		Calendar calEnd = new GregorianCalendar();
		calEnd.setTime(new Date());
		// Ending at 23:59 covers the whole last day of the rule window.
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 0);

		calEnd.add(Calendar.MONTH, 1);
		Date endDate = calEnd.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// This formats local midnight as "yyyy-MM-dd HH:mm" and reads it back in the Argo time
		// zone. The wall clock stays 00:00 but the instant moves into the configured zone.
		Date appointmentDate = XmlUtil.toDate(sdf.format(todayDate), ArgoPropertyResolverProvider.getTimeZone());
		// Truncating to DATE drops any time part, so the hourly slots below start from the rule's
		// first day.
		Date ruleStartDate = DateUtils.truncate(appointmentDate, Calendar.DATE);
		Date ruleEndDate = ruleStartDate;
		ruleEndDate.getTime();
		ruleEndDate = endDate;
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("APPTRULESET38508", "Created in GateWebserviceSaTestSuite");

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, "TEST_RULE_SUBMIT_TRANSACTION_38508", "Created in GateWebserviceSaTestSuite",  appointmentDate, ruleEndDate, 15l, 60l, 0l, null);

		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, 100l);
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, 100l);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 100l);

		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, appointmentDate);

		// All seven days are included, so the rule applies whatever weekday tomorrow falls on.
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);

		List<AppointmentTimeSlot> slots = new ArrayList<AppointmentTimeSlot>();

		Calendar appointmentSlotStart = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		Calendar appointmentSlotEnd = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		appointmentSlotStart.setTime(ruleStartDate);
		// This makes 24 one-hour RF slots. For example, i = 13 gives a slot from 13:00 to 14:00 in
		// the user time zone. Each end is the start plus MILLIS_PER_HOUR.
		for (int i=0; i < 24; i++) {
			appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
			appointmentSlotEnd.setTimeInMillis(appointmentSlotStart.getTimeInMillis() + DateUtils.MILLIS_PER_HOUR);
			AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.RF, appointmentSlotEnd.getTime());
			slots.add(slot);

		}

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				String xml = loadFileAsStringFromClasspath("ARGO_38508_AGW-MAPP.xml");
				assert (xml != null);

				GateConfiguration config = GateConfiguration.findOrCreateGateConfigById("AGW-MAPP", xml);
				TestCase.assertNotNull("GateConfiguration not found", config);

				// Create test gate
				Gate.findOrCreateGateById("AGW-MAPP", "AGW-MAPP", config);
			}
		});

		gateBasicObj = Gate.findGateById(gate);
		// The gate must point at this rule set for the appointment request to use its rule.
		gateBasicObj.updateGateApptRuleSet(quotaRuleSet);
		// Flush writes the pending rule, slots and gate link before the session ends, so the web
		// service call in its own session sees them.
		Roastery.getHibernateApi().flush();
		endHibernate();

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		String xml = "<gate locale='en_US'><create-appointment><appointment-date>"
			+ sdf1.format(tempAppointmentDate)
			+ "</appointment-date><gate-id>"
			+ gate
			+ "</gate-id><truck trucking-co-id=\""
			+ "ACME"
			+ "\"/><booking booking-nbr=\""
			+ gapptTestBookingOrder
			+ "\"/><tran-type>DOE</tran-type>"
			+ "<container eqid=\""
			+ "SRGAPP007"
			+ "\" type='45G1' "
			+ "truck-position='0' door-direction='U' seal-1='' seal-2='' seal-3='' seal-4='' /></create-appointment></gate>";
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull("<create-appointment-response>", eCreateAppointmentResponse);

		// The messages sit on the wrapper element around gate-response, not inside it. Only the
		// first message is checked.
		Element argoResponse = eResponse.getParentElement();
		Element messages = argoResponse.getChild("messages");
		Element message = messages.getChild("message");
		assertEquals("ERRKEY__MATCHING_EQOI_NOT_FOUND",message.getAttribute("message-id").getValue());

	}


	public void testLogOutboundWSMessagesOnError() {
		Long testKey = getTestKey(65);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		// Clearing the log first means the count of 1 below can only come from this test's call.
		clearWslogEntries();

		final ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		List<ArgoWebserviceLogEntry> entries;
		try {
			// Turn on outbound messages with an invalid URL, and WS logging of outboud messages.
			startHibernateWithUser(getUserContext());
			// Outbound messages go to a URL that cannot succeed, with outbound logging on, so the
			// test checks logging on the error path.
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "http://localhost/BAD-URL", ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), ArgoConfig.WS_LOG_GOS, true, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			// Turn on outbound gate-arm and add test task on gate ingate
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_GATE_ARM, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			// The task is added in a new session, after the config settings above have been
			// committed.
			startHibernateWithUser(getUserContext());
			// OpenGateArm runs on submit at ingate, so stage-done below triggers the outbound
			// open-gate-arm message.
			RoadTestUtils.includeTask(_gate, false, "ingate", "OpenGateArm", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();

			// Create truck and AEI tag
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			// Check in truck
				createTruckVisit(testKey);
				// The visit is expected to end in TROUBLE status.
				stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.TROUBLE);
				startHibernateWithUser(getUserContext());

			// Check for WS log entry
			entries = findWslogEntries(null);
			// Even though the outbound call fails, exactly one entry must exist, holding both a
			// request and a response.
			assertEquals("# log entries", 1, entries.size());
			ArgoWebserviceLogEntry wslog = entries.get(0);
			assertEquals("Logged service ID", "gos", wslog.getWslogServiceId());
			assertEquals("Logged message ID", "open-gate-arm", wslog.getWslogMessageId());
			assertTrue("No request", StringUtils.isNotBlank(wslog.getWslogRequest()));
			assertTrue("No response", StringUtils.isNotBlank(wslog.getWslogResponse()));
			endHibernate();
			// Clean up
		} finally {
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "OpenGateArm", GateTaskTimingEnum.ON_SUBMIT);
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.FALSE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			endHibernate();
			clearTransactionsAndUnits(testKey, ctrIds);
			clearWslogEntries();
		}
	}


	public void testOverrideBuiltInApiHandler() {
		Long testKey = getTestKey(66);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		String interceptorName = BaseGateApiHandler.getInterceptorName(NotifyArrivalHandler.class);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearWslogEntries();
		// Removing any leftover interceptor first ensures the built-in handler answers the first
		// call.
		clearCodeExtension(interceptorName);
		try {
			// Create truck
			startHibernateWithUser(getUserContext());
			Truck.findOrCreate("T-" + testId, testId, null, null, false);
			endHibernate();

			// Call API, check for built-in response
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-T"), MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY });

			startHibernateWithUser(getUserContext());
			String groovyFilename = getPrefix() + "-" + interceptorName + ".groovy";
			// The Groovy file name is built from the prefix and the interceptor name. Loading it
			// puts the interceptor in front of the built-in handler.
			RoadTestUtils.loadGroovyCodeExtension(interceptorName, RoadExtensionTypes.GATE_API_HANDLER_INTERCEPTOR, "testdata/extension/" + groovyFilename);
			endHibernate();
			// With the interceptor loaded, the X message is rejected with the custom key.
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-X"), MessageLevel.SEVERE, new PropertyKey[]{ PropertyKeyFactory.valueOf("CUSTOM__CANT_HANDLE_X_TRUCK_HERE") });
			// The T message still yields the built-in error, so the interceptor passes other
			// trucks through to the built-in handler.
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-T"), MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY });
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			clearWslogEntries();
			// The interceptor is removed in finally so later tests see the built-in handler.
			clearCodeExtension(interceptorName);
		}
	}

	public void testRequestPickupAppointments() {
		Long testKey = getTestKey(67);
		// Appointment numbers are the key times ten plus 1 or 2. For example, a key of 67 gives
		// 671 and 672.
		Long dmAppointmentNbr = testKey * 10 + 1;
		Long dfAppointmentNbr = testKey * 10 + 2;
		Long[] gapptNbrs = {dmAppointmentNbr, dfAppointmentNbr};

		startHibernateAtYard1111();
		// Old appointments with these numbers are cleared first so the response holds only the two
		// created here.
		clearAppointments(gapptNbrs);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createAppointmentListData(testKey, dmAppointmentNbr, dfAppointmentNbr);

		// Capture the truck visit info.
		Gate gate = Gate.findGateById("MG", true);
		TruckVisitDetails tvdtls = null;

		// An active visit for truck APT001P is reused if one exists. Otherwise a new one is
		// created at gate MG.
		List<TruckVisitDetails> visits =  TruckVisitDetails.findTVActiveByTruckLicenseNbr("APT001P");
		if (visits != null) {
			if (!visits.isEmpty()) {
				tvdtls = visits.get(0);
			}
		}
		if (tvdtls == null) {
			tvdtls = TruckVisitDetails.create(gate, null, "APT001P");
		}

		Long tvKey = tvdtls.getCvdGkey();
		endHibernate();

			try {
			String xml = "<gate><request-pickup-appointments>"
						 + "<gate-id>MG</gate-id>"
						 + "<truck-visit tv-key=\"" + tvKey + "\"/>"
						 + "<timestamp>2007-10-16T13:00:00</timestamp>"
						 + "</request-pickup-appointments></gate>";

			Element eResponse = invokeArgoWS(xml, true);

			assertEquals("gate-response", eResponse.getName());

			Element eAppointmentsResponse = eResponse.getChild("request-pickup-appointments-response");
			// Children are looked up in the response's own namespace. Lookups without it would not
			// find the namespaced elements.
			Namespace ns = eAppointmentsResponse.getNamespace();
			assertNotNull("<request-pickup-appointments-response>", eAppointmentsResponse);
			Element eAppointments = eAppointmentsResponse.getChild("appointments", ns);
			assertNotNull("<appointments>", eAppointments);
			List<Element> appointments = eAppointments.getChildren("appointment", ns);
			assertEquals("<appointment> elements", 2, appointments.size());

			// Collecting into a set means a number returned twice would leave the count below 2.
			Set<Long> gotAppointments = new HashSet<Long>();
			for (Element eAppointment : appointments) {
				Long appointmentNbr = XmlUtil.getAttributeLongValue(eAppointment, "appointment-nbr", ns);
				assertNotNull("appointmentNbr", appointmentNbr);
				if (appointmentNbr.longValue() == dfAppointmentNbr.longValue()) {
					gotAppointments.add(appointmentNbr);
				} else if  (appointmentNbr.longValue() == dmAppointmentNbr.longValue()) {
					gotAppointments.add(appointmentNbr);
				} else {
					 fail("Unexpected appointment nbr");
				}
			}
			// Two elements and two distinct numbers means each appointment came back exactly once.
			assertEquals("Returned appointment count", 2, gotAppointments.size());
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		} finally {
			// Appointments are cleared in finally whether the test passes or fails.
			startHibernateAtYard1111();
			clearAppointments(gapptNbrs);
			endHibernate();
		}

	}

}
