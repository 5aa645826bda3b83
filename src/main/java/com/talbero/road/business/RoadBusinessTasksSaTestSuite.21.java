package com.talbero.road.business;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.order.ReadOrder;
import com.talbero.road.business.adaptor.order.RejectEqGradeNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyReceivedPreadviceExceeded;
import com.talbero.road.business.adaptor.vesselvisit.RejectPickupBefore1stAvailability;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Gate business-task tests run at yard 1111. Most tests use a fixed gate "MG", a trucking company
 * and a truck visit "NBR45", then run one task against a TransactionAndVisitHolder and check the
 * message collector.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {
  private static final Logger LOGGER = Logger.getLogger(RoadBusinessTasksSaTestSuite.class);


  public void testCheckBookingLovInstanceSecurity() {

    String userId = ArgoTestUtil.getUniqueId("AKN", 3);
    String agent1 = ArgoTestUtil.getUniqueId("BGT", 3);
    String agent2 = ArgoTestUtil.getUniqueId("KNT", 3);
    String bkgNbr = ArgoTestUtil.getUniqueId("BKN", 5);
    String lineId = ArgoTestUtil.getUniqueId("KAG", 5);
    String cvId = ArgoTestUtil.getUniqueId("RRG", 5);
    String roleId = "BookingLov";

    //Remove the user to be created in this test, if it already exist.
    purgeUserAndRole(userId, "BookingLov");
    // This is an array because the anonymous callback cannot assign to local variables. Slot 0
    // holds agent1's gkey and slot 1 holds agent2's, and both are read after the transaction.
    final Serializable[] agentGkey = new Serializable[2];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @SuppressWarnings("deprecation")
      @Override
      protected void doInTransaction() {

        Agent agnt1 = Agent.findOrCreateAgent(agent1, agent1);
        agentGkey[0] = agnt1.getBzuGkey();
        Agent agnt2 = Agent.findOrCreateAgent(agent2, agent2);
        agentGkey[1] = agnt2.getBzuGkey();
        CarrierVisit cv = createTestVesselVisit(cvId, lineId);
        try {
          // The booking belongs to agent2, not agent1. The user created later is tied to agent1,
          // so the booking must stay hidden from that user.
          Booking.findOrCreateBooking(bkgNbr, cv.getCvOperator(), cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), null, null, UnitCategoryEnum.EXPORT, agnt2);
        } catch (BizViolation bv) {
          // A failed booking is only logged here. The failure then shows up at the non-empty
          // assertion below instead.
          LOGGER.error(bv);
        }

      }
    });

    // This unscoped session shows that at least one equipment order exists. That way the empty
    // result below is due to instance security and not to missing data.
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder");
    List<EquipmentOrder> orderList = _hibernateApi.findEntitiesByDomainQuery(dq);
    assertNotNull(orderList);
    assertTrue(!orderList.isEmpty());
    endHibernate();
    //create user and assign role to user.
    Serializable userGkey = createUser(userId, agentGkey[0]);
    Serializable roleGkey = createRole("BookingLov");
    assignUserToRole(userGkey, roleGkey);
    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    startHibernateWithUser(uc);
    DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentOrder");
    List<EquipmentOrder> equipmentOrderList = _hibernateApi.findEntitiesByDomainQuery(dq1);
    assertNotNull(equipmentOrderList);
    // The same query as above, run as the agent1 user, must return nothing. Any order visible here
    // would mean the BookingLov role is leaking other agents' bookings.
    assertEquals(0, equipmentOrderList.size());
    endHibernate();

  }

  /**
   * Test for TranSubType RE should set gate assigned equipment order from pool
   * (TranEqo = truckTranEqo).
   */
  public void testReadOrderWithTranLine() throws BizViolation {

    cleanUpData();
    startHibernateAtYard1111();

    String ctrId = ArgoTestUtil.getUniqueId("ORDU", 7);
    String tranLineId = "REL";

    LineOperator tranLineOp = LineOperator.findOrCreateLineOperator(tranLineId);

    Gate gt = createGate("MG", "MG Gate");
    findOrCreateLineOperator();
    TruckingCompany trkc = createTruckingCompany();
    createTestVesselVisit(tranLineId, tranLineId);
    TranSubTypeEnum subTypeRe = TranSubTypeEnum.RE;

    // Remove pool if exist. So we can setup again.
    RoadTestUtils.purgeEquipmentPoolById(tranLineId);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Booking bkg = findBooking();

    Container ctr = findOrCreateTestContainer(ctrId, "4200", tranLineOp.getBzuGkey());

    dao.getTran().setTranEqoNbr(bkg.getEqboNbr());
    dao.getTran().setTranLineId(tranLineId);
    dao.getTran().setTranSubType(subTypeRe);
    dao.getTran().setTranContainer(ctr);
    // Starting from the generic vessel visit lets the last assertion detect that ReadOrder
    // replaced the carrier visit.
    dao.getTran().setTranCarrierVisit(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

    //ReadOrder without equipment pool.
    new ReadOrder().execute(dao);
    assertNull("Transaction Equipment Order should  be null for RE", dao.getTran().getTranEqo());

    //create pool and call ReadOrder again.
    RoadTestUtils.createEquipmentPool(tranLineId, "NYK", tranLineId);

    // The same holder is run again after the pool exists. Only the pool differs between the two
    // calls.
    new ReadOrder().execute(dao);
    assertNotNull("Transaction Equipment Order should not be null for RE", dao.getTran().getTranEqo());
    // assertNotSame compares references, so any carrier visit object other than the generic one
    // passes.
    assertNotSame("Equals GEN VESSEL", CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), dao.getTran().getTranCarrierVisit());
    endHibernate();
  }

  /**
   * Test for TranSubType DM should set gate assigned equipment order from pool
   * (TranEqo = truckTranEqo).
   */

  public void testReadOrderWithTranLineForDeliver() throws BizViolation {

    cleanUpData();
    startHibernateAtYard1111();

    String ctrId = ArgoTestUtil.getUniqueId("ORDU", 7);
    String tranLineId = "REL";

    LineOperator tranLineOp = LineOperator.findOrCreateLineOperator(tranLineId);

    Gate gt = createGate("MG", "MG Gate");
    findOrCreateLineOperator();
    TruckingCompany trkc = createTruckingCompany();
    createTestVesselVisit(tranLineId, tranLineId);
    // This is the same scenario as the RE test, but the subtype is DM.
    TranSubTypeEnum subTypeRe = TranSubTypeEnum.DM;

    // Remove pool if exist. So we can setup again.
    RoadTestUtils.purgeEquipmentPoolById(tranLineId);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Booking bkg = findBooking();

    Container ctr = findOrCreateTestContainer(ctrId, "4200", tranLineOp.getBzuGkey());

    dao.getTran().setTranEqoNbr(bkg.getEqboNbr());
    dao.getTran().setTranLineId(tranLineId);
    dao.getTran().setTranSubType(subTypeRe);
    dao.getTran().setTranContainer(ctr);
    dao.getTran().setTranCarrierVisit(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

    //ReadOrder without equipment pool.
    new ReadOrder().execute(dao);
    assertNull("Transaction Equipment Order should  be null for RE", dao.getTran().getTranEqo());

    //create pool and call ReadOrder again.
    RoadTestUtils.createEquipmentPool(tranLineId, "NYK", tranLineId);

    new ReadOrder().execute(dao);
    assertNotNull("Transaction Equipment Order should not be null for RE", dao.getTran().getTranEqo());
    assertNotSame("Equals GEN VESSEL", CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), dao.getTran().getTranCarrierVisit());
    endHibernate();
  }

  /**
   * This test does the following
   * 1. Sets up the database with units that will be used in this test
   * 2. Validate that RejectPickupBefore1stAvailability works as expected
   * Assumes the transaction unit is DI type
   */
  public void testRejectPickupBefore1stAvailability() throws Exception {
    String ctrId = "CNTU085339";

    cleanUpData();
    // The container id is fixed, so units left by an earlier run are cleared first.
    clearUnits(new String[]{ctrId});
    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
    Container ctr = findOrCreateTestContainer(ctrId, "2200");
    final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
    UnitFacilityVisit ufv = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, null, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

    CarrierVisit cv = getVesselVisit("VV85339", "NYK");
    //set 1st availability after 2 days
    cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, DateUtils.addDays(ArgoUtils.timeNow(), 2));

    // The task reaches the first-availability time through the unit's actual inbound carrier
    // visit.
    ufv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, cv);

    dao.getTran().setTranSubType(TranSubTypeEnum.DI);
    dao.getTran().setTranUnit(ufv.getUfvUnit());
    dao.getTran().setTranFacility(ContextHelper.getThreadFacility());

    //try pick up before first begin delivery and incurr error
    try {
      new RejectPickupBefore1stAvailability().execute(dao);
      // The task reports the rejection through the message collector rather than by throwing. Any
      // exception fails the test.
      assertTrue("RejectPickupBefore1stAvailability should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY));
    } catch (Exception inException) {
      failOnException("RejectPickupBefore1stAvailability failed", inException);
    }
    endHibernate();
  }


  public void testRejectOrderItemQtyReceivedPreadviceExceeded() {
    UnitFacilityVisit ufv = null;
    UnitFacilityVisit ufv1 = null;
    UnitFacilityVisit ufv2 = null;

    String ctrId = "ROIQ1122334";
    String ctrId1 = "ROIQ1122335";
    String ctrId2 = "ROIQ1122336";

    // The three fixed container ids are cleared so that the order item quantity starts unconsumed
    // on every run.
    cleanUpData();
    clearUnits(new String[]{ctrId, ctrId1, ctrId2});
    startHibernateAtYard1111();

    // create a booking with a quantity of 1 for equip type 2200

    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "VESSEL");
    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BK2017",
                                            findOrCreateLineOperator(),
                                            cv,
                                            FreightKindEnum.FCL,
                                            pol,
                                            pod,
                                            null);
    } catch (BizViolation inBv) {
      fail("failed booking" + inBv);
    }
    // The order item allows a quantity of 1 for type 2200.
    EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking,
                                                                          new Long(1),
                                                                          EquipType.findOrCreateEquipType("2200"));
    // The gkey is kept because the item has to be reloaded in the second session, after this one
    // ends.
    Long bkgItemGkey = eqoitem.getEqboiGkey();

    try {
      Container newCtr = findOrCreateTestContainer(ctrId1, "2200");
      CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
      ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                                           newCtr.getEqIdFull(),
                                           newCtr.getEqEquipType(),
                                           UnitCategoryEnum.EXPORT,
                                           FreightKindEnum.FCL,
                                           findOrCreateLineOperator(),
                                           someTruck,
                                           someVessel,
                                           DataSourceEnum.TESTING,
                                           null);
      assertNotNull("UnitFacilityVisit not created ", ufv1);
      // This preadvised unit takes the order item's single slot.
      ufv1.getUfvUnit().assignToOrder(eqoitem, ufv1.getUfvUnit().getPrimaryEq());
    } catch (BizViolation bv) {
      fail("Find or Create Preadvised Unit failed in testRejectOrderItemQtyReceivedPreadviceExceeded " + bv);
    }

    //Let's create a YARDBORN unit, of the same equipment type as the preadvised unit created above.
    try {
      Container newCtr2 = findOrCreateTestContainer(ctrId2, "2200");
      // The second unit has the same type 2200. Tying it to the item at the gate would make 2
      // against a quantity of 1.
      ufv2 = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr2, "1002L.2", "unit desc note");
    } catch (BizViolation inBizViolation) {
      failOnException("failed exception", inBizViolation);
    }
    assertNotNull(ufv2);
    Unit unit2 = ufv2.getUfvUnit();
    assertNotNull(unit2);

    // Ending the session here commits the booking, item and units before the gate part runs in a
    // fresh session.
    endHibernate();

    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

    TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
    dao.getTran().setTranUnit(unit2);
    dao.getTran().setTranStageId("Ingate");
    // The item is reloaded by gkey so that it belongs to the current session and reflects the
    // committed assignment.
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
    dao.getTran().setTranEqoItem(eqoitem);

    try {
      new RejectOrderItemQtyReceivedPreadviceExceeded().execute(dao);
      // The exceeded-quantity error message is expected to be present.
      assertTrue("RejectOrderItemQtyReceivedPreadviceExceeded should not fail",
                 RoadBizUtil.getMessageCollector().containsMessage(OrdersPropertyKeys.ERRKEY__TRYING_TO_PREADVISE_WITH_EXCEEDED_QTY));
    } catch (Exception inBizViolation) {
      failOnException("RejectOrderItemQtyReceivedPreadviceExceeded failed ", inBizViolation);
    }
    endHibernate();
  }


  /**
   * Creates a yard born unit with an equip grade. Creates a transaction DM with the unit.
   * Calls RejectEqGradeNotMatchingBooking with the empty EDO check flag set.
   * Asserts that the invalid EDO equipment grade message is reported.
   */
  public void testRejectEqGradeNotMatchingBookingWithEmptyEdo() {
    startHibernateAtYard1111();

    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();

    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    String unitId = getUniqueId("KAVY", 6);

    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BooK100",
                                            lop,
                                            cv,
                                            FreightKindEnum.FCL,
                                            pol,
                                            pod,
                                            null);
    } catch (BizViolation inBv) {
      fail("Find or Create booking failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    assertNotNull("Booking should not be null" + booking);

    // The order item has quantity 10 and type 2000, and no grade is set on it.
    EquipmentOrderItem eqoitem =
        EquipmentOrderItem.findOrCreateOrderItem(booking,
                                                 new Long(10),
                                                 EquipType.findOrCreateEquipType("2000"));


    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

    Container ctr = null;
    try {
      ctr = findOrCreateTestContainer(unitId, "2000");
    } catch (BizViolation inBv) {
      fail("Find or Create Ctr failed in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
    // Any active unit for this container is purged first, so the test starts with no active unit
    // for it.
    Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

    if (unit != null) {
      unit.purge();
    }

    UnitFacilityVisit ufv = null;
    try {
      //Create yard born unit
      ufv = unitMgr.createYardBornUnit(facility, ctr, "1001L.1", "testRejectEqGradeNotMatchingBookingWithEmptyEdo");
    } catch (BizViolation inBv) {
      fail("YardBornUnit creation fails in testRejectEqGradeNotMatchingBookingWithEmptyEdo " + inBv);
    }
    assertNotNull(ufv);

    unit = ufv.getUfvUnit();
    assertNotNull(unit);
    // The unit gets grade "FOOD" while the order item has none. This gives the mismatch the task
    // must report.
    unit.updateGradeID(EquipGrade.findOrCreateEquipGrade("FOOD"));
    // The grade change is written through Hibernate so that the task sees it when it reads the
    // unit.
    _hibernateApi.update(unit);

    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    assertNotNull(tvTran);
    assertNotNull(tvTran.getTran());

    tvTran.getTran().setTranCtrNbr(unitId);
    tvTran.getTran().setTranCtrOperator(lop);
    // Empty freight kind, together with the "checkEmptyEdoFlag" entry below, puts the task on its
    // empty EDO path.
    tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
    tvTran.getTran().setTranCtrTypeId("2000");
    tvTran.getTran().setTranUnit(unit);
    tvTran.put("checkEmptyEdoFlag", "YES");
    //Set order item on the transaction
    tvTran.getTran().setTranEqoItem(eqoitem);

    new RejectEqGradeNotMatchingBooking().execute(tvTran);
    //Assert the grade mismatch message has been set.

    assertTrue("Container grade does not match order item grade.", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.ERRKEY__EDO_EQUIP_GRADE_INVALID));

    //Clean up
    if (unit != null) {
      // The unit is removed at the end so a later run with the same container does not find it
      // active.
      unitMgr.purgeUnit(unit);
    }
    endHibernate();
  }

  /**
   * This test does the following
   * 1. Sets up a bill of lading on a vessel visit whose first availability is in the future
   * 2. Validate that RejectPickupBefore1stAvailability works as expected when no container number is provided
   * Assumes the transaction unit is DI type
   */
  public void testRejectPickupBefore1stAvailabilityWithoutProvideContainerNbr() throws Exception {
    String blNbr = "LGKBL137527";

    cleanUpData();
    startHibernateAtYard1111();
    Gate gt = createGate("MG", "MG Gate");
    CarrierVisit cv = getVesselVisit("VV137527", "NYK");
    //set 1st availability after 2 days
    cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, DateUtils.addDays(ArgoUtils.timeNow(), 2));
    ScopedBizUnit lineOp = findOrCreateTestScopedBizUnit("NYK", BizRoleEnum.LINEOP);
    // The bill of lading ties the import release number used below to this vessel visit.
    BillOfLading.findOrCreateBillOfLading(blNbr, lineOp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
    // Committing here makes the bill of lading findable by number in the next session.
    endHibernate();
    
    startHibernateAtYard1111();
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);

    dao.getTran().setTranSubType(TranSubTypeEnum.DI);
    // No container or unit is set on the transaction. The task has to reach the vessel visit
    // through the release number (the bill of lading number) and the line "NYK".
    dao.getTran().setTranImportReleaseNbr(blNbr);
    dao.getTran().setTranLineId("NYK");
    dao.getTran().setTranFacility(ContextHelper.getThreadFacility());

    //try pick up before first begin delivery and incurr error
    try {
      new RejectPickupBefore1stAvailability().execute(dao);
      assertTrue("RejectPickupBefore1stAvailability should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY));
    } catch (Exception inException) {
      failOnException("RejectPickupBefore1stAvailability failed", inException);
    }

    endHibernate();
  }

}
