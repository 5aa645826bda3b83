package com.talbero.road.webservice;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.interchange.AssignExchangeLane;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import java.util.Calendar;
import java.util.Date;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests for exchange-area and exchange-lane assignment. Each test clears its
 * transactions, units and lanes before it starts and again in finally, so a failed run leaves no
 * lanes occupied for the next one.
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Checks that lanes are assigned one exchange area at a time, in transaction sequence order.
	 * Only transactions in the area of the earliest unhandled transaction get a lane. Transactions
	 * that are already handled keep the lane they were given.
	 */
	private void doNotTestMultipleAreaAssignment() {
		Long    					testKey    = 902L;
		String	                    testId     = String.valueOf(testKey);
		String[]                    ctrIds     = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());

			// #0 - Sets up the truck and visit
			final String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckVisitDetails tvdtls = TruckVisitDetails.create(_gate, null, "T902");
			tvdtls.setNextStageId("yard");

			TruckTransaction tran01 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran02 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran03 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			TruckTransaction tran04 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
			TruckTransaction tran05 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
			TruckTransaction tran06 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);

			tran01.setTranSeqNbr(1);
			tran01.setTranExchangeAreaId("109");
			tran01.setTranNextStageId("yard");
			tran02.setTranSeqNbr(2);
			tran02.setTranExchangeAreaId("109");
			tran02.setTranNextStageId("yard");
			tran03.setTranSeqNbr(3);
			tran03.setTranExchangeAreaId("205");
			tran03.setTranNextStageId("yard");
			tran04.setTranSeqNbr(4);
			tran04.setTranExchangeAreaId("202");
			tran04.setTranNextStageId("yard");
			tran05.setTranSeqNbr(5);
			tran05.setTranExchangeAreaId("202");
			tran05.setTranNextStageId("yard");
			tran06.setTranSeqNbr(6);
			tran06.setTranExchangeAreaId("109");
			tran06.setTranNextStageId("yard");
			// Called after the sequence numbers and area ids are set, and again after every change
			// to handled or next stage, so each assignment below sees the current next area.
			tvdtls.maintainExchangeArea();

			TransactionAndVisitHolder tvtran = new TransactionAndVisitHolder(_gate, "yard", tvdtls, null);
			AssignExchangeLane assign = new AssignExchangeLane();
			assign.execute(tvtran,"");

			assertNotNull("No exchange Lane at 109", tran01.getTranExchangeLane());
			String lane109Idv1 = tran01.getTranExchangeLane().getLaneId();

			printLanes();
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));
			// An empty id is what these assertions expect for a transaction that has no lane yet.
			// Here that covers transactions 3 to 6, whose areas come after 109 in sequence.
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));


			// A transaction counts as handled only once both its next stage and its handled time
			// are set. Handling 1 and 2 moves the next area from 109 to 205.
			tran01.setTranNextStageId("outgate");
			tran01.setTranHandled(new java.util.Date());

			tran02.setTranNextStageId("outgate");
			tran02.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));

			tran03.setTranNextStageId("outgate");
			tran03.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			// Transactions 4 and 5 share area 202, so both get the same lane.
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", "", getExchangeLaneId(tran06.getTranExchangeLane()));

			tran04.setTranNextStageId("outgate");
			tran04.setTranHandled(new java.util.Date());
			tran05.setTranNextStageId("outgate");
			tran05.setTranHandled(new java.util.Date());
			tvdtls.maintainExchangeArea();
			assign.execute(tvtran,"");

			assertNotNull("No exchange Lane at 109 #6", tran06.getTranExchangeLane());
			// The later 109 transaction is checked against its own lane, because it is assigned
			// after the first 109 lane was used and need not get the same one.
			String lane109Idv2 = tran06.getTranExchangeLane().getLaneId();
			printLanes();

			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran01.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv1, getExchangeLaneId(tran02.getTranExchangeLane()));

			assertEquals("Exchange Lane", "205.22", getExchangeLaneId(tran03.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran04.getTranExchangeLane()));
			assertEquals("Exchange Lane", "202.01", getExchangeLaneId(tran05.getTranExchangeLane()));
			assertEquals("Exchange Lane", lane109Idv2, getExchangeLaneId(tran06.getTranExchangeLane()));

			endHibernate();
		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testSwipeAtExchangeArea() throws BizViolation{
		Long    					testKey    = 903L;
		String	                    testId     = String.valueOf(testKey);
		// Three container ids, one for each drop-off submitted below.
		String[]                    ctrIds     = getCtrIds(testKey, 3);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearExchangeLanes();
		try {
			startHibernateWithUser(getUserContext());

			// #0 - Sets up the truck, trucking company and booking
			final String truckId = "Z0" + testId;
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
			createBookingForEquipmentType(testKey, "2200");

			// The setup session is closed here so the web-service calls below start from what it
			// saved.
			endHibernate();

			// #1 - Creates Truck Visit
			Long tvGkey = createTruckVisit(testKey);
			Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-dropoff#1"));
			Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-dropoff#2"));
			Long tranGkey3 = submitTransaction(getMessageXml(testKey, "submit-dropoff#3"));
			submitStageDone(getMessageXml(testKey, "stage-done@pre-check"), true, false);

			// #2 - Tests process-truck
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck@ingate"),
	        TruckVisitStatusEnum.OK);

			Element eTruckVisit = getTruckVisitElement(eProcessTruck);
			// After ingate the truck is directed first to area 205. Every later wrong-area swipe
			// is judged against this.
			assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");


			// #3 - Tests notify-arrival at the wrong exchange area
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			String notifyArrival109 = getMessageXml(testKey, "notify-arrival@109");
			// A swipe at an area other than the expected one is rejected. The visit status, truck
			// action and key must stay as they were.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109, false,
			              RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());
			endHibernate();

			// #4 - Tests notify-arrival at wrong specific lane
			java.util.Calendar cal = new java.util.GregorianCalendar();
			cal.set(java.util.Calendar.MILLISECOND, 0); // one minute before now, without milliseconds
			cal.add(Calendar.MINUTE, -1);
			// The lane times below are checked with !before(timeOfSwipe). Going back a minute and
			// dropping milliseconds tolerates stored times that are truncated or a little behind,
			// e.g. now 10:15:30.750 gives 10:14:30.000.
			Date timeOfSwipe = cal.getTime();
			String notifyArrival109Yard03  = getMessageXml(testKey, "notify-arrival@109-yard-03");
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109Yard03, false,
			              RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			startHibernateWithUser(getUserContext());
			tvdtls = (TruckVisitDetails) Roastery
					.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
			assertEquals("tvdtls.gosTvKey", testKey, tvdtls.getTvdtlsGosTvKey());

			// A swipe at a specific lane in the wrong area is still recorded on that lane, as both
			// assignment and cleared times. The lane stays EMPTY, holds no visit, and no lane is
			// set on the visit.
			assertNull("tvdtls.exchangeLane", tvdtls.getTvdtlsExchangeLane());

			ExchangeLane lane10903 = ExchangeLane.findById("109.03");
			assertNotNull("Unable to find lane 109.03", lane10903);
			assertEquals("Lane status", LaneTruckStatusEnum.EMPTY, lane10903.getLaneTruckStatus());
			assertNull("Lane Truck Visit", lane10903.getLaneCarrierVisit());
			assertTrue("The truck's presence wasn't registered in the lane",
			           lane10903.getLaneAssignmentTime() != null &&
			           !lane10903.getLaneAssignmentTime().before(timeOfSwipe));
			assertTrue("The lane clearance time wasn't set",
			           lane10903.getLaneClearedTime() != null &&
			           !lane10903.getLaneClearedTime().before(timeOfSwipe));
			endHibernate();

			// #5 - Tests notify-arrival at lane 205.05 and 205.06 (we send a swipe that clears 205.05 and
			// occupies 205.06 later in the test).
			String notifyArrival205Yard5 = getMessageXml(testKey, "notify-arrival@205-yard-05");
			Element eNotifyArrivalYard2055 = invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard5);

			Element eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			Element truckVisit = eNotifyArrivalResponse.getChild("truck-visit");
			String xchlnId = XmlUtil.getAttributeStringValue(truckVisit, "exchange-lane-id", Namespace.NO_NAMESPACE);
			String xchlnName = XmlUtil.getAttributeStringValue(truckVisit, "exchange-lane-name", Namespace.NO_NAMESPACE);
			// The response carries the lane id without the dot and the lane name with it. findById
			// below takes the dotted form.
			assertEquals("Exchange Lane Id", "20505", xchlnId);
			assertEquals("Exchange Lane Name", "205.05", xchlnName);

			// Verifies the user message too
			eNotifyArrivalResponse = eNotifyArrivalYard2055.getChild("notify-arrival-response");
			eTruckVisit = getTruckVisitElement(eNotifyArrivalResponse);
			assertHasMessage(
					eTruckVisit, RoadPropertyKeys.GATE__USER_MESSAGE_10, MessageLevel.INFO);

			startHibernateWithUser(getUserContext());

			ExchangeLane lane20505 = ExchangeLane.findById("205.05");
			assertNotNull("No Truck Visit in lane 205.05", lane20505.getLaneCarrierVisit());
			assertEquals("Lane 205.05 Truck Visit mismatch", tvGkey,
			             TruckVisitDetails.resolveFromCv(lane20505.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.WAITING, lane20505.getLaneTruckStatus());
			endHibernate();

			// #5b - Tests notify-arrival at lane 205.06
			String notifyArrival205Yard6 = getMessageXml(testKey, "notify-arrival@205-yard-06");
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival205Yard6);

			startHibernateWithUser(getUserContext());

			ExchangeLane lane20506 = ExchangeLane.findById("205.06");
			assertNotNull("No Truck Visit in lane 205.06", lane20506.getLaneCarrierVisit());
			assertEquals("Lane 205.06 Truck Visit mismatch", tvGkey,
			             TruckVisitDetails.resolveFromCv(lane20506.getLaneCarrierVisit()).getCvdGkey());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane20506.getLaneTruckStatus());
			ExchangeLane lane205051 = ExchangeLane.findById("205.05");
			// Swiping at another lane of the same area moves the visit there and returns the
			// earlier lane to EMPTY.
			assertNull("Truck Visit still in lane 205.05", TruckVisitDetails.resolveFromCv(lane205051.getLaneCarrierVisit()));
			assertEquals("Lane 205.05 status", LaneTruckStatusEnum.EMPTY, lane205051.getLaneTruckStatus());
			endHibernate();

			// #7 - Tests stage-done at pre-yard
			// This makes the first drop transaction being handled.
			submitYardStage(tranGkey1, testId + "001");
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls2 = (TruckVisitDetails) Roastery
					.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			ExchangeArea area = tvdtls2.getTvdtlsNextExchangeArea();
			String areaId = area.getXchareaId();
			assertEquals("Next Exchange Area","202",areaId);
			ExchangeLane lane205061 = ExchangeLane.findById("205.06");
			assertNotNull("Truck Visit still in lane 205.05", lane205061.getLaneCarrierVisit());
			assertEquals("Lane 205.06 status", LaneTruckStatusEnum.WAITING, lane205061.getLaneTruckStatus());
			endHibernate();

			// #7b - Trucks leaves lane, arrives at yard
			String notifyArrival205Yard  = getMessageXml(testKey, "notify-arrival@205-yard");
			// Once the next area is 202, a swipe at 205 is rejected as the wrong area.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival205Yard, false,RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA);

			// #8 - Tests stage-done at yard
			// This makes the second drop transaction being handled.
			submitYardStage(tranGkey2, testId + "002");

			// #9 - Tests notify-arrival at lane 109. Truck has another drop transaction at this lane.

			String notifyArrival109itz = getMessageXml(testKey, "notify-arrival@109");
			// At 109 the third drop gets its own lane. The lane is ALLOCATED, not WAITING, and
			// holds this truck visit.
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			startHibernateWithUser(getUserContext());

			TruckTransaction tran3 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			ExchangeLane lane109 = tran3.getTranExchangeLane();
			assertNotNull("No Lane Assigned at 109", tran3.getTranExchangeLane());
			String lane109Id = lane109.getLaneId();
			// Compared by key string rather than by enum constant.
			assertEquals("Lane Status","ALLOCATED", lane109.getLaneTruckStatus().getKey());
			assertNotNull("Lane Truck Visit is null", lane109.getLaneCarrierVisit());
			assertEquals("Lane Truck Visit", tran3.getTranTruckVisit(),
			             TruckVisitDetails.resolveFromCv(lane109.getLaneCarrierVisit()));

			endHibernate();

			// #9a posts a second swipe, we should keep the same lane

			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			startHibernateWithUser(getUserContext());

			// Each check reloads the transaction in a fresh session so it sees what the
			// web-service call saved, not a cached copy.
			TruckTransaction tran31 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			
			// A repeated swipe must not move the transaction to a different lane.
			assertEquals("Lane Assigned 2nd swipe", lane109Id, tran31.getTranExchangeLane().getLaneId());
			
			endHibernate();
			
			// #9b posts a third swipe, we should keep the same lane
			
			invokeBasicWSOk(getUserContext(), _scopeIds, notifyArrival109itz);

			startHibernateWithUser(getUserContext());

			TruckTransaction tran32 = (TruckTransaction) Roastery
					.getHibernateApi().load(TruckTransaction.class, tranGkey3);
			
			assertEquals("Lane Assigned 3rd swipe", lane109Id, tran32.getTranExchangeLane().getLaneId());
			endHibernate();


			// #10 - Tests stage-done at yard
			// This makes the third drop transaction being handled.
			submitYardStage(tranGkey3, testId + "003");


			// #11 - We are at the yard. Truck will try to go to exchange area 109 but the transactions are completed.

			String notifyArrival109Yard  = getMessageXml(testKey, "notify-arrival@109-yard");
			// With all three drops handled the truck has nowhere left to go. The swipe is rejected
			// as not expected at the stage, not as the wrong area.
			invokeBasicWS(getUserContext(), _scopeIds, notifyArrival109Yard, false,
	                                               RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE);

		} finally {
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}


}
