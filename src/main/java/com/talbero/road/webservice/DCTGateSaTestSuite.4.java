package com.talbero.road.webservice;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.List;
import org.jdom.Element;

/**
 * Each test owns a numeric test key from which the truck, trucking company, container and message
 * ids are derived. Data for that key is cleared before the test and again in finally, so runs can
 * repeat.
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

	public void testUnknownTruckingCo() throws BizViolation {
		Long testKey = 904L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		// Lanes and units are cleared before the try block, so data left by an aborted earlier run
		// cannot affect this test. The finally block clears them again.
		clearExchangeLanes();
		try {
			// Cleanup data before test
			String trkcIdIndicated = "NOT-IN-DB";
			String trkcIdUnknown = "UNKNOWN";
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			// The expected message depends on this flag. Deleting an existing company leads to
			// GATE__TRUCKING_COMPANY_DEPRECATED, while a company that was never present leads to
			// GATE__TRUCKING_COMPANY_UNKNOWN.
			boolean trkcDeleted = false;
			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany("NOT-IN-DB");
			if (trkcIndicated != null) {
				// The company created further down in this test persists after the run, so a rerun
				// deletes it here to make the first submit fail again.
				Roastery.getHibernateApi().delete(trkcIndicated);
				trkcDeleted = true;
			}
			// Create trkc-unknown if not done yet
			TruckingCompany.findOrCreateTruckingCompany("UNKNOWN");
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			Long tvGkey = createTruckVisit(testKey);

			// Trucking company assignment
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// Flex string 03 of the visit holds the indicated trucking company id, even though no
			// such company exists.
			assertEquals("Trucking Co Id from flex string 3", "NOT-IN-DB", tvdtls.getTvdtlsFlexString03());
			endHibernate();

			// submit transaction triggers UNKNOWN Trucking Co assignment because trucking co doesn't exist
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			if (trkcDeleted) {
				assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_DEPRECATED, MessageLevel.SEVERE);
			} else {
				assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);
			}


			// Now create the expected trucking co
			startHibernateWithUser(getUserContext());
			TruckingCompany trkcCreated = TruckingCompany.findOrCreateTruckingCompany("NOT-IN-DB");
			// The company must be active for the second submit to pass; submitTransaction here
			// expects no trouble.
			trkcCreated.setBzuLifeCycleState(LifeCycleStateEnum.ACTIVE);
			endHibernate();
			
			
			// submit transaction again, now that the trucking co exists
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"), null);

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/** Driver ignores ingate trouble.
	 */
	public void testDriverIgnoresIngateTrouble() {
		Long testKey = 905L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck truck = Truck.findOrCreate(testId, truckId, null, null, null, null);
			// The truck id is also set explicitly on the truck returned by findOrCreate.
			truck.setFieldValue(RoadField.TRUCK_ID,truckId);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// Processing at ingate is expected to end in trouble
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			// getChild returns only the first transaction, which is enough here because getCtrIds
			// gives this test a single container.
			assertHasMessage(eProcessTruck.getChild("truck-transactions").getChild("truck-transaction"), RoadPropertyKeys.GATE__PLACARD_OBSERVED_ON_CTR, MessageLevel.SEVERE);

			Element eTruckVisit = getTruckVisitElement(eProcessTruck);
			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");
			// Trouble at ingate routes the truck to exchange area 205, both on the response and on
			// the truck visit.
			assertAttributeEquals(eProcessTruck, "action", "TROUBLE_LANE"); // trouble at ingate moves truck to 205
			assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

			// Driver goes to 205 and gets trouble report again
			String notifyArrival205 = getMessageXml(testKey, "notify-arrival@205");
			// The arrival at 205 must report GATE__TRUCK_NOT_EXPECTED_AT_STAGE at SEVERE level.
			// The response action becomes GOTO while the visit action stays TROUBLE_LANE.
			Element eNotifyArrival = callGateApi("notify-arrival", notifyArrival205, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
			assertAttributeEquals(eNotifyArrival, "action", "GOTO");
			eTruckVisit = getTruckVisitElement(eNotifyArrival);
			assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

			// Check statuses
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
			assertTrue("tvdtls.failureAction",tvdtls.hasTruckAction(TruckActionEnum.TROUBLE_LANE));
			// The visit's gos tv key is expected to equal the test key.
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}

	}

	/**
	 * This test covers the ISO difference at ingate, validated against the EquipType table
	 */
	public void testIsoMismatchAtIngate() throws BizViolation {
		Long testKey = 907L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Hardcoded ISO types avoids dependency on user-edited test data
			startHibernateWithUser(getUserContext());
			// Both ISO types are created if absent, so the mismatch outcome does not rest on
			// existing EquipType rows.
			EquipType.findOrCreateEquipType("4300");
			EquipType.findOrCreateEquipType("4500");

			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));
			Long tranGkey3 = submitTransaction(getMessageXml(testKey, "submit-dropoff#3"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// Processing at ingate is expected to end in trouble
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);

			// Check statuses
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
			TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// Only the first container passes ingate and moves on to yard. The other two stay at
			// ingate with TROUBLE status.
			assertEquals("tran#1.status", TranStatusEnum.OK, tran1.getTranStatus());
			assertEquals("tran#1.stageId", "ingate", tran1.getTranStageId());
			assertEquals("tran#1.nextStageId", "yard", tran1.getTranNextStageId());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("tran#2.status", TranStatusEnum.TROUBLE, tran2.getTranStatus());
			assertEquals("tran#2.stageId", "ingate", tran2.getTranStageId());
			assertEquals("tran#2.nextStageId", "ingate", tran2.getTranNextStageId());
			TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			assertEquals("tran#3.status", TranStatusEnum.TROUBLE, tran3.getTranStatus());
			assertEquals("tran#3.stageId", "ingate", tran3.getTranStageId());
			assertEquals("tran#3.nextStageId", "ingate", tran3.getTranNextStageId());
			endHibernate();
			// Order the transactions of the process-truck-response by container index
			Element eTransactions = eProcessTruck.getChild("truck-transactions");
			// Transactions are sorted by container index rather than by response order, so the
			// assertions below do not depend on the order of the process-truck response.
			Element[] eTransactionsOrdered = new Element[3];
			List<Element> eTransactionList = eTransactions.getChildren("truck-transaction");
			assertEquals("# transactions in process-truck-response", 3, eTransactionList.size());
			for (Element eTransaction : eTransactionList) {
				Element eContainer = eTransaction.getChild("container");
				String eqid = XmlUtil.getAttributeStringValue(eContainer, "eqid", eContainer.getNamespace());
				// The eqid suffix after the last dot is a 1-based container number, so an eqid
				// ending in ".2" lands in slot 1. A suffix outside 1 to 3 or a non-numeric one
				// throws here, and two transactions with the same suffix leave another slot null.
				int eqIndex = Integer.valueOf(eqid.substring(eqid.lastIndexOf(".") + 1)) - 1;
				eTransactionsOrdered[eqIndex] = eTransaction;
			}

			Element eTransaction1 = eTransactionsOrdered[0];
			assertAttributeEquals(eTransaction1, "status", "OK");

			Element eTransaction2 = eTransactionsOrdered[1];
			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			Element eWrongArcheTypeMsg = getMessageElement(eTransaction2,
					RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN, MessageLevel.SEVERE);
			Element eUnknownTypeMsg = getMessageElement(eTransaction2,
					RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN, MessageLevel.SEVERE);
			// Either the archetype message or the unknown-type message is accepted for a
			// mismatched scan, since only one of them has to be present.
			assertTrue("Missing one of messages [" + RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN.getKey()
					+ ", " + RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN.getKey() + "]",
					(eWrongArcheTypeMsg != null || eUnknownTypeMsg != null));
			Element eTransaction3 = eTransactionsOrdered[2];
			assertAttributeEquals(eTransaction3, "status", "TROUBLE");
			Element eWrongArcheTypeMsg1 = getMessageElement(eTransaction3,
					RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN, MessageLevel.SEVERE);
			Element eUnknownTypeMsg1 = getMessageElement(eTransaction3,
					RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN, MessageLevel.SEVERE);
			assertTrue("Missing one of messages [" + RoadPropertyKeys.GATE__WRONG_EQ_ARCHETYPE_SCAN.getKey()
					+ ", " + RoadPropertyKeys.GATE__EQ_TYPE_SCAN_UNKNOWN.getKey() + "]",
					(eWrongArcheTypeMsg1 != null || eUnknownTypeMsg1 != null));
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** Submitting a truck visit with a trucking company but the trucking company does not exist
	 * should result in a trouble at pre-gate.
	 */
	public void testTruckingCoNotInDb() throws BizViolation {
		Long testKey = 909L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			// Unique trucking co id that must not exist yet
			String trkcIdIndicated = "TRKC-" + String.valueOf(System.currentTimeMillis());
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;

			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany(trkcIdIndicated);
			if (trkcIndicated != null) {
				fail("Trucking co " + trkcIndicated.getBzuId() + " exists");
			}

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			// The create-truck-visit template carries a %trkcId% placeholder that is replaced with
			// the generated id.
			String reqCreateTruckVisit = getMessageXml(testKey, "create-truck-visit")
					.replace("%trkcId%", trkcIdIndicated);
			Long tvGkey = createTruckVisit(reqCreateTruckVisit);
			// No trucking company in truck visit because it doesn't exist yet
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// The unknown company leaves the visit's company reference null, but the indicated id
			// is still stored on the visit.
			assertNull("Trucking Co in truck visit", tvdtls.getTvdtlsTrkCompany());
			// Trucking co id is kept in the truck visit
			assertEquals("Trucking Co Id", trkcIdIndicated, tvdtls.getTvdtlsTruckingCoId());
			endHibernate();

			// Now submit transaction
			// submit transaction triggers trouble because trucking co is indicated in truck visit but does not exist
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);
			Long tranGkey = getTranGkey(eTransaction);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			// The transaction also gets no company; the indicated id is reachable only through its
			// truck visit.
			assertNull("Transaction trucking co is not null", tran.getTranTruckingCompany());
			assertEquals("Transaction trucking co id", trkcIdIndicated, tran.getTranTruckVisit().getTvdtlsTruckingCoId());
			endHibernate();
			String msgText = getMessageText(getMessageElement(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE));
			// The message text has to name the missing company id.
			assertTrue(msgText.contains(trkcIdIndicated));
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** If a trucking company ID is present in both truck and truck visit, but they differ,
	 *  PreCheck fails with an error explaining the problem.
	 */
	public void testTruckingCoNotMatchingTruck() throws BizViolation {
		Long testKey = 910L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			TruckingCompany trkcTruck = TruckingCompany.findOrCreateTruckingCompany("TRKC-TRUCK");
			// The truck belongs to TRKC-TRUCK while the visit indicates TRKC-910. This difference
			// is what produces GATE__TRUCKING_COMPANY_MISMATCH.
			Truck.findOrCreate(testId, truckId, null, null, null, trkcTruck);
			TruckingCompany trkcIndicated = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");
			endHibernate();
			Long tvGkey = createTruckVisit(testKey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Trucking Co in truck visit", trkcIndicated, tvdtls.getTvdtlsTrkCompany());
			endHibernate();
			Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
			assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCKING_COMPANY_MISMATCH, MessageLevel.SEVERE);
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/** If lane is configured to read 'Barcode' and container scan strategy is 'No Ctr Nbr',
	 *  DCT does not populate 'process-truck' request with container ID.
	 *  That ID should be retrieved by control code from truck transaction.
	 */
	public void testScanNoCtrNbr() throws BizViolation {
		Long testKey = getTestKey(11);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		// Cleanup from prior runs
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());
			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200");

			endHibernate();
			Long tvGkey = createTruckVisit(testKey);
			// submit transaction to simulate pre-gate
			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// For this test, the process-truck request does not contain container ID (lane scan strategy is 'No Ctr Nbr')
			// SCAN__FAIL action is expected on the truck visit afterwards.
			processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.TROUBLE);
			// Check statuses
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// With no container id in the ingate request, the visit must carry the SCAN_FAIL
			// action.
			assertTrue("TV Failure Action", tvdtls.hasTruckAction(TruckActionEnum.SCAN_FAIL));
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


	/**
	 * This test checks if returning a pickup to yard works when cancelling
	 */
	public void testReturnPickupToYardOnCancellation() {
		final Long testKey = getTestKey(13);
		final String slotId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 1);
		try {
			// The first run generates a yard move. Both runs must end with the unit in the yard at
			// the slot named by the test key.
			Long ufvGkey = returnPickupToYardOnCancellation(testKey, ctrIds, slotId, true);

			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
			assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
			assertEquals("Position", slotId, ufv.getUfvLastKnownPosition().getPosSlot());
			endHibernate();
		} catch (BizViolation bve) {
			// A BizViolation fails the test through failOnException, and cleanup still runs.
			failOnException(bve);
		} finally {
			// Both runs share the same test key and containers, so this cleanup must finish before
			// the second run starts.
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}


		// Same check without generating a yard move
		try {
			// This second run passes false, so no yard move is generated.
			Long ufvGkey = returnPickupToYardOnCancellation(testKey, ctrIds, slotId, false);

			startHibernateWithUser(getUserContext());
			UnitFacilityVisit ufv = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
			assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
			assertEquals("Position", slotId, ufv.getUfvLastKnownPosition().getPosSlot());
			endHibernate();

		} catch (BizViolation bve) {
			failOnException(bve);
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

}
