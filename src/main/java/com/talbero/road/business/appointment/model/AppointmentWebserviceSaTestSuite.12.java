package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import java.util.Date;
import java.util.List;

/**
 * Gate appointment web service SA tests: appointment lookups by vessel visit,
 * truck positions, pin number rejections and truck visit appointment rejections.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/**
	 * Test the method AppointmentFinder::findAppointmentsForVesselVisit
	 */
	public void testFindAppointmentForVesselVisitDetails() throws Exception {
		// Each test uses its own key, so container ids, appointments and message files do not
		// collide with other tests. Rerunning is safe because the data for the key is cleared
		// before it is created again.
		final Long testKey = 16682L;
		final String testId = String.valueOf(testKey);
		// Yields "16682.1". It is used as the id of a second vessel visit that gets no
		// appointments.
		final String anotherTestId = testKey + ".1";

		// Yields "APPT16682.1". This unit is removed first, so the create-container tasks start
		// from an empty state.
		final String ctrId = "APPT" + testKey + ".1";

		final String pod1 = "HKG";
		final String pod1Unloc = "CNHKG";
		final String pod2 = "ADL";
		final String pod2Unloc = "CNADL";
		final String optionalPod1 = "PT1";
		final String optionalPod1Unloc = "AUPT1";
		final String optionalPod2 = "PT2";
		final String optionalPod2Unloc = "AUPT2";

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		// Stale appointments for this key would inflate the counts asserted below.
		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		Shipper shipper = Shipper.findOrCreateShipperByIdOrName("SH" + testKey);
		assertNotNull(shipper);
		Shipper consignee = Shipper.findOrCreateShipperByIdOrName("CN" + testKey);
		assertNotNull(consignee);

		RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
		assertNotNull(hkg);
		RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
		assertNotNull(adl);

		RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint(optionalPod1, optionalPod1Unloc);
		assertNotNull(opt1);
		RoutingPoint opt2 = RoutingPoint.findOrCreateRoutingPoint(optionalPod2, optionalPod2Unloc);
		assertNotNull(opt2);

		//Create Driver
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);

		//Create vessel visit details
		CarrierVisit cv = createVesselVisitDetails(line, testId);
		// The second visit is the negative case: filtering by it must return nothing, even though
		// three appointments exist for the first visit.
		CarrierVisit anotherCv = createVesselVisitDetails(line, anotherTestId);
		assertNotNull(cv);
		assertNotNull(anotherCv);

		// Only the gkeys are kept across sessions. The entities are hydrated again after each
		// endHibernate instead of reusing objects from a closed session.
		final Long cvGkey = cv.getCvGkey();
		final Long anotherCvGkey = anotherCv.getCvGkey();

		endHibernate();

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps the formatted text from character 11 on, which is sent as the requested time. All
		// three appointments share the same date and time.
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appt-1");

		String create2Appointment = getMessageXml(testKey, "create-appt-2");

		String create3Appointment = getMessageXml(testKey, "create-appt-3");

		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(create2Appointment, dateWithTime, reqtime));

		Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(create3Appointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);
		assertNotNull(apptNbr2);
		assertNotNull(apptNbr3);

		GateAppointment appt = getGateAppointment(apptNbr);
		GateAppointment appt2 = getGateAppointment(apptNbr2);
		GateAppointment appt3 = getGateAppointment(apptNbr3);

		cv = CarrierVisit.hydrate(cvGkey);
		// The visit is re-read in this session before comparing, so equality is checked against an
		// attached instance.
		assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
		assertEquals("Vessel visit should be set in the appointment", cv, appt2.getGapptVesselVisit());
		assertEquals("Vessel visit should be set in the appointment", cv, appt3.getGapptVesselVisit());

		endHibernate();

		startHibernateWithUser(getUserContext());

		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		// With no vessel visit the finder must return an empty list, not null and not every
		// appointment.
		List<GateAppointment> appts = af.findAppointmentsForVesselVisit(null, null, null);
		assertTrue(appts.isEmpty());

		anotherCv = CarrierVisit.hydrate(anotherCvGkey);
		VesselVisitDetails anotherVvd = VesselVisitDetails.resolveVvdFromCv(anotherCv);
		appts = af.findAppointmentsForVesselVisit(anotherVvd, null, null);
		assertTrue(appts.isEmpty());

		cv = CarrierVisit.hydrate(cvGkey);
		VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);

		TruckerFriendlyTranSubTypeEnum[] subTypes = {TruckerFriendlyTranSubTypeEnum.PUI, TruckerFriendlyTranSubTypeEnum.DOM};
		// The handler was built for DOE, so filtering on PUI and DOM must match none of the three
		// appointments.
		appts = af.findAppointmentsForVesselVisit(vvd, subTypes, null);
		assertTrue("No appointments should be returned", appts.isEmpty());

		AppointmentStateEnum[] canceledAppts = {AppointmentStateEnum.CANCEL};
		// Nothing has been cancelled yet, so a CANCEL-only filter returns nothing.
		appts = af.findAppointmentsForVesselVisit(vvd, null, canceledAppts);
		assertTrue("No appointments should be returned", appts.isEmpty());

		// Null sub-type and state arrays mean no filtering on those fields, so all three
		// appointments come back.
		appts = af.findAppointmentsForVesselVisit(vvd, null, null);
		assertFalse(appts.isEmpty());
		assertEquals("Three appointments should be returned", 3, appts.size());

		AppointmentStateEnum[] createdAppts = {AppointmentStateEnum.CREATED};
		appts = af.findAppointmentsForVesselVisit(vvd, null, createdAppts);
		assertFalse(appts.isEmpty());
		assertEquals("Three appointments should be returned", 3, appts.size());

		appt3 = getGateAppointment(apptNbr3);
		// The cancel is made durable by the endHibernate below. The next session then sees only
		// two CREATED appointments.
		appt3.setGapptState(AppointmentStateEnum.CANCEL);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// A new session needs the visit and its details resolved again from the stored gkey.
		cv = CarrierVisit.hydrate(cvGkey);
		vvd = VesselVisitDetails.resolveVvdFromCv(cv);
		appts = af.findAppointmentsForVesselVisit(vvd, null, createdAppts);
		assertFalse(appts.isEmpty());
		assertEquals("Two appointments should be returned", 2, appts.size());

		endHibernate();
	}

	/**
	 * Test that truck positions 1 to 9 sent in the xml are stored in the gate appointment
	 */
	public void testUptoNineTruckPositionInGateAppointment() {

		final Long testKey = 16683L;

		final String ctrId1 = "APPT" + testKey + ".1";
		final String ctrId2 = "APPT" + testKey + ".2";
		final String ctrId3 = "APPT" + testKey + ".3";
		final String ctrId4 = "APPT" + testKey + ".4";
		final String ctrId5 = "APPT" + testKey + ".5";
		final String ctrId6 = "APPT" + testKey + ".6";
		final String ctrId7 = "APPT" + testKey + ".7";
		final String ctrId8 = "APPT" + testKey + ".8";
		final String ctrId9 = "APPT" + testKey + ".9";

		final String[] ctrIds = {ctrId1, ctrId2, ctrId3, ctrId4, ctrId5, ctrId6, ctrId7, ctrId8, ctrId9};


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		clearGateAppointments(testKey);

		clearTruckVisitAppointments(testKey);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");

		// All nine appointments use the same requested date, and only the message file differs per
		// iteration.
		Date date = getDate(1, 9, 0, 0, 0).getTime();

		startHibernateWithUser(getUserContext());
		// Runs i = 1..9, reading "create-appointment-1" through "create-appointment-9". Each
		// message is expected to carry truck position i.
		for (int i = 1; i < 10; i++) {
			String createAppointment = getMessageXml(testKey, "create-appointment-" + i);
			Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
			GateAppointment appt = getGateAppointment(apptNbr);
			// The unit exists only because the CreateNewContainer task was included in the handler
			// above.
			assertNotNull(appt.getGapptUnit());
			assertNotNull(appt.getGapptCtrTruckPosition());
			assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(i), appt.getGapptCtrTruckPosition());
		}
		endHibernate();
	}


	/**
	 * Test creating a PUI gate appointment where the pin nbr does not match
	 */
	public void testRejectPinNbrMismatch() throws Exception {
		final Long testKey = 16685L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			// Marks the line as using pin numbers, so pin checks apply to units of this line.
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			// An import FCL unit in the yard is what the PUI appointment below refers to.
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// Assigning the line ties the unit to the pin rule set on the line just above.
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// Stores a pin on the unit, so the submitted appointment can be checked against it.
			unitMgr.updatePinNbr(unit, diffPin);
		} catch (BizViolation e) {
			// Any setup error fails the test here instead of surfacing later as a misleading
			// rejection result.
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrMismatch");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_MISMATCH, and no appointment number is read.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_MISMATCH);

		endHibernate();
	}

	/**
	 * Test creating a PUI gate appointment where the pin nbr is not assigned but supposed to be
	 */
	public void testRejectPinNbrNotAssigned() throws Exception {
		final Long testKey = 16686L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager bean = (UnitManager) Roastery.getBean("unitManager");
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		// Unlike testRejectPinNbrMismatch, no pin is stored on the unit before the appointment is
		// submitted.
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrNotAssigned");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_NOT_ASSIGNED.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_NOT_ASSIGNED);

		endHibernate();
	}

	/**
	 * Test creating a PUI gate appointment where the pin nbr not entered
	 */
	public void testRejectPinNbrNotEntered() throws Exception {
		final Long testKey = 16687L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// The unit does hold a pin here. The expected error concerns the pin in the submitted
			// message.
			unitMgr.updatePinNbr(unit, diffPin);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrNotEntered");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_NOT_ENTERED.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_NOT_ENTERED);

		endHibernate();
	}

	/**
	 * Test rejection of a truck visit appointment with an unknown trucking company
	 */
	public void testRejectUnknownTruckingCompany() throws Exception {
		final Long testKey = 16688L;

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTruckingCompanyUnknown");

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// The truck visit appointment must be rejected with GATE__TRUCKING_COMPANY_UNKNOWN.
		submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		endHibernate();
	}


	/**
	 * Test Rejection if there are no transactions in the TV for creating a TV appointment
	 */
	public void testRejectTvaIfNotAssociatedToTransactions() throws Exception {
		final Long testKey = 16689L;

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getDate(2, 9, 0, 0, 0).getTime();
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTvaIfNotAssociatedToTransactions");

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// With no transactions behind it, the truck visit appointment must be rejected with
		// GATE__TV_APPT_HAS_NO_TRANS.
		submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS);
		endHibernate();
	}

	/**
	 * Test Rejection of updating the TV Appointment if it is not associated to the transaction.
	 * 
	 */
	public void testRejectTvaIfNotAssociatedToTransactionsWhileUpdating() throws Exception {
		final Long testKey = 16690L;
		// Two container ids, one for each transaction appointment created below.
		final String[] ctrIds = getCtrIds(testKey, 2);

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit").
				excludeTaskForAppointment("RejectTruckingCompanyUnknown");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Create two transactions
		Long[] apptNbrs = new Long[3];
		startHibernateWithUser(getUserContext());
		for (int i = 1; i < 3; i++) {
			String createAppointment = getMessageXml(testKey, "create-appointment-" + i);
			apptNbrs[i] = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		}
		endHibernate();

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTvaIfNotAssociatedToTransactions");

		//Create Truck visit appointment
		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// Creation must succeed here. Only the later update is expected to fail under the same
		// task.
		submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime);
		endHibernate();

		//Try to update truck visit appointment
		startHibernateWithUser(getUserContext());
		String updateTruckVisitAppt = getMessageXml(testKey, "update-tv-appointment");
		// The update must be rejected with GATE__TV_APPT_HAS_NO_TRANS, even though the original
		// create was accepted.
		updateAppointmentWithErrorMessage(updateTruckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS);
		endHibernate();
	}
}
