package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Each test uses its own testKey to pick its message XML and to clear that key's gate
 * appointments. Work runs in short Hibernate sessions: setup in one, each submission in its own.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	public void testRejectAccessoryNotInYardwhenNoUFVExistsForAcc() {

		final Long testKey = 12876L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";
		final String ctrNbr = "ARGO0128767";
		final String chsNbr = "CHS00128767";
		final String ctrAccNbr = "ACC00128767";

		startHibernateWithUser(getUserContext());
		Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
		assertNotNull(ctr);
		Accessory ctrAcc = findOrCreateTestAcry((ctrAccNbr));
		assertNotNull(ctrAcc);
		Chassis chs = findOrCreateTestChs(chsNbr);
		assertNotNull(chs);
		// The container's earlier units are purged so that createYardBornUnit starts from a
		// container with no active visit.
		purgeUnit(ContextHelper.getThreadComplex(), ctr);

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");



		UnitFacilityVisit ufv = null;

		try {
			LocPosition yardPos = LocPosition.createYardPosition(
					ContextHelper.getThreadYard(),
					"B231G.2",
					null,
					EquipBasicLengthEnum.BASIC20,
					false);
			ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull("UFV creation failed ", ufv);

		Unit unit = ufv.getUfvUnit();
		// The category is set before rectifying, so the unit reaches the yard as an import for the
		// PUI appointment that follows.
		unit.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);


		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);

		try {
			getUnitMngr().rectifyUfv(ufv,  parms);
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
		}

		assertNotNull(unit);

		final Long ufvGkey = ufv.getUfvGkey();


		endHibernate();

		clearGateAppointments(testKey);


		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		apptHandler.includeTaskForAppointment("RejectAccessoryNotInYard");

		Date date = getDate(1,9,0,0,0).getTime();

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey,"create-appointment");
		// The accessory is never attached to a unit here, so it has no visit at all. The task must
		// reject with the no-UFV error, not the not-in-yard one.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadPropertyKeys.GATE__NO_UFV_EXISTS_FOR_ACC);
		endHibernate();
	}



	public void testRejectAccessoryNotInYardwhenAccDeparted() {

		final Long testKey = 12800L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";
		final String ctrNbr = "ARGO0128767";
		final String chsNbr = "CHS00128767";
		// This accessory number differs from the one in the no-UFV test. The departed visit
		// created here therefore never becomes the accessory that test expects to have no visit.
		final String ctrAccNbr = "ACC00128700";

		startHibernateWithUser(getUserContext());
		Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
		assertNotNull(ctr);
		Accessory ctrAcc = findOrCreateTestAcry((ctrAccNbr));
		assertNotNull(ctrAcc);
		Chassis chs = findOrCreateTestChs(chsNbr);
		assertNotNull(chs);
		purgeUnit(ContextHelper.getThreadComplex(), ctr);

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");



		UnitFacilityVisit ufv = null;

		try {
			LocPosition yardPos = LocPosition.createYardPosition(
					ContextHelper.getThreadYard(),
					"B231G.2",
					null,
					EquipBasicLengthEnum.BASIC20,
					false);
			ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull("UFV creation failed ", ufv);

		Unit unit = ufv.getUfvUnit();
		unit.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);


		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);

		try {
			getUnitMngr().rectifyUfv(ufv,  parms);
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
		}

		assertNotNull(unit);

		final Long ufvGkey = ufv.getUfvGkey();

		try {
			unit.attachAccessory(ctrAcc);

			// The accessory unit is taken while it is attached. After the DISMOUNT detach it is
			// still used to reach the accessory's own active visit.
			Unit accUnit = unit.getAccessoryOnCtr();
			assertNotNull(accUnit);

			unit.detachAccessories("DISMOUNT");

			parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);

			try {
				// Only the accessory's visit is moved to departed. The container's visit stays in
				// the yard, so the rejection can only come from the accessory.
				getUnitMngr().rectifyUfv(accUnit.getUnitActiveUfvNowActive(),  parms);
			} catch (BizViolation inBizViolation) {
				failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
			}

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}



		endHibernate();

		clearGateAppointments(testKey);


		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		apptHandler.includeTaskForAppointment("RejectAccessoryNotInYard");

		Date date = getDate(1,9,0,0,0).getTime();

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey,"create-appointment");
		// The accessory has a visit, but it has departed, so the reject-accessory task reports it
		// as not in the yard rather than as having no visit.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadPropertyKeys.GATE__ACC_NOT_IN_YARD);
		endHibernate();
	}




	public void testAppointmentWithSameExternalReferenceNbrWhenUnusedApptExists() {

		final Long testKey = 16622L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		// Units left by earlier runs under this id are removed first so that CreateNewContainer
		// can create the container again.
		clearAllUnits(ctrId);
		endHibernate();


		// Earlier appointments for this key are cleared so that any reference-number clash comes
		// only from submissions in this run.
		clearGateAppointments(testKey);

		// These tasks make the appointment create its own container and preadvised visit, which is
		// why each created appointment is expected to have a unit.
		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date date = getDate(1,9,0,0,0).getTime();

		String createAppointment = getMessageXml(testKey,"External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);

		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		endHibernate();

		// This time appt would fail as its the same
		createAppointment = getMessageXml(testKey,"External-Reference-2");
		startHibernateWithUser(getUserContext());
		// The first appointment with this reference is still CREATED, so a second request with the
		// same reference must be refused.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR);
		endHibernate();




		// This time, reference number would be suffixed with 2 because first appt was in CREATED state
		createAppointment = getMessageXml(testKey,"External-Reference-3");
		startHibernateWithUser(getUserContext());
		apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// The accepted copy gets the reference with a suffix, for example 16622 becomes 16622.2.
		String newRefNbr = testId + ".2";
		assertEquals("External Reference Nbr is not same as sent in the xml",newRefNbr,externalReferenceNbr);
		endHibernate();

	}


	public void testAppointmentWithSameExternalReferenceNbrWhenUnusedApptDontExists() {

		final Long testKey = 16623L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date date = getDate(1,9,0,0,0).getTime();

		String createAppointment = getMessageXml(testKey,"External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);

		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		// Marking the first appointment USED leaves no unused appointment holding the reference.
		// The next request with the same reference is then accepted as is.
		appt.setGapptState(AppointmentStateEnum.USED);
		endHibernate();


		createAppointment = getMessageXml(testKey,"External-Reference-2");
		startHibernateWithUser(getUserContext());
		apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// Unlike the CREATED case, no suffix is added: the reference stays exactly testId.
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);
		endHibernate();
	}


	public void testCreateAppointmentForSpecificTime() throws Exception {

		final Long testKey = 16624L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		// The slot bounds are checked against the user time zone value. The requested date is
		// compared unconverted.
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		// reqtime is whatever follows the first 11 characters of the formatted date, which is the
		// time part when the text is shaped as date, 'T', time.
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		endHibernate();
	}


	public void testCreateAppointmentForSpecificTimeByUser() throws Exception
	{
		final Long testKey = 16625L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateWithTime);
		// Pinning the time to 10:00:00 keeps the day from getRequestedDateWithTime(1) but makes
		// the requested time the same on every run.
		cal.set(Calendar.HOUR_OF_DAY,10);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		dateWithTime = cal.getTime();
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		endHibernate();
	}





	public void testAppointmentForTimeSlotQuotaReached() throws Exception
	{
		final Long testKey = 16626L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
		assertNotNull(ruleSet);
		Long ruleSetGkey = ruleSet.getArulesetGkey();

		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey,"BASEAPPTRULE1");
		assertNotNull(rule);
		Long ruleGkey = rule.getAruleGkey();
		// The quota is read before it is overwritten so that the last step can put it back. A
		// failed assertion before then skips the restore and leaves the quota at 1 for later
		// tests.
		Long quotaBeforeTest = rule.getQuotaForTransactionType(GeneralTransactionTypeEnum.RM);
		// A quota of 1 means the first appointment in the slot uses it up. That is why the slot
		// reports the quota as reached after one booking and the second request is refused.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA,new Long(1));
		HibernateApi.getInstance().update(rule);
		endHibernate();


		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateWithTime);
		// Fixing the hour also fixes the slot. Both submissions below reuse dateWithTime and
		// reqtime, so the second one asks for the slot the first one filled.
		cal.set(Calendar.HOUR_OF_DAY,16);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		dateWithTime = cal.getTime();
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		// substring(11) drops the first 11 characters of the formatted date. If the text is shaped
		// like 2020-01-01T16:00:00, reqtime is 16:00:00.
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-1-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		// One booking against a quota of 1 must already mark the slot full.
		assertTrue("Appointment Quota is not reached, please check",slot.isTranTypeQuotaReached().booleanValue());
		endHibernate();


		String create2Appointment = getMessageXml(testKey,"create-2-appt-with-time");
		startHibernateWithUser(getUserContext());
		// The same date and time as the first booking must now find no free slot.
		submitAppointmentWithErrorMessage(create2Appointment,dateWithTime,reqtime, RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE_MESSAGE);
		endHibernate();

		startHibernateWithUser(getUserContext());
		// The rule was loaded in a session that has ended, so it is fetched again by gkey in the
		// new session before being changed.
		rule = (AppointmentQuotaRule)HibernateApi.getInstance().load(AppointmentQuotaRule.class,ruleGkey);
		assertNotNull(rule);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA,quotaBeforeTest);

		endHibernate();

	}





}
