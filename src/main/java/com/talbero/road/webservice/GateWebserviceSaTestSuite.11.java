package com.talbero.road.webservice;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Gate web service tests. Each test clears transactions and units for its test key before it runs,
 * and again in its finally block where there is one, so leftovers from a failed run do not leak
 * into the next.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper
{

	/**
	 * Builds an import unit with dray status DRAYIN, departs it and advises it back to the
	 * facility, then sends process-truck for the same container through lane IN01. Only the
	 * response root name and its lack of a parent are checked.
	 */
	public void testGateProcessTruckRessurectDrayIn(){

		String ctrId = "ELIU1004008";
		String licNo = "ELIU1";
		Long appId = new Long(1114L);
		Long appCallNbr = new Long(1105L);
		String laneId = "IN01";
		String serID = "ELIU1";
		String vessId = "ELIU1";
		
		// Deletes are committed in their own session before setup, so the findOrCreate calls below
		// do not pick up a unit, transaction or appointment from an earlier run.
		startHibernateAtYard1111();
		
		deleteUnitsForContainer(ctrId);
		deleteTransactionsForAppointment(appId.toString());
		deleteAppointment(appId);
		
		endHibernate();

		//** Setup Data Tests (Following Below)
		startHibernateAtYard1111();
		EquipType.findOrCreateEquipType("2200");
		RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
		assertNotNull("LineOperator not found", line);
		CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELIU1", null);
		// Every call uses the same two-point array, so the itinerary covers OAK, LYT, LAX, KHH and
		// SIN in that order.
		itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

		CarrierService service = CarrierService.findOrCreateCarrierService(serID,serID, LocTypeEnum.VESSEL, itinerary);
		VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
		Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
		VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vessId);
		assertNotNull("CarrierVisit not found", cv);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
		assertNotNull("TruckingCompany not found", trkc);
		TruckDriver trkdrv = TruckDriver.findOrCreate(licNo, licNo, licNo, trkc, null, null);
		Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
		assertNotNull("Truck not found", trk);
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {
			Equipment eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			ufv = unitMgr.createYardBornUnit(getFcy111(), eq, null, null);
			ufv.setFieldValue(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			ufv.setFieldValue(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.DRAYIN);
			ufv.setFieldValue(UnitField.UFV_UNIT_GDS_BL_NBR, "TESTBL");
			HibernateApi.getInstance().save(ufv);
			assertNotNull("Unit Facility Visit is null.", ufv);
			// The order matters. The unit must be departed before it can be advised back, which
			// gives the departed-then-advised state that the process-truck request runs against.
			ufv.makeDeparted();
			ufv.adviseBackToFacility();
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while creating yard unit",inBizViolation);
		}
		
		// Commits the unit before the lane is reset in a fresh session.
		endHibernate();

		startHibernateAtYard1111();

		Gate gate = Gate.findGateById("MG");
		assertNotNull("Gate not found", gate);

		// reset lane for "clean" start
		GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT, gate);
		// Removes any truck left in the lane by a previous run, so process-truck starts on an
		// empty lane.
		getLaneManager().clearAnyTruckFromLane(lane);
		
		endHibernate();

		// create appointment
		createAppointmentInfrastructure("ELIU_R");
		
		startHibernateAtYard1111();

		gate = Gate.findGateById("MG");
		assertNotNull("Gate not found", gate);

		endHibernate();

		String processTruckXML = "<gate>" +
				"\n<process-truck scan-set-id=\"7755928255577\" scan-status=\"0\" no-content=\"true\" do-stage-done=\"false\">" +
				"\n<gate-id>MG</gate-id>" +
				"\n<stage-id>office</stage-id>" +
				"\n<lane-id>" + laneId + "</lane-id>" +
				"\n<truck license-nbr=\"259635433\" />" +
				"\n<driver card-id=\"\" />" +
				"\n<truck-visit gos-tv-key=\"920448287999\" tvdtls-flex-string02=\"TROUBLE\" />" +
				"\n<scale-weight unit=\"kg\">31525</scale-weight>" +
				"\n<equipment>" +
				"\n<container eqid=\"" + ctrId + "\" type=\"2210\" truck-position=\"3\" on-chassis-id=\"DEEZ8989000\">" +
				"\n<damages />" +
				"\n</container>" +
				"\n<chassis eqid=\"DEEZ8989000\" type=\"CH20\" />" +
				"\n</equipment>" +
				"\n<timestamp>2017-11-07T14:59:28</timestamp>" +
				"\n</process-truck>" +
				"\n</gate>";
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), processTruckXML, false, null);
		
		assertEquals("gate-response", eResponse.getName());
		assertNull(eResponse.getParentElement());
	}	
	
	//--------------------------------------------------------------------------
	/**
	* Invoke WS and validate.
	*/
	private Element invokeBasicWS(String inRequestXml) {
		return invokeBasicWS(inRequestXml, true);
	}

	/**
	* Invoke Basic WS.
	*
	* @param inRequestXml
	* @param inValidateResponse - true will validate response XML against schema
	* @return - response element.
	*/
	private Element invokeBasicWS(String inRequestXml, boolean inValidateResponse)
	{
		IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
		String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);
		Document dResponse = XmlUtil.parse(xmlResponse);
		assertNotNull(dResponse);
		Element eResponseRoot = dResponse.getRootElement();
		// getChild only looks at direct children in the Argo namespace, and returns null when
		// gate-response is absent.
		Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
		if (inValidateResponse)
		{
			eGateResponse = parseResponse(XmlUtil.toString(eGateResponse, true));
		}

		return eGateResponse;
	}

	
	/**
	 * With both ingate rejection tasks included, SPECIFIC interpretation must reject the
	 * submission of two full imports with UNITS__NOT_STORAGE_EMPTY. GENERAL interpretation must
	 * accept the same units.
	 */
	public void testTransactionTypeInterpretation()
	{
		Long testKey = getTestKey(45);
		// Two container ids, used as index 0 and 1 below.
		String[] ctrIds = getCtrIds(testKey, 2);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", TranSubTypeEnum.DM,
			                          "RejectContainerNotEmpty", (String[][])null);
			RoadTestUtils.includeTask(_gate, false, "ingate", TranSubTypeEnum.DI,
			                          "RejectContainerNotImport", (String[][])null);

			//full import
			createYardUnit("testTransactionTypeInterpretation", testKey, ctrIds[0], "2200",
			               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			//full import
			createYardUnit("testTransactionTypeInterpretation", testKey, ctrIds[1], "2200",
			               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			// Commits the tasks and units before createTruckVisit and the web service calls, which
			// read them.
			endHibernate();
			
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			// Persisted at operator scope and committed before the call, so the web service sees
			// the setting. The finally block does not reset it, so it stays GENERAL after the
			// test.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
			                         RoadConfig.TRANSACTION_TYPE_INTERPRETATION, "SPECIFIC",
			                         ArgoScope.OPERATOR, getOpr1().getOprGkey());
			endHibernate();

			Element eTransactionSpecific = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-specific"), null);
			assertHasMessage(eTransactionSpecific, InventoryPropertyKeys.UNITS__NOT_STORAGE_EMPTY, MessageLevel.SEVERE);

			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
			                         RoadConfig.TRANSACTION_TYPE_INTERPRETATION, "GENERAL",
			                         ArgoScope.OPERATOR, getOpr1().getOprGkey());
			endHibernate();

			submitTransaction(getMessageXml(testKey, "submit-transaction-general"));
		}
		finally
		{
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * A custom request whose API has no matching groovy class must fail with
	 * GATE__NO_GROOVY_CLASS_FOUND.
	 */
	public void testNonExistentGateCustomApi()
	{
		Long testKey = getTestKey(46);
		String request = getMessageXml(testKey, "custom");

		invokeBasicWS(getUserContext(), _scopeIds, request, false, RoadPropertyKeys.GATE__NO_GROOVY_CLASS_FOUND);
	}

	/**
	 * The sent request comes from the message file for this key. The custom API must answer with a
	 * custom-response whose status text is OK.
	 */
	public void testGateCustomApi()
	{
			Long  testKey = getTestKey(47);
	    Element eGate = new Element("gate");
	    Document dRequest = new Document(eGate);

			Element eGateCustomApiTest = new Element("custom");
			XmlUtil.setAttribute(eGateCustomApiTest, "api-name", "GateCustomApiTest", eGateCustomApiTest.getNamespace());
			String request = getMessageXml(testKey, "custom");

			//call ws
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, request);
			Element eCustomResponse = eResponse.getChild("custom-response");
			assertNotNull("<custom-response>", eCustomResponse);
			Element eStatus = eCustomResponse.getChild("status");
			assertNotNull("<status>", eStatus);
			assertEquals("status", "OK", eStatus.getText());
	}

	/**
	 * The custom API reads from the database and must report equipment type 2200.
	 */
	public void testGateCustomApiDb()
	{
	    Long  testKey = getTestKey(48);
		String request = getMessageXml(testKey, "custom");

		//call ws
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, request);

		//verify results
		Element eCustomResponse = eResponse.getChild("custom-response");
		assertNotNull("<custom-response>", eCustomResponse);
		Element eEquipment = eCustomResponse.getChild("equipment");
		assertEquals("type", "2200", XmlUtil.getAttributeStringValue(eEquipment, "type", eEquipment.getNamespace()));
	}

	public void testTruckTagId()
	{
		Long  testKey = getTestKey(49);
		// No containers. The empty array is still passed so truck visits and transactions for the
		// key are cleared.
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			//Setup TRUCK
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			// The tag id is unique per key, for example "tag-" followed by the key. The visit
			// details response must echo it as the truck's tag-id.
			Truck truck = Truck.findOrCreate("T-" + 1949, "1949", null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			createTruckVisit(testKey);

			Element eVisitDetailsResponse = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
			Element eTruckVisit = getTruckVisitElement(eVisitDetailsResponse);
			Element eTruck = assertHasElement(eTruckVisit, "truck");
			assertAttributeEquals(eTruck, "tag-id", tagId);
		}
		finally
		{
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Lane GOS status and truck wait status are cleared first, so RESUMED and ACTIVE at the end
	 * can only come from the NotifyResumeOnSuccess task after stage-done.
	 */
	public void testNotifyResumeOnSuccess()
	{
		Long testKey  = getTestKey(50);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");

		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			getLaneManager().clearAnyTruckFromLane(lane);
			lane.setLaneGosStatus(null);
			// These yard-scope settings are cleared in the finally block. The included task is not
			// excluded there.
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "", ArgoScope.YARD, ContextHelper.getThreadYardKey());
			RoadTestUtils.includeTask(_gate, false, "ingate", "NotifyResumeOnSuccess", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			createYardUnit("testNotifyResumeOnSuccess", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			tvdtls.setTvdtlsWaitStatus(null);
			endHibernate();

			submitTransaction(getMessageXml(testKey, "submit-transaction-specific"), null);
			stageDoneOK(getMessageXml(testKey, "stage-done"));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			GateLane lane1 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate, true);
			assertEquals("Truck Wait Status", "RESUMED", tvdtls1.getTvdtlsWaitStatus());
			assertEquals("Lane GOS Status", "ACTIVE", lane1.getLaneGosStatus());
			endHibernate();
		}
		finally
		{
			// Data is cleared before the settings, in a separate session.
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED);
			cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL);
			endHibernate();
		}
	}


	/**
	 * After update-images, the visit created for this key must hold exactly 2 images.
	 */
	public void testUpdateImages()
	{
	 		Long testKey = getTestKey(51);
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			// The lane id is the test key, so the lane exists for the truck visit message.
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			callWS("update-truck-visit", getMessageXml(testKey, "update-images"));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("# of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Creating the visit alone must attach 2 images.
	 */
	public void testCreateTruckVisitWithImages()
	{
    Long testKey = getTestKey(52);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("# of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * The yard-stage pre-stage task must reject notify-arrival with GATE__TRUCK_SCAN_MISMATCH when
	 * the scanned truck details differ from the visit's truck, whose tag is set below.
	 */
	public void testTruckTagIdScanDetailsMismatch()
	{
		Long testKey = getTestKey(53);
		String testId = String.valueOf(testKey);
		String [] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			//Setup GATE task
			RoadTestUtils.includeTask(_gate, false, "yard", "RejectScannedTruckDetailsMismatch"
					, (String[][])null, GateTaskTimingEnum.PRE_STAGE);
			createYardUnit("testTruckTagIdScanDetailsMismatch", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();

			//Setup TRUCK
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			createTruckVisit(testKey);
			submitTransaction(getMessageXml(testKey, "submit-transaction-specific"), null);
			stageDoneOK(getMessageXml(testKey, "stage-done"));

			String request = getMessageXml(testKey, "notify-arrival");

			//call ws
			callGateApi("notify-arrival", request,
					MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_SCAN_MISMATCH});
		}
		finally
		{
			startHibernateWithUser(getUserContext());
			// Excludes the task before the data is cleared, so later tests run without the check.
			RoadTestUtils.excludeTask(_gate, false, "yard", "RejectScannedTruckDetailsMismatch", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * record-scan must leave 2 images on the visit created for this key.
	 */
	public void testRecordScanTruckVisitWithImages()
	{
		Long testKey = getTestKey(67);
		String [] ctrIds = getCtrIds(testKey, 0);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			String request = getMessageXml(testKey, "record-scan");

			//call ws
			invokeBasicWSOk(getUserContext(), _scopeIds, request);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("Number of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * A custom API that throws must come back as GROOVY_EXECUTION_FAILURE at SEVERE level.
	 */
	public void testGateCustomApiException()
	{
		Long testKey = getTestKey(54);
		String request = getMessageXml(testKey, "custom");

		//call ws
		invokeBasicWS(getUserContext(), _scopeIds, request, MessageLevel.SEVERE, new PropertyKey[]{ArgoPropertyKeys.GROOVY_EXECUTION_FAILURE});
	}

	/**
	 * The same create is run twice. Without the task it succeeds; with the task it must fail with
	 * GATE__TRUCK_VISIT_IDENTIFIER_REQUIRED.
	 */
	public void testTruckVisitIdentifierRequirement()
	{
		Long  testKey = getTestKey(55);
		String testId = String.valueOf(testKey);
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			//without the identifier check the truck visit is created
			startHibernateWithUser(getUserContext());
			// Excluded first, so the first create is not rejected by a task left over from an
			// earlier run.
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();

			createTruckVisit(testKey);

			// Removes the first visit so the second create for the same key is not a duplicate.
			clearTransactionsAndUnits(testKey, ctrIds);

			//with the identifier check the create is rejected
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired"
					, (String[][])null, GateTaskTimingEnum.PRE_STAGE);
			endHibernate();

			String request = getMessageXml(testKey, "create-truck-visit");
			invokeBasicWS(getUserContext(), _scopeIds, request, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_VISIT_IDENTIFIER_REQUIRED});
		}
		finally
		{
			startHibernateWithUser(getUserContext());
			// Excluded again so later tests do not require the identifier.
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
}
