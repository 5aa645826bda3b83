package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import org.jdom.Element;

// Gate test scenarios covering pickups, returns, truck visit failures and truck company checks.
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {


  /**
   * Creates an import container in the yard, optionally records a yard move to its current yard position,
   * processes a pickup for it through the ingate and the yard stage so the unit is on the truck, and then
   * cancels the pickup transaction.
   * @param inTestKey
   * @param inCtrIds
   * @param inSlotId
   * @param inGenerateYardMove whether to move the unit to its last yard position before the pickup
   * @return the gkey of the unit facility visit of the picked up container
   */

  private Long returnPickupToYardOnCancellation(Long inTestKey, String[] inCtrIds, String inSlotId, boolean inGenerateYardMove) throws BizViolation {
    // Define variable keys to reduce typos.
    String testId = String.valueOf(inTestKey);
    String truckId = "Z0" + testId;

    // Leftover transactions, units and lane occupancy from earlier runs would otherwise collide
    // with the fixed ids built from the test key.
    clearTransactionsAndUnits(inTestKey, inCtrIds);
    clearExchangeLanes();
    startHibernateWithUser(getUserContext());
    // Create an Master Truck with the desired truck license number if it doesn't exist.  Do this before everything
    // else, so it exists when the truck visit is processed.
    Truck.findOrCreate(testId, truckId, null, null, null, null);
    TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

    UnitFacilityVisit ufv = createYardImport(inCtrIds[0], inSlotId);
    assertEquals("Last Yard Position", inSlotId, ufv.getLastYardPosition().getPosSlot());

    // Optionally make a yard move to the unit's last yard position.
    if (inGenerateYardMove)
      ufv.getUfvUnit().move(ufv.getLastYardPosition());

    Long ufvGkey = ufv.getUfvGkey();

    assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", inSlotId, ufv.getUfvLastKnownPosition().getPosSlot());

    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(inTestKey));
    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
    Container ctr1 = findOrCreateTestContainer(inCtrIds[0], "2200", line.getBzuGkey());
    ctr1.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());

    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(inTestKey, line);
    EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);
    // The quantity is set so high that the order item is never used up by repeated pickups across
    // reruns.
    eqoi.setFieldValue(OrdersField.EQOI_QTY, 999999999L);
    endHibernate();

    Long tvGkey = createTruckVisit(inTestKey);
    // The rejection tasks must be excluded before the pickup is submitted, or pre-check rejects it
    // for the missing order or order item.
    startHibernateWithUser(getUserContext()); // Exclude the order rejection tasks for DM pickups at pre-check.
    RoadTestUtils.excludeTask(_gate, false, "pre-check", TranSubTypeEnum.DM,
                              "RejectOrderNotFound");
    RoadTestUtils.excludeTask(_gate, false, "pre-check", TranSubTypeEnum.DM,
                              "RejectOrderItemRequiredForDispatch");
    endHibernate();
    Long tranGkey1 = submitTransaction(getMessageXml(inTestKey, "submit-pickup#1"));


    submitStageDone(getMessageXml(inTestKey, "stage-done@pre-check"), true, false);

    Element eProcessTruck = processTruck(getMessageXml(inTestKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
    Element eTruckVisit = getTruckVisitElement(eProcessTruck);
    assertAttributeEquals(eTruckVisit, "next-exchange-area-id", "205");


    // A fresh session is needed because the web service calls committed in their own transactions,
    // and an older session would not see those changes.
    startHibernateWithUser(getUserContext()); // Begin new session to catch database updates

    TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
            .load(TruckVisitDetails.class, tvGkey);
    assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
    // The truck visit was created with the test key as its gos key.
    assertEquals("tvdtls.gosTvKey", inTestKey, tvdtls.getTvdtlsGosTvKey());

    endHibernate();

    // Complete the yard stage for pickup #1; this places the unit on the truck

    submitYardStage(tranGkey1, "1");

    startHibernateWithUser(getUserContext()); // Begin new session to detect database changes

    UnitFacilityVisit ufv1 = (UnitFacilityVisit) Roastery.getHibernateApi().load(UnitFacilityVisit.class, ufvGkey);
    // The truck slot "1" is the position given to submitYardStage for this transaction.
    assertEquals("LocType", LocTypeEnum.TRUCK, ufv1.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Truck", truckId, ufv1.getUfvLastKnownPosition().getPosLocId());
    assertEquals("POT", "1", ufv1.getUfvLastKnownPosition().getPosSlot());
    // The else branch also covers a yard move whose last yard position was cleared, so with
    // inGenerateYardMove set, either the original slot or null passes. Without a yard move, the
    // pickup must leave no last yard position behind.
    if (inGenerateYardMove && ufv1.getLastYardPosition() != null ) {
      assertEquals("Last Yard Position", inSlotId, ufv1.getLastYardPosition().getPosSlot());
    }
    else {
      assertNull("Last Yard Position", ufv1.getLastYardPosition());
    }
    endHibernate();

    startHibernateWithUser(getUserContext());
    // Cancel the pickup transaction
    RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
    BizRequest req = new BizRequest(getUserContext());
    // The parameter takes an array of gkeys. Only the pickup transaction is cancelled.
    req.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey1});
    BizResponse resp = new BizResponse();
    roadFacade.cancelTransactions(req, resp);
    endHibernate();
    // The UFV gkey is returned so the caller can inspect the unit after cancellation in its own
    // session.
    return ufvGkey;
    
  }

  /**
   * Empty pickup through the ingate, then the other empty container is loaded onto the truck and given
   * in the yard stage, and the truck is processed at the outgate.
   */
  public void testOutgateScansWithEmptySubstitution() throws BizViolation {
    Long testKey = getTestKey(14);
    String[] ctrIds = getCtrIds(testKey, 2);
    String slotId = String.valueOf(testKey);
    Long[] unitGkeys = new Long[ctrIds.length];
    Long[] ufvGkeys = new Long[ctrIds.length];
    Long[] tranGkeys = new Long[1];
    // The same cleanup runs again in the finally block, so a failing run does not poison the next
    // one.
    clearExchangeLanes();
    clearTransactionsAndUnits(testKey, ctrIds);

    try {

      Long tvGkey = processEmptyPickupThroughIngate(testKey, tranGkeys, ctrIds, unitGkeys, ufvGkeys, slotId);
      // Load the second unit onto the truck, then complete the transaction at the outgate.
      loadUnitToTruck(tvGkey, unitGkeys[1]);
      // The yard stage is given a container number explicitly rather than taking it from the
      // transaction, which is how the substitution is made.
      submitYardStage(tranGkeys[0], "1", "DCTU914.2");
      processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.COMPLETE);
    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }

  /**
   * Empty pickup through the ingate and yard stage, then the pickup is submitted at the outgate and the
   * transaction and unit position are checked.
   */
  public void testReturnSwappedContainerToLastYardPosition() throws BizViolation {
    Long testKey = getTestKey(15);
    String[] ctrIds = getCtrIds(testKey, 2);
    String slotId = String.valueOf(testKey);
    Long[] unitGkeys = new Long[ctrIds.length];
    Long[] ufvGkeys = new Long[ctrIds.length];
    Long[] tranGkeys = new Long[1];
    clearExchangeLanes();
    clearTransactionsAndUnits(testKey, ctrIds);
    // Reset the delivery order before the test.

    startHibernateWithUser(getUserContext());
    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
    EquipmentOrder eqo = findEquipmentDeliveryOrder(testKey, line);
    // The order is reset before and after the test, so earlier runs and failures leave no
    // allocations that change which container is delivered.
    resetOrder(eqo);
    endHibernate();


    try {

      Long tvGkey = processEmptyPickupThroughIngate(testKey, tranGkeys, ctrIds, unitGkeys, ufvGkeys, slotId);
      // Load the first unit onto the truck, then complete the transaction at the outgate.
      loadUnitToTruck(tvGkey, unitGkeys[0]); // load container 1
      submitYardStage(tranGkeys[0], "1");

    startHibernateWithUser(getUserContext());
    TruckTransaction tran = TruckTransaction.loadByGkey(tranGkeys[0]);
    tran.getTranUnit().findCurrentPosition();
    // The outgate submit below relies on the unit already being on the truck.
    assertEquals("Unit not on truck", LocTypeEnum.TRUCK, tran.getTranUnit().findCurrentPosition().getPosLocType());
    endHibernate();

      submitTransaction(getMessageXml(testKey, "submit-pickup@outgate"), tranGkeys[0], true);
    startHibernateWithUser(getUserContext());
    TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkeys[0]);
    // The transaction now carries the alternate container rather than the one first submitted.
    assertEquals("tranCtrNbr", "DCTU915.2", tran1.getTranCtrNbr()); // assert that we got the alternate container id

      Unit unit = (Unit) Roastery.getHibernateApi().load(Unit.class, unitGkeys[0]);
      assertEquals("Unit position for DCTU915.1", "915.2", unit.findCurrentPosition().getPosSlot());
    endHibernate();

    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
      // The reset is repeated here so an assertion failure still leaves the order reset for the
      // next run.
      startHibernateWithUser(getUserContext());
      LineOperator line1 = LineOperator.findOrCreateLineOperator(getLineId(testKey));
      EquipmentOrder eqo1 = findEquipmentDeliveryOrder(testKey, line1);
      resetOrder(eqo1);
      endHibernate();
    }

  }

  /**
   * Test that Lane Truck Status is set to TROUBLE when truck visit's trouble action is
   * TROUBLE_LANE. Test that the lane's error message is cleared when the truck visit trouble documents are resolved.
   */
  public void testTruckVisitFailureActionAndLaneTruckStatus() {
    // Set up key identifiers for this test.
    Long testKey = getTestKey(16);
    String testId = String.valueOf(testKey);
    String[] ctrIds = getCtrIds(testKey, 1);
    clearTransactionsAndUnits(testKey, ctrIds);
    clearExchangeLanes();

    startHibernateWithUser(getUserContext());
    // The task is excluded first so the include below starts from a known gate configuration. The
    // finally block excludes it again so later tests do not log this error.
    RoadTestUtils.excludeTask(_gate, false, "pre-check", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
    endHibernate();

    try {
      // Include the LogUserMessage task at pre-check
      startHibernateWithUser(getUserContext());
      // Error level with user message 1 sends the truck visit to TROUBLE. The lane error message
      // asserted below is the text of that message.
      String[][] parameters = new String[][]{
              {"messageLevel", "ERROR"},
              {"userMessageNbr", "1"}
      };
      RoadTestUtils.includeTask(_gate, false, "pre-check", "LogUserMessage", parameters, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      // Create Master Truck with given Truck License Number for test.  This must exist
      // before the truck visit is processed.
      startHibernateWithUser(getUserContext());
      String truckId = "Z0" + testId;
      Truck.findOrCreate(testId, truckId, null, null, null, null);
      TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

      // Setup a booking for the test.
      createBookingForEquipmentType(testKey, "2200");
      endHibernate();

      // Needed to act on the dropoff
      Long tvGkey = createTruckVisit(testKey);

      submitTransaction(getMessageXml(testKey, "submit-dropoff"));
      Element eStageDone = submitStageDone(getMessageXml(testKey, "stage-done"), false, false);
      Element eTruckVisit = getTruckVisitElement(eStageDone);
      assertAttributeEquals(eTruckVisit, "status", "TROUBLE");
      assertAttributeEquals(eTruckVisit, "action", "TROUBLE_LANE");

      startHibernateWithUser(getUserContext());
      com.talbero.road.business.model.TruckVisitDetails tvdtls = com.talbero.road.business.model.TruckVisitDetails.findTruckVisitByGkey(tvGkey);
      assertEquals("TV Status", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
      assertTrue("TV Failure Action", tvdtls.hasTruckAction(TruckActionEnum.TROUBLE_LANE));
      // PRE.01 is the lane the troubled truck visit should be sitting in after pre-check.
      GateLane lane = GateLane.findGateLane("PRE.01", _gate.getGateGkey());
      assertEquals("Truck Visit in Lane", tvdtls, com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()));
      assertEquals("Lane Status", LaneTruckStatusEnum.TROUBLE, lane.getLaneTruckStatus());
      assertEquals("Lane Error Message", "Gate user message 1", com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsFirstErrorMessage());

      //Resolve Trouble Docs
      for (Document doc : Document.findTroubleDocumentsByTruckVisit(tvdtls))
        doc.setFieldValue(RoadField.DOC_STAGE_ID, "ingate");

      assertNull("Lane Error Message", com.talbero.road.business.model.TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()).getTvdtlsFirstErrorMessage());

      endHibernate();

    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
      // remove task
      startHibernateWithUser(getUserContext());
      RoadTestUtils.excludeTask(_gate, false, "pre-check", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();
    }
  }

  /**
   * A dropoff whose trucking company differs from the truck record's company must get a severe
   * mismatch message from the pre-check task included below.
   */
  public void testTrkCoNotMatchingTruckRecordTrkCo() throws BizViolation {
    Long testKey = getTestKey(11);
    String testId = String.valueOf(testKey);
    String[] ctrIds = getCtrIds(testKey, 3);
    clearTransactionsAndUnits(testKey, ctrIds);
    clearExchangeLanes();


    try {
      sessionForYard1111().invokeRunnable(() -> {
        // The parameter asks the task to validate even when no trucking company is given.
        String[][] params = new String[][]{
                {"validateForNullTruckingCompany", "True"}
        };
        // include the task in pre-check
        RoadTestUtils.includeTask(_gate,
                false,
                "pre-check",
                TranSubTypeEnum.RE,
                "RejectTruckingCompanyNotMatchingTruckRecord",
                params,
                GateTaskTimingEnum.ON_SUBMIT);

      }).throwIfError();

      sessionForYard1111().invokeRunnable(() -> {

        // Create a Truck with the given Truck License Number for the test.  This must exist
        // before the truck visit is processed.
        String truckId = "Z0" + testId;
        Truck.findOrCreate(testId, truckId, null, null, null, null);
        TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);

        // Setup a booking for the test.
        createBookingForEquipmentType(testKey, "2200");

      }).throwIfError();

      // The truck visit is created only after both setup sessions have committed the task, truck
      // and booking.
      createTruckVisit(testKey);

      Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-dropoff#1"), null);
      assertHasMessage(eTransaction, RoadPropertyKeys.GATE__TRUCK_RECORD_TRUCKING_COMPANY_MISMATCH, MessageLevel.SEVERE);

    } finally {
      clearExchangeLanes();
      clearTransactionsAndUnits(testKey, ctrIds);
    }
  }



  //############################## Private methods ##############################

  private Long processEmptyPickupThroughIngate(
          Long inTestKey, Long[] inTranGkeys, String [] inCtrIds,
          Long[] inUnitGkeys, Long[] inUfvGkeys,
          String inBaseSlotId) throws BizViolation {

     // Define variable keys to reduce typos.
    String testId = String.valueOf(inTestKey);
    // Creates two swapped empties and a delivery order, then takes one pickup through pre-check
    // and the ingate. It needs at least two container ids and two-element unit and UFV gkey
    // arrays, which it fills in container order. The transaction gkey goes into index 0 of
    // inTranGkeys, so that array needs at least one element. The returned value is the truck visit
    // gkey.
    String truckId = "T-" + testId;

    startHibernateWithUser(getUserContext());
    // Create an Master Truck with the desired truck license number if it doesn't exist.  Do this before everything
    // else, so it exists when the truck visit is processed.
    Truck.findOrCreate(testId, truckId, null, null, null, null);
    TruckingCompany.findOrCreateTruckingCompany(getTrkcId(inTestKey));
    LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(inTestKey));
    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
    findOrCreateTestContainer(inCtrIds[0], "2200", line.getBzuGkey());
    findOrCreateTestContainer(inCtrIds[1], "2200", line.getBzuGkey());
    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(inTestKey, line);
    // The quantity is set so high that repeated pickups across reruns never exhaust the item.
    EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);
    eqoi.setFieldValue(OrdersField.EQOI_QTY, 999999999L);
    // Derived slot names, e.g. base "42" gives "42.1" and "42.2". Both positions are built first
    // so each unit can be moved into the slot the other was created in.
    String slotId1 = inBaseSlotId + ".1";
    String slotId2 = inBaseSlotId + ".2";
    LocPosition yardPos1 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), slotId1, null, EquipBasicLengthEnum.BASIC20, false);
    LocPosition yardPos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), slotId2, null, EquipBasicLengthEnum.BASIC20, false);

    // Each unit is created in one slot and then moved to the other, so the two containers swap
    // places. The last yard position asserted here is still the creation slot, before the move.
    UnitFacilityVisit ufv = createYardEmpty(inCtrIds[0], "2200", slotId1);
    assertEquals("Last Yard Position", slotId1, ufv.getLastYardPosition().getPosSlot());

    // Move the first unit to the second slot.
    ufv.getUfvUnit().move(yardPos2);
    inUnitGkeys[0] = ufv.getUfvUnit().getUnitGkey();
    inUfvGkeys[0] = ufv.getUfvGkey();
    assertEquals("LocType", LocTypeEnum.YARD, ufv.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", slotId2, ufv.getUfvLastKnownPosition().getPosSlot());

    // This slot is already taken by the first unit after its move. The second unit is created on
    // top of it and then moved to the freed first slot.
    UnitFacilityVisit ufv1 = createYardEmpty(inCtrIds[1], "2200", slotId2);
    assertEquals("Last Yard Position", slotId2, ufv1.getLastYardPosition().getPosSlot());

    // Move the second unit to the first slot.
    ufv1.getUfvUnit().move(yardPos1);
    inUnitGkeys[1] = ufv1.getUfvUnit().getUnitGkey();
    inUfvGkeys[1] = ufv1.getUfvGkey();
    assertEquals("LocType", LocTypeEnum.YARD, ufv1.getUfvLastKnownPosition().getPosLocType());
    assertEquals("Position", slotId1, ufv1.getUfvLastKnownPosition().getPosSlot());

    // The session is closed so the yard setup is committed before the truck visit and gate
    // messages are processed.
    endHibernate();

    Long tvGkey = createTruckVisit(inTestKey);
      // Only one transaction is submitted, so index 0 is the only element filled.
      inTranGkeys[0] = submitTransaction(getMessageXml(inTestKey, "submit-pickup#1"));


    submitStageDone(getMessageXml(inTestKey, "stage-done@pre-check"), true, false);

    Element eProcessTruck = processTruck(getMessageXml(inTestKey, "process-truck@ingate"), TruckVisitStatusEnum.OK);
    getTruckVisitElement(eProcessTruck);


    startHibernateWithUser(getUserContext()); // Begin new session to catch database updates

    TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
            .load(TruckVisitDetails.class, tvGkey);
    assertEquals("tvdtls.status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
    assertNull("tvdtls.truckAction", tvdtls.getTvdtlsTruckAction());
    assertEquals("tvdtls.gosTvKey", inTestKey, tvdtls.getTvdtlsGosTvKey());

    endHibernate();
    return tvGkey;
  }

}
