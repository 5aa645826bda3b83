package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.List;
import java.util.Random;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests. Each test builds its data in its own Hibernate sessions, then sends a
 * gate XML request through invokeArgoWS and checks the response elements.
 */
public class GateWebserviceSaTestSuite  extends BaseGateWebservice2TestCase
	implements RoadTestConstants, IGateWebserviceTestHelper
{
	
	/**
	 * Two ingate transactions (RM drop-off, DI pickup) are put on one truck visit found only by
	 * truck license. Stage-done must then report both, each with one document.
	 */
	public void testStageDoneWithTruckLicNbr()
	{
		final String testId = "SDTL3";
		final String ctrReceive = testId +  "4230024";
		final String ctrDeliver = testId +  "5230030";
		final String truckLic = "SD-" + testId;
		final String tagId = null;
		Long tvGkey = null;
		try
		{
			// make sure the equip types exist and remove units and truck visits left from a previous test run
			startHibernateWithUser(getUserContext());
			EquipType.findOrCreateEquipType("4200");
			EquipType.findOrCreateEquipType("2200");
			// Units and truck visits from an earlier run are removed first, so the fixed container
			// numbers and license start clean.
			deleteUnitsForContainer(ctrReceive);
			deleteUnitsForContainer(ctrDeliver);
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLic, 0));
			endHibernate();

			// create an import unit for the container to be delivered
			startHibernateWithUser(getUserContext());
			Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
						ctr, testId, "GateWebserviceSaTestSuite");
			// The unit must be an import for the pickup the response is expected to report as PUI.
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
			endHibernate();


			// create the truck visit identified by the truck license nbr
			startHibernateWithUser(getUserContext());

			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			trkc.getBzuGkey();
			RoadManager roadMgr= (RoadManager) Roastery.getBean("roadManager");

			// The tag is null, so the visit can only be matched later by its truck license number.
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long)null, null,
						tagId, truckLic, "ACME", trkc.getBzuGkey(), null, "TEST-DRVR", new Long(41830L), null,
								null, GateClientTypeEnum.AUTOGATE, null);
			endHibernate();
			// Only the gkey is kept past endHibernate. Later sessions reload the visit by gkey
			// instead of reusing this entity.
			tvGkey = tvdtls.getCvdGkey();


			// create the receive transaction
			startHibernateWithUser(getUserContext());
			Gate gate = Gate.findGateById("ONE");
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			CachedGateStage inGate = cfg.getStage("INGATE", true);
			// Reloaded inside this session, because the visit from the earlier session belongs to
			// a closed session.
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			FieldChanges nonTranChanges = new FieldChanges();
			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");	
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#"+testId );
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
			RoadManager roadMgr1= (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();

			roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, 
											nonTranChanges, printRequests, (TruckActionsHolder) null,
											GateClientTypeEnum.CLERK ,null);
			// Errors from the drop-off stop the test before the pickup is added to the same visit.
			failOnError();
			endHibernate();

			//create the second transaction 
			startHibernateWithUser(getUserContext());
			Gate gateOne= Gate.findGateById("ONE");
			CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateOne, false,true);
			CachedGateStage ingate = config.getStage("INGATE", true);
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			FieldChanges diChanges = new FieldChanges();
			// The pickup names its container through the assigned-number field, not TRAN_CTR_NBR.
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");	
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#"+ctrDeliver );
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");			
			// Each submission gets its own print request list.
			printRequests = new PrintRequestList();
			roadMgr1.submitTransaction(gateOne, ingate, tvdtls1, Boolean.FALSE, diChanges, nonTranChanges,
										   printRequests, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
			failOnError();

		}
		catch (Exception e)
		{
			failOnException(e);
		}
		finally
		{
			// The second setup session is left open on success, so this call ends it. It also ends
			// any session left open by an exception.
			endHibernate();
		}

		// then perform stage-done and check response
		try
		{
			// The truck is identified only by license-nbr, and the lane is IN.2.
			String xml = "<gate>" +
				"<stage-done>" +
					"<gate-id>ONE</gate-id>" +
					"<stage-id>INGATE</stage-id>" +
					"<lane-id>IN.2</lane-id>" +
					"<truck license-nbr=\"" + truckLic + "\"></truck>" +
					"</stage-done>" +
				"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			// 2 transactions should be returned: dropoff and pickup
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
			Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			checkElement(eStageDoneResponse, "truck-visit");
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			// Exactly two transactions are required. Their order is not fixed, so the branch below
			// accepts either order.
			assertEquals("# of transactions", 2, transactions.size());

			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);

			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);

			Element eDO = null;
			Element ePU = null;
			// If the first type is neither PUI nor DOM, both elements stay null and the
			// assertNotNull checks below fail.
			if ("PUI".equals(tranType1))
			{
				ePU = eTran1;
				assertEquals("DOM", tranType2 );
				eDO = eTran2;
			}
			else if ("DOM".equals(tranType1))
			{
				eDO = eTran1;
				assertEquals("PUI", tranType2 );
				ePU = eTran2;
			}

			// container elements
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			assertEquals("dropoff ctr nbr", ctrReceive, XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));

			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", ctrDeliver, XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// document elements
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);

			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			// Each transaction must carry exactly one document, typed DROPOFF or PICKUP.
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			Element doDoc =  (Element) doDocs.get(0);
			Element puDoc =  (Element) puDocs.get(0);

			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);

			// Only the first 24 characters are compared, which is exactly the length of
			// "<argo:Document xmlns:arg". Shorter content throws, and the catch reports it through
			// failOnException.
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts );
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts );

		}
		catch (Exception e)
		{
			failOnException(e);
		}
	}

	/**
	 * Trouble transactions are requested by trucking company and line. The request uses the fixed
	 * start date 2007-10-20.
	 */
	public void testRequestTroubleTransactions()
	{
		final String trkcId		= "ABC16838";
		final String lineId		= "MAT";
		final String trkLic		= "TRK16838";

		startHibernateWithUser(getUserContext());

		Gate gt = Gate.findGateById("MG");
		if (gt == null)
		{
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			gt = roadManager.findOrCreateGate("MG");
		}
		// A final copy is needed because gt is reassigned above and the anonymous callback below
		// captures it.
		final Gate gt1 = gt;
		
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, "TRK16838"},
													0);
		// Trouble visits left by earlier runs for this company and license are cancelled so they
		// do not pile up. The query uses the literal "TRK16838", which must stay equal to trkLic.
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();

		// give it a shot!
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// This builds one visit with a single RM transaction, and both are set to TROUBLE so
			// the request has something to return.
			protected void doInTransaction() {
				// create truck visit with failed transaction
				
				TruckVisitDetails tvdtls = TruckVisitDetails.create(gt1, trkCo, trkLic);
				TruckTransaction trkTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
				trkTran.setTranStatus(TranStatusEnum.TROUBLE);
				trkTran.setTranTrkcId(trkCo.getBzuId());
				trkTran.setTranTruckingCompany(trkCo);
				// The line id "MAT" must match lineId, because the request filters on line-id.
				LineOperator tranLine = LineOperator.findOrCreateLineOperator("MAT");
				trkTran.setTranLine(tranLine);
				trkTran.setTranLineId(tranLine.getBzuId());
				// update the truck visit status
				tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
				}
			});
		
		try
		{
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<line-id>" + lineId + "</line-id>" +
									"<start-date>2007-10-20</start-date><end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			// Every returned transaction must have TROUBLE status. An empty list also passes.
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	
	}
	
	/**
	 * This is the same trouble request, but without line-id. The trouble transaction is still
	 * created with line MAT through createTroubleTransaction.
	 */
	public void testRequestTroubleTransactionsNoLine()
	{
		final String trkcId		= "20046NLINE";
		final String lineId		= "MAT";
		final String trkLic		= "NLINE20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trkLic},
													0);
		// Cancelling earlier trouble visits for this company and license keeps results limited to
		// this run's data.
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trkLic, lineId));
		
		try
		{
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<start-date>2007-10-20</start-date><end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		 
	}
	
	/**
	 * The request leaves out start-date and sends only line-id and end-date.
	 */
	public void testRequestTroubleTransactionsNoStartDate()
	{
		final String trkcId		= "200468NLSDATE";
		final String lineId		= "MAT";
		final String trkLic		= "NSDT20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trkLic},
													0);
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trkLic, lineId));
		
		try
		{
			// No start-date element is sent here. Every transaction that comes back must still be
			// TROUBLE.
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<line-id>" + lineId + "</line-id>" +
									"<end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}
	
	/**
	 * The request leaves out end-date and sends only the fixed start date.
	 */
	public void testRequestTroubleTransactionsNoEndDate()
	{
		final String trkcid		= "20046NEDT";
		final String lineid		= "MAT";
		final String trklic		= "NEDT20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcid);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trklic},
													0);
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trklic, lineid));
		
		try
		{
			// No end-date element is sent here. Every transaction that comes back must still be
			// TROUBLE.
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcid + "\"/>" +
									"<line-id>" + lineid + "</line-id>" +
									"<start-date>2007-10-20</start-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}
	

	/**
	 * create-truck-visit with an erroneous truck and trucking company must still return a response
	 */
	public void testCreateTruckVisitWithError()
	{
		String truckLicenseNbr = "#ERROR";
		String gateId = "MG";
		String trkcId = "#ERROR";
		// A random key keeps gos-tv-key distinct between runs. It may be negative.
		long gosTvKey = new Random().nextLong();
		String stageId = "office";
		// A lane with a fresh unique id is created at gate MG before the request, so the lane is
		// known. The error cases then come from the truck and the trucking company.
		String laneId = ArgoTestUtil.getUniqueId("L", 4);
		String batNbr = "E164";
		String driverLicenseNbr = ArgoTestUtil.getUniqueId("D2", 4);
		ArgoTestUtil.getUniqueId("TD", 4);
		String truckingCompany = "#ERROR";
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Gate gate = Gate.findGateById("MG");
				GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
			}
		});
		// Setup has to succeed, or the request would fail for reasons outside what is being
		// tested.
		assertTrueResponseSuccess(mc);
		String xml = "<gate>"
				+ "<create-truck-visit>"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>" + stageId + "</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck id =\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ "<driver license-nbr=\"" + driverLicenseNbr + "\"/>"
				+ "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>"
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</create-truck-visit>"
				+ "</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			// Only the presence of a response is checked, not its content or success.
			assertNotNull("Response Not Null", eResponse);
		}

}
