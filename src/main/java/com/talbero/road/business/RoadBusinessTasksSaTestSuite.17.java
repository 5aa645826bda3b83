package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EqTypeGroup;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitPastCutoff;
import com.talbero.road.business.adaptor.interchange.ClearExchangeLaneIfAllDone;
import com.talbero.road.business.adaptor.order.RejectOrderItemRequiredForRcv;
import com.talbero.road.business.adaptor.order.SelectOrderItem;
import com.talbero.road.business.adaptor.unit.ReadUnitDeparted;
import com.talbero.road.business.adaptor.unit.RejectCategoryNotMatchingBooking;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.util.Calendar;
import java.util.Date;

/**
 * Junit tests for Road Business Tasks to be included in
 * standalone build
 */
@SuppressWarnings("deprecation")
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

  /**
   * Cancels through the road manager bean. Null and already-cancelled transactions are skipped,
   * and a BizViolation fails the test instead of propagating.
   */
  public void cancelTransaction(TruckTransaction inTran) {
    RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
    if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
      try {
        rm.cancelTruckTransaction(inTran);
      } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
    }
  }


  /*
  
    testRejectCategoryNotMatchingBooking        
    
   */

  public void testRejectCategoryNotMatchingBooking() throws BizViolation {

    startHibernateAtYard1111();

    // Lines, Booking
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();

    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    Booking bkg = null;
    try {
      bkg = Booking.findOrCreateBooking("BKG_TEST", lop, cv,
                                        FreightKindEnum.FCL, pol, pod, null,
                                        UnitCategoryEnum.EXPORT);

    } catch (BizViolation inBizViolation) {
      fail("Booking creation failed " + inBizViolation);
    }
    assertNotNull("Booking should not be null" + bkg);

    EquipmentOrderItem eqoitem =
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(10L), EquipType.findOrCreateEquipType("2200"));

    // Container with iso 2200
    Container ctr = findOrCreateTestContainer("RATU23410912", "2200");
    // The container is reloaded by primary key, so the instance used comes from the current
    // session.
    ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
    endHibernate();


    startHibernateAtYard1111();

    cleanUpData();

    Gate gt = createGate("MG", "MG-Gate");

    TruckingCompany trkc = createTruckingCompany();

    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);

    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    tvTran.getTran().setTranContainer(ctr);
    tvTran.getTran().setTranCtrOperator(lop);
    tvTran.getTran().setTranCtrTypeId("2200");
    // The transaction is DOMESTIC while the booking was created as EXPORT, so the task has a
    // category mismatch to reject.
    tvTran.getTran().setTranUnitCategory(UnitCategoryEnum.DOMESTIC);
    
    // The session is restarted before the booking and its item are attached, so the order item is
    // reloaded by gkey into the new session before use.
    endHibernate();
    startHibernateAtYard1111();
    
    tvTran.getTran().setTranEqo(bkg);
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoitem.getEqboiGkey());
    tvTran.getTran().setTranEqoItem(eqoitem);

    // The task may either record the category message in the collector or throw a BizViolation;
    // either outcome passes, as long as it carries the category-mismatch key.
    try {
      RejectCategoryNotMatchingBooking  rcntmb = new RejectCategoryNotMatchingBooking();
      rcntmb.execute(tvTran);
      assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys
              .ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_BOOKING_CATEGORY));
    } catch (BizViolation bizviolation) {
      assertException(bizviolation, RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_BOOKING_CATEGORY);
    }
    endHibernate();

  }



  /*
  
    testRejectOrderItemRequiredForRcv        
    
   */

  public void testRejectOrderItemRequiredForRcv() throws Exception {
    // Test data is cleaned before the session starts, and again after the container is set up.
    cleanUpData();
    startHibernateAtYard1111();

    // Lines, Booking
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();


    LineOperator lop = findOrCreateLineOperator();
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");

    RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
    RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");

    Booking booking = null;
    try {
      booking = Booking.findOrCreateBooking("BOKG23683", lop, cv, FreightKindEnum.FCL, pol, pod, null);

    } catch (BizViolation inBv) {
      fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);
    }
    assertNotNull("Booking should not be null" + booking);

    // The order item is created with a quantity of zero and then limited to steel general-purpose
    // equipment.
    EquipmentOrderItem eqoitem =
        EquipmentOrderItem
            .findOrCreateOrderItem(booking, new Long(0), EquipType.findOrCreateEquipType("2200"));

    Long bkgItemGkey = eqoitem.getEqboiGkey();
    eqoitem = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, bkgItemGkey);
    eqoitem.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.STEEL);
    eqoitem.setFieldValue(OrdersField.EQOI_EQ_ISO_GROUP, EquipIsoGroupEnum.GP);
    _hibernateApi.update(eqoitem);


    // 20ft ISO Equip types
    EquipType et20GenPur = EquipType.findOrCreateEquipType("2200");
    et20GenPur.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);
    EquipType et20Vh = EquipType.findOrCreateEquipType("2210");
    et20GenPur.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);

    // Equip type group characteristics
    EqTypeGroup eqTypeEquivGrp1 =
        EqTypeGroup.findOrCreateEqTypeGroup("EQ_GRP1_20", EqTypeGroupKindEnum.RECEIVE, lop);
    eqTypeEquivGrp1.setEqtypegrpLifeCycleState(LifeCycleStateEnum.ACTIVE);
    eqTypeEquivGrp1.addGroupItem(et20GenPur);
    eqTypeEquivGrp1.addGroupItem(et20Vh);
    _hibernateApi.update(eqTypeEquivGrp1);

    EqTypeGroup eqTypeEquivGrp2 =
        EqTypeGroup.findOrCreateEqTypeGroup("EQ_GRP2_20", EqTypeGroupKindEnum.RECEIVE, lop);
    eqTypeEquivGrp2.setEqtypegrpLifeCycleState(LifeCycleStateEnum.ACTIVE);
    eqTypeEquivGrp2.addGroupItem(et20GenPur);
    eqTypeEquivGrp2.addGroupItem(et20Vh);
    _hibernateApi.update(eqTypeEquivGrp2);

    // Container with iso 2300
    Container ctr = findOrCreateTestContainer("RATU23410912", "2300");
    ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());
    cleanUpData();

    Gate gt = createGate("MG", "MG-Gate");

    TruckingCompany trkc = createTruckingCompany();

    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    assertNotNull(tvdtls);

    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);

    assertNotNull(tran);

    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
    tvTran.getTran().setTranContainer(ctr);
    tvTran.getTran().setTranCtrOperator(lop);
    tvTran.getTran().setTranCtrTypeId("2300");
    tvTran.getTran().setTranUnitCategory(UnitCategoryEnum.EXPORT);

    // The booking is set but no order item is, so the task must report that a booking item is
    // required for the drop-off.
    tvTran.getTran().setTranEqo(booking);
    tvTran.getTran().setTranSubType(TranSubTypeEnum.RE);

    new RejectOrderItemRequiredForRcv().execute(tvTran);
    assertTrue("RejectOrderItemRequiredForRcv:",
        RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BOOKING_ITEM_REQUIRED_DROPOFF));

    endHibernate();
  }

  /*
   testReadUnitDeparted
  */

  public void testReadUnitDeparted() throws BizViolation {

    String ctrId = "AKSL04131A";

    // Clean up environment
    cleanUpData();

    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");

    startHibernateAtYard1111();

    Container ctr = findOrCreateTestContainer(ctrId,"2200");

    // Any unit already attached to the container is purged, so reruns do not start with a live
    // unit.
    Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);

    if (oldUnit != null) {
       um.purgeUnit(oldUnit);
    }

    endHibernate();


    startHibernateAtYard1111();

    // create a Gate
    Gate gt = createGate("MG", "MG Gate");

    // create a Trucking Company
    TruckingCompany trkc = createTruckingCompany();

    UnitFacilityVisit ufv = null;
    LineOperator.findOrCreateLineOperator("NYK");
    CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "TESTVV123");

     um.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "TEST", "TESTING");
    ufv = um.findOrCreateOutgoingUnit(ctr, null, null, null, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    Unit unit = ufv.getUfvUnit();

    assertNotNull("Unit not created ", unit);
    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
    // The inbound truck visit is marked ARRIVED before a truck position is built on it and the
    // unit is moved there.
    tvdtls.getInboundCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
    LocPosition truckPosition = LocPosition.createTruckPosition(tvdtls.getInboundCv(), "1", null);
    assertNotNull("Truck LocPosition not created ", truckPosition);

    // Moving the unit onto the truck and then delivering it out of the facility leaves it
    // departed, which is the state the task reads.
    unit.move(truckPosition);
    unit.deliverOutOfFacility(ContextHelper.getThreadFacility());

    // Committing here makes the departure visible to the new session the task runs in.
    endHibernate();
    startHibernateAtYard1111();


    // Create a ROAD_TRUCK_TRANSACTION
    TruckTransaction tran = new TruckTransaction();

    tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());

    tran.setTranSubType(TranSubTypeEnum.DI);
    // The unit is left null on purpose; the task must find the departed unit from the container,
    // which the assertion after execute checks.
    tran.setTranUnit(null);
    tran.setTranContainer(ctr);
    tran.setTranCarrierVisit(specVessel);
    tran.setTranLineId("NYK");
    tran.setTranCtrTypeId("2200");
    tran.setTranStageId("office");
    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
    // The AUTOGATE client type is passed to the task along with the office stage.
    dao.setGateClientType(GateClientTypeEnum.AUTOGATE);

    ReadUnitDeparted task = new ReadUnitDeparted();
    task.execute(dao);
    assertFalse("ReadUnitDeparted Failed ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__ERROR));

    Unit departedUnit = dao.getTran().getTranUnit();
    assertNotNull("Departed Unit not assigned to transaction ", departedUnit);

    endHibernate();

  }



  /* ******************************
 *
 *  testRejectCarrierVisitPastHazCutoffParamYes
 */

  public void testRejectCarrierVisitPastHazCutoffParamYes() throws BizViolation {

    String ctrId = "AKSL04132A";
    String bookingNbr = "B04132A";
    String cvId = "CV04132A";
    Booking bkg = null;
    Long cvdGkey = null;
    EquipmentOrderItem bkgItem = null;
    // The hazard cutoff is one day before the current time, so it is always already past. For
    // example, a run at 10:00 gives a cutoff of 10:00 the previous day.
    Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
    Date cutOffDate = cal.getTime();

    // Clean up environment
    cleanUpData();

    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");

    startHibernateAtYard1111();

    Container ctr = findOrCreateTestContainer(ctrId,"2200");

    Unit oldUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);

    if (oldUnit != null) {
       um.purgeUnit(oldUnit);
    }

    endHibernate();


    startHibernateAtYard1111();

    // create a Gate
    Gate gt = createGate("MG", "MG Gate");

    // create a Trucking Company
    TruckingCompany trkc = createTruckingCompany();

    UnitFacilityVisit ufv = null;

    // The preadvised unit arrives on the complex's generic truck visit and leaves on the vessel
    // visit.
    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

    LineOperator line = LineOperator.findOrCreateLineOperator("NYK");

    CarrierVisit cv = getVesselVisit(cvId,line.getBzuId());
    // Only the gkey is kept, so the vessel visit can be found again in the next session.
    cvdGkey = cv.getCvGkey();
    VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
    vvd.setFieldValue(VesselField.VVD_TIME_HAZ_CUTOFF, cutOffDate);
    // Destination routing point for the booking
    RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode("XXZ");

    try {
      // Hazards are attached to both the booking and its order item.
      Hazards bkgHrd = Hazards.createHazardsEntity();
      Hazards itemHrd = Hazards.createHazardsEntity();

      bkgHrd.addHazardItem(ImdgClass.IMDG_22,"66");
      itemHrd.addHazardItem(ImdgClass.IMDG_32,"16");
      itemHrd.addHazardItem(ImdgClass.IMDG_42,"26");


      bkg = Booking.findOrCreateBooking(bookingNbr, line, cv, FreightKindEnum.FCL,
                                        ContextHelper.getThreadFacility().getFcyRoutingPoint(), pod, null);

      bkgItem = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(20), EquipType.findOrCreateEquipType("2200"));

      bkg.attachHazards(bkgHrd);
      bkgItem.attachHazards(itemHrd);

    } catch (BizViolation inBizViolation) {
      failOnException("Booking failed, exception thrown ", inBizViolation);

    }

    ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null,
    someTruck, cv, DataSourceEnum.TESTING, null);
    assertNotNull("UnitFacilityVisit not created ", ufv);
    Unit unit = ufv.getUfvUnit();

    assertNotNull("Unit not created ", unit);

    endHibernate();
    startHibernateAtYard1111();

    // The carrier visit is refetched by gkey because the earlier instance came from a session that
    // has ended.
    CarrierVisit cvd = CarrierVisit.findCarrierVisitByGkey(cvdGkey);


    TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");

    // Create a ROAD_TRUCK_TRANSACTION
    TruckTransaction tran = new TruckTransaction();

    tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
    tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
    tran.setTranSubType(TranSubTypeEnum.RE);
    tran.setTranUnit(null);
    tran.setTranContainer(ctr);
    tran.setTranCarrierVisit(cvd);
    tran.setTranEqo(bkg);
    tran.setTranEqoItem(bkgItem);
    tran.setTranEqoNbr(bookingNbr);
    tran.setTranLineId("NYK");
    tran.setTranCtrTypeId("2200");
    tran.setTranStageId("office");
    // This call runs after the earlier null assignment, so the transaction ends up holding the
    // preadvised unit.
    tran.setTranUnit(ufv.getUfvUnit());
    tran.setTranIsHazard(true);

    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
    dao.setGateClientType(GateClientTypeEnum.AUTOGATE);
    // The parameter refers to the transaction's hazard flag, which is set true above. The
    // past-hazard-cutoff message is expected.
    dao.put("useTranHazardFlag","YES");

    RejectCarrierVisitPastCutoff task = new RejectCarrierVisitPastCutoff();
    task.execute(dao);

    assertTrue("RejectCarrierVisitPastCutoff Failed ",
               RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_HAZARD_CUTOFF));
    endHibernate();
  }



  /*
     testClearExchangeLaneIfAllDoneStatusUpdate----
  */

  public void testClearExchangeLaneIfAllDoneStatusUpdate() {
    startHibernateAtYard1111();

    String ctrNbr1 = "MFCD8877665";
    // Gates
    Gate gt = createGate("MG", "MG Gate");

    // Stages
    CachedGateStage officeStage = getCachedGateStage("office");

    ExchangeArea xcharea = ExchangeArea.findOrCreate("AKEX");
    ExchangeLane xchln = ExchangeLane.findOrCreate("AKEX.1", xcharea);
    // Clean up the lane from any trucks
    getLaneManager().clearTruckInLane(xchln, TruckVisitDetails.resolveFromCv(xchln.getLaneCarrierVisit()));

    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, trkc, "NBR45");
    getLaneManager().maintainLaneTruckVisit(xchln, tvdtls);

    // Truck Transaction
    TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
    tran.setTranExchangeLane(xchln);

    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
    // The office stage is attached to the holder before the task executes.
    dao.setStage(officeStage);

    // The lane starts with no cleared time, so that is the state before the task runs.
    assertNull("Exchange Lane Cleared Time ", xchln.getLaneClearedTime());

    ClearExchangeLaneIfAllDone clearAddHoc = new ClearExchangeLaneIfAllDone();
    clearAddHoc.execute(dao);

    // After the task the lane's truck status must be EMPTY.
    assertEquals("Exchange Lane Status ", LaneTruckStatusEnum.EMPTY, xchln.getLaneTruckStatus());

    endHibernate();
  }


/*
  testSelectOrderItemForDC 
*/

  public void testSelectOrderItemForDC() throws Exception {
    String chsType20 = "C20";    
    String edoNbr = "CHSEDO1";
    cleanUpData();

    startHibernateAtYard1111();

    // Gates

    Gate gt = createGate("MG", "MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");

    ScopedBizUnit line = getTestLineOp1();
    try {
      EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, line, null, null);
      EquipType chsEqType = EquipType.findOrCreateEquipType(chsType20);
      assertNotNull(chsEqType);
      // The type is made a 20ft chassis so that the DC transaction's chassis type id can match the
      // EDO item.
      chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
      chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
      chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
      // The chassis item on the EDO has a quantity of 100.
      EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), chsEqType);

      TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
      // DISCONNECT transaction against the chassis EDO
      iHolder.getTran().setTranSubType(TranSubTypeEnum.DC);      
      iHolder.getTran().setTranStageId("office");
      iHolder.getTran().setTranEqo(edo);
      iHolder.getTran().setTranChsTypeId(chsType20);

      // SelectOrderItem must choose the chassis item from the EDO using only the chassis type id;
      // the assertion below requires that an item was set.
      new SelectOrderItem().execute(iHolder, null);

      TruckTransaction daoTran = iHolder.getTran();
      assertNotNull("Transaction Equipment Order Item should Not be null", daoTran.getTranEqoItem());

    } catch (BizViolation inBizViolation) {
      failOnException("testRejectContainerDamaged failed ", inBizViolation);
    }
    endHibernate();

  }

}
