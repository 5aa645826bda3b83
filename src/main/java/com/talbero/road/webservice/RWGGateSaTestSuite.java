/*
 * Runs road-gate web service tests against a gate built from RWG-MAIN.xml, where trucks arrive
 * with a truck visit appointment that bundles gate appointments. The overridden base-class hooks
 * supply the expected stage list, a quota rule set with one container rule and one truck visit
 * rule plus their hourly slots, the gate with lane IN.01 flagged as needing an appointment, and
 * one Groovy gate task interceptor. Each test clears data keyed by its own test key, creates its
 * reference data and appointments in one Hibernate session, and checks the appointment association
 * in a second session. It then sends a process-truck ingate message and checks the response XML
 * and the stored truck visit in a third session. Cleanup repeats in finally so a failed assertion
 * does not leave data behind for the next run.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.security.business.user.BaseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class RWGGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Gate definition file passed to RoadTestDataManager when the gate is found or created in
	 * createGate.
	 */
	private final static String GATE_CONFIG					= "RWG-MAIN.xml";
	/**
	 * Gate id used with GATE_CONFIG to find or create the gate held in _gate.
	 */
	private final static String GATE_ID					= "RWG-MAIN";
	/**
	 * Returned by getApiMessagesFilename, so the base class loads its web service messages from
	 * this file.
	 */
	private final static String API_MESSAGES				= "RWG-messages.xml";

	/**
	 * Custom extensions for test purposes
	 */
	private final static String EXTENSION_SET_TECHNICAL_GATE_IF_REQUIRED	= "SetTechnicalGateIfRequired";

	/**
	 * Gate stages
	 */
	private final static String APPOINTMENT 				= "Appointment";
	/**
	 * Stage ids as the gate reports them; tests compare transaction and truck visit next-stage ids
	 * against these, and getExpectedStageIds lists all five in order.
	 */
	private final static String INGATE						= "Gate-In";
	private final static String TECHNICAL					= "Technical-Gate";
	private final static String YARD						= "yard";
	private final static String OUTGATE						= "Gate-Out";

	/**
	 * Naming Prefix for Test Purpose
	 */
	private final static String PREFIX						= "RWG";
	/**
	 * Id of the quota rule set that createAppointmentTimeSlots creates and createGate attaches to
	 * the gate, so both must use this same value.
	 */
	private final static String RULE_SET_ID					= "RWG_RULE_SET";


	/**
	 * Rule id for container appointments; createAppointmentQuotaRule creates it and each test
	 * passes it to createAppointment.
	 */
	private final static String GAPPT_RULE_ID				= "RWG_GAPPT_RULE";
    private final static String TVAPPT_RULE_ID				= "RWG_TVAPPT_RULE";
    /**
     * Combined with the test key to form each truck visit appointment reference, so a test key of
     * 7 gives the reference "RWGTAN7".
     */
    private final static String TVAPPT_REF_PREFIX				= "RWGTAN";

	/**
	 * Takes the test method name and passes it on to the base test case.
	 */
	public RWGGateSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds a suite from every public test method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite( RWGGateSaTestSuite.class );
	}

	/**
	 * Lets the suite be run from the command line with the text runner.
	 */
	public static void main( String[] inArgs ) {
		TestRunner.run( suite() );
	}
	
	@Override
	protected void configSettings() {
		// Opens a session under the test user, because the config writes below need a thread user
		// context.
		startHibernateWithUser(getUserContext());
		try {
			// Stores an ACTIVE_TRUCK_VISIT value of 360 at operator scope for the first operator,
			// so it applies to every truck visit the tests create.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360, ArgoScope.OPERATOR, getOpr1().getOprGkey());
			// Clears the response attachment setting, so process-truck responses are built without
			// any value left over from another suite.
			_cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT);
		}
		catch (Exception e) {
			// Any exception becomes a test failure carrying the full stack trace; endHibernate is
			// then not reached.
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}
	

	@Override
	protected void setUp() throws Exception {
		// Base setup runs first so the user context and session helpers exist before this class
		// adds its own data.
		super.setUp();
		startHibernateWithUser(getUserContext());
		// Ensures the chassis profile keyed by "60" exists before any test runs; findOrCreate
		// keeps repeated setUp calls from adding duplicates.
		ChassisProfile.findOrCreate("60", 1, 2, null, null, null);
		endHibernate();
	}
	
	/**
	 * Verify basic configuration items used by the test suite.
	 */
	public void testConfiguration() {
		// verify the configuration
		try {
			// Exceptions are turned into failures with the stack trace rather than being rethrown,
			// so the report shows where validation broke.
			basicConfigurationValidation();
		}
		catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
    }
	
	public void testIngateREByAppointment() throws BizViolation {
		
		// The test key seeds every id in this test (containers, driver, truck, trucking company,
		// line, appointments), which keeps tests from colliding with one another.
		Long testKey			= getTestKey(1);
        String[] ctrIds         = getCtrIds(testKey, 1);
		Date now				= new Date();
		String driverId			= getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        // Gate appointment numbers are derived from the test key so they stay unique per test; for
        // a test key of 7 this gives 701.
        Long gapptRENbr = testKey * 100 + 1;
		
		// Cleanup runs before setup as well, so rows left by an earlier interrupted run do not
		// make the find-or-create calls return stale objects.
		clearTransactionsAndUnits(testKey, ctrIds);
		clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);
		
		try {
			
			startHibernateWithUser(getUserContext());
			Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			// The booking is created for the same equipment type as the container, so the DOE
			// appointment below can point at a matching order item.
			EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
			Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
			
            // Creates the DOE gate appointment for the first container against the booking, under
            // the container rule and the current time; the last string is passed through to the
            // appointment as given.
            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], eqoi, _gate, now, "QAPOS#ASC01;QAEXAREA#ASC01");

            // Creates the truck visit appointment for this driver and trucking company, then links
            // the gate appointment to it so the ingate message can be matched through the truck
            // visit.
            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE});
            Long tvapptGkey = tvappt.getTvapptGkey();
            
			// The session is closed and a new one opened so the association check reads what was
			// saved rather than objects still held in the first session.
			endHibernate();
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt1.getActiveAppointments().size());
            endHibernate();
            
			// Sends the ingate message stored for this test key and expects an OK truck visit
			// status; the truck visit gkey from the response is used to find the visit in the
			// database.
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));
			
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			assertEquals("Transaction Count", 1, tvdtls.getActiveTransactionCount());
			
			// The count was just asserted to be 1, so the first element of the iterator is the
			// only active transaction.
			TruckTransaction tran = tvdtls.getActiveTransactions().iterator().next();
			// A successful DOE ingate moves the transaction on to the yard stage, while the truck
			// visit itself still reports Gate-In as its next stage.
			assertEquals("Transaction Next Stage", YARD, tran.getTranNextStageId());

			assertEquals("Truck Visit Next Stage", INGATE, tvdtls.getTvdtlsNextStageId());
			
			endHibernate();

		}
		finally {
			
			// Runs whether the test passed or failed, removing the transactions, units and both
			// kinds of appointments created above.
			clearTransactionsAndUnits(testKey, ctrIds);
			clearAppointments(new Long[] { gapptRENbr });
	        clearTVAppointment(tvapptNbr, tan);
		}

	}
	
	/**
	 * Ingate a truck visit appointment holding a DOE appointment and a PUI appointment for a yard unit.
	 * 
	 * Expectation: 
	 *  one active transaction, and the PUI appointment is returned in the response
	 * @throws BizViolation 
	 */
	public void testIngateREAndDIByAppointment() throws BizViolation {
		
		Long testKey			= getTestKey(2);
        String[] ctrIds         = getCtrIds(testKey, 2);
		Date now				= new Date();
		String driverId			= getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        // Both gate appointment numbers are derived from the key: with a key of 7, the DOE
        // appointment is 701 and the PUI appointment is 702.
        Long gapptRENbr = testKey * 100 + 1;
        Long gapptDINbr = testKey * 100 + 2;
		
		clearTransactionsAndUnits(testKey, ctrIds);
		clearAppointments(new Long[] { gapptRENbr, gapptDINbr });
        clearTVAppointment(tvapptNbr, tan);
		
		try {
			
			startHibernateWithUser(getUserContext());
			Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
			Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
			
            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], eqoi, _gate, now, "QAPOS#ASC01;QAEXAREA#ASC01");
            // The PUI appointment has no booking; it names the second container, which is created
            // as a yard unit further down, and its last string also carries that container id.
            GateAppointment gapptDI = createAppointment(gapptDINbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.PUI, ctrIds[1], null, _gate, now, "QACTR#" + ctrIds[1] + ";QAXAREA#ASC01");

            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE, gapptDI});
            Long tvapptGkey = tvappt.getTvapptGkey();
            
			// Loads or creates the second container so a yard unit can be built for it.
			ctr = findOrCreateTestContainer(ctrIds[1], "2200");
			// The test key in string form serves as the yard slot, giving each test its own
			// position.
			String slot = String.valueOf(testKey);
			
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			// Creates the unit directly in the yard of the thread's facility, so the PUI
			// appointment has a unit to pick up.
			UnitFacilityVisit ufv = umgr.createYardBornUnit(
					ContextHelper.getThreadFacility(),
					ctr,
					slot,
					this.getClass().getSimpleName());
			Unit unit = ufv.getUfvUnit();
			// Category IMPORT and freight kind FCL are set on the unit after creation, so it
			// carries these values when the ingate is processed.
			unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);

			endHibernate();
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 2, tvappt1.getActiveAppointments().size());
            endHibernate();
            
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));
			
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			// Two appointments are associated, yet only one active transaction is expected after
			// ingate.
			assertEquals("Transaction Count", 1, tvdtls.getActiveTransactionCount());
			
			TruckTransaction tran = tvdtls.getActiveTransactions().iterator().next();
			assertEquals("Transaction Next Stage", YARD, tran.getTranNextStageId());

			assertEquals("Truck Visit Next Stage", INGATE, tvdtls.getTvdtlsNextStageId());
			
			endHibernate();

            // The PUI appointment is not turned into a transaction but comes back under
            // <appointments>; exactly one <appointment> element is expected, with tran-type PUI
            // and the second container's id.
            Element eAppointments = assertHasElement(eProcessTruck, "appointments");
            @SuppressWarnings("unchecked")
            List<Element> eAppointmentList = eAppointments.getChildren("appointment");
            assertTrue("No <appointment> elements", eAppointmentList != null && !eAppointmentList.isEmpty());
            assertEquals("# of <appointment> elements", 1, eAppointmentList.size());
            Element eAppointment = eAppointmentList.get(0);
            assertAttributeEquals(eAppointment, "tran-type", "PUI");
            Element eContainer = assertHasElement(eAppointment, "container");
            assertAttributeEquals(eContainer, "eqid", ctrIds[1]);

		}
		finally {
			
			clearTransactionsAndUnits(testKey, ctrIds);
			clearAppointments(new Long[] { gapptRENbr, gapptDINbr });
	        clearTVAppointment(tvapptNbr, tan);
		}

	}
	
	
	public void testREToTechnicalGate() throws BizViolation {
		
		Long testKey			= getTestKey(3);
        String[] ctrIds         = getCtrIds(testKey, 1);
		Date now				= new Date();
		String driverId			= getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long gapptRENbr = testKey * 100 + 1;
		
		clearTransactionsAndUnits(testKey, ctrIds);
		clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

		try {
			
			startHibernateWithUser(getUserContext());
			// This test uses equipment type "2210" for both the container and its booking, unlike
			// the "2200" used by the other tests.
			Container.findOrCreateContainer(ctrIds[0], "2210", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2210", getLineId(testKey));
			
			// Builds a hazards entity with three IMDG classes and attaches it to the booking by
			// its gkey, so the booked cargo carries these hazards at ingate.
			Hazards hzrds = Hazards.createHazardsEntity();

			hzrds.addHazardItem(ImdgClass.IMDG_1, "1");
			hzrds.addHazardItem(ImdgClass.IMDG_41, "41");
			hzrds.addHazardItem(ImdgClass.IMDG_42, "42");
			hzrds.attachHazardToEntity("Booking", eqoi.getEqboiOrder().getEqboGkey());
			
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
			Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);

            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], eqoi, _gate, now, "QAPOS#ASC01;QAEXAREA#ASC01");
            // The DOE appointment gets the test key as its first container seal number.
            gapptRE.setGapptCtrSealNbr1(String.valueOf(testKey));
            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE});
            Long tvapptGkey = tvappt.getTvapptGkey();
            
			endHibernate();
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt1.getActiveAppointments().size());
            endHibernate();
            	
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));
			
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			assertEquals("Transaction Count", 1, tvdtls.getActiveTransactionCount());
			
			TruckTransaction tran = tvdtls.getActiveTransactions().iterator().next();
			assertEquals("Truck Visit Next Stage", INGATE, tvdtls.getTvdtlsNextStageId());
			// With the hazards and seal set, the transaction is expected to go to Technical-Gate
			// instead of the yard, while the truck visit still reports Gate-In.
			assertEquals("Transaction Next Stage", TECHNICAL, tran.getTranNextStageId());
			
			endHibernate();

		}
		finally {
			
			clearTransactionsAndUnits(testKey, ctrIds);
			clearAppointments(new Long[] { gapptRENbr });
			clearTVAppointment(tvapptNbr, tan);
		}
	}
	
	/**
	 * Ingate with a DOE appointment where the response must send the truck to the trouble desk for
	 * a missing position-on-truck value.
	 */
	public void testIngateTroubleNoPOT() throws BizViolation {
		Long testKey			= getTestKey(4);
        String[] ctrIds         = getCtrIds(testKey, 1);
		Date now				= new Date();
		String driverId			= getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long gapptRENbr = testKey * 100 + 1;

		clearTransactionsAndUnits(testKey, ctrIds);
		clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

		try {

			startHibernateWithUser(getUserContext());
			Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
			Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
			
            // The appointment setup is the same as in testIngateREByAppointment, so the TROUBLE
            // result depends on the ingate message loaded for this test key.
            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], eqoi, _gate, now, "QAPOS#ASC01;QAEXAREA#ASC01");
            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE});
            Long tvapptGkey = tvappt.getTvapptGkey();
            
			endHibernate();
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt1.getActiveAppointments().size());
            endHibernate();
            
			// Here the expected truck visit status is TROUBLE, not OK.
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			Element eTruckVisit = getTruckVisitElement(eProcessTruck);
			
			Element eTransactions = getTruckTransactionsElement(eProcessTruck);
			assertTransactionCount(eTransactions, 1);
			
			Element eTransaction = getTruckTransactionElement(eTransactions, 0);
			// we should get position on truck REQUIRED error
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_REQUIRED, MessageLevel.SEVERE);
			// The message must appear exactly once, so duplicate reporting of the same error also
			// fails the test.
			assertMessageCount(eTransaction, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_REQUIRED, 1);
			
			// verify action ids
			assertAttributeEquals(eProcessTruck, "action", "TROUBLE_DESK");
			assertAttributeEquals(eTruckVisit, "action", "TROUBLE_DESK");
			assertAttributeEquals(eTransaction, "action", "TROUBLE_DESK");

			// verify that we got a tran action element for trouble desk...
			Element eTranActions = assertHasElement(eTransaction, "actions");
			// The transaction's <actions> element must name TROUBLE_DESK both as its overall-id
			// and as the id of its <action> child.
			assertAttributeEquals(eTranActions, "overall-id", "TROUBLE_DESK");
			Element eTranAction = assertHasElement(eTranActions, "action");
			assertAttributeEquals(eTranAction, "id", "TROUBLE_DESK");
			
			Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			assertEquals("Transaction Count", 1, tvdtls.getActiveTransactionCount());
			
			TruckTransaction tran = tvdtls.getActiveTransactions().iterator().next();
			// Both the transaction and the truck visit stay at Gate-In, which shows that the
			// troubled transaction did not advance.
			assertEquals("Transaction Next Stage", INGATE, tran.getTranNextStageId());

			assertEquals("Truck Visit Next Stage", INGATE, tvdtls.getTvdtlsNextStageId());
			
			endHibernate();
		}
		finally {
			
			clearTransactionsAndUnits(testKey, ctrIds);
			clearAppointments(new Long[] { gapptRENbr });
			clearTVAppointment(tvapptNbr, tan);
		}
	}
	
	/**
	 * Ingate with a DOE appointment whose stored values lead to a failed-to-deck error, while a
	 * truck position is still recorded.
	 */
	public void testIngateFailedToDeckPOTLost() throws BizViolation {
		Long testKey			= getTestKey(5);
        String[] ctrIds         = getCtrIds(testKey, 1);
		Date now				= new Date();
		String driverId			= getDriverId(testKey);
        Long tvapptNbr = testKey;
        String tan = TVAPPT_REF_PREFIX + testKey;
        Long gapptRENbr = testKey * 100 + 1;

		clearTransactionsAndUnits(testKey, ctrIds);
		clearAppointments(new Long[] { gapptRENbr });
        clearTVAppointment(tvapptNbr, tan);

		try {

			startHibernateWithUser(getUserContext());
			Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
			Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc, getTruckTagId(testKey), false);
			
            // The appointment string differs from the other DOE tests, and its second entry has an
            // empty value after the separator.
            GateAppointment gapptRE = createAppointment(gapptRENbr, GAPPT_RULE_ID, TruckerFriendlyTranSubTypeEnum.DOE, ctrIds[0], eqoi, _gate, now, "QAPOS#FLD;QAEXAREA#");
            TruckVisitAppointment tvappt = createTVAppointment(testKey, TVAPPT_RULE_ID, tan, _gate, now, driverId, null, trkc);
            associateAppointments(tvappt, new GateAppointment[]{gapptRE});
            Long tvapptGkey = tvappt.getTvapptGkey();
            
			endHibernate();
            startHibernateWithUser(getUserContext());
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt1.getActiveAppointments().size());
            endHibernate();
            
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			// The call only confirms that the response has a truck visit element; its result is
			// not used.
			getTruckVisitElement(eProcessTruck);
			
			Element eTransactions = getTruckTransactionsElement(eProcessTruck);
			assertTransactionCount(eTransactions, 1);
			
			Element eTransaction = getTruckTransactionElement(eTransactions, 0);
			// we should get failed to deck error
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK, MessageLevel.SEVERE);
			// The failed-to-deck error must be reported exactly once on the single transaction, at
			// SEVERE level.
			assertMessageCount(eTransaction, RoadPropertyKeys.GATE__UNIT_FAILED_TO_DECK, 1);

			Long tvGkey = getTvKey(getTruckVisitElement(eProcessTruck));
			
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			assertNotNull("Truck Visit Not Found", tvdtls);
			assertEquals("Transaction Count", 1, tvdtls.getActiveTransactionCount());
			
			TruckTransaction tran = tvdtls.getActiveTransactions().iterator().next();
			assertEquals("Transaction Next Stage", INGATE, tran.getTranNextStageId());

			assertEquals("Truck Visit Next Stage", INGATE, tvdtls.getTvdtlsNextStageId());
			// The transaction still records truck position 3 even though the unit failed to deck,
			// and both stages remain Gate-In.
			assertEquals("Position On Truck", Integer.valueOf(3), tran.getTranCtrTruckPosition());
			
			endHibernate();
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			clearAppointments(new Long[] { gapptRENbr });
			clearTVAppointment(tvapptNbr, tan);
		}
	}

	@Override
	protected List<String> getExpectedStageIds() {
		// Returns a new list on each call holding the five stage ids in the order listed here.
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(APPOINTMENT);
		expectedStageIds.add(INGATE);
		expectedStageIds.add(TECHNICAL);
		expectedStageIds.add(YARD);
		expectedStageIds.add(OUTGATE);
		
		return expectedStageIds;
	}
	
	
	/**
	 * Builds an unsaved saved query on GateAppointment from the given predicate holder, owned by
	 * the current thread user; an open session with a user context is needed for the user lookup,
	 * and the caller must save the result.
	 */
	private SimpleSavedQuery createSimpleSavedQuery(String inQueryName, ValueHolder inTestPredicate) {
		SavedPredicate pred = new SavedPredicate(inTestPredicate);
		SimpleSavedQuery savedQuery = new SimpleSavedQuery();
		savedQuery.setName(inQueryName);
		savedQuery.setQueryPredicate(pred);
		savedQuery.setQueryEntityName("GateAppointment");
		BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserContext().getUserId());
		savedQuery.setQueryBuserGkey(user);
		
		return savedQuery;
	}
	
	

	@Override
	public void loadCodeExtensions() {
		// A session with the test user is needed while the extension is loaded into the database.
		startHibernateWithUser(getUserContext());

    	// The file name is built from the prefix and the extension name, giving
    	// "RWG-SetTechnicalGateIfRequired.groovy" under testdata/extension/.
    	String groovyFilename = getPrefix() + "-" + EXTENSION_SET_TECHNICAL_GATE_IF_REQUIRED + ".groovy";
        // Registers the script as a gate task interceptor under the name that clearCodeExtensions
        // later uses to remove it.
        RoadTestUtils.loadGroovyCodeExtension(
        		EXTENSION_SET_TECHNICAL_GATE_IF_REQUIRED, 
        		RoadExtensionTypes.GATE_TASK_INTERCEPTOR,
                "testdata/extension/" + groovyFilename
        );
        
        endHibernate();
	}
	
	
	@Override
	public void clearCodeExtensions() {
		// Removes the extension by the same name used in loadCodeExtensions, so the interceptor
		// does not stay active for other suites.
		clearCodeExtension(EXTENSION_SET_TECHNICAL_GATE_IF_REQUIRED);
	}

	@Override
	public void createGate() {
		
		createFilters();
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// Builds or loads the gate with its default stages from the config file and keeps it in
		// _gate, which the tests pass to every appointment they create.
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);
		
		// The rule set is only looked up here, not created, so createAppointmentTimeSlots must
		// already have run for the gate to receive it.
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		_gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

        // Lanes are created after _gate is set, because the lane below is attached to that gate.
        createLanes();
	}
	
	private void createLanes() {
        // Ensures exchange areas ASC01 and ASC02 exist; ASC01 also appears in the appointment
        // strings the tests pass.
        ExchangeArea.findOrCreate("ASC01");
		ExchangeArea.findOrCreate("ASC02");
		
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		
		GateLane in01 = rtm.findOrCreateGateLane(_gate, "IN.01", GateLaneClassEnum.IN);
        // This lane is flagged as needing an appointment, which matches the tests each building a
        // truck visit appointment before ingate.
        in01.setGatelnNeedsAppointment(true);

	}
	
	private void createFilters() {
	}

	/**
	 * Replaces any saved query named "AUA": an existing one is deleted and flushed before the new
	 * one is saved, so the name stays unique for the unique-entity lookup.
	 */
	private void createAuaFilter() {
		String queryName = "AUA";
		// Clean any previous queries
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, queryName));
		SimpleSavedQuery query = (SimpleSavedQuery) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
		if (query != null) {
			Roastery.getHibernateApi().delete(query);
			Roastery.getHibernateApi().flush();
		}

		// The predicate applies the NULL verb to field tranUnitFlexString01 with no parameter
		// value.
		ValueHolder auaNotNullPredicate = SavedPredicate.createPredicateValueHolder(
				MetafieldIdFactory.valueOf("tranUnitFlexString01"),
				PredicateVerbEnum.NULL,
				null,
				null,
				1,
				false,
				PredicateParmEnum.NO_PARM,
				null,
				null);
		SimpleSavedQuery auaFilter = createSimpleSavedQuery(queryName, auaNotNullPredicate);
		HibernateApi.getInstance().save(auaFilter);
	}

	

	@Override
	protected void createAppointmentTimeSlots() {
		
        Date now = new Date();
        // Truncating to the calendar day makes "today" midnight, so the slots built later line up
        // on whole hours.
        Date today = DateUtils.truncate(now, Calendar.DATE);
        Date  yesterday = new Date(today.getTime() - 1 * 24 * 3600000l);
        // 7 × 24 × 3,600,000 ms is 604,800,000 ms, so the rules stay in effect until midnight one
        // week from today.
        Date weekAhead = new Date(today.getTime() + 7 * 24 * 3600000l);
        
        // Date(0) is the epoch, so both rules are already in effect for any test time.
        Date ruleStartTime = new Date(0);
        Date ruleEndTime = weekAhead;
        
		// Both quota rules below are added to this one rule set, which createGate later attaches
		// to the gate.
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + PREFIX);
        createAppointmentQuotaRule(quotaRuleSet, ruleStartTime, ruleEndTime, today);
        createTVAppointmentQuotaRule(quotaRuleSet, ruleStartTime, ruleEndTime, today);
	}
	

	private void createAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, Date inRuleStartTime, Date inRuleEndTime, Date inToday) {

		// Tolerance and slot length come from base-class constants; the window closes 24 hours
		// after and opens 14 × 24 = 336 hours before, as hour values.
		long tolerance = ONE_WEEK_MINS;
		long slotDuration = ONE_DAY_MINS;
		long windowCloses = (long) -24;
		long windowOpens = (long) 14 * 24;

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
				inRuleSet,
				GAPPT_RULE_ID,
				this.getClass().getSimpleName(),
				inRuleStartTime, inRuleEndTime,
				tolerance,
				slotDuration,
				windowCloses, windowOpens,
				AppointmentTypeEnum.CTR_APPT);

		// The same values are written again on the returned rule, so a rule found from an earlier
		// run carries this suite's settings as well.
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);
		rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
		rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
		rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);
		// Every per-type quota is set to NO_QUOTA_LIMIT, so quotas do not stop the tests from
		// booking appointments.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
		rule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);
		GeneralTransactionTypeEnum[] tranTypes = new GeneralTransactionTypeEnum[] {
				GeneralTransactionTypeEnum.RM,
				GeneralTransactionTypeEnum.RF,
				GeneralTransactionTypeEnum.DM,
				GeneralTransactionTypeEnum.DF,
				GeneralTransactionTypeEnum.TC};
		// Prepares slots from 24 hours before today's midnight to 48 hours after it for all five
		// transaction types: 72 hours × 5 types = 360 slot checks.
		clearSlots(rule, inToday, -24, 24 * 2, tranTypes);
	}

	private void createTVAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, Date inRuleStartTime, Date inRuleEndTime, Date inToday) {

		// The truck visit rule uses a 15-minute tolerance, 60-minute slots, a window that closes
		// one hour after, and ONE_WEEK_HRS ahead as the opening.
		long tolerance = 15;
		long slotDuration = 60;
		long windowCloses = (long) -1;
		long windowOpens = ONE_WEEK_HRS;

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
				inRuleSet,
				TVAPPT_RULE_ID,
				RWGGateSaTestSuite.class.getSimpleName(),
				inRuleStartTime, inRuleEndTime,
				tolerance,
				slotDuration,
				windowCloses, windowOpens,
				AppointmentTypeEnum.TRUCK_VISIT_APPT);
		// Truck visit quota fields live on the truck visit rule resolved from the general rule, so
		// the quota of 100 and the shared fields are set on that object.
		TruckVisitAppointmentQuotaRule tvrule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);
		tvrule.setFieldValue(RoadApptsField.TVARULE_QUOTA, Integer.valueOf(100));
		tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
		tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);
		tvrule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
		tvrule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
		tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
		tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);
		tvrule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
		tvrule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
		tvrule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
		tvrule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
		tvrule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);
		// Only the TV transaction type gets slots for this rule: 72 hourly slots over the same
		// three-day span.
		clearSlots(tvrule, inToday, -24, 24 * 2, new GeneralTransactionTypeEnum[] {GeneralTransactionTypeEnum.TV});
	}

	/**
	 * Prepares hourly slots around the given time: existing slots are emptied of appointments, missing ones are created.
	 */
	private void clearSlots(AppointmentQuotaRule inRule, Date inTime, int inHoursBefore, int inHoursAfter, GeneralTransactionTypeEnum[] inTranTypes) {
		// The loop covers hours inHoursBefore up to inHoursAfter − 1; with −24 and 48, the first
		// slot starts at inTime − 24 h and the last one ends at inTime + 48 h.
		for (long i = inHoursBefore; i < inHoursAfter; i++) {
			long offset = i * 60 * 60 * 1000l;
			Date slotStart = new Date(inTime.getTime() + offset);
			// Each slot is exactly one hour long, ending where the next iteration's slot starts.
			Date slotEnd = new Date(inTime.getTime() + offset + (60 * 60 * 1000l));
			
			for (GeneralTransactionTypeEnum tranType : inTranTypes) {
				prepareSlot(inRule, slotStart, slotEnd, tranType);
			}
		}
	}

	private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart, Date inSlotEnd, GeneralTransactionTypeEnum inTranType) {
		// A slot is matched on rule gkey, start, end and transaction type, so each type keeps its
		// own slot for the same hour.
		AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(), inSlotStart, inSlotEnd, inTranType);
		if (slot != null) {
			// An existing slot is kept but emptied, so appointments left from earlier runs do not
			// count against the new ones.
			clearAppointmentsInSlot(slot);
		} else {
			slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule, inSlotStart, inTranType, inSlotEnd);
			// Start and end are written again after creation, so the new slot holds exactly the
			// bounds that the lookup above uses.
			slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
			slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);
		}
	}
	private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
		Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
		// Finds gate appointments by their time slot gkey only, with the other finder arguments
		// left null.
		timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		@SuppressWarnings("unchecked")
		List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);
		// Each matching appointment is deleted, and a single flush afterwards pushes all the
		// deletes before any new appointments are created.
		for (GateAppointment appt : appts) {
			Roastery.getHibernateApi().delete(appt);
		}
		Roastery.getHibernateApi().flush();
	}

	@Override
	protected String getApiMessagesFilename() {
		// The base class reads this file to get the web service messages used for the
		// process-truck calls.
		return API_MESSAGES;
	}

	@Override
	protected String getPrefix() {
		// The prefix is used in this class to build the Groovy extension file name and the quota
		// rule set description.
		return PREFIX;
	}
	
	private final static Logger LOGGER = Logger.getLogger(RWGGateSaTestSuite.class);

}
