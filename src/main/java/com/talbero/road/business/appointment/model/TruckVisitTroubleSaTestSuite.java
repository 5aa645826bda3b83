package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Tests how truck visit trouble is handled when visits are created through the basic web service
 * (create-truck-visit and process-truck) at the appointment gate, and whether that trouble is kept
 * or resolved in later steps.
 */
public class TruckVisitTroubleSaTestSuite extends BaseAppointmentWebserviceTestCase {
	
	private static final String APPT_GATE_ID = "APPT GATE";
	private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
	private static final String API_MESSAGES = "ProcessTruck-messages.xml";
	private static final Logger LOGGER = Logger.getLogger(TruckVisitTroubleSaTestSuite.class);
	/**
	 * Shared by getPrefix() and getEqId(), so the message templates and the container ids use the
	 * same prefix.
	 */
	private static final String PREFIX = "TVTD";
	private static final String INSTAGE = "InStage";
	private static final String OutStage = "OutStage";

	public TruckVisitTroubleSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateWithUser(getUserContext());
		// These document types are registered in every setUp so that the "docTypeId" task
		// parameter ("TVTROUBLE") and the document lookups in the tests can resolve them.
		DocumentType.findOrCreateDocumentType("TROUBLE","Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("TVTROUBLE","Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF","Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP","Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("INFO","Info Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR","EIR", DocTypeUsageEnum.ANY);		
		// The session is closed so that later calls each start their own session.
		endHibernate();
		LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public static Test suite() {
		return new TestSuite(TruckVisitTroubleSaTestSuite.class);
	}
	@Override protected List<String> getExpectedStageIds() {
		return null;
	}
	
	@Override
	protected void configSettings() throws BizViolation {
		
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}
	
	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}
	
	@Override
	protected void createAppointmentTimeSlots() {}
	
	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Appointment Stages and Gate");
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// The gate is built from APPT_GATE_CONFIGURATION with default stages. Each test then adds
		// its own tasks through getGateConfigHandler().
		_gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
		assertNotNull(_gate);
	}
	

	/**
	 * Create Truck Visit via Basic Web Service by a new driver with a BANNED status created in TKT system 
	 * with an Gate Transaction Prestage Task (RejectDriverBanned)
	 * 
	 * Expecting: web service response returns a message with the driver banned failure.
	 */
	public void testCreateTruckVisitWithPrestageTaskFailure() {
		
		// Each test uses its own key (9870 to 9875). The key selects the message data and builds
		// the ids, so tests do not reuse each other's driver, truck or units.
		long testKey = 9870;
		String testId = String.valueOf(testKey);
		// The container id gets a time-based suffix, so reruns get a fresh id most of the time.
		String ctrId = getEqId(testKey, 1);
		
		// Clears leftovers from earlier runs with the same key before any data is created.
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		startHibernateWithUser(getUserContext());
		
		//Banned Driver
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		// The status is set while the session is open so that it is saved when endHibernate()
		// runs, before the web service checks the driver.
		driver.setDriverStatus(DriverStatusEnum.BANNED);
		
		endHibernate();
		
		//Configure Gate 
		//RejectDriverBanned is a Gate Transaction Prestage Task that checks Banned Driver at TAS
		//on In-Stage, Out-Stage
		getGateConfigHandler().includeTruckVisitTask("RejectDriverBanned (pre-stage)");
		
		// With a pre-stage failure, create-truck-visit is expected to return the
		// GATE__DRIVER_BANNED error rather than a visit in TROUBLE.
		createTruckVisitWithErrorMessage(
				getMessageXml(Long.valueOf(testKey), "create-tv-no-trouble"), 
				RoadPropertyKeys.GATE__DRIVER_BANNED);
	} 
	

	/**
	 * Create Truck Visit via Basic Web Service with a Truck Id that does not exist in TKT system 
	 * with an Gate Truck Visit Validation Task (RejectTruckUnknown) that creates trouble at validation and CreateTruckVisitDocument at on-trouble 
	 * 
	 * Expecting: Truck Visit at TAS in a TROUBLE state with a truck visit trouble document attached. 
	 * In addition, the truck exist at TAS, and the same transaction is executed again and  Truck Visit change to an OK state with the trouble document resolved
	 */
	public void testCreateTruckVisitTroubleWithValidationTaskFailure() {
		
		// A truck is created under testId, but the "create-tv-trouble" message sends license
		// "UNKN". Only the second call, "create-truck-visit", refers to the known truck.
		long testKey = 9871;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);
		
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		startHibernateWithUser(getUserContext());

		//Truck
		createTruck(testId, testId, testId);
		
		endHibernate();
		
		//Configure Gate 
		//RejectTruckUnknown is a Gate Transaction Validation Task that creates trouble at TAS when the truck does not exist at TAS
		//on In-Stage
		//CreateTruckVisitDocument is a Gate Post-Trouble Task that attach a document to the truck visit in trouble
		//on In-Stage
		Map params = new HashMap();
        // The value must match a document type registered in setUp, or the on-trouble task has no
        // type to attach.
        params.put("docTypeId", "TVTROUBLE");
		
		getGateConfigHandler()
			.includeTruckVisitTask("RejectTruckUnknown (validation)")
			.includeTruckVisitTaskWithParams("CreateTruckVisitDocument (on-trouble)",params);
		
		//Create TruckVisit with Trouble
		Long tvKey = createTroubleTruckVisit(
				getMessageXml(Long.valueOf(testKey), "create-tv-trouble"),
				RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN);
		
		//****Validated TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with TROUBLE state and trouble document attached
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		// "UNKN" is the license from the trouble message. Because no such truck exists,
		// RejectTruckUnknown raises the trouble.
		assertEquals("Truck License should be set in the truck visit details", "UNKN", tvdtls.getTvdtlsTruckLicenseNbr());
		assertTrue("Truck Visit's hasVisitTrouble should be set to true",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to TROUBLE", TruckVisitStatusEnum.TROUBLE,tvdtls.getTvdtlsStatus() );
		// A TVTROUBLE document is present only if the on-trouble task ran after validation failed.
		Document doc = Document.findLatestDocByType(tvdtls, DocumentType.findDocumentType("TVTROUBLE"));
		assertNotNull(doc);
		
		endHibernate();
		
		//Execute the transaction again with the known truck
		createTruckVisit(Long.valueOf(testKey), "create-truck-visit");

		//****Validated TruckVisit info at TAS****
		startHibernateWithUser(getUserContext());

		//TruckVisit at TAS should be in TaS with OK state and trouble document resolved
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		// The license is now testId, the truck created at the start, which clears the trouble.
		assertEquals("Truck License should be set in the truck visit details", testId, tvdtls.getTvdtlsTruckLicenseNbr());
		assertFalse("Truck Visit's hasVisitTrouble should be set to false",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to OK", TruckVisitStatusEnum.OK,tvdtls.getTvdtlsStatus() );
		
		endHibernate();
	}
	
	
	/**
	 * Create Truck Visit via Basic Web Service by a new driver with a BANNED status created in TKT system via process-truck 
	 * with an Gate Transaction Prestage Task (RejectDriverBanned)
	 * 
	 * Expecting: Truck Visit in a TROUBLE state and web service response returns a severe driver banned message.
	 */
	public void testProcessTruckWithPrestageTaskFailures() {
		
		long testKey = 9872;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);
		
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		startHibernateWithUser(getUserContext());
		
		//Banned Driver
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		driver.setDriverStatus(DriverStatusEnum.BANNED);
		
		endHibernate();
		
		//Configure Gate 
		//RejectDriverBanned is a Gate Transaction Prestage Task that checks Banned Driver at TAS
		//on In-Stage, Out-Stage
		getGateConfigHandler().includeTruckVisitTask("RejectDriverBanned (pre-stage)");
		
		// Unlike create-truck-visit, process-truck still returns a visit in TROUBLE, with the
		// banned message at SEVERE level.
		processTruck(getMessageXml(Long.valueOf(testKey), "process-truck-no-trouble"),TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE,RoadPropertyKeys.GATE__DRIVER_BANNED);
		
	}
		
	/**
	 * Asserts that the response carries a truck visit with status TROUBLE and action TROUBLE_LANE,
	 * and returns its tv-key for reloading from the database.
	 */
	protected Long createTroubleTruckVisit(String inXml, PropertyKey inPropertyKey) {
		String xml = inXml;
		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, true, null);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = assertHasElement(eResponse, "create-truck-visit-response");
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		assertAttributeEquals(eTruckVisit, "status", "TROUBLE");
		assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");
		
		// Verify tvKey is returned in transaction
		Long tvGkey = getTvKey(eTruckVisit);
		assertNotNull("tv-key is missing", tvGkey);
	    
	    return tvGkey;
		
	}
	
	
	/**
	 * Create Truck Visit via Basic Web Service via process-truck with a Truck Id that does not exist in TKT system 
	 * with an Gate Truck Visit Validation Task (RejectTruckUnknown) that creates trouble at validation and CreateTruckVisitDocument at on-trouble 
	 * 
	 * Expecting: Truck Visit at TAS in a TROUBLE state with a truck visit trouble document attached. 
	 */
	public void testProcessTruckTruckVisitTroubleWithValidationTaskFailure() {
		
		// No truck is created here, so the testId license sent by "process-truck-tv-trouble" is
		// unknown and triggers the trouble. That license is stored as sent.
		long testKey = 9873;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);
		
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		//Configure Gate 
		//RejectTruckUnknown is a Gate Transaction Validation Task that creates trouble at TAS when the truck does not exist at TAS
		//on In-Stage
		//CreateTruckVisitDocument is a Gate Post-Trouble Task that attach a document to the truck visit in trouble
		//on In-Stage
		Map params = new HashMap();
        params.put("docTypeId", "TVTROUBLE");
		
		getGateConfigHandler()
			.includeTruckVisitTask("RejectTruckUnknown (validation)")
			.includeTruckVisitTaskWithParams("CreateTruckVisitDocument (on-trouble)",params);
		
		//Create TruckVisit with Trouble
		Element eProcessTruckElement = processTruck(getMessageXml(Long.valueOf(testKey), "process-truck-tv-trouble"),TruckVisitStatusEnum.TROUBLE);
		Element eTruckVisitElement = getTruckVisitElement(eProcessTruckElement);
		Long tvKey = XmlUtil.getAttributeLongValue(eTruckVisitElement, "tv-key",eTruckVisitElement.getNamespace());
		assertNotNull(tvKey);
		assertHasMessage(eTruckVisitElement, RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN, MessageLevel.SEVERE);
		//****Validated TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with TROUBLE state and trouble document attached
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		assertEquals("Truck License should be set in the truck visit details", testId, tvdtls.getTvdtlsTruckLicenseNbr());
		assertTrue("Truck Visit's hasVisitTrouble should be set to true",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to TROUBLE", TruckVisitStatusEnum.TROUBLE,tvdtls.getTvdtlsStatus() );
		Document doc = Document.findLatestDocByType(tvdtls, DocumentType.findDocumentType("TVTROUBLE"));
		assertNotNull(doc);
		
		endHibernate();
		
	}
	

	/**
	 * Without a known truck, submitting a transaction and marking the stage done must leave the
	 * visit in TROUBLE with license "UNKN".
	 */
	public void testCreateTruckVisitInTroubleSubmitTranAndStageDone() {
		
		long testKey = 9874;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);
		
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		startHibernateWithUser(getUserContext());
		//Create Booking for Unit
		createBookingForEquipmentType(Long.valueOf(testKey), "2200","MSC");
		
		endHibernate();
		
		//Configure Gate 
		//RejectTruckUnknown is a Gate Transaction Validation Task that creates trouble at TAS when the truck does not exist at TAS
		//on In-Stage
		//CreateTruckVisitDocument is a Gate Post-Trouble Task that attach a document to the truck visit in trouble
		//on In-Stage
		Map params = new HashMap();
        params.put("docTypeId", "TVTROUBLE");
		
		getGateConfigHandler()
			.includeTruckVisitTask("RejectTruckUnknown (validation)")
			.includeTruckVisitTaskWithParams("CreateTruckVisitDocument (on-trouble)",params);
		
		//Create TruckVisit with Trouble
		Long tvKey = createTroubleTruckVisit(
				getMessageXml(Long.valueOf(testKey), "create-tv-trouble"),
				RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN);
		
		//****Validated TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with TROUBLE state and trouble document attached
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		assertEquals("Truck License should be set in the truck visit details", "UNKN", tvdtls.getTvdtlsTruckLicenseNbr());
		assertTrue("Truck Visit's hasVisitTrouble should be set to true",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to TROUBLE", TruckVisitStatusEnum.TROUBLE,tvdtls.getTvdtlsStatus() );
		Document doc = Document.findLatestDocByType(tvdtls, DocumentType.findDocumentType("TVTROUBLE"));
		assertNotNull(doc);
		
		endHibernate();
		
		//Submit Transaction
		submitTransaction(getMessageXml(Long.valueOf(testKey), "submit-transaction").replaceFirst("%eqId1%",ctrId));
		
		//Mark Pos Done on a Transaction in Trouble
		stageDoneTrouble(getMessageXml(Long.valueOf(testKey), "stage-done"));
		
		//****Validated NON-fixed risk in TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with TROUBLE state and trouble document attached
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		assertEquals("Truck License should be set in the truck visit details", "UNKN", tvdtls.getTvdtlsTruckLicenseNbr());
		assertTrue("Truck Visit's hasVisitTrouble should be set to true",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to TROUBLE", TruckVisitStatusEnum.TROUBLE,tvdtls.getTvdtlsStatus() );
		doc = Document.findLatestDocByType(tvdtls, DocumentType.findDocumentType("TVTROUBLE"));
		assertNotNull(doc);
		
		endHibernate();
		
		
	}
	
	
	/**
	 * Same flow as the previous test, but a truck with testId exists, so stage-done resolves the
	 * trouble and sets the license to testId.
	 */
	public void testCreateTruckVisitInTroubleSubmitTranResolveTruckVisitTrouble() {
		
		long testKey = 9875;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);
		
		clearTransactionsAndUnits(Long.valueOf(testKey),ctrId);
		
		startHibernateWithUser(getUserContext());
		//Create Booking for Unit
		createBookingForEquipmentType(Long.valueOf(testKey), "2200","MSC");
		
		//Truck
		createTruck(testId, testId, testId);
		
		endHibernate();
		
		//Configure Gate 
		//RejectTruckUnknown is a Gate Transaction Validation Task that creates trouble at TAS when the truck does not exist at TAS
		//on In-Stage
		//CreateTruckVisitDocument is a Gate Post-Trouble Task that attach a document to the truck visit in trouble
		//on In-Stage
		Map params = new HashMap();
        params.put("docTypeId", "TVTROUBLE");
		
		getGateConfigHandler()
			.includeTruckVisitTask("RejectTruckUnknown (validation)")
			.includeTruckVisitTaskWithParams("CreateTruckVisitDocument (on-trouble)",params);
		
		//Create TruckVisit with Trouble
		Long tvKey = createTroubleTruckVisit(
				getMessageXml(Long.valueOf(testKey), "create-tv-trouble"),
				RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN);
		
		//****Validated TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with TROUBLE state and trouble document attached
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		assertEquals("Truck License should be set in the truck visit details", "UNKN", tvdtls.getTvdtlsTruckLicenseNbr());
		assertTrue("Truck Visit's hasVisitTrouble should be set to true",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to TROUBLE", TruckVisitStatusEnum.TROUBLE,tvdtls.getTvdtlsStatus() );
		Document doc = Document.findLatestDocByType(tvdtls, DocumentType.findDocumentType("TVTROUBLE"));
		assertNotNull(doc);
		
		endHibernate();
		
		//Submit Transaction
		submitTransaction(getMessageXml(Long.valueOf(testKey), "submit-transaction").replaceFirst("%eqId1%",ctrId));
		
		//Mark Pos Done on a Transaction in Trouble
		stageDoneOK(getMessageXml(Long.valueOf(testKey), "stage-done"));
		
		//****Validated fixed risk in TroubleTruckVisit info at TAS****
		startHibernateWithUser(getUserContext());
		
		//TruckVisit at TAS should be in TaS with OK state and trouble resolved
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvKey);
		assertNotNull(tvdtls);
		assertEquals("Truck License should be set in the truck visit details", testId, tvdtls.getTvdtlsTruckLicenseNbr());
		assertFalse("Truck Visit's hasVisitTrouble should be set to false",tvdtls.getTvdtlsHasVisitTrouble());
		assertEquals("Truck Visit's status should be set to OK", TruckVisitStatusEnum.OK,tvdtls.getTvdtlsStatus() );
		
		endHibernate();
		
	}
	
	/**
	 * Returns a new in-stage handler on every call. Task lists are set up by each test and are not
	 * shared across tests.
	 */
	protected TestGateAppoinmentConfigHandler getGateConfigHandler(){
		return new TestGateAppoinmentConfigHandler(INSTAGE);
	}
	
	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForInstage(TranSubTypeEnum inSubTypeEnum){
			return new TestGateAppoinmentConfigHandler(INSTAGE, inSubTypeEnum);
	}
	
	protected TestGateAppoinmentConfigHandler getGateConfigHandlerForOutstage(TranSubTypeEnum inSubTypeEnum){
			return new TestGateAppoinmentConfigHandler(OutStage, inSubTypeEnum);
	}
	
	/**
	 * Example: getEqId(9870, 1) gives "TVTD" + "1" + "9870" + two digits, such as "TVTD1987042".
	 */
	private static String getEqId(long testKey, int inIndex) {
		return PREFIX + inIndex + testKey + getUniqueString(); 
	}
	/**
	 * Returns 2 digit unique string
	 */
	private static String getUniqueString() {
		Long time = System.nanoTime();
		String timeStr = String.valueOf(time);
		// Takes the two digits just before the last digit of nanoTime. For example, ...123456
		// gives "45". That allows only 100 distinct values, so repeats are possible.
		return timeStr.substring(timeStr.length()-3, timeStr.length()-1);
	}

}
