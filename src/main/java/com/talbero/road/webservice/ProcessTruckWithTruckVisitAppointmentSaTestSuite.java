/*
 * Exercises gate processing of trucks that arrive under a truck visit appointment, mostly end to
 * end through the gate web service and in a few cases through direct model or CRUD calls. Each
 * test picks a numeric key, clears transactions, units and appointments tied to it, creates driver
 * and truck records, books gate appointments and a truck visit appointment from message templates
 * with placeholders filled in, and then submits a process-truck request. The test then checks the
 * response and the truck visit it persisted. Gate task switches and the slack minutes of the truck
 * visit quota rule are changed per test through config handlers and rule fields. Hibernate
 * sessions are opened and closed around each block of model access, so entities are read again
 * after every web service call.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Supplies its own gate, quota rule set, message file and prefix to the base appointment web
 * service test case through the overridden hooks near the end. The test methods share only the
 * static ids declared at the bottom and the inherited gate field, so a test that changes gate
 * tasks or rule slack can affect later tests unless it restores them.
 */
public class ProcessTruckWithTruckVisitAppointmentSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * JUnit 3 builds one instance per test method and passes that method's name here; the
     * superclass keeps it as the test name.
     */
    public ProcessTruckWithTruckVisitAppointmentSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite(Class) collects every public no-argument method whose name starts with test
	 * through reflection, so a new test needs no registration beyond its name.
	 */
	public static Test suite() {
		return new TestSuite(ProcessTruckWithTruckVisitAppointmentSaTestSuite.class);
	}

    @Override
	protected void setUp() throws Exception {
		// The base set-up runs before anything here touches the session, so whatever it prepares
		// is in place when the document types are created.
		super.setUp();
		startHibernateWithUser(getUserContext());
        // Find-or-create makes these five calls safe to repeat on every test run. Of the five
        // ticket types, only the trouble type is limited to trouble usage; the other four accept
        // any usage.
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        // The session is closed before the test body runs, and each test opens and closes its own
        // sessions around model access.
        endHibernate();
		// Raises logging to debug for the base appointment test class, which covers the helpers
		// inherited from it; the logger declared in this class is not touched.
		LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);

    }

    @Override
	protected void tearDown() throws Exception {
		// Only delegates to the superclass. Data for each key is cleared inside the tests
		// themselves, mostly at the start and in finally blocks.
		super.tearDown();
	}

    /**
     * Test to process truck visit request with truck visit appointment.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithAValidTvAppt() throws Exception {

        // The key drives everything in the test: as a string it becomes the driver, truck and
        // company id, and it is passed to getMessageXml along with a message id to pick the
        // request templates. Keys must therefore stay unique across the suite.
        Long testKey = 18801L;
        String testId = String.valueOf(testKey);
        // One container id derived from the key. It is cleared both before setup and in the
        // finally block, so units left by an earlier failed run cannot leak into this one.
        String[] ctrIds = getCtrIds(testKey, 1);
        // Clearing runs before anything is created, so a rerun of this test starts from the same
        // empty state even if the previous run stopped halfway.
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        // Every argument is the test id, so the driver and truck can be found again from the key
        // alone. Both are created in the same short session, which is closed before any web
        // service call.
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        // The gate appointment number goes into an array because createTruckVisitAppointment
        // writes the entries into the %apptNbr% placeholders of the truck visit template, one per
        // entry and in order.
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Test
            // Release the appointment when the appointments are associated with the truck transactions
            TestGateAppoinmentConfigHandler tranHandler=  new TestGateAppoinmentConfigHandler(INSTAGE,TranSubTypeEnum.RM);
            tranHandler.includeTaskForTran("RejectAppointmentNbrRequired").includeTaskForTran("RejectAppointmentUnknown").includeTaskForTran("RejectAppointmentAlreadyUsed");

            // replaceFirst treats its first argument as a regular expression, but the placeholder
            // holds no special characters and the replacement is plain digits, so this is a
            // literal substitution of the first occurrence only.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = null;

            // The helper is told to expect the truck visit status OK, and returns the
            // process-truck response element for the checks that follow.
            eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);

            // The truck visit key from the response is the only link to the persisted visit. It is
            // read again in a fresh session because the web service call ran outside this test's
            // sessions.
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            // Confirms that the visit was tied to the same appointment number that was substituted
            // into the request.
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check the fields copied from truck visit appointment to truck visit details
            assertEquals("Truck Id should be same as in truck visit appointment", tvAppt.getTvapptTruckId(), tvdtls.getTvdtlsTruckId());
            assertEquals("Truck License should be same as in truck visit appointment", tvAppt.getTvapptTruckLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr());
            assertEquals("Trucking Company should be same as in truck visit appointment", tvAppt.getTvapptTruckingCompany(), tvdtls.getTvdtlsTrkCompany());
            assertEquals("Driver Card Id should be same as in truck visit appointment", tvAppt.getTvapptDriverCardId(), tvdtls.getTvdtlsDriverCardId());

            // Check the transactions and appointments created
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            // Exactly one transaction is expected because the truck visit appointment was built
            // with exactly one gate appointment.
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            // The RM subtype follows from the gate appointment booked through
            // createRMGateAppointment.
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
        } finally {
            // Runs even when an assertion fails. Gate and truck visit appointments are not cleared
            // here; they are cleared at the start of the next run with this key.
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
	 * Test to process truck visit appt for Pickup and Chassis Owner is true on gate appt
	 *
	 * @throws Exception if an unexpected error occurs
	 */
	public void testProcessTVTvApptForPickupWithOwnerChassis() throws Exception {

		Long testKey = 18838L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);
		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);
		// Create units
		Container ctr = Container.findOrCreateContainer(ctrIds[0], DataSourceEnum.TESTING);
		assertNotNull(ctr);

		ScopedBizUnit ctrOpr = ScopedBizUnit.findOrCreateScopedBizUnit("MSC", BizRoleEnum.LINEOP);
		// Sets the container's equipment operator, with in-gate as the data source, before the
		// yard unit is created for it.
		EquipmentState.upgradeEqOperator(ctr, ctrOpr, DataSourceEnum.IN_GATE);
		// Puts an empty storage unit of type 2200 in the yard under this container id, so the
		// pickup appointment has a unit to hand out.
		createYardUnit("testProcessTVTvApptForPickupWithOwnerChassis", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();

		// Create the gate appointment
		Date dateWithTime = getRequestedDateWithTime(2);
		Long[] gappts = new Long[1];
		// Books through createDMGateAppointment, which uses the PUM trucker-friendly type; the
		// transaction asserted later is DM.
		gappts[0] = createDMGateAppointment(testKey, dateWithTime, "create-appointment");
		startHibernateWithUser(getUserContext());
		GateAppointment gappt = GateAppointment.findGateAppointment(gappts[0]);
		// Marks the chassis as owned on the stored gate appointment and saves it in its own
		// session. This has to happen before the truck visit appointment is built from that gate
		// appointment.
		gappt.setGapptChsIsOwners(true);
		(HibernateApi.getInstance()).save(gappt);
		endHibernate();
		// Create the truck visit appointment
		Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

		try {
			// Test
			// Release the appointment when the appointments are associated with the truck transactions
			TestGateAppoinmentConfigHandler tranHandler=  new TestGateAppoinmentConfigHandler(INSTAGE,TranSubTypeEnum.RM);
			tranHandler.includeTaskForTran("RejectAppointmentNbrRequired").includeTaskForTran("RejectAppointmentUnknown").includeTaskForTran("RejectAppointmentAlreadyUsed");

			String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
			Element eProcessTruckResponse = null;

			eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

			Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);

			Long tvKey = getTvKey(eTruckVisit);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
			TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

			assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
			assertNotNull(tvAppt);

			// Check the fields copied from truck visit appointment to truck visit details
			assertEquals("Truck Id should be same as in truck visit appointment", tvAppt.getTvapptTruckId(), tvdtls.getTvdtlsTruckId());
			assertEquals("Truck License should be same as in truck visit appointment", tvAppt.getTvapptTruckLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr());
			assertEquals("Trucking Company should be same as in truck visit appointment", tvAppt.getTvapptTruckingCompany(), tvdtls.getTvdtlsTrkCompany());
			assertEquals("Driver Card Id should be same as in truck visit appointment", tvAppt.getTvapptDriverCardId(), tvdtls.getTvdtlsDriverCardId());

			// Check the transactions and appointments created
			Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
			assertNotNull(transSet);
			assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
			Iterator<TruckTransaction> iter = transSet.iterator();
			TruckTransaction tran = iter.next();
			assertNotNull(tran);
			// Unlike most tests in this suite, the pickup appointment yields a DM transaction
			// rather than RM.
			assertEquals("Transaction type should be DM for this transaction", TranSubTypeEnum.DM,tran.getTranSubType());
			endHibernate();
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

    /**
     * Test released truck visit appointment with existing truck visit.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithAValidTvApptTruckVisitExists() throws Exception {
    	
        Long testKey = 18802L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());

        createDriver(testId, testId, testId, testId);
        // Same driver and truck setup as the first test, but here a truck visit is created before
        // the process-truck request is sent.
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment.
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Create a truck visit.
            Long tvKey = createTruckVisit(testKey, "create-truck-visit");
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
	        assertNotNull(tvdtls);
	        endHibernate();

            // Test
            // Release the appointment when the appointments are associated with the truck transactions.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            startHibernateWithUser(getUserContext());
            // Reading the visit again by the key from createTruckVisit, not by a key from the
            // response, confirms that the existing visit received the appointment.
            tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            assertEquals("TruckVisitAppointment is associated with the truck visit details", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check the fields copied from truck visit appointment to truck visit details.
            assertEquals("Truck Id should be same as in truck visit appointment", "T18802", tvdtls.getTvdtlsTruckId());
            assertEquals("Truck License should be same as in truck visit appointment", tvAppt.getTvapptTruckLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr());
            assertEquals("Trucking Company should be same as in truck visit appointment", tvAppt.getTvapptTruckingCompany(), tvdtls.getTvdtlsTrkCompany());
            assertEquals("Driver Card Id should be same as in truck visit appointment", tvAppt.getTvapptDriverCardId(), tvdtls.getTvdtlsDriverCardId());

            // Check the transactions and appointments created.
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test release truck visit with truck visit appointment having different truck id, license and trucking company from request.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithDifferentTruckIdLicenseAndTruckingCompany() throws Exception {

        Long testKey = 18803L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        // Makes a trucking company whose id differs from the test id available to this test's
        // templates, so the appointment and the request can name different companies.
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Create a truck visit.
            Long tvKey = createTruckVisit(testKey, "create-truck-visit");
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
	        assertNotNull(tvdtls);
	        endHibernate();

	        // Test
            // Release the appointment should fail because of different truck, truck license and trucking company from request.
	        TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentNotMatchingTruck (validation)")
	                .includeTruckVisitTask("RejectTVAppointmentNotMatchingTruckingCompany (validation)");

            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            // TROUBLE is the expected status because the mismatches are rejected; the truck-visit
            // element still comes back and carries the messages.
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE);
            assertNotNull(eProcessTruckResponse);

            Element etvElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(etvElement);

            // All three severe messages must be present on the truck-visit element: company,
            // license and truck id are each reported separately.
            assertHasMessage(etvElement, RoadPropertyKeys.GATE__APPT_TRUCK_CO_DIFFERS_FROM_TRANS_TRUCK_CO, MessageLevel.SEVERE);
            assertHasMessage(etvElement, RoadPropertyKeys.GATE__APPT_TRUCK_LICENSE_NBR_MISMATCH, MessageLevel.SEVERE);
            assertHasMessage(etvElement, RoadPropertyKeys.GATE__APPT_TRUCK_ID_MISMATCH, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test that a truck without a truck visit appointment number is rejected.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithoutTvAppointmentNumber() throws Exception {

        // This test clears appointments for the key but creates no driver or truck; only a gate
        // appointment is booked.
        Long testKey = 18804L;
        String[] ctrIds = getCtrIds(testKey, 1);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        try {
            // Test
            // The request carries no truck visit appointment number.
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)");

            // Only the gate appointment number is substituted. The request carries no truck visit
            // appointment number, and the enabled required-number check reports that.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%apptNbr%", String.valueOf(gappts[0]));
            Element eProcessTruckResponse = null;
            // The four-argument form also names the expected severity. No message keys are passed
            // here; the required-number key is checked on the truck-visit element just below
            // instead.
            eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);

            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);

            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__TV_APPT_NBR_REQD, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    /**
     * Test that the driver card id of a processed truck visit is retained when the truck visit
     * is updated again from its truck visit appointment.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testNotUpdateTVWithApp() throws Exception {
    	
        Long testKey = 9876L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        Element eProcessTruckResponse = null;
        String stageIdIngate = "InStage";
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("9876");
        assertNotNull(tc);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);
        // The handler works at appointment level for the DOM type, excluding the tasks named for a
        // required truck license and a required container before the gate appointment is booked.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.excludeTaskForAppointment("RejectTruckLicenseRequired");
        apptHandler.excludeTaskForAppointment("RejectContainerRequired");
        // create gate appointment
        Long gapptNbr = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create TVAPPT

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", new Long[]{gapptNbr});

        try {
        	// Same three RM appointment checks at the in stage as in the first test, so the visit
        	// is processed through the same validation path.
        	TestGateAppoinmentConfigHandler tranHandler=  new TestGateAppoinmentConfigHandler(INSTAGE,TranSubTypeEnum.RM);
            tranHandler.includeTaskForTran("RejectAppointmentNbrRequired").includeTaskForTran("RejectAppointmentUnknown").includeTaskForTran("RejectAppointmentAlreadyUsed");
            // process truckvisit with tvappt
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            assertNotNull(eProcessTruckResponse);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            assertNotNull(eTruckVisit);
            Long tvKey = getTvKey(eTruckVisit);
            
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            assertNotNull(tvdtls);
            // The expected driver card id is the test id, which createDriver received for every
            // field.
            assertEquals("Driver Card Id not persisted in TV", "9876", tvdtls.getTvdtlsDriverCardId());
            endHibernate();
            
            // update the TV from the truck visit appointment
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // Applies the appointment to the visit directly, outside the gate flow. A visit is
            // already tied to this appointment, and the assertion below checks that the card id
            // set during processing survives the call.
            AppointmentUtils.createOrUpdateTruckVisit(tvAppt);
            endHibernate();
            
            // check that the driver card id in the TV is still the one from process truck
            startHibernateWithUser(getUserContext());
            tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            assertEquals("Driver Card Id not retained after update truck visit with TVAPP", "9876", tvdtls.getTvdtlsDriverCardId());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    /**
     * Test that a truck with an unknown truck visit appointment number is rejected.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithInvalidTvAppointment() throws Exception {

        Long testKey = 18805L;
        String[] ctrIds = getCtrIds(testKey, 1);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        try {
            // check if invalid appt was rejected.
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)");

            // The key itself is used as the truck visit appointment number. No truck visit
            // appointment was created in this test, so that number is not one this test produced.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(testKey));
            // Here the expected message key is handed straight to the helper instead of being
            // checked on the element afterwards.
            processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__APPT_UNKNOWN});
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with truck visit appointment which is already used.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithUsedTVAppt() throws Exception {

        Long testKey = 18806L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long gapptNbr = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", new Long[] {gapptNbr});

        try {
            // Enables the task that marks appointments used for RM transactions at the in stage,
            // so the first truck visit consumes the appointment.
            TestGateAppoinmentConfigHandler tranTypeConfigHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.RM);
	        tranTypeConfigHandler.includeTaskForTran("UpdateAppointmentStateToUsed");
            // The first of two templates for this key; process-truck-1 is the visit that uses the
            // appointment.
            String processTruckReq = getMessageXml(testKey, "process-truck-1@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertNotNull(tvAppt);
            // Confirms the USED state before a second truck tries the same appointment, so a
            // failure later points at the rejection and not at the setup.
            assertEquals("TruckVisitAppointment status should be updated to USED", AppointmentStateEnum.USED, tvAppt.getTvapptState());
            endHibernate();

            // Test-try to process with invalid input
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");

            // The second request reuses the appointment number through a different template; with
            // the already-used check enabled it must end in TROUBLE.
            processTruckReq = getMessageXml(testKey, "process-truck-2@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
           eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);

            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);

            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_ALREADY_USED, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with truck visit appointment which is cancelled.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithCancelledTVAppt() throws Exception {

        Long testKey = 18807L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        // Passing null means no placeholders are filled, so this truck visit appointment has no
        // gate appointments.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        // cancel the appointment
        tvAppt.cancelAppointment(null);
        endHibernate();

        try {
            // Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            // The already-used validation task is the only one enabled, yet the expected message
            // is the canceled one, so this task also covers cancelled appointments.
            stageHandler.includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);
            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);
            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_ALREADY_CANCELED, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    /**
     * Test to process truck visit request with truck visit appointment which is already used and used late.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithUsedLateTVAppt() throws Exception {

        Long testKey = 18829L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long gapptNbr = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", new Long[] {gapptNbr});

        try {
            TestGateAppoinmentConfigHandler tranTypeConfigHandler = getGateConfigHandlerForInstage(TranSubTypeEnum.RM);
	        tranTypeConfigHandler.includeTaskForTran("UpdateAppointmentStateToUsed");
            String processTruckReq = getMessageXml(testKey, "process-truck-1@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertNotNull(tvAppt);
            assertEquals("TruckVisitAppointment status should be updated to USED", AppointmentStateEnum.USED, tvAppt.getTvapptState());
            // Moves the appointment from USED to USEDLATE to check that the already-used rejection
            // also applies to late use.
            tvAppt.setFieldValue(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.USEDLATE);
            endHibernate();

            // Test-try to process with invalid input
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");

            processTruckReq = getMessageXml(testKey, "process-truck-2@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
           eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);

            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);

            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_ALREADY_USED, MessageLevel.SEVERE);
        } finally {
            // Puts the state back to USED in a fresh session before cleanup, whether or not the
            // test passed.
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            tvAppt.setFieldValue(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.USED);
            endHibernate();
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    
    /**
     * Test to process truck visit request with truck visit appointment which is closed.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithClosedTVAppt() throws Exception {

        Long testKey = 18828L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        // close the appointment
        tvAppt.closeAppointment(null);
        endHibernate();

        try {
            // Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);
            assertNotNull(eProcessTruckResponse);
            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);
            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_ALREADY_CLOSED, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with truck visit appointment which is already expired.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithExpiredTVAppt() throws Exception {

        Long testKey = 18808L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create the truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);

        //Set the appointment state to EXPIRED.
        tvAppt.setFieldValue(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.EXPIRED);
        endHibernate();

        try {
            // Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);
            assertNotNull(eProcessTruckResponse);
            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);
            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_ALREADY_EXPIRED, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with truck visit appointment not matching the gate.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithTVApptForDifferentGate() throws Exception {

        Long testKey = 18809L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
        assertNotNull(tc);
        endHibernate();

        // Create a test gate different from the general test gate.
        startHibernateWithUser(getUserContext());
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // Creates a second gate whose id is the test id and whose configuration is the shared
        // appointment configuration. The request for this test is expected to be rejected with the
        // wrong-gate message.
        Gate gate = rtm.findOrCreateGateWithDefaultStages(testId, _APPT_GATE_CONFIGURATION);
        assertNotNull(gate);
        endHibernate();

        // Create the truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);
        endHibernate();

        try {
            // Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        // This gate check is a pre-stage task, so it runs before the stage validations.
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentNotMatchingGate (pre-stage)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            // Only the wrong-gate message key is named as expected, along with TROUBLE and SEVERE.
            processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__APPT_WRONG_GATE});
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with truck visit appointment not matching the driver.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithDifferentDriver() throws Exception {
    	
        Long testKey = 18810L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        // Only the driver is created in this test; no truck record is made.
        createDriver(testId, testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment with a different driver.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        // Only the driver check is enabled, so the driver card mismatch is the one message
	        // asserted.
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentNotMatchingDriver (validation)");

            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);

            Element etvElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(etvElement);

            assertHasMessage(etvElement, RoadPropertyKeys.GATE__APPT_DRIVER_CARD_MISMATCH, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with driver and truck information and truck visit appointment.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithTvApptValuesGivenInBothRequests() throws Exception {

        Long testKey = 18811L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);

        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            //Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
	        // Six truck-visit checks are enabled at once, pre-stage and validation. The OK result
	        // shows that none of them rejects a request whose truck and driver details were given
	        // alongside the appointment number.
	        stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
	                   .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
	                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)")
	                    .includeTruckVisitTask("RejectTVAppointmentNotMatchingGate (pre-stage)")
	                    .includeTruckVisitTask("RejectTVAppointmentNotMatchingTruck (validation)")
	                    .includeTruckVisitTask("RejectTVAppointmentNotMatchingTruckingCompany (validation)");

            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);

            // Check the transactions and appointments created
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Test to process truck visit request with truck visit appointment.
	 * 
	 * @throws Exception if an unexpected error occurs
	 */
	public void testProcessTruckVisitWithOnlyTVAppt() throws Exception {

		Long testKey = 18812L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);
		startHibernateWithUser(getUserContext());

		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);
		endHibernate();

		// Create the gate appointment
		Date dateWithTime = getRequestedDateWithTime(2);
		Long[] gappts = new Long[1];
		gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

		// Create the truck visit appointment
		Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

		try {
			// Create a truck visit.
			Long tvKey = createTruckVisit(testKey, "create-truck-visit");
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
			assertNotNull(tvdtls);
			endHibernate();

			// Test
			String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
			Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

			startHibernateWithUser(getUserContext());
			tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);

			// Check the transactions created.
			Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
			assertNotNull(transSet);
			assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
			Iterator<TruckTransaction> iter = transSet.iterator();
			TruckTransaction tran = iter.next();
			assertNotNull(tran);
			assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM, tran.getTranSubType());
			endHibernate();
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

    /**
     * Test to process truck visit request with truck visit appointment and external reference number.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithAValidExternalRefNbr() throws Exception {

        Long testKey = 18813L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());

        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            //Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");

            // The %refNbr% placeholder is filled with the test id instead of an appointment
            // number, so the appointment has to be found through its external reference; the
            // assertions then tie the visit to tvApptNbr.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%refNbr%", String.valueOf(testId));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check the fields copied from truck visit appointment to truck visit details
            assertEquals("Truck Id should be same as in truck visit appointment", tvAppt.getTvapptTruckId(), tvdtls.getTvdtlsTruckId());
            assertEquals("Truck License should be same as in truck visit appointment", tvAppt.getTvapptTruckLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr());
            assertEquals("Trucking Company should be same as in truck visit appointment", tvAppt.getTvapptTruckingCompany(), tvdtls.getTvdtlsTrkCompany());
            assertEquals("Driver Card Id should be same as in truck visit appointment", tvAppt.getTvapptDriverCardId(), tvdtls.getTvdtlsDriverCardId());

            // Check the transactions and appointments created
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Invalid Numeric ext ref Nbr given in request.Should return error.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithAnInValidExternalRefNbr() throws Exception {

        Long testKey = 18814L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());

        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            //Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");

            // Same substitution as the valid reference case; here TROUBLE and the
            // unknown-appointment message are expected instead.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%refNbr%", String.valueOf(testId));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, null);
            assertNotNull(eProcessTruckResponse);

            Element eTruckVisitElement = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull(eTruckVisitElement);

            assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__APPT_UNKNOWN, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing method when only one matching visit appointment exists.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTruckVisitAppointmentForProcessing() throws Exception {
    	
        Long testKey = 18815L;
        String testId = String.valueOf(testKey);        
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        // The gkeys are kept because driver and company are loaded again in a later session; the
        // objects from this session are not used after it closes.
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();
        
        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointment.
        Date dateWithTime = getRequestedDateWithTime(1);       
        // null leaves the template's appointment placeholders untouched, so this appointment has
        // no gate appointments.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);
        
        // Looks up appointments for the shared gate, the trucking company, the test id for both
        // string criteria and the driver, without using the appointment number.
        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        // Entity equality is checked against the appointment read by number in this same session.
        assertEquals("Found appointment should be the one we expected", tvAppt, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing method when two visit appointments matching.
     * Only will return the one with the earliest start time.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTruckVisitAppointmentWithEarliestStartTime() throws Exception {

        Long testKey = 18816L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments.
        Date dateWithTime = getRequestedDateWithTime(1);
        // Two appointments from different templates share the key and the requested time; the
        // finder is expected to return only the first.
        Long tvApptNbr1 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        assertNotNull(tvAppt1);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        assertEquals("Found appointment should be the one we expected", tvAppt1, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing method when two visit appointments matching.
     * Only will return the one with the earliest start time.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptWithMultipleApptsHavingSameEarliestStartTime() throws Exception {

        Long testKey = 18817L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make the slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);
        // Both appointments are requested with the same date argument and only the second is
        // expected back, so the choice rests on what differs between the two templates, not on the
        // time passed here.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        Long tvApptNbr2 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        assertEquals("The first appointment in the returned list should be the one we expected", tvAppt2, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with two visit appointments matching. One with positive run number
     * another with null run numbers. It should return the one with positive run number.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptOneApptWithRunNbrAnotherWithoutRunNbr() throws Exception {

        Long testKey = 18818L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);
        // The run numbers come from the two templates; the date argument is identical, and the
        // second appointment is expected to win.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        Long tvApptNbr2 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        assertEquals("The first appointment in the returned list should be the one we expected", tvAppt2, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with two visit appointments matching. One with positive run number
     * another with zero as run numbers. It should return the one with positive run number.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptOneApptWithRunNbrAnotherWithZeroAsRunNbr() throws Exception {

        Long testKey = 18819L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();
        
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);
        // Same shape as the previous test, with the templates for this key setting the run
        // numbers; the second appointment is again expected.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        Long tvApptNbr2 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        assertEquals("The first appointment in the returned list should be the one we expected", tvAppt2, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with 5 visit appointments matching. First four TVA will have
     * null run number and last will have positive number. It should return the one with positive number.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptWithLowestRunNbr() throws Exception {
        Long testKey = 18820L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-3", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-4", null);
        // Only the number of the fifth appointment is kept, since it is the single one expected
        // back.
        Long tvApptNbr5 = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-5", null);

        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt5 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr5);
        assertNotNull(tvAppt5);

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly one appointment should be returned", 1, foundAppts.size());
        TruckVisitAppointment foundAppt = foundAppts.get(0);
        assertEquals("The first appointment in the returned list should be the one we expected", tvAppt5, foundAppt);
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with 5 matching visit appointments that all have no
     * run number. All five should be returned.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptSameRunNbrNullInAllAppointments() throws Exception {

        Long testKey = 18821L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);

        // Five appointments with nothing to pick between them; the finder is expected to return
        // all five rather than choose one.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-3", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-4", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-5", null);

        startHibernateWithUser(getUserContext());

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        // A count of five means no tie-break reduced the list.
        assertEquals("Exactly five appointments should be returned", 5, foundAppts.size());
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with 5 matching visit appointments that all have zero as
     * run number. All five should be returned.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptSameRunNbrZerolInAllAppointments() throws Exception {
        Long testKey = 18822L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);

        // Same check as the previous test with this key's templates; all five are again expected.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-3", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-4", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-5", null);

        startHibernateWithUser(getUserContext());

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly five appointments should be returned", 5, foundAppts.size());
        endHibernate();
    }

    /**
     * Test the findTruckVisitAppointmentForProcessing with 5 matching visit appointments that all have the same
     * run number. All five should be returned.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptSameRunNbrInAllAppointments() throws Exception {

        Long testKey = 18823L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();

        // Make slack start & end times longer.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(2880));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(2880));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointments
        Date dateWithTime = getRequestedDateWithTime(1);

        // Same check again with this key's templates; all five appointments must be returned.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-3", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-4", null);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-5", null);

        startHibernateWithUser(getUserContext());

        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);

        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        assertEquals("Exactly five appointments should be returned", 5, foundAppts.size());
        endHibernate();
    }
    
    /**
     * Test the findTruckVisitAppointmentForProcessing method when the only matching visit appointment is too late.
     * Should not return anything.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testFindTVApptTooLate() throws Exception {
    	
        Long testKey = 18824L;
        String testId = String.valueOf(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        TruckingCompany trkComp = TruckingCompany.findOrCreateTruckingCompany(testId);
        createTruck(testId, testId, testId);
        assertNotNull(driver);
        assertNotNull(trkComp);
        Long driverGkey = driver.getDriverGkey();
        Long trckCompGkey = trkComp.getBzuGkey();
        
        // Shorten slack start & end times while keeping track of current values.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID,AppointmentTypeEnum.TRUCK_VISIT_APPT);
        // The gkey and the current slack values are kept so the rule can be restored in a later
        // session.
        Long ruleGkey = rule.getAruleGkey();
        Long startSlack = rule.getAruleStartSlackTimeMin();
        Long endSlack = rule.getAruleEndSlackTimeMin();
        // Start and end slack drop to 30 minutes. With these values the finder is expected to
        // reject the appointment booked for the date given below.
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Integer.valueOf(30));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Integer.valueOf(30));
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();

        // Create truck visit appointment.
        Date dateWithTime = getRequestedDateWithTime(1);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        startHibernateWithUser(getUserContext());
        driver = loadDriver(driverGkey);
        trkComp = loadTruckingCompany(trckCompGkey);
        List<TruckVisitAppointment> foundAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(_gate, trkComp, testId, testId, driver);
        assertNotNull(foundAppts);
        // An empty list, not null, is the expected result when nothing matches.
        assertTrue("No matching appointments should be found for this truck", foundAppts.isEmpty());
        endHibernate();
        
        startHibernateWithUser(getUserContext());
        // Restoring reloads the rule by gkey in a new session because the rule object belongs to
        // the session closed above.
        rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
        // Reset original slack start & end times to the above rule.
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, startSlack);
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, endSlack);
        HibernateApi.getInstance().saveOrUpdate(rule);
        endHibernate();
    }

    /**
     * Test the case where the <process-truck> request results in
     * multiple matching truck visit appointments being found
     * @throws Exception if an unexpected error occurs
     */
    public void testFindMultipleTruckVisitAppointmentsFound() throws Exception {
        Long testKey = 18825L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(1);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");
        // Create the truck visit appointments. All with the same values.
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-1", gappts);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-2", gappts);
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment-3", gappts);

        try {
            String procTruckXml = getMessageXml(testKey, "process-truck@InStage");
            // The raw web service call is used instead of processTruck, and the error is read from
            // the enclosing argo-response element rather than from a truck-visit element.
            Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, procTruckXml, false, null);
            assertEquals("gate-response", eResponse.getName());
            Element parent = eResponse.getParentElement();
            assertNotNull(parent);
            assertEquals("argo-response", parent.getName());
            // The multiple-match message sits on argo-response, the parent of gate-response.
            assertHasMessage(parent, RoadApptsPropertyKeys.GATE__MULTIPLE_MATCHING_TRUCK_VISIT_APPOINTMENTS_FOUND, MessageLevel.SEVERE);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     *
     * <p>
     * Test the case where the <process-truck> requires an associated truck visit appointment based on general criteria.
     * </p>
     * @throws Exception
     *           if an unexpected error occurs
     */
    public void testFindTVApptAndProcessTruckVisit() throws Exception {

        Long testKey = 18826L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(1);
        // Create gate appointment.
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");
        // Create truck visit appointment.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // No placeholder is filled, so the request carries no appointment number and the
            // appointment must be matched on general criteria.
            String processTruckXml = getMessageXml(testKey, "process-truck@InStage");
            Element eProcessTruckResponse = processTruck(processTruckXml, TruckVisitStatusEnum.OK);
            // Parse response message.
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            // Check that an appointment has been associated with the truck visit.
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check that a single transaction is created.
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
	
	/**
	 * Books a gate appointment after excluding the truck license requirement at appointment level,
	 * links it to a truck visit appointment, then sends the InStage-1 template unchanged. The
	 * visit must be tied to that appointment and carry a single RM transaction.
	 */
	public void testCreateTVApptWithAllDetailsAndProcessTruckVisitWithTruckId() throws Exception {
		Long testKey = 18827L;
		String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(1);
        Long[] gappts = new Long[1];
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.excludeTaskForAppointment("RejectTruckLicenseRequired");
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Test
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage-1");
            Element eProcessTruckResponse = null;

            eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);

            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertNotNull(tvAppt);
            // Check the transactions and appointments created
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process a truck whose request has no truck visit appointment number, with wider slack times on the
     * truck visit appointment rule.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckWithoutTruckVisitElement() throws Exception {

        Long testKey = 18830L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        endHibernate();

        // Widen slack start & end times while keeping track of current values.
        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), _TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);
        assertNotNull(rule);
        Long tvApptRuleGkey = rule.getAruleGkey();
        // The same rule is also loaded as a truck visit quota rule by its gkey. The original slack
        // values are read from that view and restored in the finally block.
        TruckVisitAppointmentQuotaRule tvApptRule = TruckVisitAppointmentQuotaRule.hydrate(tvApptRuleGkey);
        assertNotNull(tvApptRule);
        Long originalStartSlack = tvApptRule.getAruleStartSlackTimeMin();
        Long originalEndSlack = tvApptRule.getAruleEndSlackTimeMin();
        // Start slack becomes 2880 minutes (48 hours) and end slack 1440 minutes (24 hours). Long
        // values are used here, while other tests pass Integer.
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Long.valueOf(2880L));
        rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Long.valueOf(1440L));
        HibernateApi.getInstance().saveOrUpdate(tvApptRule);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(1);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // The request is sent with no truck visit appointment number, and an OK visit is still
            // expected.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage");
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            assertNotNull(tvdtls);
            endHibernate();
        } finally {
            // Reset original slack start & end times.
            startHibernateWithUser(getUserContext());
            tvApptRule = TruckVisitAppointmentQuotaRule.hydrate(tvApptRuleGkey);
            assertNotNull(tvApptRule);
            tvApptRule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, originalStartSlack);
            tvApptRule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, originalEndSlack);
            HibernateApi.getInstance().saveOrUpdate(tvApptRule);
            endHibernate();
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test to process truck visit request with a non numeric external reference number.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithStringExternalRefNbr() throws Exception {

        Long testKey = 18831L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        // A reference containing letters, used to show that a non-numeric external reference still
        // finds the appointment.
        String refNbr = "TEST18831";
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            //Test
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");

            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%refNbr%", refNbr);
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check the fields copied from truck visit appointment to truck visit details
            assertEquals("Truck Id should be same as in truck visit appointment", tvAppt.getTvapptTruckId(), tvdtls.getTvdtlsTruckId());
            assertEquals("Truck License should be same as in truck visit appointment", tvAppt.getTvapptTruckLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr());
            assertEquals("Trucking Company should be same as in truck visit appointment", tvAppt.getTvapptTruckingCompany(), tvdtls.getTvdtlsTrkCompany());
            assertEquals("Driver Card Id should be same as in truck visit appointment", tvAppt.getTvapptDriverCardId(), tvdtls.getTvdtlsDriverCardId());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     *
     * <p>
     * Test the RemoveUnusedAppointment task when the truck visit appointment has no gate appointments.
     * The truck visit should stay associated with the truck visit appointment.
     * </p>
     * @throws Exception
     *           if an unexpected error occurs
     */
    public void testRemoveUnusedAppointmentWithNoGateAppointments() throws Exception {

        Long testKey = 18832L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);

        // The truck visit appointment is built without gate appointments, which is the case
        // RemoveUnusedAppointment is tested against here.
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        try {
            // Test dis-associate gate appointments and truck transactions from truck visit.
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage");
            // Remove all periods from the request.
            processTruckReq = processTruckReq.replace(".", "");
            processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            // After the in-stage pass, the out-stage handler turns on RemoveUnusedAppointment and
            // the truck is completed at the out stage.
            stageHandler = getOutStageGateConfigHandler();
            stageHandler.includeTruckVisitTask("RemoveUnusedAppointment");

            processTruckReq = getMessageXml(testKey, "process-truck@OutStage");
            Element eProcessTruckResponse = null;
            // COMPLETE is expected because this is the out-stage pass.
            eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.COMPLETE);

            // Parse response message.
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            // Check that an appointment is still associated to the truck visit.
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     *
     * <p>
     * Test the RemoveUnusedAppointment task when the truck visit appointment has two gate appointments that are
     * both used. Both gate appointments should stay associated with the truck visit appointment.
     * </p>
     * @throws Exception
     *           if an unexpected error occurs
     */
    public void testRemoveUnusedAppointmentTwoGateAppointmentsBothUsed() throws Exception {

        Long testKey = 18833L;
        String testId = String.valueOf(testKey);
        // Two container ids, one for each gate appointment.
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);
        // Create the gate appointment.
        Long[] gappts = new Long[3];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-1");
        gappts[1] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-2");

        // Both gate appointments are read in a yard 1111 session with the true flag, to confirm
        // they exist before they are linked.
        startHibernateAtYard1111();
        GateAppointment appt = GateAppointment.findGateAppointment(gappts[0], Boolean.TRUE);
        assertNotNull(appt);
        appt = GateAppointment.findGateAppointment(gappts[1], Boolean.TRUE);
        assertNotNull(appt);
        endHibernate();

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Test associate used gate appointments and truck transactions from truck visit.
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage");

            // No placeholder is filled, so both gate appointments stay available to the visit.
            processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            // Marks RM appointments used at the out stage. That marking is what lets
            // RemoveUnusedAppointment keep both gate appointments.
            TestGateAppoinmentConfigHandler tranTypeConfigHandler = getGateConfigHandlerForOutstage(TranSubTypeEnum.RM);
            tranTypeConfigHandler.includeTaskForTran("UpdateAppointmentStateToUsed");

            stageHandler = getOutStageGateConfigHandler();
            stageHandler.includeTruckVisitTask("RemoveUnusedAppointment");

            processTruckReq = getMessageXml(testKey, "process-truck@OutStage");
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.COMPLETE);
            // Parse response message.
			Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            // Check that an appointment is still associated to the truck visit.
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

          
            // Check two gate appointments are still associated to the truck visit.
            Set<GateAppointment> gateAppts = tvAppt.getTvapptGateApptSet();
            // Both remain because both were used.
            assertEquals("Two appointments should still be associated to truck visit appointment", 2, gateAppts.size());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    

    }

    /**
     *
     * <p>
     * Test the RemoveUnusedAppointment task when the truck visit appointment has two gate appointments and only
     * one is used. The unused gate appointment should be removed from the truck visit appointment.
     * </p>
     * @throws Exception
     *           if an unexpected error occurs
     */
    public void testRemoveUnusedAppointmentTwoGateAppointmentsOneUnUsed() throws Exception {
    	
        Long testKey = 18834L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);
        // Create the gate appointment.
        Long[] gappts = new Long[3];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-1");
        gappts[1] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-2");

        startHibernateAtYard1111();
        GateAppointment appt = GateAppointment.findGateAppointment(gappts[0], Boolean.TRUE);
        assertNotNull(appt);
        appt = GateAppointment.findGateAppointment(gappts[1], Boolean.TRUE);
        assertNotNull(appt);
        endHibernate();

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            // Test associate used gate appointments and truck transactions from truck visit.
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            // Only the first gate appointment number goes into the in-stage request, so only that
            // one gets a transaction and the second stays unused.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%apptNbr%", String.valueOf(gappts[0]));

            processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            TestGateAppoinmentConfigHandler tranTypeConfigHandler = getGateConfigHandlerForOutstage(TranSubTypeEnum.RM);
            tranTypeConfigHandler.includeTaskForTran("UpdateAppointmentStateToUsed");

            stageHandler = getOutStageGateConfigHandler();
            stageHandler.includeTruckVisitTask("RemoveUnusedAppointment");

            processTruckReq = getMessageXml(testKey, "process-truck@OutStage");
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.COMPLETE);
            // Parse response message.
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // Check that an appointment is still associated to the truck visit.
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

           
            // Check only one gate appointment is still associated to the truck visit appointment.
            Set<GateAppointment> gateAppts = tvAppt.getTvapptGateApptSet();
            assertEquals("Two appointments should still be associated to truck visit appointment", 1, gateAppts.size());
            // The unused second gate appointment must have lost its link to the truck visit
            // appointment.
            GateAppointment gateAppt = GateAppointment.findGateAppointment(gappts[1]);
            assertNotNull(gateAppt);
            assertNull("Should not be associated with any truck visit appointment", gateAppt.getGapptTruckVisitAppointment());
            endHibernate();
       
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }

    }

    /**
     * Test that the truck position and door direction of the gate appointment are set on the transaction.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testProcessTruckVisitWithApptHavingTruckPositionAndDoorDirection() throws Exception {

        Long testKey = 18836L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Create the gate appointment
        Date dateWithTime = getRequestedDateWithTime(2);
        Long[] gappts = new Long[1];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            TestGateAppoinmentConfigHandler tranHandler=  new TestGateAppoinmentConfigHandler(INSTAGE,TranSubTypeEnum.RM);
            tranHandler.includeTaskForTran("RejectAppointmentNbrRequired").includeTaskForTran("RejectAppointmentUnknown").includeTaskForTran("RejectAppointmentAlreadyUsed");

            String processTruckReq = getMessageXml(testKey, "process-truck@InStage").replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.OK);

            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);

            // Check the transaction created
            Set<TruckTransaction> transSet = tvdtls.getTvdtlsTruckTrans();
            assertNotNull(transSet);
            assertEquals("Should have one transaction pertaining to the gate appointment", 1, transSet.size());
            Iterator<TruckTransaction> iter = transSet.iterator();
            TruckTransaction tran = iter.next();
            assertNotNull(tran);
            assertEquals("Transaction type should be RM for this transaction", TranSubTypeEnum.RM,tran.getTranSubType());
            // Position 1 and forward door direction must reach the transaction from the
            // appointment.
            assertEquals("Position on truck should be set in the transaction", Integer.valueOf(1), tran.getTranCtrTruckPosition());
            assertEquals("Door Direction should be set in this transaction", DoorDirectionEnum.FWD, tran.getTranCtrDoorDirection());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test the truck visit appointment state after one of its transactions is cancelled and the truck visit
     * completes at the out stage.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testAssessTruckVisitAppointmentState() throws Exception {

        Long testKey = 18835L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);
        // Create the gate appointments.
        Long[] gappts = new Long[3];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-1");
        gappts[1] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-2");

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        try {
            TestGateAppoinmentConfigHandler stageHandler = getGateConfigHandler();
            stageHandler.includeTruckVisitTask("RejectTVAppointmentNbrRequired (validation)")
                    .includeTruckVisitTask("RejectTVAppointmentUnknown (pre-stage)")
                    .includeTruckVisitTask("RejectTVAppointmentAlreadyUsed (validation)");
            // Each replaceFirst fills the next %apptNbr% occurrence, so the first and second gate
            // appointment numbers go into the template in that order.
            String processTruckReq = getMessageXml(testKey, "process-truck@InStage")
                    .replaceFirst("%apptNbr%", String.valueOf(gappts[0]))
                    .replaceFirst("%apptNbr%", String.valueOf(gappts[1]));
            Element processTruckRes = processTruck(processTruckReq, TruckVisitStatusEnum.OK);
            Element eTransactions = assertHasElement(processTruckRes, "truck-transactions");
            getTranGkey(getTruckTransactionElement(eTransactions, 0));

            // Cancel the transaction of the first gate appointment.
            startHibernateWithUser(getUserContext());
            // Finds the transaction by the first gate appointment number as a string and cancels
            // it in its own session.
            TruckTransaction tran = TruckTransaction.findTransactionByGateAppointmentNbr(String.valueOf(gappts[0]));
            tran.cancelTransaction();
            assertNotNull(tran);
            assertEquals("Transaction status should be Canceled", TranStatusEnum.CANCEL, tran.getTranStatus());
            endHibernate();

            TestGateAppoinmentConfigHandler tranTypeConfigHandler = getGateConfigHandlerForOutstage(TranSubTypeEnum.RM);
            tranTypeConfigHandler.includeTaskForTran("UpdateAppointmentStateToUsed");

            stageHandler = getOutStageGateConfigHandler();
            // Both visit-level tasks run at the out stage: removing unused appointments and
            // marking the appointment used.
            stageHandler.includeTruckVisitTask("RemoveUnusedAppointment")
                    .includeTruckVisitTask("UpdateAppointmentStateToUsed");

            processTruckReq = getMessageXml(testKey, "process-truck@OutStage");
            Element eProcessTruckResponse = processTruck(processTruckReq, TruckVisitStatusEnum.COMPLETE);
            // Parse response message.
            Element eTruckVisit = getTruckVisitElement(eProcessTruckResponse);
            Long tvKey = getTvKey(eTruckVisit);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertEquals("TruckVisit is associated with the truck visit appointment", tvApptNbr, tvdtls.getTvdtlsTvAppointmentNbr());
            assertNotNull(tvAppt);
            // The appointment still ends as USED even though one of its transactions was
            // cancelled.
            assertEquals("TruckVisitAppointment state should be updated to USED", AppointmentStateEnum.USED, tvAppt.getTvapptState());
            GateAppointment gateAppt = GateAppointment.findGateAppointment(gappts[0]);
            assertNotNull(gateAppt);
            // The gate appointment whose transaction was cancelled is detached from the truck
            // visit appointment.
            assertNull("Should not be associated with any truck visit appointment", gateAppt.getGapptTruckVisitAppointment());
            // The state is also recorded on the visit's first flex string, compared as the enum
            // key string.
            assertEquals("Appointment state should be USED at truck visit level", AppointmentStateEnum.USED.getKey(), tvdtls.getTvdtlsFlexString01());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test creating the truck visit and its transactions from a truck visit appointment with four gate appointments.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testCreateTruckVisitAndTransactionsFromTruckVisitAppointment() throws Exception {

        Long testKey = 18837L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();
        Date dateWithTime = getRequestedDateWithTime(2);
        String dateStr = XmlUtil.format(dateWithTime);
        // Keeps the characters from index 11 on of the formatted date; they are passed as the
        // requested time for the two appointments submitted directly below.
        String reqtime = dateStr.substring(11);

        // Create the gate appointments.
        Long[] gappts = new Long[4];
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-1");
        gappts[1] = createRMGateAppointment(testKey, dateWithTime, "create-appointment-2");
        // The third and fourth gate appointments go through submitAppointmentWithTime with an
        // explicit date and time instead of createRMGateAppointment.
        gappts[2] = getAppointmentNbr(submitAppointmentWithTime(getMessageXml(testKey, "create-appointment-3"), dateWithTime, reqtime));
        gappts[3] = getAppointmentNbr(submitAppointmentWithTime(getMessageXml(testKey, "create-appointment-4"), dateWithTime, reqtime));

        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);

        // Calls the CRUD request that creates transactions from a truck visit appointment
        // directly, naming the appointment gate, the in stage and the appointment number.
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter(RoadField.GATE_ID.toString(), _APPT_GATE_ID);
        req.setParameter(RoadField.STAGE_ID.toString(), INSTAGE);
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvApptNbr);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");

        startHibernateAtYard1111();
        ValueObject vao = response.getValueObject("TruckVisitDetails");
        // When the response carries the TruckVisitDetails value object, its CVD gkey loads the
        // visit, which must hold one transaction for each of the four gate appointments.
        if (vao != null) {
            Long tvdtlsGkey = vao.getFieldLong(ArgoField.CVD_GKEY);
            assertNotNull(tvdtlsGkey);
            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
            assertNotNull(tvdtls);
            assertEquals("Four gate transactions should be created for this truck visit appointment", 4, tvdtls.getTvdtlsTruckTrans().size());
        }
        endHibernate();
    }

    /**
     * Test that transactions for a truck visit appointment are not created at a stage where the truck is not expected.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testVerifyTruckAtExpectedStageForTVAppointment() throws Exception {

        Long testKey = 9877L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        createYardUnit("testVerifyTruckAtExpectedStageForTVAppointment", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        // Re-installs the truck stage check at the out stage as a pre-stage task on the
        // appointment gate.
        includeVisitTask(OutStage, "CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE, null);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(2);
        String dateStr = XmlUtil.format(dateWithTime);
        dateStr.substring(11);

        // Create the gate appointment
        Long[] gappts = new Long[1];
        gappts[0] = createDMGateAppointment(testKey, dateWithTime, "create-appointment");

        // Create the truck visit appointment and associate the gate appointment
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", gappts);
        startHibernateWithUser(getUserContext());
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        GateAppointment appt = GateAppointment.findGateAppointment(gappts[0]);
        // Links the gate appointment to the truck visit appointment again through the base helper,
        // in its own session.
        associateAppointments(tvAppt, new GateAppointment[]{appt});
        endHibernate();

        // replace, unlike replaceFirst, substitutes every %apptNbr% occurrence, here with the
        // truck visit appointment number.
        String processTruckMessage = getMessageXml(testKey, "process-truck@InStage").replace("%apptNbr%", tvApptNbr.toString());
        Element eProcessTruckResponse = processTruck(processTruckMessage, TruckVisitStatusEnum.OK);
        assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
        assertNotNull("eTruckVisit is null", eTruckVisit);
        assertNotNull("eTruckVisit next stage id is null", eTruckVisit.getAttribute("next-stage-id"));
        assertNotNull("eTruckVisit status is null", eTruckVisit.getAttribute("status"));
        // After the in-stage pass the visit is OK, and its next stage is still the in stage.
        assertEquals(INSTAGE, eTruckVisit.getAttribute("next-stage-id").getValue());
        assertEquals("OK", eTruckVisit.getAttribute("status").getValue());
        assertNotNull("eTruckVisit tv-key id is null", eTruckVisit.getAttribute("tv-key"));
        // The visit gkey is parsed from the tv-key attribute; it is used later to show that the
        // refused out-stage call did not move the visit.
        Long tvdtlsGkey = Long.valueOf(eTruckVisit.getAttribute("tv-key").getValue());

        // Try to create the transactions at the out stage.
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter(RoadField.GATE_ID.toString(), _APPT_GATE_ID);
        req.setParameter(RoadField.STAGE_ID.toString(), OutStage);
        req.setParameter(RoadField.TVDTLS_TRUCK_LICENSE_NBR.toString(), testId);
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvApptNbr);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");

        startHibernateAtYard1111();
        ValueObject vao = response.getValueObject("TruckVisitDetails");
        // The stage check refuses the request: no value object comes back, the response carries
        // the not-expected-at-stage message, and the stored next stage stays at the in stage.
        assertNull("Vao object is not null", vao);
        assertTrue("response is not having expected error", response.containsMessage(RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE));
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
        assertNotNull(tvdtls);
        assertEquals("Truck visit next stage id is changed wrongly", INSTAGE, tvdtls.getTvdtlsNextStageId());
        endHibernate();
    }

    /**
     * Test that an expired gate appointment cannot be associated with a truck visit appointment.
     *
     * @throws Exception if an unexpected error occurs
     */
    public void testVerifyAssociateExpiredAppointmentWithTVAppointment() throws Exception {

        Long testKey = 9878L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 3);
        // Single-element arrays let the lambdas below store results, since a lambda can only
        // capture effectively final locals.
        Long[] gappts = new Long[2];
        GateAppointment[] gappt1 = new GateAppointment[1];
        GateAppointment[] gappt2 = new GateAppointment[1];
        TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
        clearTransactionsAndUnits(testKey, ctrIds);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        // Each block runs in its own yard 1111 session, and throwIfError is called on every result
        // so that errors raised inside a block reach the test.
        sessionForYard1111().invokeRunnable(() -> {
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("TC18803");
            assertNotNull(tc);
        }).throwIfError();

        Date dateWithTime = getRequestedDateWithTime(2);
        gappts[0] = createRMGateAppointment(testKey, dateWithTime, "create-appointment1");
        gappts[1] = createRMGateAppointment(testKey, dateWithTime, "create-appointment2");
        Long tvApptNbr = createTruckVisitAppointment(testKey, dateWithTime, "create-tv-appointment", null);

        // A valid gate appointment can be associated.
        sessionForYard1111().invokeRunnable(() -> {
            try {
                tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
                assertNotNull(tva[0]);
                gappt1[0] = GateAppointment.findGateAppointment(gappts[0]);
                assertNotNull(gappt1[0]);
                // Linking a gate appointment in its normal state must succeed; a BizViolation here
                // fails the test.
                tva[0].associateGateAppointments(new GateAppointment[]{gappt1[0]}, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();

        // An expired gate appointment is refused.
        sessionForYard1111().invokeRunnable(() -> {
            try {
                tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
                assertNotNull(tva[0]);
                gappt2[0] = GateAppointment.findGateAppointment(gappts[1]);
                assertNotNull(gappt2[0]);
                // Forces the second gate appointment to EXPIRED in the same session, just before
                // linking it.
                gappt2[0].setFieldValue(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.EXPIRED);
                tva[0].associateGateAppointments(new GateAppointment[]{gappt2[0]}, GateClientTypeEnum.CLERK, null);
                // fail throws an assertion error, not a BizViolation, so it escapes the catch
                // below; the test therefore fails if no violation is raised.
                fail("Associating an expired gate appointment should be refused");
            } catch (BizViolation inBizViolation) {
                // The violation must carry the invalid-state key.
                assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);
            }
        }).throwIfError();
    }

    /**
     * Test that gate appointments are updated to USED when their transactions are submitted with appointment
     * discovery switched on.
     */
    public void testAppointmentStatus() {

        Long testKey = 9879L;
        String testId = String.valueOf(testKey);
        // Four container ids. The first two are used by the multiple-transactions scenario and the
        // last two by the process-truck scenario.
        String[] ctrIds = getCtrIds(testKey, 4);
        Booking[] bkg = new Booking[1];
        // The date three days ahead, formatted as yyyy-MM-dd, goes into the %date% placeholder of
        // each create-appointment template.
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Long appointmentNbr1 = null;
        Long appointmentNbr2 = null;
        Long appointmentNbr3 = null;
        Long appointmentNbr4 = null;
        // One-element arrays hold values that the lambdas write, including the saved appointment
        // discovery setting.
        Serializable[] ufvGkey = new Serializable[1];
        Object[] apptDiscoveryValue = new Object[1];
        // Transactions are cleared in one session, then the truck visit and active units in
        // another.
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
            clearActiveUnits(ctrIds);
        }).throwIfError();
        try {
            // Sets up equipment type 2200, a line operator, a vessel visit at the thread facility
            // and a booking with an order item of quantity 100 for that type, then creates the
            // driver and truck and adjusts the gate tasks.
            sessionForYard1111().invokeRunnable(() -> {
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSC");
                CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-9879");
                bkg[0] = createBooking(testKey, lineOp);
                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);
                createDriver(testId, testId, testId, testId);
                createTruck(testId, testId, testId);
                // At the appointment stage, RE creates a new container and its preadvised visit,
                // while the not-at-facility check is excluded for DI and DM.
                RoadTestUtils.includeTask(_gate, false, "appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
                RoadTestUtils.includeTask(_gate, false, "appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
                RoadTestUtils.excludeTask(_gate, false, "appointment", TranSubTypeEnum.DI, "RejectContainerNotAtFacility");
                RoadTestUtils.excludeTask(_gate, false, "appointment", TranSubTypeEnum.DM, "RejectContainerNotAtFacility");
                // At the in stage, RE no longer places the container on the truck, all four
                // subtypes mark their appointments used, and gate appointments are read at
                // pre-stage.
                RoadTestUtils.excludeTask(_gate, false, INSTAGE, TranSubTypeEnum.RE, "PlaceContainerOnTruck");
                RoadTestUtils.includeTask(_gate, false, INSTAGE, TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null);
                RoadTestUtils.includeTask(_gate, false, INSTAGE, TranSubTypeEnum.RM, "UpdateAppointmentStateToUsed", (String[][]) null);
                RoadTestUtils.includeTask(_gate, false, INSTAGE, TranSubTypeEnum.DI, "UpdateAppointmentStateToUsed", (String[][]) null);
                RoadTestUtils.includeTask(_gate, false, INSTAGE, TranSubTypeEnum.DM, "UpdateAppointmentStateToUsed", (String[][]) null);
                RoadTestUtils.includeTask(_gate, false, INSTAGE, "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // Only the second and fourth containers get yard units: a full import and an empty
                // import.
                createYardUnit("testAppointmentStatus", testKey, ctrIds[1], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
                createYardUnit("testAppointmentStatus", testKey, ctrIds[3], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
            }).throwIfError();

            // createAppointment returns null on failure instead of throwing; the later non-null
            // checks turn such a failure into a test failure.
            appointmentNbr1 = createAppointment(testKey, "create-appointment1", daysAhead3ddmmyyyy);
            appointmentNbr2 = createAppointment(testKey, "create-appointment2", daysAhead3ddmmyyyy);
            appointmentNbr3 = createAppointment(testKey, "create-appointment3", daysAhead3ddmmyyyy);
            appointmentNbr4 = createAppointment(testKey, "create-appointment4", daysAhead3ddmmyyyy);

            String createTruckVisit = getMessageXml(testKey, "create-truck-visit1");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            Element eTransactions = null;
            Namespace ns = null;
            Element eTransaction = null;
            List<Element> transactions = null;

            // Switch appointment discovery on, keeping the current value.
            sessionForYard1111().invokeRunnable(() -> {
                apptDiscoveryValue[0] = getSetting(RoadConfig.APPT_DISCOVERY);
                setSetting(RoadConfig.APPT_DISCOVERY, Boolean.TRUE);
            }).throwIfError();

            try {
                assertNotNull(appointmentNbr1);
                assertNotNull(appointmentNbr2);
                // Fills the truck visit key and the first two container ids into the template;
                // replace substitutes every occurrence of each placeholder.
                String submitMultiTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                        .replace("%truckVisit_key%", tvGkey.toString())
                        .replace("%ctrNbr1%", ctrIds[0].toString())
                        .replace("%ctrNbr2%", ctrIds[1].toString());
                eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultiTransactions);
                assertEquals("gate-response", eResponse.getName());
                Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
                assertNotNull("<submit-multiple-transactions-response>", eSubmitTransactionResponse);
                eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
                transactions = eTransactions.getChildren("truck-transaction");
                // Two transactions come back. Each is checked in response order against the first
                // and then the second appointment, for OK status and USED state.
                assertEquals("Transaction count", 2, transactions.size());
                eTransaction = transactions.get(0);
                assertNotNull(eTransaction);
                ns = eTransaction.getNamespace();
                // tran-key is read in the transaction element's own namespace.
                Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
                assertApptState(tranGkey1, appointmentNbr1);
                eTransaction = transactions.get(1);
                ns = eTransaction.getNamespace();
                Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
                assertApptState(tranGkey2, appointmentNbr2);
            } finally {
                // Clears the first pair of appointments, the transactions, the visit and the first
                // two units before the second scenario starts.
                clearAppointments(new Long[]{appointmentNbr1, appointmentNbr2});
                sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
                sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
                sessionForYard1111().invokeRunnable(() -> {
                    clearActiveUnit(ctrIds[0]);
                    clearActiveUnit(ctrIds[1]);
                }).throwIfError();
            }

            try {
                String processTruck = getMessageXml(testKey, "process-truck");
                eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
                assertEquals("gate-response", eResponse.getName());
                Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
                // The response's namespace is used for the truck-visit lookup and for the tran-key
                // reads below.
                ns = eProcessTruckResponse.getNamespace();
                assertNotNull("<process-truck-response>", eProcessTruckResponse);
                eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
                assertNotNull("<truck-visit> is missing", eTruckVisit);
                Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
                assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
                new Long(eTruckVisitKey.getValue());
                eTransactions = eProcessTruckResponse.getChild("truck-transactions");
                List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
                eTransaction = transactionElements.get(0);
                Long tranGkey3 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
                assertApptState(tranGkey3, appointmentNbr4);
                eTransaction = transactionElements.get(1);
                Long tranGkey4 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
                assertApptState(tranGkey4, appointmentNbr4);
            } finally {
                // Clears the second pair of appointments, the transactions, the visit and the last
                // two units.
                clearAppointments(new Long[]{appointmentNbr3, appointmentNbr4});
                sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
                sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
                sessionForYard1111().invokeRunnable(() -> {
                    clearActiveUnit(ctrIds[2]);
                    clearActiveUnit(ctrIds[3]);
                }).throwIfError();
            }
        } finally {
            // Restore the appointment discovery setting.
            sessionForYard1111().invokeRunnable(() -> setSetting(RoadConfig.APPT_DISCOVERY, apptDiscoveryValue[0])).throwIfError();
        }
    }

    /**
     * Test that the external reference number of a truck visit appointment is copied to the truck visit.
     */
    public void testCreateTVApptAndTVWithReferenceNbr() {

        final long testKey = 9880L;
        String testId = String.valueOf(testKey);
        // A holder array so the lambda can hand the appointment number out.
        Long[] apptNbr = {null};
        // A 25-character reference, used to show that the full text reaches the truck visit
        // unchanged.
        String refNum = "1234567890123456789012345";
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        clearTruckVisitAppointments(testKey);
        sessionForYard1111().invokeRunnable(() -> {
            Truck truck = createTruck(testId, testId, testId);
            assertNotNull("truck has not been created", truck);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            String truckVisitAppt = getMessageXml(Long.valueOf(testKey), "create-tv-appointment")
                    .replace("%date%", daysAhead3ddmmyyyy).replace("%refNum%", refNum);
            // Null date and time are passed because the template's %date% is filled just above;
            // the appointment number is the text of the returned element.
            Element apptNbrElement = submitTruckVisitAppointment(truckVisitAppt, null, null);
            assertNotNull("appointment element should not be null", apptNbrElement);
            apptNbr[0] = Long.valueOf(apptNbrElement.getText());
            assertNotNull("appointment number should not be null", apptNbr[0]);
        }).throwIfError();
        // The visit template refers to the appointment by its number.
        String truckVisitDetails = getMessageXml(Long.valueOf(testKey), "create-tv").replace("%apptNbr%", apptNbr[0].toString());
        Long tvKey = createTruckVisit(truckVisitDetails);
        assertNotNull("Truck visit has not been created", tvKey);
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails truckVisit = TruckVisitDetails.findTruckVisitByGkey(tvKey);
            assertNotNull("unable to find a truck visit", truckVisit);
            assertEquals("External ref number is not as expected ", refNum, truckVisit.getTvdtlsTvAppointmentExternalRef());
            // Removes the visit in the same session once it has been checked.
            clearTruckVisit(truckVisit);
        }).throwIfError();
    }

    /*
     * Asserts that the transaction is OK and its gate appointment is USED.
     */
    private void assertApptState(Long inTranGkey, Long inAppointmentNbr) {
        // Copies used inside the lambda.
        Long finalTranGkey1 = inTranGkey;
        Long finalAppointmentNbr = inAppointmentNbr;
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction transaction = TruckTransaction.hydrate(finalTranGkey1);
            assertNotNull(transaction);
            // The transaction must be OK, and its gate appointment must have moved to USED.
            assertTrue("transaction status is not updated properly", TranStatusEnum.OK.equals(transaction.getTranStatus()));
            assertNotNull(finalAppointmentNbr);
            GateAppointment gappt = GateAppointment.findGateAppointment(finalAppointmentNbr);
            assertNotNull(gappt);
            assertTrue("GateAppointment status is not updated properly to Used", AppointmentStateEnum.USED.equals(gappt.getApptState()));
        }).throwIfError();
    }

    /*
     * Submits a create-appointment request for the given date; returns null if it fails.
     */
    private Long createAppointment(Long inTestKey, String inMessageId, String inDaysAhead3ddmmyyyy) {
        // The catch takes Exception only. JUnit assertion failures are Errors, so they still
        // propagate, while any other failure is logged and turns into a null result.
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
                    getMessageXml(inTestKey, inMessageId).replace("%date%", inDaysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            return assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating " + inMessageId + " is +" + inException);
            return null;
        }
    }

    /*
     * Re-includes a truck visit task at the given stage of the appointment gate.
     */
    private static void includeVisitTask(String inStageId, String inTaskId, GateTaskTimingEnum inGateTaskTiming, String[][] inParams) {
        // Excluding before including puts the task on once, with the given timing and parameters,
        // whatever its previous state.
        Gate gate = Gate.findGateById(_APPT_GATE_ID, true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTaskId, inGateTaskTiming);
        RoadTestUtils.includeTask(gate, false, inStageId, inTaskId, inParams, inGateTaskTiming);
    }
	
	/**
	 * Fills the %apptNbr% placeholders of the named template in order from the given gate
	 * appointment numbers, submits the truck visit appointment with the date and the time part of
	 * the formatted date, and returns its number, failing if none comes back. A null array leaves
	 * the placeholders untouched, and a null entry is written as the text null. The submission
	 * runs in its own session.
	 */
	private Long createTruckVisitAppointment(Long inTestKey, Date inApptDate, String inMessageId, Long[] inGappts) {
		
        String date = XmlUtil.format(inApptDate);
        // Characters from index 11 on of the formatted date, passed as the requested time.
        String reqtime = date.substring(11);

        String truckVisitAppt = getMessageXml(inTestKey, inMessageId);
        if (inGappts != null) {
            // Each pass replaces only the first remaining placeholder, so array order decides
            // which gate appointment fills which slot.
            for (int i = 0; i < inGappts.length; i++) {
                truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(inGappts[i]));
            }
        }

        startHibernateWithUser(getUserContext());
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inApptDate,reqtime));
        assertNotNull(tvApptNbr);
        endHibernate();
        return tvApptNbr;
	}

	/*
	 * Submits a request to create a Receive Empty type gate appointment.
	 */
	private Long createRMGateAppointment(Long inTestKey, Date inApptDate, String inMessageId) {
		return createGateAppointment(inTestKey, inApptDate,TruckerFriendlyTranSubTypeEnum.DOM, inMessageId);
	}

	/*
	 * Submits a request to create a Deliver Empty type gate appointment.
	 */
	private Long createDMGateAppointment(Long inTestKey, Date inApptDate, String inMessageId) {
		return createGateAppointment(inTestKey, inApptDate, TruckerFriendlyTranSubTypeEnum.PUM, inMessageId);
	}
	
    @Override
	protected String getPrefix() {
		// Supplies the suite's prefix constant to the base class.
		return PREFIX;
	}

	@Override
	protected String getApiMessagesFilename() {
		// Names the message file that getMessageXml reads the request templates from.
		return API_MESSAGES;
	}

	@Override
	protected void createAppointmentTimeSlots() {
		// The rule set must exist before its rules are looked up. Appointments booked against both
		// rules are cleared before the rules are created or updated.
		createAppointmentQuotaRuleSet();
		clearAppointmentsForRule(_RULE_SET_ID, _RULE_ID);
        clearTruckVisitAppointmentsForRule(_RULE_SET_ID, _TVRULE_ID);
		createAppointmentQuotaRule();
        createTruckVisitAppointentQuotaRule();
	}

	protected void createAppointmentQuotaRuleSet() {
		// Create appointment rule set if necessary
		AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(_RULE_SET_ID, "BaseApptSaTestSuite");
	}

	protected void createAppointmentQuotaRule() {
		// The effective range runs from 10 days before now to 20 days after.
		Date currentDate = ArgoUtils.timeNow();
		Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		// Create appointment quota rule if necessary
		Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startTime = calendar.getTime();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, _RULE_ID,
				"AppointmentWebserviceSaTestSuite", startTime, endTime, Long.valueOf(15), Long.valueOf(30), Long.valueOf(0), null,
				AppointmentTypeEnum.CTR_APPT);

		// Daily start and end times are only filled in when missing, so an existing rule keeps its
		// own.
		if (rule.getAruleDailyStartTime() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, startTime);
		}
		if (rule.getAruleDailyEndTime() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, endTime);
		}

		// Slack, slot length and window close hour are reset on every run: 15 minutes of slack on
		// each side and 30-minute slots. The window open hour is cleared.
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, Long.valueOf(15));
		rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, Long.valueOf(15));
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, Long.valueOf(30));
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, Long.valueOf(0));
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR,null);

		// The effective start date is kept when one exists, but the end date is always moved to 20
		// days from now.
		if (rule.getAruleEffectStartDate() == null) {
			rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		}
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
		// Usually make sure there is enough quota in the rule for testing.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, Long.valueOf(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, Long.valueOf(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, Long.valueOf(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, Long.valueOf(30));
		// Every day of the week is included, so tests pass on any weekday.
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
		// The changes are written through an explicit update on the rule.
		Roastery.getHibernateApi().update(rule);
	}

    /**
     * Builds or refreshes the truck visit quota rule on the same window and quotas as the
     * container rule. No slack fields are set after the lookup, so the slack values some tests
     * change stay as those tests leave them; only testFindTVApptTooLate and
     * testProcessTruckWithoutTruckVisitElement restore theirs.
     */
    private void createTruckVisitAppointentQuotaRule() {

        Date currentDate = ArgoUtils.timeNow();
        Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
        Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

        Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startTime = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date endTime = calendar.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);

        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, _TVRULE_ID,
		"TruckVisitAppointmentWebserviceSaTestSuite", startTime, endTime, Long.valueOf(2880), Long.valueOf(30), Long.valueOf(0), null,
		AppointmentTypeEnum.TRUCK_VISIT_APPT);
        // The found rule is resolved to its truck visit quota rule form before any fields are set.
        rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
        if (rule.getAruleEffectStartDate() == null) {
            rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
        }
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
        // Usually make sure there is enough quota in the rule for testing.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, Long.valueOf(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, Long.valueOf(30));
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, Long.valueOf(30));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, Long.valueOf(30));
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
        // The truck-visit-level quota is set to 1000, well above the 30 used for the per-kind
        // quotas.
        rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, Long.valueOf(1000));
        Roastery.getHibernateApi().update(rule);
    }

	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Appointment Stages and Gate");
		// The shared gate is built from the appointment configuration with default stages and kept
		// in the inherited _gate field that the finder tests use.
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(_APPT_GATE_ID, _APPT_GATE_CONFIGURATION);
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(_RULE_SET_ID);
		// Attaches the rule set found under the same id that createAppointmentQuotaRuleSet
		// creates.
		_gate.updateGateApptRuleSet(ruleSet);
		assertNotNull(_gate);
	}
	@Override
	protected void configSettings() throws BizViolation {
		
	}
	@Override
	protected List<String> getExpectedStageIds() {
		// Returns null rather than a list of stage ids.
		return null;
	}

    /**
     * Each call builds a new handler for the in stage; the include calls on it name the truck
     * visit tasks to turn on there.
     */
    protected TestGateAppoinmentConfigHandler getGateConfigHandler() {
		return new TestGateAppoinmentConfigHandler(INSTAGE) ;
    }

    protected TestGateAppoinmentConfigHandler getOutStageGateConfigHandler() {
		return new TestGateAppoinmentConfigHandler(OutStage);
	}


	/**
	 * The two-argument forms scope the handler to one transaction subtype at the in or out stage.
	 */
	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForInstage(TranSubTypeEnum inSubTypeEnum) {
		return new TestGateAppoinmentConfigHandler(INSTAGE,inSubTypeEnum);
	}

	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForOutstage(TranSubTypeEnum inSubTypeEnum) {
		return new TestGateAppoinmentConfigHandler(OutStage,inSubTypeEnum);
	}

	/**
	 * Logger for this class; the debug level set in setUp applies to the base class logger, not
	 * this one.
	 */
	private static final Logger LOGGER = Logger.getLogger(ProcessTruckWithTruckVisitAppointmentSaTestSuite.class);
	private static final String API_MESSAGES = "ProcessTruck-messages.xml";
	private static final String PREFIX = "APPT";
	/**
	 * Rule set id shared by the container appointment rule and the truck visit appointment rule.
	 */
	private static final String _RULE_SET_ID = "BASEAPPTRULESET";
	private static final String _RULE_ID = "BASEAPPTRULE1";
    /**
     * Id of the truck visit appointment rule whose slack minutes several tests change.
     */
    private static final String _TVRULE_ID = "TruckVisitApptRule";
	/**
	 * Id of the shared gate. It is also used by includeVisitTask and by the CRUD requests that
	 * name the gate.
	 */
	private static final String _APPT_GATE_ID = "APPT GATE";
	private static final String _APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
	private static final String MSC_LINE_ID = "MSC";
	private static final String APP_LINE_ID = "APP";
	private static final String TRUCKING_COMPANY_ID = "ACME";
	/**
	 * Stage ids used by the config handlers, by the CRUD requests and by the next-stage
	 * assertions.
	 */
	private static final String INSTAGE =  "InStage";
	private static final String OutStage =  "OutStage";


}
