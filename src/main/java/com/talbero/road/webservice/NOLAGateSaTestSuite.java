/*
 * JUnit 3 tests for the gate web service: a unit is moved through the full gate flow at one yard,
 * and a receival of the same container is then submitted at a same-named gate at a second yard.
 * setUp builds vessel, main-gate, empty-gate and gate ONE data before each test. The test passes
 * data between steps only as gkeys, reloading entities in each new Hibernate session, because
 * every data step is bracketed by a startHibernate call and endHibernate. Requests are XML strings
 * sent through the Argo web service facade, and the responses are checked as JDOM elements.
 * Cleanup runs both before the test body and in its finally block.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate service agent web service tests for the NOLA gate.
 */

public class NOLAGateSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

	/**
	 * Passes the JUnit test name on to the base test case.
	 */
	public NOLAGateSaTestSuite(final String inS) {
		super(inS);
	}

	/**
	 * Creates the vessel data, the main and empty gate test data and gate ONE.
	 */

	@Override
	protected void setUp() throws Exception {
		// The base setup runs first. Then each data-creation step runs in its own session, opened
		// with the test user context and closed before the next step starts.
		super.setUp();
		startHibernateWithUser(getUserContext());
		RoadTestDataManager.getInstance().createTestVesselData();
		endHibernate();
		startHibernateWithUser(getUserContext());
		// Builds the main gate "MG" and the empty gate "EMPTYGATE", each from its own
		// configuration file. The first argument is passed as null.
		RoadTestDataManager.getInstance().createTestData(null, "MG", "LpcMainGateConfiguration.xml","EMPTYGATE", "LpcEmptyGateConfiguration.xml");
		endHibernate();

		startHibernateWithUser(getUserContext());
		RoadTestDataManager.getInstance().createGateONE();
		endHibernate();
	}

	/**
	 * TestSuite(Class) collects every public void test* method of this class into the suite.
	 */
	public static Test suite() {
		return (new TestSuite(NOLAGateSaTestSuite.class));
	}

	/**
	 * Runs the suite with the text runner when the class is started directly.
	 */
	public static void main(final String[] inArgs) {
		TestRunner.run(suite());
	}

	@Override
	protected List<String> getExpectedStageIds() {

		// Returns a fresh empty list each call, so no stage ids are expected from the base class
		// checks.
		return new ArrayList<String>();
	}

	@Override
	protected void configSettings() throws BizViolation {
		// Clears the TRUCK_ID_IS_UNIQUE setting at complex CPX11 scope, inside its own session.
		startHibernateAtCpx11();
		_cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE);
		endHibernate();
	}


	@Override
	public void createGate() throws BizViolation {
		// Stores the gate "GWS", built from GWS.xml with default stages, in the inherited _gate
		// field. It then loads the GateCustomApiTest groovy.
		_gate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages("GWS", "GWS.xml");
		RoadTestUtils.loadTestGroovy("GateCustomApiTest");
	}

	@Override
	protected void createAppointmentTimeSlots() {
		// Overrided and made it blank, no need to have this code.
		}
	

	/* This is a base class method
	 * */
	@Override
	protected String getApiMessagesFilename() {
		// Names the API messages file used by the base class.
		return "GWS-messages.xml";
	}

	@Override
	protected String getPrefix() {
		// Returns PREFIX, which is "NOLA".
		return PREFIX;
	}


	/**
	 * Takes a unit out through the NOLA gate at yard 1111, then submits a receival for it
	 * at the NOLA gate of yard 1121 and expects the transaction to be accepted.
	 */

	public void testVerifyUnitisPreadvisedAtOtherFacility() throws BizViolation {

		// The same gate config id, gate id and file are used at both yards. Each findOrCreate runs
		// under a different yard scope, and the two gate keys are kept separately in gate1Gkey and
		// gate2Gkey.
		String gateConfigId = "NOLA_GATE";
		String gateId = "NOLA";
		String gateConfigFile = "NOLA_gate_configuration.xml";

		Long testKey = 1L;
		// Asks for one container id; only ctrIds[0] is used below.
		String[] ctrIds = getCtrIds(testKey, 1);
		String testId = String.valueOf(testKey);
		// With testKey 1, testId is "1" and the slot is "101".
		String slot1 = testId + "01";
		String serID = "MYTEST";
		String vessId = "NESVSID";

		String xmlStr;

		Long[] tranGkeys = new Long[1];
		Long ufvGkey = null;
		Long unitGkey = null;
		Long cvGkey1 = null;
		CarrierVisit cv1 = null;
		Long tvGkey = null;
		Serializable gate1Gkey = null;
		Serializable gate2Gkey = null;
		Element eResponse = null;
		Element eStageDoneResponse = null;
		Namespace ns = null;
		UserContext userContext = null;


		// ----- Prepare system (clean up from previous run) ----
		// Cleanup previous test Transactions
		// at Location 1
		startHibernateAtYard1111();
		// Removes transactions for this test key and the truck visit whose gos-tv-key, 114095, is
		// sent in the yard 1111 requests.
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(Long.valueOf(114095L));
		endHibernate();
		// at Location 2
		startHibernateAtYard1121();
		clearExistingTransactions(testKey);
		// 114096 is the gos-tv-key used for the second truck visit at yard 1121.
		clearExistingTruckVisit(Long.valueOf(114096L));
		endHibernate();
		// Delete previous test data units/containers: at Location 2
		startHibernateAtYard1121();
		// Units are cleared only under the yard 1121 scope.
		clearAllUnits(ctrIds);
		endHibernate();

		// The finally block repeats the same cleanup whether the test body passes or fails.
		try {
			// Create data: delivery order at Location 1
			startHibernateAtYard1111();
			// The line operator is derived from the test key.
			LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipType type2200 = EquipType.findOrCreateEquipType("2200"); 
			// The order number of this delivery order and the line id are later placed in every DE
			// and RE transaction request. Its single item asks for 10 of type 2200.
			EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
			EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);
			endHibernate();
			// Create data: vessel visit and gate at Location 2
			startHibernateAtYard1121();
			// Carrier
			CarrierItinerary itinerary1 = CarrierItinerary.findOrCreateCarrierItinerary("MYTEST", null);
			// Builds an itinerary with two calls. It backs the service, vessel class, vessel and
			// visit details created next at yard 1121.
			itinerary1.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
			itinerary1.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
			CarrierService service1 = CarrierService.findOrCreateCarrierService(serID, serID, LocTypeEnum.VESSEL, itinerary1);
			VesselClass vesselClass1 = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
			Vessel vessel1 = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass1, line, StowageSchemeEnum.UNKNOWN);
			VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel1, service1, itinerary1, serID, serID, "1");
			// Only the gkey of this visit is kept, so the visit can be reloaded inside the later
			// yard 1111 session.
			cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
			assert (cv1 != null);
			cvGkey1 = cv1.getCvGkey();
			// Get the gate with config ID = NOLA_GATE
			xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
			assert (xmlStr != null);
			// The configuration XML is passed to findOrCreate, which builds the gate config if
			// none exists under this id.
			GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
			assertNotNull("GateConfiguration not found", gateConfig);
			Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
			gate2Gkey = gate.getPrimaryKey();
			
			// The lane id "NOLA" matches the lane-id sent in the requests, which reuse gateId.
			GateLane lane = GateLane.findOrCreateLane("NOLA", GateLaneClassEnum.INOUT, gate);
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			// Truck 5679 is the one that later arrives at the yard 1121 gate.
			Truck truck = Truck.findOrCreate("5679", "5679",tc, null, false);
			// Create doc type and include task -- on-trouble
			DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
			assertNotNull(docType);
			String troubleDocId = docType.getDoctypeId();
			// Name/value pairs passed to the CreateDocument task so it creates documents of the
			// CTROUBLE trouble type.
			String[][] params = { { "docTypeId", troubleDocId } };
			// The on-trouble document task and RejectUnitNotPreadvised are switched on for
			// receivals at ocrread. The final receival therefore has to pass the preadvise check
			// at this gate.
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "CreateDocument (on-trouble)", params, GateTaskTimingEnum.ON_TROUBLE);
			// Include tasks - ocrread - RejectUnitNotPreadvised
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "RejectUnitNotPreadvised", (String[][]) null);
			// Exclude tasks - pregate
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "RejectTruckingCompanyExpiredLineAgreement");
			// Line-agreement checks and on-trouble document tasks are switched off for deliveries
			// at pregate.
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "RejectTruckingCompanyNoLineAgreement");
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "CreateDocument (on-trouble)");
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "PrintDocument (on-trouble)");
			endHibernate();
			
			// Get the gate with config ID = NOLA_GATE
			startHibernateAtYard1111();
			// Repeats the gate, lane, truck and task setup under the yard 1111 scope. Truck 5678
			// is used for the outbound visit here.
			xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
			assert (xmlStr != null);
			gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
			assertNotNull("GateConfiguration not found", gateConfig);
			gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
			gate1Gkey = gate.getPrimaryKey();
			lane = GateLane.findOrCreateLane("NOLA", GateLaneClassEnum.INOUT, gate);
			tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			truck = Truck.findOrCreate("5678", "5678",tc, null, false);
			
			// Include tasks - ocrread - RejectUnitNotPreadvised
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "CreateDocument (on-trouble)", params, GateTaskTimingEnum.ON_TROUBLE);
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "RejectUnitNotPreadvised", (String[][]) null);
			// Exclude tasks - pregate
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "RejectTruckingCompanyExpiredLineAgreement");
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "RejectTruckingCompanyNoLineAgreement");
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "CreateDocument (on-trouble)");
			RoadTestUtils.excludeTask(gate, false, "pregate", TranSubTypeEnum.DE, "PrintDocument (on-trouble)");
			endHibernate();
			
			startHibernateAtYard1111();
			// Create import unit.
			UnitFacilityVisit ufv = createYardImport(ctrIds[0], slot1);
			assert (ufv != null);
			// Reloads the vessel visit by gkey because cv1 came from the earlier yard 1121
			// session.
			cv1 = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class,cvGkey1);
			// Sets the outbound carrier, the declared inbound carrier, category TRANSSHIP, dray
			// status TRANSFER and the routing's declared carrier on the unit. All of them use the
			// same vessel visit.
			ufv.setUfvObCv(cv1.getCvGkey());
			ufvGkey = ufv.getUfvGkey();
			assert (ufv.getUfvUnit() != null);
			unitGkey = ufv.getUfvUnit().getUnitGkey();
			ufv.getUfvUnit().updateDeclaredIbCv(cv1);
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.TRANSSHIP);
			ufv.getUfvUnit().updateDrayStatus(DrayStatusEnum.TRANSFER);
			Routing rtg = ufv.getUfvUnit().getUnitRouting();
			rtg.setRtgDeclaredCv(cv1);
			endHibernate();
			// Step 2: Create Truck Visit at Gate - ocrread Stage
			String xmlCreateTruckVisit =
				"<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"    <truck id=\"5678\" trucking-co-id=\"ACME\" />\n" +
				"    <truck-visit gos-tv-key=\"114095\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
			// Keeps the returned tv-key. It is sent alongside gos-tv-key 114095 in the following
			// transaction requests.
			tvGkey = createTruckVisit(xmlCreateTruckVisit);
			// Step 2: Create ocrread Transaction at Gate for ION=DE IB=RE.
			String xmlSubmitTransOcrread =
				"<gate>\n" +
				"  <submit-multiple-transactions>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"    <truck-visit gos-tv-key=\"114095\" tv-key=\"" + tvGkey + "\" />\n" +
				"    <truck-transactions>\n" +
				"\t<truck-transaction tran-type=\"DE\" order-nbr=\"" + edo.getEqboNbr() + "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
				"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
				"          <accessory />\n" +
				"        </container>\n" +
				"      </truck-transaction>\n" +
				"    </truck-transactions>\n" +
				"  </submit-multiple-transactions>\n" +
				"</gate>";
			// Submits the DE transaction at ocrread for the delivery order and container. The
			// response element is not checked.
			Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);
			
			// Step 3: Goto Gate thru d geneic gate API invoking stage-done
			String xml = "<gate>" +
					"<stage-done>" +
					"<gate-id>" + gateId + "</gate-id>"
					+ "    <stage-id>ocrread</stage-id>\n" +
					"    <lane-id>" + gateId + "</lane-id>\n" +
					"<truck id=\"5678\" trucking-co-id=\"ACME\"></truck>" +
					"</stage-done>" +
					"</gate>";
			// Completing ocrread lets the truck visit move on to pregate. The response must have
			// the root gate-response with a stage-done-response child.
			eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			eStageDoneResponse = eResponse.getChild("stage-done-response");
			ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			
			// Step 4: Create pregate Transaction at Gate for ION=DE IB=RE.
			String xmlSubmitTransPreGate =
				"<gate>\n" +
				"  <submit-multiple-transactions>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>pregate</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"    <truck-visit gos-tv-key=\"114095\" tv-key=\"" + tvGkey + "\" />\n" +
				"    <truck-transactions>\n" +
				"\t<truck-transaction tran-type=\"DE\" order-nbr=\"" + edo.getEqboNbr() + "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
				"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
				"          <accessory />\n" +
				"        </container>\n" +
				"      </truck-transaction>\n" +
				"    </truck-transactions>\n" +
				"  </submit-multiple-transactions>\n" +
				"</gate>";
			 // Resubmits the same DE transaction at the pregate stage.
			 eTrans = submitMultipleTransactions(xmlSubmitTransPreGate, false);
			xml = "<gate>" +
					"<stage-done>" +
					"<gate-id>" + gateId + "</gate-id>"
					+ "    <stage-id>pregate</stage-id>\n" +
					"    <lane-id>" + gateId + "</lane-id>\n" +
					"<truck id=\"5678\" trucking-co-id=\"ACME\"></truck>" +
					"</stage-done>" +
					"</gate>";
			// Marks pregate done, with the same response checks as for ocrread.
			eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			eStageDoneResponse = eResponse.getChild("stage-done-response");
			ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			// Step 6: Create yrd Transaction at Gate for ION=DE IB=RE.
			String xmlSubmitTransYardGate =
				"<gate>\n" +
				"  <submit-multiple-transactions>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>yard</stage-id>\n" +
				"    <truck-visit gos-tv-key=\"114095\" tv-key=\"" + tvGkey + "\" />\n" +
				"    <truck-transactions>\n" +
				"\t<truck-transaction tran-type=\"DE\" order-nbr=\"" + edo.getEqboNbr() + "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
				"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
				"          <accessory />\n" +
				"        </container>\n" +
				"      </truck-transaction>\n" +
				"    </truck-transactions>\n" +
				"  </submit-multiple-transactions>\n" +
				"</gate>";
			 // The yard-stage request carries no lane-id, unlike the other stages.
			 eTrans = submitMultipleTransactions(xmlSubmitTransYardGate, false);
			xml = "<gate>" +
					"<stage-done>" +
					"<gate-id>" + gateId + "</gate-id>"
					+ "    <stage-id>yard</stage-id>\n" +
					"<truck id=\"5678\" trucking-co-id=\"ACME\"></truck>" +
					"</stage-done>" +
					"</gate>";
			// Marks the yard stage done for truck 5678.
			eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			eStageDoneResponse = eResponse.getChild("stage-done-response");
			ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			// Step 7: Process Truck Transaction-into d out Gate 2
			 String processTruckXML = "<gate>\n" +
			"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
			"    <gate-id>" + gateId + "</gate-id>\n" +		
			"    <stage-id>outgate</stage-id>\n" +
			"    <lane-id>" + gateId + "</lane-id>\n" +
			"    <truck id=\"5678\" />\n" +
			"    <truck-visit gos-tv-key=\"114095\" />\n" +
			"    <equipment>" +
			"       <container eqid=\"" + ctrIds[0] + "\"/>" +
			"    </equipment>" +
			"<timestamp>2011-06-10T22:50:22</timestamp>\n" +
			"</process-truck>\n" +
			"</gate>";
			 // do-stage-done="false" is sent on this outgate process-truck request, and the
			 // stage-done request that follows completes outgate. The one-argument helper
			 // validates the response.
			 eResponse = invokeBasicWS(processTruckXML);
			 
			// Compelte the transaction in d gate
			 xml = "<gate>" +
				"<stage-done>" +
				"<gate-id>" + gateId + "</gate-id>"
				+ "    <stage-id>outgate</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"<truck id=\"5678\" trucking-co-id=\"ACME\"></truck>" +
				"</stage-done>" +
				"</gate>";
			 // After outgate completes, the unit is expected to have left yard 1111.
			 eResponse = invokeArgoWS(xml, true);
			 assertEquals("gate-response", eResponse.getName());
			 eStageDoneResponse = eResponse.getChild("stage-done-response");
			 ns = eStageDoneResponse.getNamespace();
			 assertNotNull("<stage-done-response>", eStageDoneResponse);
			 
			 // Reloads the facility visit by its gkey in a new session and requires transit state
			 // S70_DEPARTED.
			 startHibernateAtYard1111(); ufv = (UnitFacilityVisit)
			 HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
			 assertEquals("Unit is not departed after GateOut",
			 UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
			 endHibernate();

			// Load the gate created at yard 1121
			startHibernateAtYard1121();
			userContext = ContextHelper.getThreadUserContext();
			// Reloads the unit by gkey under the yard 1121 scope and reads its newest facility
			// visit there.
			Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
			ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
			// Reloads the yard 1121 gate by its own key and reapplies the ocrread receival tasks
			// before the second visit arrives.
			gate = (Gate) HibernateApi.getInstance().load(Gate.class, gate2Gkey);
			
			// Step 1: Goto Gate thru d geneic gate API at Yrd 2
			// Include tasks - ocrread - RejectUnitNotPreadvised
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "CreateDocument (on-trouble)", params, GateTaskTimingEnum.ON_TROUBLE);
			RoadTestUtils.includeTask(gate, false, "ocrread", TranSubTypeEnum.RE, "RejectUnitNotPreadvised", (String[][]) null);
			endHibernate();
			// Step 2: Goto Gate thru d geneic gate API at Yrd 2: Truck visit transaction
			xmlCreateTruckVisit =
				"<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"    <truck id=\"5679\" trucking-co-id=\"ACME\" />\n" +
				"    <truck-visit gos-tv-key=\"114096\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
			
			// These coordinates are given explicitly so the second visit's requests go to yard
			// 1121 rather than the default scope.
			ScopeCoordinateIdsWsType coords = new ScopeCoordinateIdsWsType();
			coords.setOperatorId("OPR1");
			coords.setComplexId("CPX11");
			coords.setFacilityId("FCY112");
			coords.setYardId("YRD1121");
			
			// Joined with "/", this gives "OPR1/CPX11/FCY112/YRD1121".
			String scope = coords.getOperatorId() + "/" +
			coords.getComplexId() + "/" +
			coords.getFacilityId() + "/" +
			coords.getYardId();
			
			// Creates truck 5679's visit with gos-tv-key 114096 under the yard 1121 scope.
			eResponse = invokeBasicWSOk(getUserContext(), scope, xmlCreateTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			// Replaces the earlier tv-key with the new visit's key. A missing key fails the
			// assert.
			tvGkey = getTvKey(eTruckVisit);
			assertNotNull("tv-key is missing", tvGkey);
			
			// Step 3: Create ocrread receival Transaction at Gate.
			xmlSubmitTransOcrread =
				"<gate>\n" +
				"  <submit-transaction>\n" +
				"    <gate-id>" + gateId + "</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>" + gateId + "</lane-id>\n" +
				"    <truck-visit gos-tv-key=\"114096\" tv-key=\"" + tvGkey + "\" />\n" +
				"\t<truck-transaction tran-type=\"RE\" order-nbr=\"" + edo.getEqboNbr() + "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + ctrIds[0] + "\">\n" +
				"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
				"          <accessory />\n" +
				"        </container>\n" +
				"      </truck-transaction>\n" +
				"  </submit-transaction>\n" +
				"</gate>";
			
			// Sends a single RE receival for the departed container at ocrread, under the same
			// scope.
			eResponse = invokeBasicWSOk(getUserContext(), scope, xmlSubmitTransOcrread);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			// Exactly one transaction must come back.
			assertEquals("Transaction element count", 1, transactions.size());
			
			Element eTransaction = transactions.get(0);
			// The receival must be accepted even though RejectUnitNotPreadvised is active at this
			// gate.
			assertTransactionStatusOK(eTransaction, false);

		} finally {
			// Delete previous test Transactions to cleanup.
			// at Location 1
			startHibernateAtYard1111();
			// Same cleanup as before the test, in the same order for both yards.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(Long.valueOf(114095L));
			endHibernate();
			// at Location 2
			startHibernateAtYard1121();
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(Long.valueOf(114096L));
			endHibernate();
			// Delete previous test data units/containers: at Location 2
			startHibernateAtYard1121();
			clearAllUnits(ctrIds);
			endHibernate();
		}
	}

 

	private Element invokeBasicWS(String inRequestXml)
	{
		// Always validates the response.
		return invokeBasicWS(inRequestXml, true);
	}

	private Element invokeBasicWS(String inRequestXml, boolean inValidateResponse)
	{
		// Builds a new facade for each call with the test user context. It sends the request under
		// the scope from getScopeCoordinateIds.
		IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
		String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);

		Document dResponse = XmlUtil.parse(xmlResponse);
		assertNotNull(dResponse);

		Element eResponseRoot = dResponse.getRootElement();
		// Picks the gate-response child in the Argo namespace from the parsed reply. When
		// validation is off, this element is returned as found.
		Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
		if (inValidateResponse) {
			// Serializes the element back to text and runs it through parseResponse, returning
			// that method's result instead.
			eGateResponse = parseResponse(XmlUtil.toString(eGateResponse, true));
		}
		return eGateResponse;
	}

	@Override
	protected void clearExistingTransactions(Long inTestKey) {
		// Finds the transactions for the test key, using the same lookup as the base class.
		List<TruckTransaction> duplicates = findTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates) {
			try {
				// A BizViolation from cancelling is swallowed, so the references below are still
				// cleared for that transaction.
				dup.cancelTransaction();
			} catch (BizViolation ignored) {
				// ignore
			}
			// Clears the order item, order and unit references from each transaction.
			dup.setTranEqoItem(null);
			dup.setTranEqo(null);
			dup.setTranUnit(null);
		}
	}

	@Override
	public UserContext getAdminUserContextAtYrd1111()
	{
		// Test scopes are initialized before the global-user session opens. The user lookup and
		// bean calls below need that session.
		initializeTestScopes();
		startHibernateWithGlobalUser();
		// Get or create a user
		ArgoUser user = ArgoUser.findOrCreateArgoUser("gatetest", "gatetest", "gate", "test");
		// Build an admin user context scoped to yard 1111
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
		// Resolves scope coordinates at yard level from the yard 1111 gkey.
		ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
		// Builds the "admin" context for user gatetest at yard 1111. The session is closed before
		// the context is returned.
		UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
		endHibernate();
		return userContext;
	}
	
	/**
	 * Joins the default coordinates in the order operator/complex/facility/yard, separated by "/".
	 * This is the scope used by invokeBasicWS.
	 */
	public String getScopeCoordinateIds() {
		ScopeCoordinateIdsWsType coords = getScopeCoordinates();
		return coords.getOperatorId() + "/" +
		coords.getComplexId() + "/" +
		coords.getFacilityId() + "/" +
		coords.getYardId();
	}
	
	/**
	 * Looked up from the bean registry once for each test instance.
	 */
	RoadFacade _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
	/**
	 * The value returned by getPrefix.
	 */
	private static final String	PREFIX			= "NOLA";


}
