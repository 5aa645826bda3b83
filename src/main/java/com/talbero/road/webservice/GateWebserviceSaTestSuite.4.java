package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests that send XML requests and check the replies. Setup runs in a session
 * that is ended before each request, and the checks open a new session afterwards.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {
	public void testRecordScanWithExternalConsoleId() {
		long scanSetKey = 328479;	 
		String truckLicenseNbr = "AASTCHS01"; 
		String laneId = "L1";		 
		String gateId = "MG";		 
		String trkcId = "ACME";		 
		String consoleId = "CONSOLE1";
		String externalConsoleId = "CON1";
		String inEqId1 = "TTTB0123459";
		String inEqId2 = "TTTB012345X";

		startHibernateWithUser(getUserContext());
		// delete any scan with same scan set id from previous test runs
		ScanSet.delete(scanSetKey);

		// Before running the XML, we'll create console. At the end of this
		// method, we will make sure that this console record exists with correct
		// lane selected
		Console console = Console.findOrCreateConsole(consoleId);
		// The request names the console only by this external id. The lookup below confirms that
		// the id resolves back to the same console before anything is sent.
		console.updateHwconsoleIdExternal(externalConsoleId);
	
		Console con = Console.findConsoleByExternalId(externalConsoleId);
 		assertEquals(console, con);
		
		GateConsole gateConsole =
			GateConsole.findGateConsole
			(console.getHwGkey(),
			 Gate.findGateById(gateId).getGateGkey());		 
		// The gate-console link is created only when it is missing, so repeated runs reuse the
		// existing record.
		if(gateConsole == null) {
			gateConsole = GateConsole.createGateConsole
				(console, Gate.findGateById(gateId));
		}
		endHibernate();

		// The chassis records are created in a separate yard-scoped session, which ends before the
		// request is sent.
		startHibernateAtYard1111();
		try {
	 		Chassis chs1 = Chassis.findOrCreateChassis(inEqId1, "C40", DataSourceEnum.TESTING);
	 		chs1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			assertNotNull("chassis one not exist", chs1);
			
	 		Chassis chs2 = Chassis.findOrCreateChassis(inEqId2, "C40", DataSourceEnum.TESTING);
 			// This second candidate is made OBSOLETE so the scan has one active and one obsolete
 			// chassis to choose between.
 			chs2.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
			assertNotNull("chassis two not exist", chs2);
		} catch(BizViolation inBizViolation) {
			failOnException(inBizViolation.getMessage(), inBizViolation);
		}
		endHibernate();
		
		try {
			String xml  = "<gate>" + 
				"<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
 				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<external-console-id>" + externalConsoleId + "</external-console-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ "<equipment>"			
				+ "<chassis eqid=\"TTTB012345\" type=\"C40\"></chassis>"
				+ "</equipment>"
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan></gate>";
	
			Element eResponse = invokeArgoWS(xml, true);	
			assertEquals("gate-response", eResponse.getName());
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		// Verify that scan set is recorded correctly in lane.
		startHibernateWithUser(getUserContext());

		GateLane lane;
		lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		// The scan-set-id attribute of the request is expected to become the id of the lane's scan
		// set.
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		// Verify the lane id is set for console
		assertEquals("Lane ID not set for console", laneId,Console.findConsole(consoleId).getHwLaneSelected().getLaneId());
		
 		String tesChs = LaneScanUtil.getLaneScanChs1Id(lane);
 		Chassis chassis = Chassis.findChassis(tesChs);
 		assertNotNull("Chassis is null", chassis);
 		assertEquals("Chassis not set for lane", inEqId1, LaneScanUtil.getLaneScanChs1Id(lane));
 		assertEquals(LifeCycleStateEnum.ACTIVE, chassis.getEqLifeCycleState());
		endHibernate();
	}

	/**
	 * Tests the XML: <create-truck-visit>
	 */
	public void testCreateTruckVisit() {	
		String truckLicenseNbr = "MFE590P";			
		String gateId = "MG";					
		String trkcId = "ACME";
		long gosTvKey = 22766;    
		String stageId = "office";
		String laneId = "L1";
		String batNbr = "E164";		
		String driverLicenseNbr = "D2103546";
		String driverName = "Test Driver";

		startHibernateWithUser(getUserContext());
		Gate gate = Gate.findGateById(gateId);
		GateLane lane = GateLane.findGateLane(laneId, gate.getGateGkey());
		// Empties the lane first so that afterwards its carrier visit can be compared with the
		// newly created visit.
		getLaneManager().clearAnyTruckFromLane(lane);
		// Deletes active visits left under the same GOS key by earlier runs. Without this, the
		// check after the request, which expects exactly one visit, fails on a rerun.
		List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		for (Iterator itr = tvisits.iterator(); itr.hasNext();) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
			_hibernateApi.delete(tvdtls);
		}
		tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 0, tvisits.size());
		endHibernate();

		try {
			String xml  = "<gate>" +
				"<create-truck-visit>" +
				"<gate-id>" + gateId + "</gate-id>" +
				"<stage-id>" + stageId + "</stage-id>" +
				"<lane-id>" + laneId + "</lane-id>" +
				"<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
				"<driver license-nbr=\"" + driverLicenseNbr + "\"/>" +
				"<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>" +
				"<timestamp>2007-10-01T17:49:22</timestamp>" + 
				"</create-truck-visit>" +
				"</gate>";
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		startHibernateWithUser(getUserContext());

		// Verify that truck visit has been created successfully
		List tvisits1 = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 1, tvisits1.size());
		TruckVisitDetails tvdtls = (TruckVisitDetails) tvisits1.get(0);
		assertEquals(batNbr,          tvdtls.getTvdtlsBatNbr());
		assertEquals(truckLicenseNbr, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(trkcId,          tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals(driverLicenseNbr, tvdtls.getTvdtlsDriverLicenseNbr());
		// The request carries only the driver license number, so the name checked here has to come
		// from a driver record already stored under that license.
		assertEquals(driverName, tvdtls.getTvdtlsDriverName());
		assertEquals(driverLicenseNbr, tvdtls.getTvdtlsDriver().getDriverLicenseNbr());
		assertEquals(driverName, tvdtls.getTvdtlsDriver().getDriverName());

		// Verify the lane
		GateLane lane1 = GateLane.findGateLane(laneId, gate.getGateGkey());
		// The lane's carrier visit must be the carrier visit of the truck visit that was just
		// created.
		assertEquals("Truck visit in lane", tvdtls.getCvdCv(), lane1.getLaneCarrierVisit());

		endHibernate();
			
	}


	/**
	 * Tests the XML: <read-preadvise>
	 */
	public void testReadPreadvise() {
		// Read preadvise for a unit preadvised
		String ctrNbr = "NAVU420081";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			Element eResponse = invokeArgoWS(xml, true, false);
			assertEquals("gate-response", eResponse.getName());
			
			Element ePreadvise = eResponse.getChild("read-preadvise-response");
			assertNotNull("read-preadvise-response", ePreadvise);

			// The elements below the response are looked up in the namespace of the response
			// element. JDOM's getChild without a namespace would not find qualified children.
			Namespace ns = ePreadvise.getNamespace();
			
			Element eUnit = ePreadvise.getChild("unit", ns);
			assertNotNull("unit", eUnit);

			assertEquals("unit id",   ctrNbr, XmlUtil.getAttributeStringValue(eUnit, "id", ns));
			// The stored data must already hold NAVU420081 preadvised as an EXPORT unit.
			assertEquals("category",  "EXPORT", XmlUtil.getAttributeStringValue(eUnit, "category", ns));
	
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		

		// Read preadvise for a container ID as #NO-CTR
		String ctrNbr1 = "#NO-CTR";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr1 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// For #NO-CTR, only completion without an exception is required. The response is not
			// inspected.
			invokeArgoWS(xml, false);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
		// Read preadvise for a unit not preadvised
		String ctrNbr2 = "NAVU4200101";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr2 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// For a container that has no preadvice, again only completion without an exception is
			// checked.
			invokeArgoWS(xml, false);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}

	/**
	 * Tests the XML: <read-preadvise> with basic authentication
	 */
	public void testReadPreadviseBasic() {
		// Read preadvise for a unit preadvised
		String ctrNbr = "NAVU420081";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// The same preadvise lookups as the test above, sent through the basic-authentication
			// call.
			Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, null, null, false);
			assertEquals("gate-response", eResponse.getName());
			
			Element ePreadvise = eResponse.getChild("read-preadvise-response");
			assertNotNull("read-preadvise-response", ePreadvise);

			Namespace ns = ePreadvise.getNamespace();
			
			Element eUnit = ePreadvise.getChild("unit", ns);
			assertNotNull("unit", eUnit);

			assertEquals("unit id",   ctrNbr, XmlUtil.getAttributeStringValue(eUnit, "id", ns));
			assertEquals("category",  "EXPORT", XmlUtil.getAttributeStringValue(eUnit, "category", ns));
	
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		

		// Read preadvise for a container ID as #NO-CTR
		String ctrNbr1 = "#NO-CTR";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr1 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
		// Read preadvise for a unit not preadvised
		String ctrNbr2 = "NAVU4200101";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr2 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}


	public void testSubmitTransactionPreadvised() {
		String stageId = "office";

		try {
			startHibernateWithUser(getUserContext());
			// Resets NAVU420096: its type must exist, and any units and transactions from earlier
			// runs are removed so the drop-off starts from a fresh container.
			EquipType.findOrCreateEquipType("4200");
			deleteUnitsForContainer("NAVU420096");
			cancelTransactionsByCtrNbr("NAVU420096");
			endHibernate();

			startHibernateWithUser(getUserContext());
			// Start with a fresh container in a controlled truck visit

			Gate gate = Gate.findGateById("MG", true);
 		    TruckVisitDetails tvdtls = null;
    			
			// Create a truck visit in the lane
			List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("NPE105X");
			if (visits != null && visits.isEmpty() == false) {
				tvdtls = visits.get(0);
			}

			if ( tvdtls == null) {
				tvdtls = TruckVisitDetails.create(gate, null,"NPE105X");
			}

			tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
			TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
			tvdtls.setTvdtlsTrkCompany(trkc);
			// This key is sent as tv-key and is the only thing tying the request to this visit.
			Long tvKey = tvdtls.getCvdGkey();
			// The next stage is set to office, the same stage named in the request, and the visit
			// is moved to ARRIVED before submission.
			tvdtls.setTvdtlsNextStageId("office");
			tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);	
			
    			endHibernate();
    			
			Element eTranDropoff = new Element("truck-transaction");
			XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
			XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#4200096", eTranDropoff.getNamespace());

			// Initialize container for transaction
			Element eCtr = new Element("container");
			eTranDropoff.addContent(eCtr);
			XmlUtil.setAttribute(eCtr, "eqid", "NAVU420096", eTranDropoff.getNamespace());
			XmlUtil.setAttribute(eCtr, "type", "4200", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "seal-1", "S975420", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "gross-weight", "11500", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "commodity-id", "ALUM", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
			// The departure order number is a booking number that must be present in the test
			// data.
			XmlUtil.setAttribute(eCtr, "departure-order-nbr", RoadTestDataManager.BOOKING_NBR, eCtr.getNamespace());
				
			String xps = "false";

			String xml  = "<gate>" + 
					"<submit-transaction>" +
					"<gate-id>" + "MG" +  "</gate-id>" +
					"<stage-id>" + stageId + "</stage-id>" +
					"<lane-id>" + "L1" +  "</lane-id>" +
					"<truck-visit tv-key=\"" + tvKey + "\"/>"  +
					XmlUtil.toString(eTranDropoff, false) + 
					"</submit-transaction>" +
					"</gate>";
		
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eTransactionResponse = 
				eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eTransactionResponse);
			Namespace ns = eTransactionResponse.getNamespace();
			Element eTransactions = eTransactionResponse.getChild("truck-transactions", ns);
			assertNotNull("<truck-transactions>", eTransactions);
			Element eTransaction = eTransactions.getChild("truck-transaction", ns);
			assertNotNull("<truck-transaction>", eTransaction);
			Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			String tranType = XmlUtil.getAttributeStringValue(eTransaction, "tran-type", ns);
			Element eleCtr = eTransaction.getChild("container", ns);
			String eqid = XmlUtil.getAttributeStringValue(eleCtr, "eqid", ns);
			String status = XmlUtil.getAttributeStringValue(eTransaction, "status", ns);
			assertNotNull("tran-key", tranKey);
			assertEquals("tran-type", "DOE", tranType);
			assertEquals("eqid", "NAVU420096", eqid);
			// A status of OK means the gate accepted the preadvised drop-off.
			assertEquals("status", "OK", status);

		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}

	public void testSubmitTransactionWithCategoryDmstc() {
		String ctrId = "TSTCTRZ";
		String stageId = "office";

		startHibernateWithUser(getUserContext());

		Gate gate = Gate.findGateById("MG", true);
 		TruckVisitDetails tvdtls = null;
    	// Create a truck visit
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ATHRA");
		// The truck and its trucking company are created when missing, so the visit below always
		// has a trucking company.
		Truck.findOrCreate("GATE123", "ted23", null, null, null, trkc);
		List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("GATE123");
		if (visits != null && visits.isEmpty() == false) {
			tvdtls = visits.get(0);
		}
    	if ( tvdtls == null) {
    		tvdtls = TruckVisitDetails.create(gate, null,"GATE123");
    	}
    	tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
    	tvdtls.setTvdtlsTrkCompany(trkc);
		tvdtls.setTvdtlsNextStageId("office");
		Long tvKey = tvdtls.getCvdGkey();
		tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
		// An existing container has its active unit purged, together with that unit's RE
		// transactions. A missing container is created with type 2200, the type sent in the
		// request.
		Container ctr = Container.findContainer("TSTCTRZ");
		if (ctr != null) {
			// Remove the active unit together with its receive transactions and their documents
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			if (unit != null) {
		    	List<TruckTransaction> transactions = TruckTransaction
		    		.findTranActiveBySubTypeAndUnitGkey
		    		(TranSubTypeEnum.RE, unit);
				
		    	for (TruckTransaction tran : transactions) {
		    		boolean documents = true;
		    		// Documents are removed one at a time, newest first, until the lookup returns
		    		// null. Only then is the transaction itself deleted.
		    		while (documents) {
		    			com.talbero.road.business.model.Document doc = com.talbero.road.business.model.Document.findLatestDocumentForTransaction(tran);
		    			if (doc != null) {
		    				Roastery.getHibernateApi().delete(doc);
		    			} else {
		    				documents = false;
		    			}
		    		}
		    		Roastery.getHibernateApi().delete(tran);
		    	}
				// Pushes the document and transaction deletes to the database before the unit is
				// purged.
				Roastery.getHibernateApi().flush();
				unit.purge();
			}	    	
    	} else {
    		try {
    			ctr = findOrCreateTestContainer("TSTCTRZ", "2200");
    			assertNotNull(ctr);
    		} catch (BizViolation inBizViolation) {
    			failOnException("", inBizViolation);
    		}
    	}
		endHibernate();

		Element eTranDropoff = new Element("truck-transaction");
		XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
		// The DMSTC category sent here is expected to come back unchanged on the transaction in
		// the response.
		XmlUtil.setAttribute(eTranDropoff, "category", "DMSTC", eTranDropoff.getNamespace());

		// Initialize container for transaction
		Element eCtr = new Element("container");
		eTranDropoff.addContent(eCtr);
		XmlUtil.setAttribute(eCtr, "eqid", "TSTCTRZ", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "type", "2200", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "seal-1", "S920496", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "gross-weight", "12000", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "departure-order-nbr", "TESTBKG123", eCtr.getNamespace());

		String xps = "false";
		try {
			String xml  = "<gate>" +
			"<submit-transaction xps=\""+xps+"\">" +
			"<gate-id>" + "MG" +  "</gate-id>" +
			"<stage-id>" + stageId + "</stage-id>" +
			"<lane-id>" + "L1" +  "</lane-id>" +
			"<truck-visit tv-key=\"" + tvKey + "\"/>"  +
			XmlUtil.toString(eTranDropoff, false) + 
			"</submit-transaction>" +
			"</gate>";
	
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eTransactionResponse =
				eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eTransactionResponse);
			Namespace ns = eTransactionResponse.getNamespace();

			Element eTransactions = 
				eTransactionResponse.getChild("truck-transactions", ns);
			assertNotNull("<truck-transactions>", eTransactions);

			Element eTransaction = eTransactions.getChild("truck-transaction", ns);
			assertNotNull("<truck-transaction>", eTransaction);
			Long  tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			String tranType = XmlUtil.getAttributeStringValue(eTransaction, "tran-type", ns);
			Element eleCtr = eTransaction.getChild("container", ns);
			String eqid = XmlUtil.getAttributeStringValue(eleCtr, "eqid", ns);
			String category = XmlUtil.getAttributeStringValue(eTransaction, "category", ns);

			assertNotNull("tran-key", tranKey);
			assertEquals("tran-type", "DOE", tranType);
			assertEquals("eqid", "TSTCTRZ", eqid);
			assertEquals("category", "DMSTC", category);
				
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
	}	
	
	
	/**
	 * Tests the XML: <create-appointment>
	 */
	public void testCreateAppointment() {		
		String xml  = "<gate>" +
		"<create-appointment>" +
		"<appointment-date>2008-03-30</appointment-date>" +
		"<gate-id>" + "MG" + "</gate-id>" +
		"<driver card-id=\"TESTDRV00001\"/>" +
		"<truck license-nbr=\"" + "TESTTRKLIC00011" + "\"/>" +
		"<booking booking-nbr=\"" + "SRGAPP009" + "\"/>" +
		"<tran-type>RE</tran-type>" + 
		"<container eqid=\"" + "SRGAPP007" + "\"/>" +
		"</create-appointment>" +
		"</gate>";
		
		//Web Service call
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull("<create-appointment-response>", eCreateAppointmentResponse);
		Namespace ns = eCreateAppointmentResponse.getNamespace();
		Element eGate = eCreateAppointmentResponse.getChild("gate-id", ns);
		assertNotNull("<gate-id>", eGate);
		assertEquals("MG", eGate.getText());

		Element eAppointmentNbr = eCreateAppointmentResponse.getChild("appointment-nbr", ns);
		Long ctrAppNbr = null;
		// An appointment number is not always present in the response. The created appointment is
		// deleted only when a number comes back.
		if(eAppointmentNbr != null) {
			// Clean up the appointment that was just created
			ctrAppNbr = Long.valueOf(eAppointmentNbr.getText());
			startHibernateWithUser(getUserContext());
			try {
				ArgoUtils.carefulDelete(GateAppointment.findGateAppointment(ctrAppNbr));
			} catch(BizFailure bv) {
				failOnException(bv);
			}
			endHibernate();
		}
		
		
	}	
		
}
