package com.talbero.road.webservice;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.jdom.Element;

public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {
	
	public void testDefinableTroubleTickets() {
		Long testKey = getTestKey(17);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		resetTroubleDocs();

		try {
			String trkcIdIndicated = "NOT-IN-DB";
			String trkcIdUnknown = "UNKNOWN";

			startHibernateWithUser(getUserContext());

			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			boolean trkcDeleted = false;
			// The trucking company named on the visit (kept in flex string 3, as checked below) is
			// removed beforehand, so the visit points to a company id that does not resolve.
			// UNKNOWN is made to exist before the visit is created.
			TruckingCompany trkcIndicated = TruckingCompany.findTruckingCompany("NOT-IN-DB");
			if (trkcIndicated != null) {
				Roastery.getHibernateApi().delete(trkcIndicated);
				trkcDeleted = true;
			}
			TruckingCompany.findOrCreateTruckingCompany(trkcIdUnknown);

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Trucking Co Id from flex string 3", "NOT-IN-DB", tvdtls.getTvdtlsFlexString03());
			endHibernate();

			String messageRequest = getMessageXml(testKey, "submit-dropoff#1");
			Element eTransaction = submitTransactionWithTrouble(messageRequest, null);

			Long tranGkey = getTranGkey(eTransaction);

			startHibernateWithUser(getUserContext());
			Document doc = Document.findLatestDocumentForTransaction(TruckTransaction.loadByGkey(tranGkey));
			assertNotNull("Transaction Document", doc);
			assertEquals("Document Type", "TROUBLE", doc.getDocDocType().getDoctypeId());
			endHibernate();

			startHibernateWithUser(getUserContext());

			// _gate is held across sessions, so it and its config are reloaded before the trouble
			// doc type is set in this session.
			Roastery.getHibernateApi().refresh(_gate);
			Roastery.getHibernateApi().refresh(_gate.getGateConfig());

			DocumentType trbl2 = DocumentType.findOrCreateDocumentType("TROUBLE-2", "Trouble Ticket #2", DocTypeUsageEnum.TROUBLE);
			_gate.getGateConfig().setGateConfigTroubleDocType(trbl2);
			endHibernate();

			// This resubmits against the existing transaction gkey. The new latest document must
			// now use the doc type set on the gate config, not the default TROUBLE.
			eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), tranGkey);

			startHibernateWithUser(getUserContext());
			Document doc1 = Document.findLatestDocumentForTransaction(TruckTransaction.loadByGkey(tranGkey));
			assertNotNull("Transaction Document", doc1);
			assertEquals("Document Type", "TROUBLE-2", doc1.getDocDocType().getDoctypeId());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
			resetTroubleDocs();
		}
	}

	public void testCancelClosedVisit() throws BizViolation {
		Long testKey = 918L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();

		try {
			startHibernateWithUser(getUserContext());

			// The truck id is "Z0" followed by the key. Key 918 gives Z0918. Container ids also
			// derive from the key, so each test needs its own key to avoid clashing data.
			String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200");
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));

			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
			Element eTruckVisit = getTruckVisitElement(eProcessTruck);

			startHibernateWithUser(getUserContext());
			List<WorkInstruction> wis = WorkInstruction.findGateMovesForTruckTransaction(tranGkey);
			// After ingate, the dropoff has exactly one gate work instruction, still PLANNED
			// before it is closed.
			assertEquals("WI count", 1, wis.size());
			WorkInstruction wi = wis.get(0);
			assertEquals("WI Move Stage", WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
			endHibernate();

			startHibernateWithUser(getUserContext());
			TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);

			tran.close();
			tvdtls.close();

			assertEquals("tvdtls.status", TruckVisitStatusEnum.CLOSED, tvdtls.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CLOSED, tran.getTranStatus());

			endHibernate();

			// A new session reloads both entities, so the cancel acts on the closed state as
			// persisted, not on objects held in memory.
			startHibernateWithUser(getUserContext());
			TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			// Cancelling the transaction must leave the already closed visit CLOSED. Only
			// cancelTruckVisit moves the visit to CANCEL, and the transaction stays CANCEL.
			tran1.cancelTransaction();
			assertEquals("tvdtls.status", TruckVisitStatusEnum.CLOSED, tvdtls1.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CANCEL, tran1.getTranStatus());
			tvdtls1.cancelTruckVisit();
			assertEquals("tvdtls.status", TruckVisitStatusEnum.CANCEL, tvdtls1.getTvdtlsStatus());
			assertEquals("tran.status", TranStatusEnum.CANCEL, tran1.getTranStatus());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testSwipeAtWrongExchangeAreaInALaneWithLoopDetector() throws BizViolation {
		Long testKey = 919L;
		String testId = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();

		try {
			startHibernateWithUser(getUserContext());

			String truckId = "Z0" + testId;
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			Truck.findOrCreate(testId, truckId, null, null, null, trkc);

			createBookingForEquipmentType(testKey, "2200");

			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			// The loop detector flag is persisted, so the finally block clears it in its own
			// session even when an assertion fails.
			lane10903.setLaneHasLoopDetector(Boolean.TRUE);

			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));

			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);

			Element eTruckVisit = getTruckVisitElement(eProcessTruck);

			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.MINUTE, -1);
			Date timeOfSwipe = cal.getTime();

			String notifyArrival109Yard03 = getMessageXml(testKey, "notify-arrival@109-yard-03");
			// The truck was routed to exchange area 205 but reports arrival at 109. The call must
			// fail with the wrong-exchange-area message.
			invokeBasicWS(
					getUserContext(),
					_scopeIds,
					notifyArrival109Yard03,
					false,
					RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls1.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls1.getTvdtlsGosTvKey());
			// The visit gets no exchange lane, yet lane 109.03 still records the truck, with
			// CHECKS_FAILED status and a fresh assignment time.
			assertNull("tvdtls.exchangeLane", tvdtls1.getTvdtlsExchangeLane());

			lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			assertEquals("Lane status", LaneTruckStatusEnum.CHECKS_FAILED, lane10903.getLaneTruckStatus());
			assertNotNull("Lane Truck Visit", lane10903.getLaneCarrierVisit());
 			assertEquals("Truck visit is not in the lane ", tvdtls1, TruckVisitDetails.resolveFromCv(lane10903.getLaneCarrierVisit()));
			// The assignment time must not be earlier than the threshold taken before the swipe.
			// The threshold has its milliseconds zeroed and is moved back one minute, so a swipe
			// at 12:00:30.500 gives 11:59:30.000. This leaves room for stored times that lose
			// precision or for small clock skew.
			assertTrue("The truck's presence wasn't registered in the lane", lane10903.getLaneAssignmentTime() != null && !lane10903.getLaneAssignmentTime().before(timeOfSwipe));

			endHibernate();
		} finally {
			startHibernateWithUser(getUserContext());
			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			lane10903.setLaneHasLoopDetector(Boolean.FALSE);
			endHibernate();

			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testRejectExchangeLaneAlreadyOccupied() throws BizViolation {
		Long testKey = 920L;
		String testId = String.valueOf(testKey);

		String[] ctrIds = getCtrIds(testKey, 2);

		try {
			startHibernateWithUser(getUserContext());

			// The two trucks get distinct ids from one key. For key 920 they are Z0920 and Z1920.
			// Both visits are cleared by these ids in the finally block.
			String truckId1 = "Z0" + testId;
			String truckId2 = "Z1" + testId;
			Truck.findOrCreate(truckId1, truckId1, null, null, null, null);
			Truck.findOrCreate(truckId2, truckId2, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

			createBookingForEquipmentType(testKey, "2200", "MOL");

			// The occupancy check runs in the yard stage before the stage logic. It is what makes
			// the second arrival at 205.05 fail below.
			RoadTestUtils.includeTask(
					_gate,
					false,
					"yard",
					"RejectExchangeLaneIfAlreadyOccupied (pre-stage)",
					(String[][])null,
					GateTaskTimingEnum.PRE_STAGE);

			endHibernate();

			Long tvGkey1 = createTruckVisit(getMessageXml(testKey, "create-truck-visit#1"));
			Long tvGkey2 = createTruckVisit(getMessageXml(testKey, "create-truck-visit#2"));

			submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));

			submitStageDone(getMessageXml(testKey, "stage-done#1@pre-check"), true, false);
			submitStageDone(getMessageXml(testKey, "stage-done#2@pre-check"), true, false);

			Element eProcessTruck1 = processTruck(getMessageXml(testKey, "process-truck#1@ingate"), TruckVisitStatusEnum.OK);
			Element eProcessTruck2 = processTruck(getMessageXml(testKey, "process-truck#2@ingate"), TruckVisitStatusEnum.OK);

			assertAttributeEquals(getTruckVisitElement(eProcessTruck1), "next-exchange-area-id", "205");
			assertAttributeEquals(getTruckVisitElement(eProcessTruck2), "next-exchange-area-id", "205");

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey1);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
			TruckVisitDetails tvdtls2 = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey2);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls2.getTvdtlsStatus());
			endHibernate();

			String notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival#1@205-yard-05");
			// The first truck takes lane 205.05, which must hold its visit in WAITING status.
			Element eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);
			Element eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			Element eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());
			ExchangeLane lane20505 = ExchangeLane.findById("205.05");
			assertNotNull("No Truck Visit in lane 205.05", lane20505.getLaneCarrierVisit());
			assertEquals("Lane 205.05 Truck Visit mismatch",
						 tvGkey1, TruckVisitDetails.resolveFromCv(lane20505.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.WAITING, lane20505.getLaneTruckStatus());
			endHibernate();

			String notifyArrival205Yard = getMessageXml(testKey, "notify-arrival#2@205-yard-05");
			// The second truck asks for the lane the first one holds and is rejected with the
			// already-occupied message.
			invokeBasicWS(
					getUserContext(),
					_scopeIds,
					notifyArrival205Yard,
					false,
					RoadPropertyKeys.GATE__EXCHANGE_LANE_ALREADY_OCCUPIED);

			// The same second truck then succeeds at the free lane 205.06.
			notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival@205-yard-06");
			eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);
			eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());

			ExchangeLane lane20506 = ExchangeLane.findById("205.06");
			assertNotNull("No Truck Visit in lane 205.06", lane20506.getLaneCarrierVisit());
			assertEquals("Lane 205.06 Truck Visit mismatch",
						 tvGkey2, TruckVisitDetails.resolveFromCv(lane20506.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane20506.getLaneTruckStatus());
			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);

			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit("Z0" + testKey);
			clearExistingTruckVisit("Z1" + testKey);
			endHibernate();
		}
	}

	/**
	 * This runs before and after the test, so each run starts with only the default TROUBLE type
	 * and no gate config override. With no override, a trouble transaction produces a TROUBLE
	 * document, as asserted earlier.
	 */
	private void resetTroubleDocs() {
		startHibernateWithUser(getUserContext());
		for (DocumentType doctype : DocumentType.findTroubleTypes()) {
			Roastery.getHibernateApi().delete(doctype);
		}

		DocumentType docTypeTrbl = DocumentType.findOrCreateDocumentType("TROUBLE", "Default Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		docTypeTrbl.setDefaultLayout();
		_gate.getGateConfig().setGateConfigTroubleDocType(null);

		endHibernate();
	}

	/**
	 * A null lane yields an empty string, not null.
	 */
	private static String getExchangeLaneId(ExchangeLane inLane) {
		return inLane != null ? inLane.getLaneId() : "";
	}

	private void printLanes() {
		for (ExchangeLane lane : ExchangeLane.findAllExchangeLanes()) {
			String trklic;

			if (lane.getLaneCarrierVisit() == null) {
				trklic = "--";
			} else {
				trklic = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsTruckLicenseNbr();
			}

		}
	}
}
