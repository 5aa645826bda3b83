/*
 * Runs JUnit tests against a gate with ID GCS that is driven through the gate web service using
 * prerecorded XML messages. The two workflow tests first clear leftover units, transactions and
 * truck visits for their test key and seed an inspection and an empty-container receive order
 * inside a Hibernate session. They then replay the messages stored under that key in order (create
 * truck visit, submit transaction, and for one test stage done), check each response, and read the
 * database to verify the outcome. setUp stores the active-truck-visit config setting before each
 * test. The overridden hooks give the base class the gate, expected stages, message file and
 * container prefix.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class GCSGateSaTestSuite extends BaseGateWebservice2TestCase {
	
	/**
	 * The Gate configuration file name.
	 */
	private static final String GATE_CONFIG = "GCS.xml";
	/**
	 * The Gate Id.
	 */
	private static final String GATE_ID = "GCS";

	/**
	 * The name of the XML file that contains API messages.
	 */
	private static final String API_MESSAGES = "GCS-messages.xml";
	

	/**
	 * The prefix for test container IDs.
	 */
	private static final String PREFIX = "GCS";

	/**
	 * Stage ID reported by getExpectedStageIds, and the stage to which the cancel test attaches a
	 * reject task.
	 */
	private static final String A_CHECK = "A-Check-M";

	/**
	 * Second stage ID reported by getExpectedStageIds.
	 */
	private static final String GATE_OUT = "Gate Out-M";


	private GateLane _inspectionLane1;

	private GateLane _inspectionLane2;

	private GateLane _pregateLane1;

	private GateLane _pregateLane2;

	private GateLane _outLane1;

	/**
	 * Constructor that takes a name.
	 *
	 * @param inS name of test
	 */
	public GCSGateSaTestSuite(final String inS) {
		super(inS);
	}

	/**
	 * Returns the tests to be run for this TestCase.
	 *
	 * @return results
	 */
	public static Test suite() {
		return new TestSuite(GCSGateSaTestSuite.class);
	}

	/**
	 * Runs this TestCase.
	 *
	 * @param inArgs arguments
	 */
	public static void main(final String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Tests all configuration in the XML file.
	 */
	public void testConfiguration() {
		basicConfigurationValidation();
	}

	/**
	 * Tests work instruction activation
	 */
	public void testWIActivation()  throws BizViolation {

		/*
		 *  Test Procedure:
		 *  " 1. create truck,
		 *  " 2. submit transaction, 
		 *  " 3. stage done activates wi 
		 *  Expected Result: unit remark will have wiAction attribute set to "activate"
		 */
		Long testKey = 701L;
		// The test key serves both as the message-group ID passed to getMessages and, through
		// getCtrId, as the source of the container ID, so each test works on its own records.
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		String ctrType = "2200";
		try {
			startHibernateWithUser(getUserContext());

			// Purging any active unit and clearing transactions and truck visits for this key
			// removes leftovers of earlier runs, so the replayed messages do not meet stale
			// records.
			final Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}

			clearExistingTransactions(testKey);

			clearExistingTruckVisit(testKey);

			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null,
					1440L);

			// The inspection is stamped now and given type 2200, matching the container type; the
			// MSL empty receive order with an item for 2200 gives the gate an order to receive the
			// empty against.
			inspection.setFieldValue(RoadField.INSP_CREATED, new Date());
			inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");

			LineOperator line = LineOperator.findOrCreateLineOperator("MSL");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("ERO-MTY",
					line, FreightKindEnum.MTY);
			EquipType equipType = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(100L), equipType);

			// The session is ended before the web service calls and reopened afterwards for
			// validation, so the calls do not run inside this test's session.
			endHibernate();

			List<Element> msgs = getMessages(testId);
			// msg 0 - Create truck visit
			String createTruckVisit = msgs.get(0).getText();
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			// msg 1 - Submit transaction
			String submitTransaction = msgs.get(1).getText();
			Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse1.getName());
			Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Namespace ns = eSubmitTransactionResponse.getNamespace();
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List transactions = eTransactions.getChildren("truck-transaction");
			// Exactly one truck-transaction element is expected, and on this path its status must
			// be OK.
			assertEquals("Transaction element count", 1, transactions.size());
			Element eTransaction = (Element) transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");
			XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			// msg 2 - stage done
			String stageDone = msgs.get(2).getText();
			Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
			assertEquals("gate-response", eResponse2.getName());
			Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
			assertNotNull("<truck-visit>", eTruckVisit1);
			assertAttributeEquals(eTruckVisit1, "status", "OK");
			// A new session is opened to load the truck visit by the tv-key taken from the create
			// response.
			startHibernateWithUser(getUserContext());

			// validation
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
					tvGkey);
			int transCount = tvdtls.getTransactionCount();
			assertEquals("Transaction count", 1, transCount);
			// Because the count was asserted to be one, the first element of the set is the only
			// transaction.
			TruckTransaction tran = (TruckTransaction) tvdtls.getTvdtlsTruckTrans().iterator().next();
			assertNotNull("Unit is null", tran.getTranUnit());
			// indexOf gives -1 when the marker is absent, so any index of 0 or more means the unit
			// remark carries the activate marker.
			int activated = tran.getTranUnit().getUnitRemark().indexOf("[wiAction=\"activate\"]");
			assertTrue("wi not activated", activated >= 0);
			endHibernate();
		} finally {
			// Removes the inspection whether or not the test failed, looking it up with the same
			// 1440 argument used to create it.
			startHibernateWithUser(getUserContext());

			RoadInspection inspection = RoadInspection.findRecentInspection(ctrId, 1440L);

			if(inspection != null) {
				inspection.purge();
			}

			endHibernate();
		}
	}
	
	/**
	 * Checks that cancelling a transaction that ended in TROUBLE leaves the unit in the yard
	 * transit state.
	 */
	public void testVerifyUnitStateForCancelTroubleTran() {
		Long testKey = 702L;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		// One-element arrays carry values set inside one lambda and read in a later one, since
		// lambdas can only capture effectively final locals.
		final Serializable[] ufvGkey = new Serializable[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		// Cleanup runs through its own invokeRunnable call, ahead of the seeding block.
		sessionForYard1111().invokeRunnable(() -> {
			final Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);
		});
		// Seeds the inspection and receive order, creates a yard-born empty storage unit for the
		// container and saves its primary key, then adds the RejectContainerInYard task to the
		// A-Check-M stage for RM transactions on submit; with the unit already in the yard, the
		// submit below is expected to end in TROUBLE.
		sessionForYard1111().invokeRunnable(() -> {
			/*
			 * Create inspection and receive order
			 */
			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null,
						1440L);

			inspection.setFieldValue(RoadField.INSP_CREATED, new Date());
			inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");

			LineOperator line = LineOperator.findOrCreateLineOperator("MSL");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("ERO-MTY",
					line, FreightKindEnum.MTY);
			EquipType equipType = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(100L), equipType);
			/*
			 * Create Unit
			 */
			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			UnitManager umgr = ((UnitManager) Roastery.getBean("unitManager"));
			ufv[0] = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),ctr,"PTOG", "GCTGateSaTestSuite" );
            assertNotNull(ufv[0]);
			ufv[0].getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
			ufv[0].getUfvUnit().updateCategory(UnitCategoryEnum.STORAGE);
			ufvGkey[0] = ufv[0].getPrimaryKey();
			/*
			 * Add the reject task to A-Check
			 */
			RoadTestUtils.includeTask(_gate, false, A_CHECK, TranSubTypeEnum.RM, "RejectContainerInYard", (String[][]) null,
					GateTaskTimingEnum.ON_SUBMIT);
		});
		List<Element> msgs = getMessages(testId);
		// msg 0 - Create truck visit
		String createTruckVisit = msgs.get(0).getText();
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);
		// msg 1 - Submit transaction
		String submitTransaction = msgs.get(1).getText();
		Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eResponse1.getName());
		Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Namespace ns = eSubmitTransactionResponse.getNamespace();
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction element count", 1, transactions.size());
		Element eTransaction = (Element) transactions.get(0);
		// TROUBLE here, unlike OK in testWIActivation, follows from the reject task added above;
		// the tran-key is kept so the transaction can be reloaded for cancelling.
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
		// Loads the transaction by key, cancels it through RoadManager, and asserts that its
		// status became CANCEL.
		sessionForYard1111().invokeRunnable(() -> {
			/*
			 * Cancel the trouble transaction
			 */
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
			((RoadManager) Roastery.getBean("roadManager"))
				.cancelTruckTransaction(tran, null, true);
			assertEquals("Transaction should be canceled",TranStatusEnum.CANCEL,tran.getTranStatus());
		});
		// The visit is reloaded by the saved key in a separate invokeRunnable call instead of
		// reusing the earlier object, and it must still be in S40_YARD after the cancel.
		sessionForYard1111().invokeRunnable(() -> {
			/*
			 * Unit State is yard.
			 */
			ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertEquals("Unit T-State is not Yard", UfvTransitStateEnum.S40_YARD, ufv[0].getUfvTransitState());
		});
	 }

	/**
	 * Runs the base setup, then inside a session stores ACTIVE_TRUCK_VISIT as 1440 at operator
	 * scope for operator 1; any exception fails the test with its full stack trace instead of
	 * escaping setUp.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateWithUser(getUserContext());

		try {
			
			_cp.persistConfigSetting(
					ContextHelper.getThreadUserContext(),
					RoadConfig.ACTIVE_TRUCK_VISIT, 
		             1440, 
		             ArgoScope.OPERATOR, 
		             getOpr1().getOprGkey());
 		} catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
		
		endHibernate();
	}

	/**
	 * @return expected stage IDs that should be completed, or activated as a result of test.
	 */
	@Override
	protected List<String> getExpectedStageIds() {
		// Builds a new list on each call, with A-Check-M first and then Gate Out-M.
		final List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(A_CHECK);
		expectedStageIds.add(GATE_OUT);
		return expectedStageIds;
	}

	/**
	 * @return the name of the XML file with prerecorded web service API messages.
	 */
	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}
	/**
	 * Returns the prefix used to prefix test container IDs.
	 *
	 * @return prefix for the site
	 */
	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	/**
	 * Creates the Gate.
	 */
	@Override
	public void createGate() {
		// Assigns the shared _gate, which the cancel test later passes to includeTask, then
		// registers four document types: TROUBLE with the TROUBLE usage and the other three with
		// ANY.
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);
		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
	}
	
	/**
	 * Left empty, so this suite sets up no appointment time slots.
	 */
	@Override
	protected void createAppointmentTimeSlots() {
	}

	/**
	 * Left empty, so no extra settings are applied here; the only setting this suite stores is
	 * written in setUp.
	 */
	@Override
	protected void configSettings() {
		
	}
	

	private static final Logger LOGGER = Logger.getLogger(GCSGateSaTestSuite.class);
}
