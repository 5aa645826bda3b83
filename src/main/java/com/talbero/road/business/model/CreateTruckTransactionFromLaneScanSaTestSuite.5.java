package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

/**
 * Each test uses its own numeric key, so trucks, visits and transactions from one test never match
 * another test's cleanup or messages. Every test clears its own data first, so a rerun starts from
 * the same state.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

	

	/**
	 * Testing that in case of No
	 * Truck Visit loaded in lane and No order information is Available, on
	 * entering the Truck Id in place of Tractor Id, it retrieves the Trucking
	 * Company Defined for that Truck Id and creates transaction assigning the
	 * Trucking Company to it
	 * 
	 * @throws Exception
	 */
	public void testErrorForTruckIdInRecordScanAndEnterValidTruckId() throws Exception {
		// The key doubles as the message key, and its string form is used for all three truck
		// identifiers. Line 80 depends on this, since it expects the BAT number to equal testId.
		Long testKey = 55530L;
		String testId = String.valueOf(testKey);

		// setup
		startHibernateWithUser(getUserContext());

		// cleanup
		clearExistingTruckVisit(testKey);

		// Cleanup ends in its own session before anything is created, so the new truck is not
		// mixed with the deletes.
		endHibernate();

		startHibernateWithUser(getUserContext());

		// create a truck
		createTruck(testId, testId, testId);
		endHibernate();

		startHibernateWithUser(getUserContext());

		String recordScanXml = getMessageXml(testKey, "record-scan");
		recordScan(recordScanXml);

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);
		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		
		assertNotNull(tvdtlsVao);
		// With no truck visit in the lane and no truck id entered, the scan must come back
		// invalid. The cast fails with a NullPointerException if the field is absent.
		assertFalse("The scan should not be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)).booleanValue());
             	
		endHibernate();

		// create a truck visit for a newly created Truck
		createTruckVisit(testKey);
		
		startHibernateWithUser(getUserContext());
		
		// This time testId is passed as the entered truck id. The trucking company, truck id and
		// BAT number must all come from the truck created above.
		tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), testId);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		assertEquals("BAT Nbr should be present", testId, tvdtlsVao.getFieldValue(RoadField.TVDTLS_BAT_NBR));
		assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)).booleanValue());
		
		endHibernate();

	}


	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> truck visit created and in the lane
	 * <li> when the truck visit is cancelled, the lane should be cleared and the status should be EMPTY
	 * </ul>
	 * <pre>
	 * @throws Exception 
	 */
	public void testCancelTruckVisitShouldClearLane() throws Exception {
		Long testKey = 55531L;
		String testId = String.valueOf(testKey);

		// setup
		startHibernateWithUser(getUserContext());

		// cleanup
		clearExistingTruckVisit(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());
		// create a truck
		createTruck(testId, testId, testId);
		endHibernate();
		
		// create a truck visit
		Long gkey = createTruckVisit(testKey);
		
		startHibernateWithUser(getUserContext());

		GateLane lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
		assertNotNull(lane);
		// Creating the visit alone must move SL1 to WAITING.
		assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, gkey);
		assertNotNull(tvdtls);
		tvdtls.cancelTruckVisit();
		endHibernate();

		// Results are checked in a new session, so the lane and visit are loaded again after the
		// cancel instead of reusing objects from the session that cancelled them.
		startHibernateAtYard1111();

		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, gkey);
		assertNotNull(tvdtls);
		assertEquals("Truck visit should be cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());

		lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
		// Cancelling a visit that is still in the lane must unlink it and set the lane to EMPTY.
		assertNull("Truck Visit should not be linked to Lane", lane.getLaneCarrierVisit());
		assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());

		endHibernate();
	}
	
	

	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> truck visit created and in lane
	 * <li> chassis unit is created in the yard
	 * <li> transaction is submitted and the truck leaves the lane
	 * <li> a second truck visit is created and in lane
	 * <li> check the first truck visit is cancelled but the lane is not cleared (since that truck is not at the lane)
	 * </ul>
	 * <pre>
	 * @throws Exception
	 */
	public void testCancelTruckVisitShouldClearLaneOnlyIfTruckIsAtThatLane() throws Exception {
		
		Long testKey = 55532L;
		// A separate key for the second truck, so its cleanup and creation do not touch the first
		// truck.
		Long anotherTestKey = 555321L;
		
		String testId = String.valueOf(testKey);
		String anotherTestId = String.valueOf(anotherTestKey);
		String chsId = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		// Removes any chassis unit left from an earlier run, so the new yard unit with the same id
		// can be created.
		clearAllUnits(chsId);
		clearExistingTransactions(testKey);
		clearExistingTransactions(anotherTestKey);
		clearExistingTruckVisit(testKey);
		clearExistingTruckVisit(anotherTestKey);
		
		// Keep the current value before overriding it, so the finally block can write it back.
		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);
		// AUTO_CANCEL_TRUCK_VISIT is switched off for the test. The first visit is then cancelled
		// only by the explicit cancelTruckVisit call below.
		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR, getOpr1().getOprGkey());

		endHibernate();
		
		try {
			startHibernateWithUser(getUserContext());
			
			// create a truck
			createTruck(testId, testId, testId);
			
			createTruck(anotherTestId, anotherTestId, anotherTestId);
			
			// The chassis must be in the yard as a storage unit before the transaction that refers
			// to it is submitted.
			createYardChassisUnit("laneShouldBeClearedWhenTVAtLaneisCancelled", testKey, chsId, UnitCategoryEnum.STORAGE);
			endHibernate();
			
			// create a truck visit
			Long tvGkey = createTruckVisit(testKey, "create-truck-visit-1");
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertNotNull(lane);
			
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			// The lane holds the visit's carrier visit, not the visit itself, so the comparison
			// uses getCvdCv.
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			endHibernate();
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			// After the office stage is done the ingate lane is EMPTY and holds no visit. This is
			// the precondition here: the first truck is no longer at SL1 when its visit is
			// cancelled.
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			startHibernateWithUser(getUserContext());
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("No Truck Visit should be present in the lane", lane.getLaneCarrierVisit());
			endHibernate();
			
			// create a truck visit
			Long anotherTvGkey = createTruckVisit(testKey, "create-truck-visit-2");
			startHibernateWithUser(getUserContext());		
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			TruckVisitDetails anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(lane);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),lane.getLaneCarrierVisit());

			
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			// The cancel status must be visible on the loaded object at once, before the session
			// ends.
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertEquals("Truck visit should be cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());
			
			// The cancelled visit is not the one in SL1, so cancelling it must leave the lane
			// pointing at the second visit and still WAITING.
			assertEquals("Second Truck Visit should be still linked to Lane", anotherTvdtls.getCvdCv(), lane.getLaneCarrierVisit());
			assertEquals("Lane status should still be in WAITING status", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

			endHibernate();
			
		} finally {
			startHibernateWithUser(getUserContext());
			// Always restore the saved value, even after a failed assertion, because the setting
			// is persisted at operator scope and would otherwise stay off for later tests.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
			getOpr1().getOprGkey());
			endHibernate();
		}
	}
	
	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> chassis unit is created in the yard
	 * <li> truck visit created and its transaction is submitted
	 * <li> truck arrives at the exchange lane
	 * <li> check the truck visit is cancelled and the exchange lane is cleared
	 * </ul>
	 * <pre>
	 * 
	 * @throws Exception
	 */
	public void testCancelTruckVisitWithTruckAtExchangeLane() throws Exception {
		
		Long testKey = 55533L;
		String testId = String.valueOf(testKey);
		
		
		String chsId1 = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		clearAllUnits(chsId1);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);

		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR,
								getOpr1().getOprGkey());
		endHibernate();		

		try {
			startHibernateWithUser(getUserContext());
			// create a truck
			createTruck(testId, testId, testId);
			// The delivery order and item are created in the same session as the truck and
			// chassis, before any visit or transaction exists.
			EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
			EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), EquipType.findOrCreateEquipType("CH40"));
			
			createYardChassisUnit("testCancelTruckVisitWithTruckAtExchangeLane", testKey, chsId1, UnitCategoryEnum.STORAGE);
			endHibernate();	

			// create a truck visit
			Long tvGkey = createTruckVisit(testKey);
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			// Passing tranGkey ties the callup submission to the transaction created at office.
			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
			String notifyArrival = getMessageXml(testKey, "notify-arrival");
			// The notify-arrival message is what puts the first truck at exchange lane EXL1, as
			// the assertions below expect.
			callGateApi("notify-arrival", notifyArrival, null, null);
			
			startHibernateAtYard1111();
			ExchangeLane lane = ExchangeLane.findByIdRequired("EXL1");
			assertNotNull(lane);
			
			// After arrival the exchange lane, not the ingate lane, holds the visit in WAITING
			// status.
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = ExchangeLane.findByIdRequired("EXL1");
			// Cancelling a visit whose truck is at an exchange lane must clear that lane as well.
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("Truck Visit should be cleared from the lane", lane.getLaneCarrierVisit());
			endHibernate();
			
		} finally {
			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
					getOpr1().getOprGkey());
			endHibernate();
		}
	
	}
	
	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> chassis unit is created in the yard
	 * <li> truck visit created and its transaction is submitted
	 * <li> truck arrives at the exchange lane
	 * <li> another truck visit is created and in the ingate lane
	 * <li> cancel the first truck visit
	 * <li> check the truck visit is cancelled and cleared from the exchange lane
	 * <li> second truck visit stays linked to the ingate lane in WAITING status
	 * </ul>
	 * <pre>
	 * 
	 * @throws Exception
	 */
	public void testCancelTruckVisitWithTruckAtExchangeLaneAndAnotherTruckatInlane() throws Exception {
		
		Long testKey = 55534L;
		Long anotherTestKey = 555342L;
		
		String testId = String.valueOf(testKey);
		String anotherId = String.valueOf(anotherTestKey);
		
		String chsId1 = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		clearAllUnits(chsId1);
		clearExistingTransactions(testKey);
		clearExistingTransactions(anotherTestKey);		
		clearExistingTruckVisit(testKey);
		clearExistingTruckVisit(anotherTestKey);

		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);

		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR,
								getOpr1().getOprGkey());
		endHibernate();		

		try {
			startHibernateWithUser(getUserContext());
			// create a truck
			createTruck(testId, testId, testId);
			createTruck(anotherId, anotherId, anotherId);
			EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
			EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), EquipType.findOrCreateEquipType("CH40"));
			
			createYardChassisUnit("CancelTvAtExchangeLaneOnly", testKey, chsId1, UnitCategoryEnum.STORAGE);
			endHibernate();	

			// create a truck visit
			Long tvGkey = createTruckVisit(testKey, "create-truck-visit-1");
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
			String notifyArrival = getMessageXml(testKey, "notify-arrival");
			callGateApi("notify-arrival", notifyArrival, null, null);
			
			// create another truck visit
			Long anotherTvGkey = createTruckVisit(testKey, "create-truck-visit-2");
			
			startHibernateAtYard1111();
			GateLane inLane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, inLane.getLaneTruckStatus());
			TruckVisitDetails anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(anotherTvdtls);
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),inLane.getLaneCarrierVisit());
			
			ExchangeLane lane = ExchangeLane.findByIdRequired("EXL1");
			assertNotNull(lane);
			
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = ExchangeLane.findByIdRequired("EXL1");
			// Only the lane holding the cancelled visit is cleared. SL1 must keep the second visit
			// in WAITING status.
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("Truck Visit should be cleared from the lane", lane.getLaneCarrierVisit());
			
			inLane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, inLane.getLaneTruckStatus());
			anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(anotherTvdtls);
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),inLane.getLaneCarrierVisit());
			endHibernate();
			
		} finally {
			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
					getOpr1().getOprGkey());
			endHibernate();
		}
	
	}
	
}
