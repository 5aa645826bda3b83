package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Each test prepares data in separate Hibernate sessions and then calls the gate web service with
 * a stage-done request.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants,
        IGateWebserviceTestHelper {

    /**
     * Builds an RM and a DI on one truck visit at gate ONE, stage INGATE, then sends a stage-done
     * naming that visit by its gkey and checks the two transactions and their documents in the
     * reply.
     */
    public void testStageDone() {

        String testId = "STDN";

        // Ids carry the test id prefix so the two tests never share containers; ctrReceive comes
        // in through the RM, and ctrDeliver is the yard unit that the DI picks up.
        String ctrReceive = "STDN4230024";
        String ctrDeliver = "STDN5230030";
        String truckId = "TRSTD-STDN";
        // Declared outside the first try so the stage-done request can use the key from setup; it
        // stays null if setup fails before the visit is created.
        Long tvGkey = null;

		// Any exception in setup fails the test through failOnException, and the finally block
		// ends the open session whichever step stopped.
		try {
			// clean up data left over from earlier runs
			startHibernateWithUser(getUserContext());

			// create some necessary objects
			EquipType.findOrCreateEquipType("4200");
            EquipType.findOrCreateEquipType("2200");

            // cancel qual gate transactions using these test containers
			cancelTransactionsByCtrNbr("STDN4230024");
            cancelTransactionsByCtrNbr("STDN5230030");

            // delete any yard-born unit for the ctrs created in the test
			deleteUnitsForContainer("STDN4230024");
            deleteUnitsForContainer("STDN5230030");

            // delete the truck visits for the truck id
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));

			// Cleanup runs in its own session and is ended before the new data is created in the
			// next one.
			endHibernate();

			// run in a transaction
			startHibernateWithUser(getUserContext());

			// create a yard unit
			Container ctr = Container.findOrCreateContainer("STDN5230030", "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv =
					umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
					                        ctr,
					                        "STDN",
					                        "GateWebserviceSaTestSuite"

					);
			// The response later expects this container's transaction as PUI, and the unit is
			// given the IMPORT category to go with it.
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

			// end the transaction
			endHibernate();

	        // now process a combined truck visit with a DI and RM to match the test container
			startHibernateWithUser(getUserContext());

			// get the trucking co ID
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Long trkcGkey = trkc.getBzuGkey();

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			// Gate "ONE" and stage "INGATE" must match the gate-id and stage-id of the stage-done
			// request sent later.
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
					"ONE",
					"INGATE",
					null,
					null,
					(Long) null,
					null,
					null,
	                truckId,
	                "ACME",
					trkcGkey,
					null,
					"TEST-DRVR",
					new Long(68100L),
					null,
					null,
					GateClientTypeEnum.AUTOGATE,
					null);

			// end the transaction
			endHibernate();

			// remember the truck visit gkey
			tvGkey = tvdtls.getCvdGkey();

			// now submit an RM for the test container
			// for the configured stage
			startHibernateWithUser(getUserContext());

			// get the gate
			Gate gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			// Stage id must match the one named in the stage-done request.
			CachedGateStage inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// create some field changes
			FieldChanges nonTranChanges = new FieldChanges();

			// The RM supplies the container number, owner and type directly, because no unit
			// exists for ctrReceive.
			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
			// Both transactions name OUTGATE as their next stage.
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit them
			roadMgr = (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  rmChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);

			// fail on any error
			failOnError();

			// end the transaction
			endHibernate();

			// now run another transaction
			startHibernateWithUser(getUserContext());

			// get the gate
			gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			// Gate, configuration and visit are looked up again in this session instead of reusing
			// the objects from the one that was just ended.
			inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// The DI assigns ctrDeliver, the container given a yard unit earlier in this test.
			FieldChanges diChanges = new FieldChanges();
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit it
			printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  diChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);


			// fail on any error
			failOnError();
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
		finally {
			// end the transaction
			endHibernate();
		}

		// now submit a stage-done for the test gate/stage/truck
		try {
			// build the request
			String xml = "<gate>" +
			             "<stage-done>" +
			             "<gate-id>ONE</gate-id>" +
			             "<stage-id>INGATE</stage-id>" +
			             "<lane-id>IN.2</lane-id>" +
			             "<truck-visit tv-key=\"" + tvGkey + "\"/>" +
			             "</stage-done>" +
			             "</gate>";

			// invoke the web service
			Element eResponse = invokeArgoWS(xml, true);

			// make sure it has the right root
			assertEquals("gate-response", eResponse.getName());

			// check that response
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            // The truck-transaction, container, documents and content lookups below all use this
            // namespace, so the response must keep its children in the same namespace as
            // stage-done-response.
            Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			// check the truck-visit element
			checkElement(eStageDoneResponse, "truck-visit");

			// check the truck-transactions element
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			// check the truck-transaction elements
			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			// Exactly two are expected: the RM and the DI submitted in setup; any leftover
			// transaction on this visit would break this count.
			assertEquals("# of transactions", 2, transactions.size());
			// get the two transactions
			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);
			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);
			// reshuffle them so that they are in DROPOFF, PICKUP order
			Element eDO = null;
			Element ePU = null;
			// The service does not fix the order of the two transactions, so they are matched by
			// tran-type; if the first is neither PUI nor DOM, both stay null and the asserts after
			// this block fail.
			if ("PUI".equals(tranType1)) {
				ePU = eTran1;
				assertEquals("DOM", tranType2);
				eDO = eTran2;
			} else if ("DOM".equals(tranType1)) {
				eDO = eTran1;
				assertEquals("PUI", tranType2);
				ePU = eTran2;
			}
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			// find the container for each transaction
			// and check the id
			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			// The drop-off carries the RM container and the pickup the DI container with the yard
			// unit, so these ids must track ctrReceive and ctrDeliver.
			assertEquals("dropoff ctr nbr", "STDN4230024", XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));
			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", "STDN5230030", XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// find the "documents" group for each one
			// and get the contents
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);
			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			// Each transaction must carry exactly one document; the type checks below read only
			// the first.
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			// check that they are of the correct types
			Element doDoc = (Element) doDocs.get(0);
			Element puDoc = (Element) puDocs.get(0);
			// The drop-off document is typed DROPOFF and the pickup document PICKUP.
			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			// since we won't know the GKEYs, can't really check exact
			// contents, but can check that they start correctly
			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);
			// The 24 characters are the fixed prefix "<argo:Document xmlns:arg" (14 for
			// "<argo:Document" plus 10 for " xmlns:arg"); text shorter than that throws
			// StringIndexOutOfBoundsException, which the catch below turns into a test failure.
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts);
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts);
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
	}

    /**
     * Same setup as testStageDone, but the stage-done request finds the visit by truck id and
     * trucking company rather than by tv-key, so the visit must be created with this truckId and
     * "ACME".
     */
    public void testStageDoneWithTruckID() {

        String testId = "SDTE";

        String ctrReceive = "SDTE4230024";
        String ctrDeliver = "SDTE5230030";
        // The same truckId string is used by the cleanup query, by the visit creation and by the
        // stage-done request, so all three must stay in step.
        String truckId = "SD-" + testId;
        String truckLic = "SL1-" + testId;
        String tagId = null;
        Long tvGkey = null;

		try {
			// clean up data left over from earlier runs
			startHibernateWithUser(getUserContext());

			// create some necessary objects
			EquipType.findOrCreateEquipType("4200");
            EquipType.findOrCreateEquipType("2200");

            // delete any yard-born unit for the ctrs created in the test
			deleteUnitsForContainer("SDTE4230024");
            deleteUnitsForContainer("SDTE5230030");

            // delete the truck visits for the truck id
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, "SD-" + testId, 0));

			endHibernate();

			// run in a transaction
			startHibernateWithUser(getUserContext());

			// create a yard unit
			Container ctr = Container.findOrCreateContainer("SDTE5230030", "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv =
					umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
					                        ctr,
					                        "SDTE",
					                        "GateWebserviceSaTestSuite"

					);
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

			// end the transaction
			endHibernate();

	        // now process a combined truck visit with a DI and RM to match the test container
			startHibernateWithUser(getUserContext());

			// get the trucking co ID
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Long trkcGkey = trkc.getBzuGkey();

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
					"ONE",
					"INGATE",
					null,
					null,
					(Long) null,
					truckId,
					tagId,
	                truckLic,
	                "ACME",
					trkcGkey,
					null,
					"TEST-DRVR",
					new Long(61830L),
					null,
					null,
					GateClientTypeEnum.AUTOGATE,
					null);

			// end the transaction
			endHibernate();

			// remember the truck visit gkey
			tvGkey = tvdtls.getCvdGkey();

			// now submit an RM for the test container
			// for the configured stage
			startHibernateWithUser(getUserContext());

			// get the gate
			Gate gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			CachedGateStage inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// create some field changes
			FieldChanges nonTranChanges = new FieldChanges();

			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit them
			roadMgr = (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  rmChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);

			// fail on any error
			failOnError();

			// end the transaction
			endHibernate();

			// now run another transaction
			startHibernateWithUser(getUserContext());

			// get the gate
			gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			FieldChanges diChanges = new FieldChanges();
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit it
			printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  diChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);


			// fail on any error
			failOnError();
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
		finally {
			// end the transaction
			endHibernate();
		}

		// now submit a stage-done for the test gate/stage/truck
		try {
			// build the request
			String xml = "<gate>" +
			             "<stage-done>" +
			             "<gate-id>ONE</gate-id>" +
			             "<stage-id>INGATE</stage-id>" +
			             "<lane-id>IN.2</lane-id>" +
			             "<truck id=\"" + truckId + "\" trucking-co-id=\"ACME\"></truck>" +
			             "</stage-done>" +
			             "</gate>";

			// invoke the web service
			Element eResponse = invokeArgoWS(xml, true);

			// make sure it has the right root
			assertEquals("gate-response", eResponse.getName());

			// check that response
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			// check the truck-visit element
			checkElement(eStageDoneResponse, "truck-visit");

			// check the truck-transactions element
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			// check the truck-transaction elements
			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			assertEquals("# of transactions", 2, transactions.size());
			// get the two transactions
			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);
			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);
			// reshuffle them so that they are in DROPOFF, PICKUP order
			Element eDO = null;
			Element ePU = null;
			if ("PUI".equals(tranType1)) {
				ePU = eTran1;
				assertEquals("DOM", tranType2);
				eDO = eTran2;
			} else if ("DOM".equals(tranType1)) {
				eDO = eTran1;
				assertEquals("PUI", tranType2);
				ePU = eTran2;
			}
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			// find the container for each transaction
			// and check the id
			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			assertEquals("dropoff ctr nbr", "SDTE4230024", XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));
			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", "SDTE5230030", XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// find the "documents" group for each one
			// and get the contents
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);
			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			// check that they are of the correct types
			Element doDoc = (Element) doDocs.get(0);
			Element puDoc = (Element) puDocs.get(0);
			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			// since we won't know the GKEYs, can't really check exact
			// contents, but can check that they start correctly
			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts);
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts);
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
	}
}
