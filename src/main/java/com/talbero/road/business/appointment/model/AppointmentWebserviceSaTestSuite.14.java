package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Web service scenarios for gate appointments. Each test names its containers and message fixtures
 * from a numeric test key, and clears old data for that key before it runs.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	private static final Logger LOGGER = Logger.getLogger(AppointmentWebserviceSaTestSuite.class);

	/**
	 * Test appointment rejection in PUI for yard block quota being exceeded
	 */
	public void testRejectApptQuotaForYardBlockExceededForPUI() {
		Long testKey = 16697L;
		String testId = String.valueOf(testKey);
		String ctrId1 = "APPT" + testKey + ".1";
		String ctrId2 = "APPT" + testKey + ".2";
		// This stays null until the block quota is saved, so the finally block deletes a quota
		// only when this run created one.
		Long yrdBlkGkey = null;
		String yardPos = "DB90";

		// Units left from an earlier run are cleared before appointments, in a separate session.
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		endHibernate();

		clearGateAppointments(testKey);
		try {
			startHibernateWithUser(getUserContext());

			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
			assertNotNull(ruleSet);
			final Long ruleSetGkey = ruleSet.getArulesetGkey();
			AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey, "BASEAPPTRULE1");
			assertNotNull(rule);

			AbstractBin yardBinModel = getYrd1111().getYrdBinModel();
			IArgoYardUtils argoYardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
			AbstractBin yardStack = argoYardUtils.findYardStackFromPositionId(yardBinModel, yardPos);
			assertNotNull("Yard Stack is null", yardStack);
			// The quota is attached to the stack's ancestor at bin level 2, and both units are
			// moved into this one stack, so both appointments count against the same block.
			AbstractBin yardBlockBin = yardStack != null ? yardStack.findAncestorBinAtLevel(2L) : null;
			assertNotNull(yardBlockBin);

			GateApptYardBlockQuota yrdBlockQuota = new GateApptYardBlockQuota();
			yrdBlockQuota.setGapptybqQuotaRule(rule);
			yrdBlockQuota.setGapptybqYrdBlock(yardBlockBin);
			yrdBlockQuota.setGapptybqYardBlockName(yardBlockBin.getAbnName());
			// With an allotment of 1, the first appointment fills the block and the second one
			// must be rejected.
			yrdBlockQuota.setGapptybqQuota(1L); // YB allotment is 1 unit
			_hibernateApi.save(yrdBlockQuota);
			yrdBlkGkey = yrdBlockQuota.getGapptybqGkey();

			// Both units are empty imports of the same type, so both qualify for a PUI
			// appointment.
			createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId1,
			               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
			createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId2,
			               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);

			endHibernate();

			// Move the units to the chosen yard and position

			startHibernateAtYard1111();
			UnitFacilityVisit ufv = reloadUfvById(ctrId1);
			assertNotNull(ufv);
			Serializable ufvGkey1 = ufv.getUfvGkey();
			ufv = reloadUfvById(ctrId2);
			assertNotNull(ufv);
			Serializable ufvGkey2 = ufv.getUfvGkey();
			endHibernate();

			// The units are moved after the earlier session has ended, in a separate step per
			// unit, so the yard position is stored before any appointment is checked against the
			// block.
			recordYardMove(ctrId1, ufvGkey1, yardPos);
			recordYardMove(ctrId2, ufvGkey2, yardPos);

			// The handler enables the quota rejection task for PUI appointments before any message
			// is submitted.
			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			apptHandler
					.includeTaskForAppointment("RejectApptQuotaForYardBlockExceeded");

			Date date = getDate(2);
			Date dateWithTime = null;
			try {
				dateWithTime = getRequestedDateWithTime(1);
			} catch (ParseException e1) {
				LOGGER.error(e1);
			}
			String dateStr = XmlUtil.format(dateWithTime);

			// Keep only the time part for the web service
			String reqtime = dateStr.substring(11);

			// This loads the message fixtures for this test key, which getMessageXml reads from.
			getMessages(testId);
			// submit the first message
			startHibernateWithUser(getUserContext());
			String createAppointment1 = getMessageXml(testKey, "create-appointment-1");
			Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, date, reqtime));
			assertNotNull(apptNbr);

			GateAppointment appt = getGateAppointment(apptNbr);
			// The appointment must be tied to the yard unit, or it would not count against the
			// unit's yard block.
			assertNotNull(appt.getGapptUnit());
			endHibernate();

			// submit the second message
			startHibernateWithUser(getUserContext());
			String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
			// Expect error response due to exceeding the yard block quota
			submitAppointmentWithErrorMessage(createAppointment2, date, reqtime,
			                                  RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_REACHED);
			endHibernate();
		} finally {
			// Only the quota row is removed here. Units and appointments for this key are cleared
			// at the start of the next run.
			if (yrdBlkGkey != null) {
				startHibernateAtYard1111();
				GateApptYardBlockQuota quota = (GateApptYardBlockQuota) HibernateApi.getInstance().load(
						GateApptYardBlockQuota.class, yrdBlkGkey);
				ArgoUtils.carefulDelete(quota);
				endHibernate();
			}
		}
	}

	/**
	 * Test appointment rejection in PUI for yard block quota being exceeded
	 */
	public void testRejectApptQuotaForYardBlockExceededForUsers() {
		Long testKey = 14059L;
		String testId = String.valueOf(testKey);
		String ctrId1 = "APPT" + testKey + ".1";
		String ctrId2 = "APPT" + testKey + ".2";
		// The values are held in one-element arrays because the session lambdas below can only
		// capture effectively final locals but must set them.
		final Long[] yrdBlkGkey = {null};
		String yardPos = "DB90";
		String user1 = "USER12";
		String user2 = "USER22";

		sessionForYard1111().invokeRunnable(() -> {
				clearAllUnits(ctrId1);
				clearAllUnits(ctrId2);
		}).throwIfError();
		
		clearGateAppointments(testKey);
		try {
			sessionForYard1111().invokeRunnable(() -> {

				AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
				assertNotNull(ruleSet);
				final Long ruleSetGkey = ruleSet.getArulesetGkey();
				AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey, "BASEAPPTRULE1");
				assertNotNull(rule);
				// The rule total of 6 is above the two requests made here, so the expected
				// rejection comes from the block allotment of 1.
				rule.setAruleTotalQuota(6L);

				AbstractBin yardBinModel = getYrd1111().getYrdBinModel();
				IArgoYardUtils argoYardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				AbstractBin yardStack = argoYardUtils.findYardStackFromPositionId(yardBinModel, yardPos);
				assertNotNull("Yard Stack is null", yardStack);
				AbstractBin yardBlockBin = yardStack != null ? yardStack.findAncestorBinAtLevel(2L) : null;
				assertNotNull(yardBlockBin);

				GateApptYardBlockQuota yrdBlockQuota = new GateApptYardBlockQuota();
				yrdBlockQuota.setGapptybqQuotaRule(rule);
				yrdBlockQuota.setGapptybqYrdBlock(yardBlockBin);
				yrdBlockQuota.setGapptybqYardBlockName(yardBlockBin.getAbnName());
				yrdBlockQuota.setGapptybqQuota(1L); // YB allotment is 1 unit
				_hibernateApi.save(yrdBlockQuota);
				yrdBlkGkey[0] = yrdBlockQuota.getGapptybqGkey();

				createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId1,
				               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
				createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId2,
				               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
			}).throwIfError();

			final Serializable[] ufvGkey1 = new Serializable[1];
			final Serializable[] ufvGkey2 = new Serializable[1];

			sessionForYard1111().invokeRunnable(() -> {
				UnitFacilityVisit ufv = reloadUfvById(ctrId1);
				assertNotNull(ufv);
				ufvGkey1[0] = ufv.getUfvGkey();
				ufv = reloadUfvById(ctrId2);
				assertNotNull(ufv);
				ufvGkey2[0] = ufv.getUfvGkey();
			}).throwIfError();

			recordYardMove(ctrId1, ufvGkey1[0], yardPos);
			recordYardMove(ctrId2, ufvGkey2[0], yardPos);

			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			apptHandler
					.includeTaskForAppointment("RejectApptQuotaForYardBlockExceeded");

			Date date = getDate(2);
			Date dateWithTime = null;
			try {
				dateWithTime = getRequestedDateWithTime(1);
			} catch (ParseException e1) {
				LOGGER.error(e1);
			}
			String dateStr = XmlUtil.format(dateWithTime);

			// Keep only the time part for the web service
			final String reqtime = dateStr.substring(11);

			final GateAppointment[] appt = new GateAppointment[1];
			getMessages(testId);
			// submit the first message
			final Long[] apptNbr = new Long[2];
			// The two users belong to different trucking companies, and the second request is
			// still rejected, so the block quota is counted across companies.
			final UserContext[] userContext = {null, null};
			final Serializable[] roleGkey = {null};
			final TruckingCompany[] company = {null, null};

			sessionForYard1111().invokeRunnable(() -> {
				company[0] = TruckingCompany.findOrCreateTruckingCompany("ATOC1");
				assertNotNull("Trucking company atoc should not be null", company[0]);
				company[1] = TruckingCompany.findOrCreateTruckingCompany("GTOC1");
				assertNotNull("Trucking company gtoc should not be null", company[1]);
			}).throwIfError();
			roleGkey[0] = createRoleAndPrivilegs("REGISTER",
												 new IPrivilege[]{ArgoPrivs.APPOINTMENT_ADD, ArgoPrivs.APPOINTMENT_DELETE, ArgoPrivs.APPOINTMENT_EDIT, ArgoPrivs.APPOINTMENT_VIEW});
			assertNotNull("Role should not be null", roleGkey[0]);
			userContext[0] = createUser(user1, roleGkey[0], company[0]);
			userContext[1] = createUser(user2, roleGkey[0], company[1]);

			// This checks that both users exist and are linked to a company before any appointment
			// is submitted under them.
			sessionForYard1111().invokeRunnable(() -> {
				ArgoUser user = ArgoUser.findArgoUser(user1);
				assertNotNull("User1 should not be null", user);
				assertNotNull("Company should not be null", user.getArgouserCompanyBizUnit());
				user = ArgoUser.findArgoUser(user2);
				assertNotNull("User2 should not be null", user);
				assertNotNull("Company should not be null", user.getArgouserCompanyBizUnit());
			}).throwIfError();

			// The session is opened with this user's context and the user is also set explicitly,
			// so the appointment is created as that user.
			sessionForYard1111(userContext[0]).invokeRunnable(() -> {
				setUser(userContext[0]);
				// setup the first message
				String createAppointment1 = getMessageXml(testKey, "create-appointment-1");
				apptNbr[0] = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, date, reqtime));
				assertNotNull(apptNbr[0]);

				appt[0] = getGateAppointment(apptNbr[0]);
				assertNotNull(appt[0].getGapptUnit());
			}).throwIfError();

			sessionForYard1111(userContext[1]).invokeRunnable(() -> {

				setUser(userContext[1]);
				// setup the second message
				String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
				// Expect error response due to exceeding the yard block quota
				submitAppointmentWithErrorMessage(createAppointment2, date, reqtime,
				                                  RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_REACHED);
			}).throwIfError();
		
		} finally {
			if (yrdBlkGkey[0] != null) {
				sessionForYard1111().invokeRunnable(() -> {
					GateApptYardBlockQuota quota = (GateApptYardBlockQuota) HibernateApi.getInstance().load(
							GateApptYardBlockQuota.class, yrdBlkGkey[0]);
					ArgoUtils.carefulDelete(quota);
				}).throwIfError();
			}
		}
	}

	/**
	 * Expects the appointment request to be rejected because its transaction type is not
	 * supported.
	 */
	public void testUnknownTransactionType() throws Exception {
		Long testKey = getTestKey(99);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		try {

			//register an appointment
			startHibernateWithUser(getUserContext());
			// The instance is not kept. Only the constructor's effect is needed.
			new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			Date dateWithTime = getRequestedDateWithTime(1);
			String dateStr = XmlUtil.format(dateWithTime);
			// Keep only the time part for the web service
			String reqtime = dateStr.substring(11);
			String createAppointment = getMessageXml(testKey, "create-appointment");
			submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE);
			endHibernate();
		}
		finally {
			// The cleanup repeats the setup cleanup, so this key leaves no appointments or units
			// behind.
			clearGateAppointments(testKey);
			startHibernateWithUser(getUserContext());
			clearAllUnits(ctrIds);
			endHibernate();
		}
	}
	
	/**
	 * Tests correct integration of the eqId field setup in Appointment>Container via SubmitTransaction web service
	 * This test case is specifically used for "OK" transactions
	 */
	@SuppressWarnings("unchecked")
	public void testMissingCtrIdInApptIntegratedIntoOkTransactionFromSubmitTranApi() throws Exception {
		Long testKey = 14045L;
		int forTomorrow = 1;

		String ctrNbr = getCtrId(testKey, 1);

		// Clean up existing data first
		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		// The truck visit date is tomorrow at 9:00, and the appointment time string is 9:30 on the
		// same day.
		Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
		Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String apptTime = apptDateWithTimeStr.substring(11);

		// The appointment is created without a container id. The container number is supplied only
		// later, by the submit-transaction message.
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
		assertNotNull(apptNbr);

		// Load the appointment
		startHibernateWithUser(getUserContext());
		// The result is discarded. This only checks that the appointment can be loaded.
		getGateAppointment(apptNbr);
		endHibernate();

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eGateResponse.getName());
		Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
		assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// These placeholders in the fixture are filled with the new appointment number and the
		// expected container id.
		submitTransaction = submitTransaction.replace("%apptNbr%", apptNbr.toString());
		submitTransaction = submitTransaction.replace("%ctrNbr%", ctrNbr);

		eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eGateResponse.getName());
		Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
		assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		assertNotNull("truck-transactions", eTruckTransactions);
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		assertNotNull("truck-transaction", eTruckTransaction);
		String tranStatus = eTruckTransaction.getAttribute("status").getValue();
		assertEquals(tranStatus, "OK");
		Element eContainer = eTruckTransaction.getChild("container");
		assertNotNull("container", eContainer);
		// The eqid returned on the transaction must equal the id sent with the transaction, which
		// shows it was merged into the appointment's container.
		String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
		assertTrue("Container nbr is integrated into OK transaction", ctrNbr.equals(tranCtrNbr));
	}

	/**
	 * Tests correct integration of the eqId field setup in Appointment>Container via SubmitTransaction web service
	 * This test case is specifically used for "TROUBLE" transactions
	 */
	@SuppressWarnings("unchecked")
	public void testMissingCtrIdInApptIntegratedIntoTroubleTransactionFromSubmitTranApi() throws Exception {
		Long testKey = 14046L;
		int forTomorrow = 1;

		String ctrNbr = getCtrId(testKey, 1);

		// Clean up existing data first
		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
		Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String apptTime = apptDateWithTimeStr.substring(11);

		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
		assertNotNull(apptNbr);

		// Load the appointment
		startHibernateWithUser(getUserContext());
		getGateAppointment(apptNbr);
		endHibernate();

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eGateResponse.getName());
		Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
		assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

		// Put the truck driver in a banned status so we're guaranteed to get a TROUBLE transaction on truck transaction submits
		startHibernateWithUser(getUserContext());
		// The test key is used for all three driver identifiers, and the driver is found or
		// created before being banned.
		TruckDriver trkDriver = TruckDriver.findOrCreate(testKey.toString(), testKey.toString(), testKey.toString(), null, null, null);
		trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
		_hibernateApi.save(trkDriver);
		endHibernate();

		// Include the banned driver task in the gate so that we will get a TROUBLE transaction
		String inStageId = "InStage";
		String taskId = "RejectDriverBanned";
		startHibernateWithUser(getUserContext());
		// Adding the banned driver task to the in-stage for RE transactions turns the submitted
		// transaction into TROUBLE rather than OK.
		RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RE, taskId, (String[][]) null);
		endHibernate();

		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%apptNbr%", apptNbr.toString());
		submitTransaction = submitTransaction.replace("%ctrNbr%", ctrNbr);

		eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eGateResponse.getName());
		Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
		assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		assertNotNull("truck-transactions", eTruckTransactions);
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		assertNotNull("truck-transaction", eTruckTransaction);
		String tranStatus = eTruckTransaction.getAttribute("status").getValue();
		// The container id must be carried into the transaction even when its status is TROUBLE.
		assertEquals(tranStatus, "TROUBLE");
		Element eContainer = eTruckTransaction.getChild("container");
		assertNotNull("container", eContainer);
		String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
		assertTrue("Container nbr is integrated into TROUBLE transaction", ctrNbr.equals(tranCtrNbr));
	}
}
