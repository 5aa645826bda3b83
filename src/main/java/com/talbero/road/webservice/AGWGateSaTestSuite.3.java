package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate webservice tests: each one prepares orders and inspection records under its test key, then
 * sends the stored messages for that key in stage order and checks the responses and the saved
 * entities.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

	public void testTruckingCompanyUpdate() throws BizViolation {
		Long testKey = getTestKey(9);
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);

		// Clear anything that may have been left behind from other test cases!
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

		try {
			// -------------------------------
			// Create empty equipment receive order for the container
			// -------------------------------
			startHibernateWithUser(getUserContext());
			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			String trkcId = "TRKC-" + testId;
			// The company must exist before the inspection submit, since the later assertion
			// compares its id against "TRKC-" plus the test id.
			TruckingCompany.findOrCreateTruckingCompany(trkcId);

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);

			// Add inspector notes
			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
			inspection.setFieldValue(RoadField.INSP_NOTES, "QAPOS#609.1");
			endHibernate();

			// -------------------------------
			// Divide messages
			// -------------------------------
			List<Element> msgs = getMessages(testId);
			// The messages for this test are used by position: 0 is create-truck-visit, 1 is
			// submit at pregate, 2 is stage-done, and 3 (read below) is submit at inspection.
			String createTruckVisit = msgs.get(0).getText();
			String submitTransaction = msgs.get(1).getText();
			String stageDone = msgs.get(2).getText();

			// Call the webservice for creation of the truck visit (and associated transactions)
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			// Test that Trucking company is not set 
			{
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
				if (tvdtls == null) {
					fail("No truck visit found with key " + tvGkey);
				}
				// The trucking company is expected to be absent after create-truck-visit and
				// present only after the inspection submit, which makes this check
				// order-sensitive.
				assertNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
				endHibernate();
			}

			// -------------------------------
			// Call submit-transaction
			// -------------------------------
			Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse1.getName());

			Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

			Namespace ns = eSubmitTransactionResponse.getNamespace();

			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			// Pregate is expected to create exactly one transaction, and its key is read from the
			// response below.
			assertEquals("Transaction element count", 1, transactions.size());

			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			// The key is read with the response's namespace, because the attribute may be
			// namespaced.
			Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

			// Call stage-done at pregate
			Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
			assertEquals("gate-response", eResponse2.getName());

			Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
			assertNotNull("<truck-visit>", eTruckVisit1);
			assertAttributeEquals(eTruckVisit1, "status", "OK");

			// -------------------------------
			// Now submit-transaction at Inspection station (using the transaction gkey from pregate)
			// -------------------------------
			submitTransaction = getMessages(testId).get(3).getText();
			// The template carries a %tranGkey% placeholder, and putting in the pregate key makes
			// the inspection submit act on the existing transaction.
			submitTransaction = submitTransaction.replace("%tranGkey%", String.valueOf(tranGkey));
			Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse3.getName());

			Element eSubmitTransactionResponse1 = eResponse3.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);

			Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
			List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions1.size());

			Element eTransaction1 = transactions1.get(0);
			assertAttributeEquals(eTransaction1, "status", "OK");

			// Test that Trucking company is set 
			{
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
				assertNotNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
				// The expected id is the one created during setup, "TRKC-" plus the test id.
				assertEquals("Trucking Company ID", trkcId, tvdtls.getTvdtlsTrkCompany().getBzuId());
				endHibernate();
			}
		} finally {
			// Runs even when an assertion fails, so the next test starts without this container's
			// gate data.
			clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		}
	}

	public void testPopulationFromInspection() throws BizViolation {
		Long testKey = getTestKey(10);
		String testId = String.valueOf(testKey);
		
		String ctrId = getCtrId(testKey, 1);

		// Clear anything that may have been left behind from other test cases!
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

		// -------------------------------
		// Create empty equipment receive order for the container
		// -------------------------------
		startHibernateWithUser(getUserContext());
		LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);

		// Inspection values
		EquipGrade grade = EquipGrade.findOrCreateEquipGrade("G-" + testId);
		// The CSC date is kept as plain text, and it is compared as text on both the transaction
		// and the equipment.
		String cscExpiry = "May08";
		String notes = "QAPOS#610.1;inspection";
		Integer posOnTruck = Integer.valueOf(2);
		DoorDirectionEnum doorDirection = DoorDirectionEnum.AFT;

		// Prepare the Inspection record
		RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
		inspection.setFieldValue(RoadField.INSP_TARE_WT, 23115D);
		inspection.setFieldValue(RoadField.INSP_SAFE_WT, 25120D);
		inspection.setFieldValue(RoadField.INSP_EQ_GRADE, grade);
		inspection.setFieldValue(RoadField.INSP_CSC_DATE, cscExpiry);
		inspection.setFieldValue(RoadField.INSP_NOTES, notes);
		inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
		inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, doorDirection);

		// Done with the prep
		endHibernate();
		
		// -------------------------------
		// Divide messages
		// -------------------------------
		getMessages(testId);

		// Call the webservice for creation of the truck visit (and associated transactions)
		// No need to assert what was returned...
		createTruckVisit(testKey);

		// -------------------------------
		// Call submit-transaction at PreGate
		// -------------------------------
		String eSubmitTransactionPreGate = getMessageXml(testKey, "submit-transaction@pregate");
		Element eSubmitTransactionResponse = submitTransaction(eSubmitTransactionPreGate, null);
		Long tranGkey = getTranGkey(eSubmitTransactionResponse);

		// Verify Position On Truck, Door Direction, and Notes
		{
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			// The inspection record says position 2 and door AFT, so expecting 3, FWD and no notes
			// here shows that the pregate submit does not copy inspection data onto the
			// transaction.
			assertEquals("Truck LocPosition", Integer.valueOf(3), tran.getTranCtrTruckPosition());
			assertEquals("Door Direction", DoorDirectionEnum.FWD, tran.getTranCtrDoorDirection());
			assertNull("Notes", tran.getTranNotes());
			endHibernate();
		}

		// Call stage-done at pregate
		String eStageDone = getMessageXml(testKey, "stage-done@pregate");
		stageDoneOK(eStageDone);

		// -------------------------------
		// Now submit-transaction at Inspection station (using the transaction gkey from pregate)
		// -------------------------------
		String eSubmitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
		submitTransaction(eSubmitTransactionAtInspection, tranGkey);

		// Check that data in 'inspection' element have been saved
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertEquals("Tare Weight", Double.valueOf(23115D), tran.getTranCtrTareWeight());
		assertEquals("Safe Weight", Double.valueOf(25120D), tran.getTranCtrSafeWeight());
		assertEquals("Equipment Grade", "G-" + testId, tran.getTranEqGrade().getEqgrdId());
		assertEquals("CSC Expiry", cscExpiry, tran.getTranCscDate());

		ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
		String inspNotesTag = translator.getMessageTranslator().getMessage(RoadPropertyKeys.GATE__INSP_NOTES_TAG);
		// Notes are stored with a translated tag as a prefix, e.g. "<tag>:QAPOS#610.1;inspection",
		// and the tag comes from the thread user's locale, so the expected text is built the same
		// way.
		String finalNotes = inspNotesTag + ":" + notes;
		assertEquals("Notes", finalNotes, tran.getTranNotes());

		// Only after the inspection submit do position 2 and AFT replace the pregate values
		// checked above.
		assertEquals("Truck LocPosition", posOnTruck, tran.getTranCtrTruckPosition());
		assertEquals("Door Direction", doorDirection, tran.getTranCtrDoorDirection());

		UnitEquipment ue = tran.getTranUnit().getUnitPrimaryUe();
		Equipment eq = ue.getUeEquipment();
		// The weights, grade and CSC date must reach both the transaction and the unit's equipment
		// record, so each is checked twice.
		assertEquals("Tare Weight", Double.valueOf(23115D), eq.getEqTareWeightKg());
		assertEquals("Safe Weight", Double.valueOf(25120D), eq.getEqSafeWeightKg());
		assertEquals("Equipment Grade", "G-" + testId, ue.getUeEquipmentState().getEqsGradeID().getEqgrdId());
		assertEquals("CSC Expiry", cscExpiry, eq.getEqCscExpiration());
		endHibernate();
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
	}
	
	/**
	 * Adds one order item of quantity 1000 for each type id, all on order "AGW-" plus the test
	 * key, the same id pattern the tests use inline.
	 */
	private void createERO(Long inTestKey, String inLineId, String[] inEqTypeIds) throws BizViolation {
		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + inTestKey, line,
				FreightKindEnum.MTY);
		for (String eqTypeId : inEqTypeIds) {
			EquipType type = EquipType.findOrCreateEquipType(eqTypeId);
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type);
		}
		endHibernate();
	}		

	public void testDuplicateDropoffPositions() throws BizViolation {
		Long testKey = getTestKey(12);
		String testId = String.valueOf(testKey);
		
		String[] ctrIds = getCtrIds(testKey, 2);
		
		// Both containers are cleared up front and again in finally, because they share one truck
		// visit.
		clearTransactionsAndUnits(testKey, ctrIds);

		try {
			// -------------------------------
			// Create empty equipment receive order for the container
			// -------------------------------
			startHibernateWithUser(getUserContext());
			
			clearChassisProfiles();
			
			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk,
				FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);
			
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			// Both inspections use position 1 and FWD on purpose, so that stage-done at inspection
			// finds two containers in the same slot.
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(1));
			inspection1.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[0]);

			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(1));
			inspection2.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection2.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[1]);
			endHibernate();
			
			// -------------------------------
			// Divide messages
			// -------------------------------
			getMessages(testId);
			
			// Call the webservice for creation of the truck visit (and associated transactions)
			// No need to assert what was returned...
			createTruckVisit(testKey);

			// Create tran1, skip verification
			submitTransaction(getMessageXml(testKey, "submit-transaction#1@pregate"));

			// Create tran2, skip verification
			submitTransaction(getMessageXml(testKey, "submit-transaction#2@pregate"));
			
			// Normal stage-done at pregate
			stageDoneOK(getMessageXml(testKey, "stage-done@pregate"), false);

			// Call stage-done at inspection; both containers have the same position on truck,
			// so the returned response should be in trouble
			Element eStageDoneAtInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));

			Element eTruckVisit = eStageDoneAtInspection.getChild("truck-visit");
			// The position clash is reported on the truck visit as well as on each transaction, at
			// SEVERE level.
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);

			Element eTransactions = eStageDoneAtInspection.getChild("truck-transactions");

			Element eTransaction1 = (Element) eTransactions.getChildren("truck-transaction").get(0);
			// Check that the 'status' attribute is "TROUBLE"
			assertTransactionStatusTrouble(eTransaction1);
			// Check that the transaction contains the error
			assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);
			// Check that both documents (DROPOFF and TROUBLE) are provided
			Element eDocuments = eTransaction1.getChild("documents");
			List<Element> tranDocuments = eDocuments.getChildren();
			// Each transaction must carry exactly two documents, and their order is not asserted,
			// so either may come first.
			assertTrue(tranDocuments.size() == 2);
			Element tranDocument1 = tranDocuments.get(0);
			String docType1 = tranDocument1.getAttribute("type").getValue();
			assertTrue(("DROPOFF".equalsIgnoreCase(docType1)) || ("TROUBLE".equalsIgnoreCase(docType1)));
			Element tranDocument2 = tranDocuments.get(1);
			String docType2 = tranDocument2.getAttribute("type").getValue(); 
			assertTrue(("DROPOFF".equalsIgnoreCase(docType2)) || ("TROUBLE".equalsIgnoreCase(docType2)));
			
			Element eTransaction2 = (Element) eTransactions.getChildren("truck-transaction").get(1);
			// Check that the 'status' attribute is "TROUBLE"
			assertTransactionStatusTrouble(eTransaction2);
			// Check that the transaction contains the error
			assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);
			// Check that both documents (DROPOFF and TROUBLE) are provided
			Element eDocuments1 = eTransaction2.getChild("documents");
			List<Element> tranDocuments1 = eDocuments1.getChildren();
			assertTrue(tranDocuments1.size() == 2);
			Element tranDocument11 = tranDocuments1.get(0);
			String docType11 = tranDocument11.getAttribute("type").getValue();
			assertTrue(("DROPOFF".equalsIgnoreCase(docType11)) || ("TROUBLE".equalsIgnoreCase(docType11)));
			Element tranDocument21 = tranDocuments1.get(1);
			String docType21 = tranDocument21.getAttribute("type").getValue(); 
			assertTrue(("DROPOFF".equalsIgnoreCase(docType21)) || ("TROUBLE".equalsIgnoreCase(docType21)));

			// Fix incorrect 'position on truck' in the 2nd inspection record
			startHibernateWithUser(getUserContext());
			RoadInspection inspection22 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			// Moving the second container to position 3 removes the clash with the first one at
			// position 1.
			inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(3));
			inspection22.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection22.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[1]);
			endHibernate();
			
			// Now that position of the second container has been changed to 3,
			// the above collision is removed
			Element eStageDoneAtInspection2 = stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
			
			Element eTransactions1 = eStageDoneAtInspection2.getChild("truck-transactions");
			
			Element eTransaction11 = (Element) eTransactions1.getChildren("truck-transaction").get(0);
			// Check that the 'status' attribute is not "TROUBLE"
			assertTransactionStatusOK(eTransaction11, false);
			// The document should be "DROPOFF"
			Element eDocuments2 = eTransaction11.getChild("documents");
			Element eDocument = eDocuments2.getChild("document");
			assertAttributeEquals(eDocument, "type", "DROPOFF");

			Element eTransaction21 = (Element) eTransactions1.getChildren("truck-transaction").get(1);
			// Check that the 'status' attribute is not "TROUBLE"
			assertTransactionStatusOK(eTransaction21, false);
			// The document should be "DROPOFF"
			Element eDocuments3 = eTransaction21.getChild("documents");
			Element eDocument1 = eDocuments3.getChild("document");
			assertAttributeEquals(eDocument1, "type", "DROPOFF");
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	private void assertChildCount(Element inElement, int inExpectedCount) {
		assertEquals(inElement.getName() + " child count", inExpectedCount, inElement.getChildren().size());
	}

	/**
	 * Fails the test when the child is missing, so callers never get null back.
	 */
	private Element getRequiredChild(Element inOfElement, String inChildName) {
		Element eChild = inOfElement.getChild(inChildName);
		assertNotNull("<" + inChildName + ">", eChild);
		return eChild;
	}
	
	public void testTruckNotAtStage() throws BizViolation{
		Long testKey = getTestKey(13);
		
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		
		final String eqTypeId = "2200";
 		createERO(testKey, "MSL", new String[] { "2200" });
 		endHibernate();
 		
 		Long tvGkey = pregateEmpties(testKey, 2, 1, eqTypeId);
 		
 		List<Long>  tranGkeys = new ArrayList<Long>();
 		Long receival3Gkey = null;
 		
 		// Move the truck visit and one transaction to another next stage
 		startHibernateWithUser(getUserContext());
 		TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
 		for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
			tranGkeys.add(tran.getTranGkey());
			// Change Tran next stage to some other stage
			if ("AGWU613.2".equals(tran.getEqNbr())) {
				tran.setTranNextStageId("DPWACD");
			} else if ("AGWU613.3".equals(tran.getEqNbr())) {
				receival3Gkey = tran.getTranGkey();
			}
		}
 		// The visit is moved as well, so the following stage-done at inspection runs while the
 		// truck is not at the expected stage.
 		tvdtls.setTvdtlsNextStageId("DPWACD");
 		endHibernate();
 		
 		// Call stage done at Inspection station when truck is not at expected stage
		String stageDone = getMessageXml(testKey, "inspection:stage-done");
 		// No OK status is required here; the test checks only that a stage-done response comes
 		// back, and it does this twice in a row.
 		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, stageDone, false, null);
 		assertEquals("gate-response", eResponse.getName());

 		Element eStageDoneResponse = eResponse.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse);
 		
 		// Call stage done at Inspection station again
 		stageDone = getMessageXml(testKey, "inspection:stage-done");
 		Element eResponse1 = invokeBasicWS(getUserContext(), _scopeIds, stageDone, false, null);
 		assertEquals("gate-response", eResponse1.getName());

 		Element eStageDoneResponse1 = eResponse1.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse1);
 		
 		// Cancel the transaction of AGWU613.2
 		startHibernateWithUser(getUserContext());
 		TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
 		for (TruckTransaction tran : tvdtls1.getActiveTransactions()) {
			tranGkeys.add(tran.getTranGkey());
			if ("AGWU613.2".equals(tran.getEqNbr())) {
				// Cancelling AGWU613.2 leaves AGWU613.3 as the transaction that is submitted next,
				// after which stage-done is expected to be OK.
				tran.cancelTransaction();
			} 
		}
 		endHibernate();
 		
 		// Replace %tranGkey% keyword in the template XML with the real tran key
		String submitAtInspection = getMessageXml(testKey,"inspection:submit-transaction");
		// If no active transaction had equipment AGWU613.3, receival3Gkey stays null and the text
		// "null" is put into the template.
		String submitTran = submitAtInspection.replace("%tranGkey%", String.valueOf(receival3Gkey));
		Element eResponse2  = invokeBasicWSOk(getUserContext(),_scopeIds,submitTran);
		assertEquals("gate-response",eResponse2.getName());
		
 		Element eSubmitTransactionResponse = eResponse2.getChild("submit-transaction-response");
 	    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
 	    
 	    String stageDone2 = getMessageXml(testKey, "inspection:stage-done");
 		Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone2);
 		assertEquals("gate-response", eResponse3.getName());

 		Element eStageDoneResponse2 = eResponse3.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse2);
	}
}
