package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.apihandler.tvappointment.UpdateTruckVisitAppointmentHandler;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.Set;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Test methods that exercise creating and updating truck visit and gate appointments through
 * the appointment web service, checking the resulting stored state.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/** 
	 * Test creating and Modifying a truck visit appointment  
	 * through a web service call.
	 * 
	 */
	public void testCreateUpdateTruckVisitAppointment()throws Exception{

        Long testKey = 16659L;
        Long anotherTestKey = 166591L;
		String testId = String.valueOf(testKey);
		String anotherTestId = String.valueOf(anotherTestKey);
        
		// Leftover appointments keyed by these numbers are cleared first, so the created
		// appointment and its asserted fields come only from this run.
		clearTruckVisitAppointments(testKey);
		clearTruckVisitAppointments(anotherTestKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		// The update message switches the driver to anotherTestId, so that second driver must
		// already exist before the update is submitted.
		TruckDriver anotherDriver = createDriver(anotherTestId, anotherTestId, anotherTestId, anotherTestId);
		assertNotNull(anotherDriver);
		endHibernate();
		
		Date dateWithTime = getRequestedDateWithTime(1,true);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything after the first 11 characters, which is the time part if the date is
		// the first 10 characters (as substring(0,10) below assumes) plus one separator.
		String reqtime = dateStr.substring(11); 

		Date date1WeekAhead = getRequestedDateWithTime(8,true);
		String date1WeekAheadStr = XmlUtil.format(date1WeekAhead);			

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// The create message must carry testId for the driver card, truck license, truck id,
		// company and reference number, and testKey as the run number, as asserted below.
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);
		assertNotNull(tvAppt.getTruckDriver());
		assertEquals("Driver cardId is not "+ testId,
				testId,
				tvAppt.getTruckDriver().getDriverCardId());
		assertEquals("Truck license is not set",
				testId,
				tvAppt.getTruckLicenseNbr());
		assertEquals("Truck Id is not set",
				testId,
				tvAppt.getTruckId());
		TruckingCompany truckingCompany = tvAppt.getTruckingCompany();
		assertNotNull(truckingCompany);
		assertEquals("Trucking company is not set",
				testId,
				truckingCompany.getBzuId());
		assertEquals("Reference number is not set in the truck visit appointment",
				testId,
				tvAppt.getApptRefNbr());

		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		assertEquals("Run nbr should be set from the api",
				testKey,
				tvAppt.getTvapptRunNbr());
		endHibernate();

		startHibernateWithUser(getUserContext());

		// replaceFirst treats its first argument as a regex; '%' is not special there, and a
		// digits-only replacement has no '$' or '\' to escape.
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr));

		// apptNbr is reassigned because the update response may name a different appointment; the
		// final lookup below checks against this updated number.
		apptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);

		assertNotNull(tvAppt.getTruckDriver());
		assertEquals("Driver cardId should be updated ",
				anotherTestId,
				tvAppt.getTruckDriver().getDriverCardId());
		assertEquals("Truck license is not set",
				anotherTestId,
				tvAppt.getTruckLicenseNbr());
		assertEquals("Truck Id is not set",
				anotherTestId,
				tvAppt.getTruckId());
		truckingCompany = tvAppt.getTruckingCompany();
		assertNotNull(truckingCompany);
		assertEquals("Trucking company is not set",
				anotherTestId,
				tvAppt.getTruckingCompany().getBzuId());
		assertEquals("Reference number is not set in the truck visit appointment",
				anotherTestId,
				tvAppt.getApptRefNbr());

		// The update keeps the same requested date and time, and the appointment is expected to
		// stay CREATED.
		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		assertEquals("Run nbr should be set from the api",
				anotherTestKey,
				tvAppt.getTvapptRunNbr());
		endHibernate();

		//update request for the 2nd time with edit request uid.
		Document dTvapptRequest = XmlUtil.parse( 
				getMessageXml(testKey, "update-tv-appointment#2")
				.replaceFirst("%apptNbr%", String.valueOf(apptNbr))
				.replaceFirst("%apptDate%", date1WeekAheadStr.substring(0,10))
				.replaceFirst("%apptTime%", reqtime)); 
		Element eTvapptRequest = dTvapptRequest.getRootElement().getChild("update-truck-visit-appointment");

		startHibernateWithUser(getUserContext());

		//make the api call to update the tvappt.
		Element eResponse = new Element("gate-response"); 
		UpdateTruckVisitAppointmentHandler updateTvapptHdlr = new UpdateTruckVisitAppointmentHandler();

		// Calls the handler directly rather than through the web service submit helpers; eResponse
		// collects whatever response content the handler adds.
		TruckVisitAppointment tvappt = updateTvapptHdlr.updateTruckVisitAppointment(eTvapptRequest, eResponse);

		tvappt.getTvapptGkey();

		assertEquals("Requested Date",
				date1WeekAhead,
				tvappt.getTvapptRequestedDate());

		endHibernate();

		// try to find existing truck visit appointment. again. equiv to re-edit
		startHibernateWithUser(getUserContext());
		new Element("gate-response"); 		
		UpdateTruckVisitAppointmentHandler updateTvapptHdlr1 = new UpdateTruckVisitAppointmentHandler();		
		// Looking up again with the same request element must resolve to the appointment already
		// updated, not create or pick another one.
		TruckVisitAppointment tvappt1 = updateTvapptHdlr1.findTruckVisitAppointment(eTvapptRequest);
		assertNotNull("no tvappt found", tvappt1);
		assertEquals("tvappt nbr", apptNbr, tvappt1.getTvapptNbr());

		endHibernate();

	}	


	/**
	 * Test updating a truck visit appointment by replacing exisitng linked gate appointment with the new gate appointment.
	 * This is through a web service call.
	 * 
	 */
	public void testUpdateTruckVisitAppointmentWithNewGateAppointments()throws Exception{

        Long testKey = 16660L;        
		String testId = String.valueOf(testKey);
		// For example, testKey 16660 gives "APPT16660.1".
		String ctrId = "APPT"+testKey+".1";
        
		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		// Units are cleared inside a session, before the gate and truck visit appointments are
		// cleared.
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		EquipType.findOrCreateEquipType("2200");
		endHibernate();

		// The task configuration is set before any gate appointment is submitted, so the create
		// messages below run with these tasks included.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment-1");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
		assertNotNull(appt1);

		String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2,dateWithTime,reqtime));
		assertNotNull(apptNbr2);		
		GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
		assertNotNull(appt2);

		String createAppointment3 = getMessageXml(testKey, "create-appointment-3");
		Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(createAppointment3,dateWithTime,reqtime));
		assertNotNull(apptNbr3);		
		GateAppointment appt3 = GateAppointment.findGateAppointment(apptNbr3);
		assertNotNull(appt3);

		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// Each replaceFirst fills the next %apptNbr% in document order, so the first placeholder
		// links apptNbr1 and the second links apptNbr2.
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr1));
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));

		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		// The appointments are reloaded in this session for the contains checks; the earlier
		// instances were loaded in a session that has since ended.
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointments should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		endHibernate();

		startHibernateWithUser(getUserContext());

		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment");
		// Placeholder order matters: the two gate appointment numbers come first and the truck
		// visit number last. Swapping them would link the wrong appointments.
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr1));
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr3));
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));

		tvApptNbr = getAppointmentNbr(updateTruckVisitAppointment(updateTvAppt, dateWithTime, reqtime));

		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);

		gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);
		appt3 = getGateAppointment(apptNbr3);

		// The linked set is replaced, not appended to: appt2 drops out and appt3 takes its place,
		// so the size stays 2.
		assertEquals("Two appointments should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt3));
		assertFalse(gateAppointmentSet.contains(appt2));
		endHibernate();
	}	

	
	/**
	 * Test updating date and time of a truck visit  with no gate appointments  
	 * through a web service call.
	 * 
	 */
	public void testUpdateDateAndTimeOfTruckVisitAppointmentWithoutGateAppoinments()throws Exception{

        Long testKey = 16661L;
        
		String testId = String.valueOf(testKey);

		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime, 
				tvAppt.getTvapptRequestedDate());
		endHibernate();

		// A different requested day makes the update produce a separate appointment number; the
		// original is then expected to be CANCEL.
		Date anotherDateWithTime = getRequestedDateWithTime(2);
		String anotherDateStr = XmlUtil.format(anotherDateWithTime);
		reqtime = anotherDateStr.substring(11);

		startHibernateWithUser(getUserContext());
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr));

		Long newApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,anotherDateWithTime,reqtime));
		assertNotNull(newApptNbr);

		TruckVisitAppointment newTvAppt = TruckVisitAppointment.findTruckVisitAppointment(newApptNbr);
		assertNotNull(newTvAppt);
		assertEquals("Appointment Requested is for a different date",
				anotherDateWithTime, 
				newTvAppt.getTvapptRequestedDate());

		assertEquals("Appointment state should be in CREATED",
				AppointmentStateEnum.CREATED,
				newTvAppt.getTvapptState());

		// The original number is looked up again to confirm it was cancelled and not changed in
		// place.
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);
		assertEquals("Appointment state should be in CANCEL",
				AppointmentStateEnum.CANCEL,
				tvAppt.getTvapptState());

		endHibernate();

	}

	/**
	 * Test updating date and time of a truck visit with gate appointment  
	 * through a web service call.
	 * 
	 */
	public void testUpdateDateAndTimeOfTruckVisitApptWithGateAppoinments()throws Exception{

        Long testKey = 16662L;
        
		String testId = String.valueOf(testKey);

		String ctrId = "APPT"+testKey+".1";
		String ctrId1 = "APPT"+testKey+".2";

		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		clearAllUnits(ctrId1);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment-1");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
		assertNotNull(appt1);

		String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2,dateWithTime,reqtime));
		assertNotNull(apptNbr2);		
		GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
		assertNotNull(appt2);

		// The first placeholder gets apptNbr1 and the second gets apptNbr2, filled in document
		// order.
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr1)).replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime,
				tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointment should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		endHibernate();

		Date anotherDateWithTime = getRequestedDateWithTime(2);
		String anotherDateStr = XmlUtil.format(anotherDateWithTime);
		reqtime = anotherDateStr.substring(11);

		startHibernateWithUser(getUserContext());
		// Three placeholders in order: the two gate appointment numbers, then the truck visit
		// number being updated.
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr1))
		.replaceFirst("%apptNbr%",String.valueOf(apptNbr2)).replaceFirst("%apptNbr%",String.valueOf(tvApptNbr));

		Long newApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,anotherDateWithTime,reqtime));
		assertNotNull(newApptNbr);

		TruckVisitAppointment newTvAppt = TruckVisitAppointment.findTruckVisitAppointment(newApptNbr);
		assertNotNull(newTvAppt);
		assertEquals("Appointment Requested is for a different date",
				anotherDateWithTime, 
				newTvAppt.getTvapptRequestedDate());

		assertEquals("Appointment state should be in CREATED",
				AppointmentStateEnum.CREATED,
				newTvAppt.getTvapptState());

		gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointment should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		// After the date change the old truck visit number must be CANCEL, while newApptNbr holds
		// the CREATED replacement.
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

		assertNotNull(tvAppt);
		assertEquals("Appointment state should be in CANCEL",
				AppointmentStateEnum.CANCEL,
				tvAppt.getTvapptState());

		endHibernate();
	}

	
	/**
	 * Updating the TV Appointment result in exception when ref number does not exist.
	 */	
	public void testUpdateTruckVisitAppointmentForInvalidRefNbr()throws Exception{

        Long testKey = 16663L;
        
		String testId = String.valueOf(testKey);

		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		// No placeholder is filled, so the reference in the message matches no CREATED truck visit
		// appointment and the update must fail with the error key below.
		String truckVisitAppt = getMessageXml(testKey, "update-tv-appointment");
		updateAppointmentWithErrorMessage(truckVisitAppt, dateWithTime, reqtime, 
				RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
		endHibernate();
	}

	
	/**
	 * Updating the TV Appointment result in exception when it is trying to associate with an gate appointment
	 * which is not in required state. 
	 * @throws Exception
	 */
	public void testUpdateTruckVisitApptWithInvalidGateAppt()throws Exception{

        Long testKey = 16664L;

		String ctrId = "APPT"+testKey+".1";
		String testId = String.valueOf(testKey);

		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);		
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		// Marking the gate appointment used before the session ends puts it in a state that cannot
		// be associated, which the first update below relies on.
		appt1.markUsed();
		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime,
				tvAppt.getTvapptRequestedDate());
		endHibernate();

		startHibernateWithUser(getUserContext());
		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr1)).replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));
		// Linking the used gate appointment must be rejected with the invalid-state error.
		updateAppointmentWithErrorMessage(updateTvAppt, dateWithTime, reqtime,RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);
		endHibernate();

		startHibernateWithUser(getUserContext());
		// The literal equals testKey used as a gate appointment number. The test expects no gate
		// appointment with that number to exist, so the update fails with the id-does-not-exist
		// error.
		updateTvAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%", 
				"16664").replaceFirst("%apptNbr%", 
						String.valueOf(tvApptNbr));
		updateAppointmentWithErrorMessage(updateTvAppt, dateWithTime, reqtime,RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
		endHibernate();
	}
}
