package com.talbero.road.business;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This test suites to test different use cases for Sa workflow
 *
 */

public class CalculateContainerGrossWeightSaTestSuite extends RoadBaseTestCase implements GateConfigurationParameterConstants {
  /**
   * This id must match the stage where the task is included and the next stage set on every truck
   * visit.
   */
  private static final String STAGE_OFFICE = "office";

  public CalculateContainerGrossWeightSaTestSuite(String inS) {
    super(inS);
  }

  /*
    Tests when Container Gross Weight cannot be calculated when Container Tare Weight  and ISO Equipment Weight is undefined in setup to calculate Chassis Tare Weight
   */
  public void testCtrGrossWeightEqTypeTareWeightUndefinedforChs() {

    Long testKey = getTestKey(1);
    String sTestKey = String.valueOf(testKey);
    final String CTR_ID = "TGWU3838322";
    final String CHS_ID = "TGWZ3838366";
    final String TRUCK_ID = "TGWUTRK01";
    final String TRUCK_LIC_NBR = "TGWUTRK01";
    final String TRUCKING_CMP = "ACME";

    // Leftovers from an earlier failed run are cleared first, because every run reuses the same
    // fixed equipment and truck ids.
    purgeUnit(CTR_ID);
    cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
    cancelTruckVisitByTruckId(TRUCK_ID);

    try {
      //Step1: Set up and prepare Container and Chassis ISO
      startHibernateAtYard1111();
      // The task is switched on before any visit exists, so it is part of the office stage when
      // the transaction reaches it. It runs on submit with no parameters.
      RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      createTruck(TRUCK_ID);
      createContainer(CTR_ID);

      startHibernateAtYard1111();
      // The shared "CC20" type is updated in place. Each test that uses it sets its own tare
      // before creating a chassis, so no test depends on the value another one left behind.
      EquipType eqType = EquipType.updateOrCreateNonStandardType("CC20", "20C");
      assertNotNull(eqType);
      // A zero tare on the type, set before the chassis is created against it, leaves the chassis
      // without a usable tare weight. That missing tare is what keeps the gross weight from being
      // calculated.
      eqType.setTareKg(0.0);
      createChassis(CHS_ID, eqType.getEqtypId());

      Container ctr = Container.findContainer(CTR_ID);
      Chassis chs = Chassis.findChassis(CHS_ID);
      assertNotNull(ctr);
      assertNotNull(chs);

      TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);

      assertNotNull(truckingCompany);
      endHibernate();

      //Step2: Create a Truck Visit and a Ctr Receive Tran
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
      // The next stage is set to the office stage where the task is configured. The scale weight
      // of 10000 is set, so only the chassis tare can be the reason no weight is calculated.
      trVisit01.setTruckId(TRUCK_ID)
          .setTruckingCompany(truckingCompany.getBzuGkey())
          .setNextStageId(STAGE_OFFICE)
          .setScaleWeight(10000.0)
          .createTruckVisit();


      // Every transaction below is attached to this visit, and its scale weight is what the task
      // splits across them.
      Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();

      assertNotNull(truckVisitGkey);

      /* RM Tran places a container in the yard */
      TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
      // No driver is set on the visit, so the driver checks are switched off to let the RM
      // through.
      rmTran.excludeTask("RejectDriverNotProvided")
              .excludeTask("RejectDriverUnknown");
      rmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RM)
          .setContainer(CTR_ID)
          .setChassis(CHS_ID)
          .setNotes()
          .submitTransaction();

      Long tranGkey = rmTran.getTranGkey();
      assertNotNull(tranGkey);

      //Record the unit gross weight before the calculation
        startHibernateAtYard1111();
        // Each read loads the transaction again inside a new session. An instance from a closed
        // session would not show what the call-up wrote.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        assertNotNull(tran);
        Unit tranUnit = tran.getTranUnit();
        assertNotNull(tranUnit);
        // Recorded before the call-up so the unit's weight can be shown to be unchanged
        // afterwards, not just compared against a fixed number.
        Double unitGrossWtb4Calc = tranUnit.getUnitGoodsAndCtrWtKg();
        
      endHibernate();

      //Step3: At the 'Office'. proceed to Call up
      rmTran.proceedToCallup();

        startHibernateAtYard1111();
        // Reloaded after the call-up so the stored results are read, not the copy loaded before
        // it.
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

        assertNotNull(tran);
        // 0.0 is what an uncalculated transaction gross weight reads back as; the check does not
        // allow null.
        assertEquals(Double.valueOf(0.0), tran.getTranCtrGrossWeight()); // gross weight not calculated.
        tranUnit = tran.getTranUnit();
        assertNotNull(tranUnit);
        // The unit must keep the weight it had before the call-up, so a failed calculation must
        // not write a zero or partial weight onto the unit.
        assertEquals(unitGrossWtb4Calc, tranUnit.getUnitGoodsAndCtrWtKg()); // gross weight not calculated.

    } finally {
      purgeUnit(CTR_ID);
      cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
      cancelTruckVisitByTruckId(TRUCK_ID);

      startHibernateAtYard1111();
      // The task is switched off again in finally, even when an assertion fails, so later tests do
      // not inherit it.
      RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

    }



  }

  /** Tests when G type plugin is included and two Truck Transactions of subtype RM are done
   *  At office, before gate completion, check if container gross weight for both containers is set correctly
   *  Truck tare weight is set in setup
   *  The weight left after the truck and chassis tares is split between the two containers
   *
   */
    public void testCtrGrossWtRMRMTran() {

        Long testKey = getTestKey(2);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID_1 = "TGWU4448322";
        final String CTR_ID_2 = "TGWU4445422";
        final String CHS_ID_1 = "TGWZ4448366";
        final String CHS_ID_2 = "TGWZ4446522";
        final String TRUCK_ID = "TGWUTRK07";
        final String TRUCK_LIC_NBR = "TGWUTRK07";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 15000.0;

        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Container
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);
            createChassis(CHS_ID_1);
            createChassis(CHS_ID_2);

            //Set up and prepare Truck and Containers
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Chassis chs1 = Chassis.findChassis(CHS_ID_1);
            Chassis chs2 = Chassis.findChassis(CHS_ID_2);
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(chs1);
            assertNotNull(chs2);
            assertNotNull(truckingCompany);
            assertNotNull(truck);

            Double chsTare1 = chs1.getEqTareWeightKg();
            Double chsTare2 = chs2.getEqTareWeightKg();
            Double truckTare = truck.getTruckTareWeight();
            // Both RM containers are empty and there is no full one, so the remainder after the
            // truck tare and both chassis tares is split evenly. For example, truck tare 8000 and
            // chassis tares 2000 each give (15000 - 12000) / 2 = 1500 per container.
            Double grossWt = (SCALE_WEIGHT -(truckTare + (chsTare1+chsTare2)))/2;


            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RM TRuck Tran with container CTR_ID_1
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();   //RM
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_1 and check status
            Long tranGkey1 = rmTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2
            rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_2)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            rmTran.proceedToCallup();

            // Retrieve Unit for RM transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            // assertEquals on two Double objects uses Double.equals, which compares bit for bit.
            // grossWt must therefore come out of the same arithmetic the task performs; any
            // reordering of the tare sum can break this without a real change in behaviour.
            assertEquals(grossWt, tran.getTranCtrGrossWeight());
            assertEquals(grossWt, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            assertEquals(grossWt, tran2.getTranCtrGrossWeight());
            assertEquals(grossWt, tranUnit2.getUnitGoodsAndCtrWtKg());


        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /** Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and
    * RM is done
    *  At office, before gate completion, check if container gross weights are set correctly
    *  The empty container gets its tare weight, the full one the rest after truck and chassis tares
    *
    */
    public void doNotTestCtrGrossWtRERMTran() {

        Long testKey = getTestKey(3);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID_1 = "TGWU6858322";
        final String CTR_ID_2 = "TGWU6855422";
        final String CHS_ID_1 = "TGWZ6858366";
        final String CHS_ID_2 = "TGWZ6856522";
        final String TRUCK_ID = "TGWUTRK06";
        final String TRUCK_LIC_NBR = "TGWUTRK06";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 28500.0;
        final int noOfFullCtrs = 1;

        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Containers and Chassis
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);
            createChassis(CHS_ID_1);
            createChassis(CHS_ID_2);

            //Set up and prepare Truck and Containers and BKG
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Chassis chs1 = Chassis.findChassis(CHS_ID_1);
            Chassis chs2 = Chassis.findChassis(CHS_ID_2);
            Booking bkg = getBooking("BKG01", "CCGW01");
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(chs1);
            assertNotNull(chs2);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);

            // The booking needs an order item of type 2200 so the RE of a 2200 container finds a
            // match. The quantity of 100 leaves room across repeated runs.
            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));

            Double chsTare1 = chs1.getEqTareWeightKg();
            Double chsTare2 = chs2.getEqTareWeightKg();
            Double truckTare = truck.getTruckTareWeight();
            Double grossWt = SCALE_WEIGHT -(truckTare + (chsTare1+chsTare2));
            // noOfFullCtrs is 1, so the full container gets the whole remainder. For example,
            // truck 8000, chassis 2000 each and ctr2 tare 2200 give 28500 - 12000 - 2200 = 14300.
            Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();   //RE
            // RejectGrossWeightRequired is switched off because the RE is submitted without a
            // gross weight; the weight is only filled in by the call-up. RejectCommodityRequired
            // is off because no commodity is set.
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setBooking(bkg.getEqboNbr())
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_1 and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_2)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();



            //Step3: At the 'Office'. proceed to Call up
            reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
            // Both the transaction and its unit are checked, because the task writes the
            // calculated weight to both.
            assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            // The empty RM container is expected to carry exactly its own tare, not a share of the
            // scale weight.
            assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
            assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());


        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /** Tests when G type plugin is included and Truck Transactions of subtype RE(Full), RM and
    * RE(Full) are done
    *  At office, before gate completion, check if container gross weights are set correctly
    *  The empty container gets its tare weight, the full ones share the rest after truck and chassis tares
    *
    */
    public void testCtrGrossWtRERERMTran() {

        Long testKey = getTestKey(4);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID_1 = "TGWU9258322";
        final String CTR_ID_2 = "TGWU9255422";
        final String CTR_ID_3 = "TGWU9255522";
        final String CHS_ID_1 = "TGWZ9258366";
        final String CHS_ID_2 = "TGWZ9256522";
        final String CHS_ID_3 = "TGWZ9256722";
        final String TRUCK_ID = "TGWUTRK92";
        final String TRUCK_LIC_NBR = "TGWUTRK92";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 57542.67;
        final int noOfFullCtrs = 2;

        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        purgeUnit(CTR_ID_3);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTransaction(CTR_ID_3, TranSubTypeEnum.RE);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Containers and Chassis
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);
            // CTR_ID_3 is created as type 4500 so the two full containers are of different types.
            // It needs the 4500 order item added to the booking below.
            createContainerWithType(CTR_ID_3, "4500");
            createChassis(CHS_ID_1);
            createChassis(CHS_ID_2);
            createChassis(CHS_ID_3);

            //Set up and prepare Truck and Containers
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Container ctr3 =  Container.findContainer(CTR_ID_3);
            Chassis chs1 = Chassis.findChassis(CHS_ID_1);
            Chassis chs2 = Chassis.findChassis(CHS_ID_2);
            Chassis chs3 = Chassis.findChassis(CHS_ID_3);
            Booking bkg = getBooking("BKG01", "CCGW01");
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(ctr3);
            assertNotNull(chs1);
            assertNotNull(chs2);
            assertNotNull(chs3);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);

            // The booking gets an item for each container type on a full RE: 2200 for CTR_ID_1,
            // and 4500 below for CTR_ID_3. The variable is reused; only the items stored on the
            // booking matter.
            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
            ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("4500"));

            Double chsTare1 = chs1.getEqTareWeightKg();
            Double chsTare2 = chs2.getEqTareWeightKg();
            Double chsTare3 = chs3.getEqTareWeightKg();
            Double truckTare = truck.getTruckTareWeight();
            Double grossWt = SCALE_WEIGHT -(truckTare + (chsTare1+chsTare2+chsTare3));
            // Two full containers share the remainder after the empty container's tare. For
            // example, truck 8000, chassis 2000 each and ctr2 tare 2200 give (57542.67 - 14000 -
            // 2200) / 2 = 20671.335.
            Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;
            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setBooking("BKG01")
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_2)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();

            // Create RE TRuck Tran with full 4500 type container CTR_ID_3 and CHS_ID_3
            reTran = getTestRETruckTransaction();   //RE
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_3)
                    .setChassis(CHS_ID_3)
                    .setBooking("BKG01")
                    .setSeal("S3")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_3 and check status
            Long tranGkey3 = reTran.getTranGkey();
            assertNotNull(tranGkey3);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

            assertNotNull(tran3);
            Unit tranUnit3 = tran3.getTranUnit();
            assertNotNull(tranUnit3);
            endHibernate();


            //Step3: At the 'Office'. proceed to Call up
            reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
            assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
            assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RE transaction for CTR_ID_3 and check status
            tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

            assertNotNull(tran3);
            tranUnit3 = tran3.getTranUnit();
            assertNotNull(tranUnit3);
            assertEquals(grossWtFull, tran3.getTranCtrGrossWeight());
            assertEquals(grossWtFull, tranUnit3.getUnitGoodsAndCtrWtKg());

        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            purgeUnit(CTR_ID_3);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTransaction(CTR_ID_3, TranSubTypeEnum.RE);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

  /** Tests when G type plugin is included and Truck Transactions of subtype RE(Full for 1 container),
   * RM and DM (for 1 container) are done
   *  At office, before gate completion, check if container gross weights are set correctly
   *  Empty containers get their tare weight, the full one the rest after truck and chassis tares
   *
   */
  public void testCtrGrossWtRERMDMTran() {

    Long testKey = getTestKey(5);
    String sTestKey = String.valueOf(testKey);
    // The EDO number is built from the test key, so each test works on its own order.
    final String edoNbr = "EDO-" + sTestKey;
    final String CTR_ID_1 = "TGWU1234322";
    final String CTR_ID_2 = "TGWU1234422";
    final String CTR_ID_3 = "TGWU1234522";
    final String CHS_ID_1 = "TGWZ1234366";
    final String CHS_ID_2 = "TGWZ1234522";
    final String CHS_ID_3 = "TGWZ1234722";
    final String TRUCK_ID = "TGWUTRK11";
    final String TRUCK_LIC_NBR = "TGWUTRK11";
    final String TRUCKING_CMP = "ACME";
    final Double SCALE_WEIGHT = 57542.67;
    final int noOfFullCtrs = 1;

    purgeUnit(CTR_ID_1);
    purgeUnit(CTR_ID_2);
    purgeUnit(CTR_ID_3);
    cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
    cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
    cancelTransaction(CTR_ID_3, TranSubTypeEnum.DM);
    cancelTruckVisitByTruckId(TRUCK_ID);

    //Set up Truck and Containers
    try {
      //Step1: Set up and prepare Containers and Chassis
      startHibernateAtYard1111();
      RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      createTruck(TRUCK_ID);
      createContainer(CTR_ID_1);
      createContainer(CTR_ID_2);
      createContainer(CTR_ID_3);
      createChassis(CHS_ID_1);
      createChassis(CHS_ID_2);
      createChassis(CHS_ID_3);


      //Set up and prepare Truck and Containers
      startHibernateAtYard1111();


      Container ctr1 =  Container.findContainer(CTR_ID_1);
      Container ctr2 =  Container.findContainer(CTR_ID_2);
      Container ctr3 =  Container.findContainer(CTR_ID_3);
      Chassis chs1 = Chassis.findChassis(CHS_ID_1);
      Chassis chs2 = Chassis.findChassis(CHS_ID_2);
      Chassis chs3 = Chassis.findChassis(CHS_ID_3);
      Booking bkg = getBooking("BKG01", "CCGW01");
      EquipmentDeliveryOrder edo = getEDO(edoNbr);
      TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
      Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
      assertNotNull(ctr1);
      assertNotNull(ctr2);
      assertNotNull(ctr3);
      assertNotNull(chs1);
      assertNotNull(chs2);
      assertNotNull(chs3);
      assertNotNull(truckingCompany);
      assertNotNull(truck);
      assertNotNull(bkg);
      assertNotNull(edo);

      // A DM transaction takes out a unit that is already in the yard, so CTR_ID_3 needs an empty
      // storage unit there before the DM is submitted.
      createEmptyStorageUnitInYard(CTR_ID_3);

      EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
      // The DM transaction is matched to this EDO order item by gkey below. The quantity of 100
      // leaves room across repeated runs.
      EquipmentOrderItem ctrOrderItem2 = EquipmentOrderItem.findOrCreateOrderItem(edo,100L,EquipType.findOrCreateEquipType("2200"));
      assertNotNull(ctrOrderItem2);

      Double chsTare1 = chs1.getEqTareWeightKg();
      Double chsTare2 = chs2.getEqTareWeightKg();
      Double truckTare = truck.getTruckTareWeight();
      // Only CHS_ID_1 and CHS_ID_2 are subtracted. The chassis of the DM transaction does not
      // count against the scale weight, yet its container is still expected at its own tare.
      Double grossWt = SCALE_WEIGHT -(truckTare + (chsTare1+chsTare2));
      // The empty RM container takes its own tare out of the remainder, and the one full container
      // gets everything left. For example, truck 8000, chassis 2000 each and ctr2 tare 2200 give
      // 57542.67 - 12000 - 2200 = 43342.67.
      Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

      endHibernate();

      // create Truck Visit
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
      trVisit01.setTruckId(TRUCK_ID)
          .setTruckingCompany(truckingCompany.getBzuGkey())
          .setNextStageId(STAGE_OFFICE)
          .setScaleWeight(SCALE_WEIGHT)
          .createTruckVisit();

      Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);

      // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
      TestTruckTransactionHandler reTran = getTestRETruckTransaction();
      reTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown")
          .excludeTask("RejectGrossWeightRequired")
          .excludeTask("RejectCommodityRequired");
      reTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RE)
          .setContainer(CTR_ID_1)
          .setChassis(CHS_ID_1)
          .setBooking("BKG01")
          .setSeal("S1")
          .setNotes()
          .submitTransaction();


      // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
      Long tranGkey1 = reTran.getTranGkey();
      assertNotNull(tranGkey1);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      Unit tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      endHibernate();

      // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
      TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
      rmTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown");
      rmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RM)
          .setContainer(CTR_ID_2)
          .setChassis(CHS_ID_2)
          .setNotes()
          .submitTransaction();

      // Retrieve Unit for RM transaction for CTR_ID_2  and check status
      Long tranGkey2 = rmTran.getTranGkey();
      assertNotNull(tranGkey2);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      Unit tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      endHibernate();

      // Create DM TRuck Tran
      TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
      // These order and routing checks are switched off so the DM submits on the minimal EDO set
      // up above. The test stays focused on the weights.
      dmTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown")
          .excludeTask("RejectOrderReservedFirstOrOnly")
          .excludeTask("RejectOrderHold")
          .excludeTask("RejectEmptyContainerDepartingByVessel")
          .excludeTask("AttachOrderToTheUnitEquipment");
      // setContainerAssigned is used for the DM because the container leaves the yard rather than
      // being brought in. The order item gkey ties it to the EDO item created above.
      dmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.DM)
          .setContainerAssigned(CTR_ID_3)
          .setChassis(CHS_ID_3)
          .setBooking(edo.getEqboNbr())
          .setOrderItem(ctrOrderItem2.getEqboiGkey())
          .setNotes()
          .submitTransaction();

      // Retrieve Unit for DM transaction for CTR_ID_3 and check status
      Long tranGkey3 = dmTran.getTranGkey();
      assertNotNull(tranGkey3);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

      assertNotNull(tran3);
      Unit tranUnit3 = tran3.getTranUnit();
      assertNotNull(tranUnit3);
      endHibernate();


      //Step3: At the 'Office'. proceed to Call up
      dmTran.proceedToCallup();

      // Retrieve Unit for RE transaction for CTR_ID_1 and check status
      startHibernateAtYard1111();
      tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
      assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

      // Retrieve Unit for RM transaction for CTR_ID_2 and check status
      tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
      assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());

      // Retrieve Unit for DM transaction for CTR_ID_3 and check status
      tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

      assertNotNull(tran3);
      tranUnit3 = tran3.getTranUnit();
      assertNotNull(tranUnit3);
      // The empty DM container is also expected at its own tare.
      assertEquals(ctr3.getEqTareWeightKg(), tran3.getTranCtrGrossWeight());
      assertEquals(ctr3.getEqTareWeightKg(), tranUnit3.getUnitGoodsAndCtrWtKg());

    } finally {
      purgeUnit(CTR_ID_1);
      purgeUnit(CTR_ID_2);
      purgeUnit(CTR_ID_3);
      cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
      cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
      cancelTransaction(CTR_ID_3, TranSubTypeEnum.DM);
      cancelTruckVisitByTruckId(TRUCK_ID);

      startHibernateAtYard1111();
      RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

    }
  }

    /** Tests when G type plugin is included and Truck Transactions of subtype RE(Full), RM and
     * RE(Full) are done but the RM transaction is cancelled
     *  At office, before gate completion, check if container gross weights for the two full containers are set correctly
     *  The weight left after truck and remaining chassis tares is split between the full containers
     *
     */
    public void testCtrGrossWtRERERMWithRMTranCancelled() {

        Long testKey = getTestKey(6);
        String sTestKey = String.valueOf(testKey);
        // These ids are the same as in testCtrGrossWtRERERMTran, so the purges up front, chassis
        // included, are needed for either test to run after the other.
        final String CTR_ID_1 = "TGWU9258322";
        final String CTR_ID_2 = "TGWU9255422";
        final String CTR_ID_3 = "TGWU9255522";
        final String CHS_ID_1 = "TGWZ9258366";
        final String CHS_ID_2 = "TGWZ9256522";
        final String CHS_ID_3 = "TGWZ9256722";
        final String TRUCK_ID = "TGWTRK88";
        final String TRUCK_LIC_NBR = "TGWTRK88";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 57542.67;
        final int noOfFullCtrs = 2;

        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        purgeUnit(CTR_ID_3);
        // The chassis ids are purged as well, since they repeat across tests.
        purgeUnit(CHS_ID_1);
        purgeUnit(CHS_ID_2);
        purgeUnit(CHS_ID_3);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTransaction(CTR_ID_3, TranSubTypeEnum.RE);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Containers and Chassis
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);
            createContainerWithType(CTR_ID_3, "4500");
            createChassis(CHS_ID_1);
            createChassis(CHS_ID_2);
            createChassis(CHS_ID_3);

            //Set up and prepare Truck and Containers
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Container ctr3 =  Container.findContainer(CTR_ID_3);
            Chassis chs1 = Chassis.findChassis(CHS_ID_1);
            Chassis chs2 = Chassis.findChassis(CHS_ID_2);
            Chassis chs3 = Chassis.findChassis(CHS_ID_3);
            Booking bkg = getBooking("BKG01", "CCGW01");
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(ctr3);
            assertNotNull(chs1);
            assertNotNull(chs2);
            assertNotNull(chs3);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);

            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
            ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("4500"));

            Double chsTare1 = chs1.getEqTareWeightKg();
            Double chsTare2 = chs2.getEqTareWeightKg();
            Double chsTare3 = chs3.getEqTareWeightKg();
            Double truckTare = truck.getTruckTareWeight();
            // CHS_ID_2 is left out because its RM transaction is cancelled before the call-up. The
            // remainder is divided by the two full containers. For example, truck tare 8000 and
            // chassis tares 2000 each give (57542.67 - 12000) / 2 = 22771.335.
            Double grossWt = (SCALE_WEIGHT -(truckTare + (chsTare1+chsTare3)))/noOfFullCtrs;

            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setBooking("BKG01")
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();

                // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_2)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();

            // Create RE TRuck Tran with full 4500 type container CTR_ID_3 and CHS_ID_3
            reTran = getTestRETruckTransaction();   //RE
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_3)
                    .setChassis(CHS_ID_3)
                    .setBooking("BKG01")
                    .setSeal("S3")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_3 and check status
            Long tranGkey3 = reTran.getTranGkey();
            assertNotNull(tranGkey3);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

            assertNotNull(tran3);
            Unit tranUnit3 = tran3.getTranUnit();
            assertNotNull(tranUnit3);
            endHibernate();

            // Cancel RM TRuck Tran with container CTR_ID_2
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);

            //Check cancelled
            startHibernateAtYard1111();
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);

            assertEquals(TranStatusEnum.CANCEL,tran2.getTranStatus());
            // assertNotSame compares references, and enum constants are singletons, so this checks
            // that the visit status is not CANCEL. Cancelling one transaction must leave the truck
            // visit alive for the call-up that follows.
            assertNotSame(TruckVisitStatusEnum.CANCEL, tran2.getTranTruckVisit().getTvdtlsStatus());
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWt, tran.getTranCtrGrossWeight());
            assertEquals(grossWt, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RE transaction for CTR_ID_3 and check status
            tran3 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey3);

            assertNotNull(tran3);
            tranUnit3 = tran3.getTranUnit();
            assertNotNull(tranUnit3);
            assertEquals(grossWt, tran3.getTranCtrGrossWeight());
            assertEquals(grossWt, tranUnit3.getUnitGoodsAndCtrWtKg());


        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            purgeUnit(CTR_ID_3);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTransaction(CTR_ID_3, TranSubTypeEnum.RE);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /** Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and
     * RM is done with accessories on containers and chassis, whose tare wt is taken into account in ctr gross wt calculation
     *  At office, before gate completion, check if container gross weights are set correctly
     *  The empty container gets its tare weight, the full one the rest after truck, chassis and accessory tares
     *
     */
    public void testCtrGrossWtRERMWithAcc() {

        Long testKey = getTestKey(7);
        String sTestKey = String.valueOf(testKey);
        // These ids repeat those of doNotTestCtrGrossWtRERMTran, which is why the up-front purge
        // covers containers, chassis and accessories alike.
        final String CTR_ID_1 = "TGWU6858322";
        final String CTR_ID_2 = "TGWU6855422";
        final String CHS_ID_1 = "TGWZ6858366";
        final String CHS_ID_2 = "TGWZ6856522";
        final String CTR_ACC_ID1 = "ACC58322";
        final String CTR_ACC_ID2 = "ACC55422";
        final String CHS_ACC_ID1 = "ACC58366";
        final String CHS_ACC_ID2 = "ACC56522";
        final String TRUCK_ID = "TGWUTRK96";
        final String TRUCK_LIC_NBR = "TGWUTRK96";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 75215.85;
        final int noOfFullCtrs = 1;

        // The accessory ids are purged too, so an accessory left from an earlier run cannot clash
        // with the ones created below.
        purgeUnit(CTR_ACC_ID1);
        purgeUnit(CTR_ACC_ID2);
        purgeUnit(CHS_ACC_ID1);
        purgeUnit(CHS_ACC_ID2);
        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        purgeUnit(CHS_ID_1);
        purgeUnit(CHS_ID_2);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Containers and Chassis and ACC
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);
            createChassis(CHS_ID_1);
            createChassis(CHS_ID_2);
            createAccessory(CTR_ACC_ID1);
            createAccessory(CTR_ACC_ID2);
            createAccessory(CHS_ACC_ID1);
            createAccessory(CHS_ACC_ID2);

            //Set up and prepare details
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Accessory ctrAcc1 = Accessory.findAccessory(CTR_ACC_ID1);
            Accessory ctrAcc2 = Accessory.findAccessory(CTR_ACC_ID2);
            Chassis chs1 = Chassis.findChassis(CHS_ID_1);
            Chassis chs2 = Chassis.findChassis(CHS_ID_2);
            Accessory chsAcc1 = Accessory.findAccessory(CHS_ACC_ID1);
            Accessory chsAcc2 = Accessory.findAccessory(CHS_ACC_ID2);
            Booking bkg = getBooking("BKG01", "CCGW01");
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(ctrAcc1);
            assertNotNull(ctrAcc2);
            assertNotNull(chs1);
            assertNotNull(chs2);
            assertNotNull(chsAcc1);
            assertNotNull(chsAcc2);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);

            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));

            Double ctrAccTare1 = ctrAcc1.getEqTareWeightKg();
            Double ctrAccTare2 = ctrAcc2.getEqTareWeightKg();
            Double chsAccTare1 = chsAcc1.getEqTareWeightKg();
            Double chsAccTare2 = chsAcc2.getEqTareWeightKg();
            Double chsTare1 = chs1.getEqTareWeightKg();
            Double chsTare2 = chs2.getEqTareWeightKg();
            Double truckTare = truck.getTruckTareWeight();
            // The four accessory tares, two on containers and two on chassis, are subtracted
            // together with the truck and chassis tares.
            Double grossWt =  SCALE_WEIGHT -(truckTare + (chsTare1+chsTare2 +ctrAccTare1+ctrAccTare2+chsAccTare1+chsAccTare2));

            // The empty RM container takes its own tare out of the remainder, and the single full
            // container gets the rest.
            Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;


            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            // The accessory line check is switched off as well, since the accessories are created
            // without any line setup.
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired")
                    .excludeTask("RejectAccessoryCannotBeUsedByLine");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setCtrAccessory(CTR_ACC_ID1)
                    .setChassis(CHS_ID_1)
                    .setChassisAccessory(CHS_ACC_ID1)
                    .setBooking("BKG01")
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            //Create Tran with acc
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setCtrAccessory(CTR_ACC_ID2)
                    .setChassis(CHS_ID_2)
                    .setChassisAccessory(CHS_ACC_ID2)                    
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();



            //Step3: At the 'Office'. proceed to Call up
            reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            // Math.round of each value times 1e10 compares the two weights to ten decimal places
            // instead of bit for bit. This expected value subtracts seven tares from the scale
            // weight, and double sums done in a different order can differ in the last bit, so an
            // exact Double equals would be fragile here. 75215.85 * 1e10 is about 7.5e14, far
            // inside the long range, so the rounding cannot overflow.
            assertEquals(Math.round(grossWtFull * 10000000000.0 ), Math.round(tran.getTranCtrGrossWeight() * 10000000000.0));
            assertEquals(Math.round(grossWtFull * 10000000000.0 ), Math.round(tranUnit.getUnitGoodsAndCtrWtKg() * 10000000000.0));

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            // Same ten-decimal rounding as for the full container. The empty container is still
            // expected to carry exactly its own tare once rounded.
            assertEquals(Math.round(ctr2.getEqTareWeightKg() * 10000000000.0 ), Math.round(tran2.getTranCtrGrossWeight() * 10000000000.0));
            assertEquals(Math.round(ctr2.getEqTareWeightKg() * 10000000000.0 ), Math.round(tranUnit2.getUnitGoodsAndCtrWtKg() * 10000000000.0));

        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /** Tests if container gross weight is not calculated if  truck tare weight is undefined in Truck record.
     *  RM is done for 1 container in this case
     *  At office, before gate completion, check that container gross weight for Cont1 is not set
     *
     */
    public void testTruckTareWeightNotDefined() {

        Long testKey = getTestKey(8);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID = "CTRU04083A";
        final String CHS_ID = "CHSU04083A";
        final String TRUCK_ID = "T04083A";
        final String TRUCK_LIC_NBR = "T04083A";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Container and Chassis
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID);
            startHibernateAtYard1111();
            EquipType eqType = EquipType.updateOrCreateNonStandardType("CC20", "20C");
            assertNotNull(eqType);
            eqType.setTareKg(0.0);
            createChassis(CHS_ID, eqType.getEqtypId());


            Container ctr =  Container.findContainer(CTR_ID);
            Chassis chs = Chassis.findChassis(CHS_ID);
            assertNotNull(ctr);
            assertNotNull(chs);

            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            assertNotNull(truckingCompany);

            // Set Truck tare weight 0
            TruckDriver driver = TruckDriver.findOrCreate("T04083A","T04083A","T04083A",null,null,null);
            Truck truck = Truck.findTruckById(TRUCK_ID);
            // A truck tare of 0.0 is treated as undefined, which is the condition this test needs
            // to stop the calculation.
            truck.setFieldValue(RoadField.TRUCK_TARE_WEIGHT,0.0);

            endHibernate();

            //Step2: Create a Truck Visit and a Ctr Receive Tran
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId("T04083A")
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(10000.0)
                    .createTruckVisit();


            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();

            assertNotNull(truckVisitGkey);

            /* RM Tran places a container in the yard */
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID)
                    .setChassis(CHS_ID)
                    .setNotes()
                    .submitTransaction();

            Long tranGkey = rmTran.getTranGkey();
            assertNotNull(tranGkey);

            //Load transaction
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            rmTran.proceedToCallup();

            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            // Only the transaction weight is asserted here; the unit's weight is not checked in
            // this case.
            assertEquals(Double.valueOf(0.0), tran.getTranCtrGrossWeight()); // gross weight not calculated.

        } finally {
            purgeUnit(CTR_ID);
            cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }

    }

    /** Tests if container gross weight is calculated if  truck tare weight is  defined in Truck record.
     *  RM is done for 1 container in this case
     *  At office, before gate completion, check that container gross weight is  set  for Cont1
     *
     */
    public void testTruckTareWeightDefined() {

        Long testKey = getTestKey(9);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID = "CTRU04083B";
        final String CHS_ID = "CHSU04083B";
        final String TRUCK_ID = "T04083B";
        final String TRUCK_LIC_NBR = "T04083B";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {
            //Step1: Set up and prepare Container and Chassis
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID);
            startHibernateAtYard1111();
            EquipType eqType = EquipType.updateOrCreateNonStandardType("CC20", "20C");
            assertNotNull(eqType);
            eqType.setTareKg(100.0);
            createChassis(CHS_ID, eqType.getEqtypId());


            Container ctr =  Container.findContainer(CTR_ID);
            Chassis chs = Chassis.findChassis(CHS_ID);
            // The tare is set both on the type and directly on the chassis, so this chassis has a
            // defined 100.
            chs.updateEqTareWtKg(100.0);
            assertNotNull(ctr);
            assertNotNull(chs);

            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            assertNotNull(truckingCompany);

            // Set Truck tare weight 100
            TruckDriver driver = TruckDriver.findOrCreate("T04083B","T04083B","T04083B",null,null,null);
            Truck truck = Truck.findTruckById(TRUCK_ID);
            // With truck tare 100, chassis tare 100 and scale weight 10000, the remainder after
            // tares is 9800. The assertion below checks only that the result is not 0.0.
            truck.setFieldValue(RoadField.TRUCK_TARE_WEIGHT,100.0);

            endHibernate();

            //Step2: Create a Truck Visit and a Ctr Receive Tran
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId("T04083B")
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(10000.0)
                    .createTruckVisit();


            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();

            assertNotNull(truckVisitGkey);

            /* RM Tran places a container in the yard */
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID)
                    .setChassis(CHS_ID)
                    .setNotes()
                    .submitTransaction();

            Long tranGkey = rmTran.getTranGkey();
            assertNotNull(tranGkey);

            //Load transaction
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            rmTran.proceedToCallup();

            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            // Double.valueOf(0.0).equals avoids a null-pointer risk that unboxing a null weight
            // would carry.
            assertFalse("Container Gross weight should not  be zero", Double.valueOf(0.0).equals(tran.getTranCtrGrossWeight())); // gross weight defined

        } finally {
            purgeUnit(CTR_ID);
            cancelTransaction(CTR_ID, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }

    }
    /**
     * The expected discrepancy is GROSS_WEIGHT minus YARD_MEASEASURED_WEIGHT: 60000 - 50000 =
     * 10000. Changing either of the first two constants needs this one updated to match.
     */
    private static final Double GROSS_WEIGHT = 60000.0;
    private static final Double YARD_MEASEASURED_WEIGHT = 50000.0 ;
    private static final Double WEIGHT_DESCREPANCY = 10000.0 ;
    /**
     * Only testCtrWtDiscrepancy uses this field. The other tests declare a local CTR_ID_1 that
     * shadows it.
     */
    private static final String CTR_ID_1 = "TWDU6857888";

    /* When the yard measured weight differs from the unit gross weight,
        the unit reports the difference as weight discrepancy.
     */
    public void testCtrWtDiscrepancy(){
        Long testKey = getTestKey(10);
        String sTestKey = String.valueOf(testKey);
        purgeUnit(CTR_ID_1);
        try {
            createContainer(CTR_ID_1);
            startHibernateAtYard1111();
            Container ctr1 =  Container.findContainer(CTR_ID_1);
            UnitFacilityVisit ufv = createInYardUfv(ctr1);
            Unit unit = ufv.getUfvUnit();
                unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, GROSS_WEIGHT);
               unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED, YARD_MEASEASURED_WEIGHT);
               // The discrepancy is derived when it is read, from the two weights set just above.
               // 60000 gross against 50000 yard measured gives 10000. Both setters must run before
               // this read.
               assertEquals(WEIGHT_DESCREPANCY, unit.getFieldValue(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY));
            endHibernate();
        } finally{
            purgeUnit(CTR_ID_1);
        }
    }


    /** Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and RM is done with same own chassis.
     *  When Chassis tare weight is passed
     *  At office, before gate completion, check if container gross weights are set correctly
     *  The empty container gets its tare weight, the full one the rest after truck and chassis tares
     *
     */
    public void testCtrGrossWtRERMTranOnOneOwnChassis() {

        Long testKey = getTestKey(11);
        String sTestKey = String.valueOf(testKey);
        final String edoNbr = "EDO-" + sTestKey;
        final String CTR_ID_1 = "TGWU1235522";
        final String CTR_ID_2 = "TGWU1235622";
        final String CHS_ID_1 = "TGWZ1235566";
        final String TRUCK_ID = "TGWUTRK14";
        final String TRUCK_LIC_NBR = "TGWUTRK14";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 57542.67;
        // This tare is passed on both transactions. The chassis is not created in inventory, so
        // the passed value is the only tare the task can use.
        final Double CHS_TARE_WT = 2200.00;
        final int noOfFullCtrs = 1;


        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {

            //Step1: Set up and prepare Containers
            startHibernateAtYard1111();
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", null, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);


            //Set up and prepare Truck and Containers and  BKG and EDO
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Booking bkg = getBooking("BKG01", "CCGW01");
            EquipmentDeliveryOrder edo = getEDO(edoNbr);
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);
            assertNotNull(edo);

            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
            EquipmentOrderItem ctrOrderItem2 = EquipmentOrderItem.findOrCreateOrderItem(edo,100L,EquipType.findOrCreateEquipType("2200"));
            assertNotNull(ctrOrderItem2);

            Double truckTare = truck.getTruckTareWeight();
            // Both transactions ride on the same own chassis CHS_ID_1, so its tare is subtracted
            // once, not twice. For example, truck tare 8000 gives 57542.67 - 10200 = 47342.67
            // before the empty container's tare is taken out.
            Double grossWt = SCALE_WEIGHT -(truckTare + CHS_TARE_WT);
            Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setIsOwnChassis(true)
                    .setChassisTareWeight(CHS_TARE_WT)
                    .setBooking("BKG01")
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 on the same chassis CHS_ID_1
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_1)
                    .setIsOwnChassis(true)
                    .setChassisTareWeight(CHS_TARE_WT)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
            assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
            assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());

        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /** Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and RM is done with  different own chassis.
     *  When Chassis tare weight is passed
     *  At office, before gate completion, check if container gross weights are set correctly
     *  The empty container gets its tare weight, the full one the rest after truck and chassis tares
     *
     */
    public void testCtrGrossWtRERMTranOnDifferentOwnChassis() {

        Long testKey = getTestKey(12);
        String sTestKey = String.valueOf(testKey);
        final String edoNbr = "EDO-" + sTestKey;
        final String CTR_ID_1 = "TGWU1236522";
        final String CTR_ID_2 = "TGWU1236622";
        final String CHS_ID_1 = "TGWZ1236566";
        final String CHS_ID_2 = "TGWZ1236666";
        final String TRUCK_ID = "TGWUTRK64";
        final String TRUCK_LIC_NBR = "TGWUTRK64";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 57542.67;
        final Double CHS_TARE_WT_1 = 2200.00;
        final Double CHS_TARE_WT_2 = 2000.00;
        final Double DEFAULT_CHS_TARE_WT = 2000.00;
        final int noOfFullCtrs = 1;


        purgeUnit(CTR_ID_1);
        purgeUnit(CTR_ID_2);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
        cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {

            //Step1: Set up and prepare Containers
            startHibernateAtYard1111();
            // A default chassis tare is configured as well. The expected value still uses the
            // tares passed on the transactions, so passed tares take precedence over the default.
            String[][] paramArray = {{"defaultChassisTareWt", String.valueOf(DEFAULT_CHS_TARE_WT)},};
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
            // The parameter pairs are name and value. The task reads defaultChassisTareWt as a
            // string, hence String.valueOf.
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);
            createContainer(CTR_ID_2);


            //Set up and prepare Truck and Containers and  BKG and EDO
            startHibernateAtYard1111();

            Container ctr1 =  Container.findContainer(CTR_ID_1);
            Container ctr2 =  Container.findContainer(CTR_ID_2);
            Booking bkg = getBooking("BKG01", "CCGW01");
            EquipmentDeliveryOrder edo = getEDO(edoNbr);
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(ctr2);
            assertNotNull(truckingCompany);
            assertNotNull(truck);
            assertNotNull(bkg);
            assertNotNull(edo);

            EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
            EquipmentOrderItem ctrOrderItem2 = EquipmentOrderItem.findOrCreateOrderItem(edo,100L,EquipType.findOrCreateEquipType("2200"));
            assertNotNull(ctrOrderItem2);

            Double truckTare = truck.getTruckTareWeight();
            // Two different own chassis, so both passed tares are subtracted: 2200 + 2000 = 4200
            // on top of the truck tare.
            Double grossWt = SCALE_WEIGHT -(truckTare + (CHS_TARE_WT_1+CHS_TARE_WT_2));
            Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

            endHibernate();

            // create Truck Visit
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
            TestTruckTransactionHandler reTran = getTestRETruckTransaction();
            reTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown")
                    .excludeTask("RejectGrossWeightRequired")
                    .excludeTask("RejectCommodityRequired");
            reTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RE)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setIsOwnChassis(true)
                    .setChassisTareWeight(CHS_TARE_WT_1)
                    .setBooking("BKG01")
                    .setSeal("S1")
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey1 = reTran.getTranGkey();
            assertNotNull(tranGkey1);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_2)
                    .setChassis(CHS_ID_2)
                    .setIsOwnChassis(true)
                    .setChassisTareWeight(CHS_TARE_WT_2)
                    .setNotes()
                    .submitTransaction();

            // Retrieve Unit for RM transaction for CTR_ID_2  and check status
            Long tranGkey2 = rmTran.getTranGkey();
            assertNotNull(tranGkey2);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            Unit tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            endHibernate();

      //Step3: At the 'Office'. proceed to Call up
            Map<String,String> baseTestParams = new HashMap<String, String>();
      baseTestParams.put("defaultChassisTareWt", String.valueOf(DEFAULT_CHS_TARE_WT));
      reTran.proceedToCallup();

            // Retrieve Unit for RE transaction for CTR_ID_1 and check status
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
            assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

            // Retrieve Unit for RM transaction for CTR_ID_2 and check status
            tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

            assertNotNull(tran2);
            tranUnit2 = tran2.getTranUnit();
            assertNotNull(tranUnit2);
            assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
            assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());

        } finally {
            purgeUnit(CTR_ID_1);
            purgeUnit(CTR_ID_2);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
            cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /*
    *  If Chassis tare is not known for an own chassis, use default value passed to the task in this case
    *  check container weight is calculated
 */
    public void testCtrGrossWtRMTranOnOwnChassisWithDefaultChsTareWt() {

        Long testKey = getTestKey(13);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID_1 = "TGWU1237782";
        // CHS_ID_1 is never created in inventory; as an own chassis it needs no record.
        final String CHS_ID_1 = "TGWZ1237986";
        final String TRUCK_ID = "TGW1ZK64";
        final String TRUCK_LIC_NBR = "TGW1ZK64";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 10000.00;
        final Double DEFAULT_CHS_TARE_WT = 2200.00 ;

        purgeUnit(CTR_ID_1);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {

            //Step1: Set up and prepare Container
            startHibernateAtYard1111();
            String[][] paramArray = {{"defaultChassisTareWt", String.valueOf(DEFAULT_CHS_TARE_WT)},};
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);


            //Set up and prepare Truck and Containers
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(truckingCompany);
            assertNotNull(truck);

            Double truckTare = truck.getTruckTareWeight();
            // No tare is passed for the own chassis, so the expected value uses the 2200 default
            // given to the task. For example, truck tare 5000 gives 10000 - 7200 = 2800, all
            // assigned to the single container.
            Double grossWt = SCALE_WEIGHT -(truckTare + DEFAULT_CHS_TARE_WT);
            endHibernate();

            // create Truck Visit with scale weight
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RM TRuck Tran with container CTR_ID_1 and CHS_ID_1
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setIsOwnChassis(true)
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RM transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey = rmTran.getTranGkey();
            assertNotNull(tranGkey);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            rmTran.proceedToCallup();

            // Retrieve Unit for RM transaction for CTR_ID_1 and check status values set correctly
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(grossWt, tran.getTranCtrGrossWeight());
            assertEquals(grossWt, tranUnit.getUnitGoodsAndCtrWtKg());

        } finally {
            purgeUnit(CTR_ID_1);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }

    /*

    * If chassis is own, but tare is not known and  default chassis wt not defined, then container gross weight not calculated
    * Check container weight is not calculated
  */
    public void testCtrGrossWtRMTranOnOwnChassisWithChassisTareNotDefined() {

        Long testKey = getTestKey(14);
        String sTestKey = String.valueOf(testKey);
        final String CTR_ID_1 = "TGWU1242782";
        final String CHS_ID_1 = "TGWZ1243986";
        final String TRUCK_ID = "TGW4ZK64";
        final String TRUCK_LIC_NBR = "TGW4ZK64";
        final String TRUCKING_CMP = "ACME";
        final Double SCALE_WEIGHT = 33542.67;

        purgeUnit(CTR_ID_1);
        cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
        cancelTruckVisitByTruckId(TRUCK_ID);

        //Set up Truck and Containers
        try {

            //Step1: Set up and prepare Container
            startHibernateAtYard1111();
            // A null default chassis tare means the task has no fallback. An own chassis without a
            // passed tare then blocks the calculation, and the asserted result stays 0.0.
            String[][] paramArray = {{"defaultChassisTareWt", null},};
            RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            createTruck(TRUCK_ID);
            createContainer(CTR_ID_1);


            //Set up and prepare Truck and Containers
            startHibernateAtYard1111();


            Container ctr1 =  Container.findContainer(CTR_ID_1);
            TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
            Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
            assertNotNull(ctr1);
            assertNotNull(truckingCompany);
            assertNotNull(truck);

            endHibernate();

            // create Truck Visit with scale weight
            TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
            trVisit01.setTruckId(TRUCK_ID)
                    .setTruckingCompany(truckingCompany.getBzuGkey())
                    .setNextStageId(STAGE_OFFICE)
                    .setScaleWeight(SCALE_WEIGHT)
                    .createTruckVisit();

            Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
            assertNotNull(truckVisitGkey);

            // Create RM TRuck Tran with container CTR_ID_1 and CHS_ID_1
            TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
            rmTran.excludeTask("RejectDriverNotProvided")
                    .excludeTask("RejectDriverUnknown");
            rmTran.setTruckVisitDetails(truckVisitGkey)
                    .setTranSubType(TranSubTypeEnum.RM)
                    .setContainer(CTR_ID_1)
                    .setChassis(CHS_ID_1)
                    .setIsOwnChassis(true)
                    .setNotes()
                    .submitTransaction();


            // Retrieve Unit for RM transaction for CTR_ID_1  and CHS_ID_1 and check status
            Long tranGkey = rmTran.getTranGkey();
            assertNotNull(tranGkey);

            //Load transaction and unit
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            endHibernate();

            //Step3: At the 'Office'. proceed to Call up
            rmTran.proceedToCallup();

            // Retrieve Unit for RM transaction for CTR_ID_1 and check status correctly not set
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            assertNotNull(tran);
            tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
            assertEquals(Double.valueOf(0.0), tran.getTranCtrGrossWeight());


        } finally {
            purgeUnit(CTR_ID_1);
            cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
            cancelTruckVisitByTruckId(TRUCK_ID);

            startHibernateAtYard1111();
            RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

        }
    }



    /*
 *  Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and RM is done with the same own chassis
 *  whose tare weight is not passed, so the default chassis tare weight of the task is used
 *  At office, before gate completion, check if container gross weights are set correctly
   *
   */
  public void testCtrGrossWtRERMTranOnOneOwnChassisWithDefaultChassisTareWeight() {

    Long testKey = getTestKey(15);
    String sTestKey = String.valueOf(testKey);
    final String edoNbr = "EDO-" + sTestKey;
    final String CTR_ID_1 = "TGWU7763522";
    final String CTR_ID_2 = "TGWU7773622";
    final String CHS_ID_1 = "TGWZ7783566";
    final String TRUCK_ID = "TGWU7Z14";
    final String TRUCK_LIC_NBR = "TGWU7Z14";
    final String TRUCKING_CMP = "ACME";
    final Double SCALE_WEIGHT = 57542.67;
    final Double DEFAULT_CHS_TARE_WT = 2200.00 ;
    final int noOfFullCtrs = 1;

    purgeUnit(CTR_ID_1);
    purgeUnit(CTR_ID_2);
    cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
    cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
    cancelTruckVisitByTruckId(TRUCK_ID);

    //Set up Truck and Containers
    try {
      //Step1: Set up and prepare Containers
      startHibernateAtYard1111();
      String[][] paramArray = {{"defaultChassisTareWt", String.valueOf(DEFAULT_CHS_TARE_WT)},};
      RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      createTruck(TRUCK_ID);
      createContainer(CTR_ID_1);
      createContainer(CTR_ID_2);


      //Set up and prepare Truck and Containers and BKG and EDO
      startHibernateAtYard1111();


      Container ctr1 =  Container.findContainer(CTR_ID_1);
      Container ctr2 =  Container.findContainer(CTR_ID_2);
      Booking bkg = getBooking("BKG01", "CCGW01");
      EquipmentDeliveryOrder edo = getEDO(edoNbr);
      TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
      Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
      assertNotNull(ctr1);
      assertNotNull(ctr2);
      assertNotNull(truckingCompany);
      assertNotNull(truck);
      assertNotNull(bkg);
      assertNotNull(edo);


      EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
      EquipmentOrderItem ctrOrderItem2 = EquipmentOrderItem.findOrCreateOrderItem(edo,100L,EquipType.findOrCreateEquipType("2200"));
      assertNotNull(ctrOrderItem2);

      Double truckTare = truck.getTruckTareWeight();
      // Both transactions share CHS_ID_1 with no tare passed, so the 2200 default is subtracted
      // only once.
      Double grossWt = SCALE_WEIGHT -(truckTare + DEFAULT_CHS_TARE_WT);
      Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

      endHibernate();

      // create Truck Visit
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
      trVisit01.setTruckId(TRUCK_ID)
          .setTruckingCompany(truckingCompany.getBzuGkey())
          .setNextStageId(STAGE_OFFICE)
          .setScaleWeight(SCALE_WEIGHT)
          .createTruckVisit();

      Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);

      // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
      TestTruckTransactionHandler reTran = getTestRETruckTransaction();
      reTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown")
          .excludeTask("RejectGrossWeightRequired")
          .excludeTask("RejectCommodityRequired");

      reTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RE)
          .setContainer(CTR_ID_1)
          .setChassis(CHS_ID_1)
          .setIsOwnChassis(true)
          .setBooking("BKG01")
          .setSeal("S1")
          .setNotes()
          .submitTransaction();


      // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
      Long tranGkey1 = reTran.getTranGkey();
      assertNotNull(tranGkey1);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      Unit tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      endHibernate();

      // Create RM TRuck Tran with container CTR_ID_2 on the same chassis CHS_ID_1
      TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
      rmTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown");
      rmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RM)
          .setContainer(CTR_ID_2)
          .setChassis(CHS_ID_1)
          .setIsOwnChassis(true)
          .setNotes()
          .submitTransaction();

      // Retrieve Unit for RM transaction for CTR_ID_2  and check status
      Long tranGkey2 = rmTran.getTranGkey();
      assertNotNull(tranGkey2);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      Unit tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      endHibernate();

      //Step3: At the 'Office'. proceed to Call up
      rmTran.proceedToCallup();

      // Retrieve Unit for RE transaction for CTR_ID_1 and check status
      startHibernateAtYard1111();
      tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
      assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

      // Retrieve Unit for RM transaction for CTR_ID_2 and check status
      tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
      assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());



    } finally {
      purgeUnit(CTR_ID_1);
      purgeUnit(CTR_ID_2);
      cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
      cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
      cancelTruckVisitByTruckId(TRUCK_ID);

      startHibernateAtYard1111();
      RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

    }
  }

  /*
   *  Tests when G type plugin is included and Truck Transaction of subtype RE(Full) and RM is done with different own chassis
   *  whose tare weights are not passed, so the default chassis tare weight of the task is used for each chassis
   *  At office, before gate completion, check if container gross weights are set correctly
   *
   */
  public void testCtrGrossWtRERMTranOnDifferentOwnChassisWithDefaultChsTareWt() {

    Long testKey = getTestKey(16);
    String sTestKey = String.valueOf(testKey);
    final String edoNbr = "EDO-" + sTestKey;
    final String CTR_ID_1 = "TGWU9596521";
    final String CTR_ID_2 = "TGWU9596722";
    final String CHS_ID_1 = "TGWZ9596865";
    final String CHS_ID_2 = "TGWZ9596676";
    final String TRUCK_ID = "TGWUZ864";
    final String TRUCK_LIC_NBR = "TGWUZ864";
    final String TRUCKING_CMP = "ACME";
    final Double SCALE_WEIGHT = 57542.67;
    final Double DEFAULT_CHS_TARE_WT = 2200.00 ;
    final int noOfFullCtrs = 1;

    purgeUnit(CTR_ID_1);
    purgeUnit(CTR_ID_2);
    cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
    cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
    cancelTruckVisitByTruckId(TRUCK_ID);

    //Set up Truck and Containers
    try {
      //Step1: Set up and prepare Containers
      startHibernateAtYard1111();
      String[][] paramArray = {{"defaultChassisTareWt", String.valueOf(DEFAULT_CHS_TARE_WT)},};
      RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      createTruck(TRUCK_ID);
      createContainer(CTR_ID_1);
      createContainer(CTR_ID_2);


      //Set up and prepare Truck and Containers and BKG and EDO
      startHibernateAtYard1111();


      Container ctr1 =  Container.findContainer(CTR_ID_1);
      Container ctr2 =  Container.findContainer(CTR_ID_2);
      Booking bkg = getBooking("BKG01", "CCGW01");
      EquipmentDeliveryOrder edo = getEDO(edoNbr);
      TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
      Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);
      assertNotNull(ctr1);
      assertNotNull(ctr2);
      assertNotNull(truckingCompany);
      assertNotNull(truck);
      assertNotNull(bkg);
      assertNotNull(edo);


      EquipmentOrderItem ctrOrderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,100L,EquipType.findOrCreateEquipType("2200"));
      EquipmentOrderItem ctrOrderItem2 = EquipmentOrderItem.findOrCreateOrderItem(edo,100L,EquipType.findOrCreateEquipType("2200"));
      assertNotNull(ctrOrderItem2);

      Double truckTare = truck.getTruckTareWeight();
      // Neither own chassis gets a tare passed in, so the task default of 2200 is counted once for
      // each chassis. That makes 4400 in all, subtracted on top of the truck tare.
      Double grossWt = SCALE_WEIGHT -(truckTare + (DEFAULT_CHS_TARE_WT+DEFAULT_CHS_TARE_WT));
      Double grossWtFull = (grossWt - ctr2.getEqTareWeightKg())/noOfFullCtrs;

      endHibernate();

      // create Truck Visit
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
      trVisit01.setTruckId(TRUCK_ID)
          .setTruckingCompany(truckingCompany.getBzuGkey())
          .setNextStageId(STAGE_OFFICE)
          .setScaleWeight(SCALE_WEIGHT)
          .createTruckVisit();

      Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);

      // Create RE TRuck Tran with container CTR_ID_1 and CHS_ID_1 for Full container
      TestTruckTransactionHandler reTran = getTestRETruckTransaction();
      reTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown")
          .excludeTask("RejectGrossWeightRequired")
          .excludeTask("RejectCommodityRequired");

      reTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RE)
          .setContainer(CTR_ID_1)
          .setChassis(CHS_ID_1)
          .setIsOwnChassis(true)
          .setBooking("BKG01")
          .setSeal("S1")
          .setNotes()
          .submitTransaction();


      // Retrieve Unit for RE transaction for CTR_ID_1  and CHS_ID_1 and check status
      Long tranGkey1 = reTran.getTranGkey();
      assertNotNull(tranGkey1);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      Unit tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      endHibernate();

      // Create RM TRuck Tran with container CTR_ID_2 and CHS_ID_2
      TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
      rmTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown");
      rmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RM)
          .setContainer(CTR_ID_2)
          .setChassis(CHS_ID_2)
          .setIsOwnChassis(true)
          .setNotes()
          .submitTransaction();

      // Retrieve Unit for RM transaction for CTR_ID_2  and check status
      Long tranGkey2 = rmTran.getTranGkey();
      assertNotNull(tranGkey2);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      Unit tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      endHibernate();

      //Step3: At the 'Office'. proceed to Call up
      rmTran.proceedToCallup();

      // Retrieve Unit for RE transaction for CTR_ID_1 and check status
      startHibernateAtYard1111();
      tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

      assertNotNull(tran);
      tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      assertEquals(grossWtFull, tran.getTranCtrGrossWeight());
      assertEquals(grossWtFull, tranUnit.getUnitGoodsAndCtrWtKg());

      // Retrieve Unit for RM transaction for CTR_ID_2 and check status
      tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);

      assertNotNull(tran2);
      tranUnit2 = tran2.getTranUnit();
      assertNotNull(tranUnit2);
      assertEquals(ctr2.getEqTareWeightKg(), tran2.getTranCtrGrossWeight());
      assertEquals(ctr2.getEqTareWeightKg(), tranUnit2.getUnitGoodsAndCtrWtKg());

    } finally {
      purgeUnit(CTR_ID_1);
      purgeUnit(CTR_ID_2);
      cancelTransaction(CTR_ID_1, TranSubTypeEnum.RE);
      cancelTransaction(CTR_ID_2, TranSubTypeEnum.RM);
      cancelTruckVisitByTruckId(TRUCK_ID);

      startHibernateAtYard1111();
      RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

    }
  }

  /*
   *  Tests when G type plugin is included and Truck Transaction of subtype RM is done
   *  At office, before gate completion, check if container gross weight for Cont1 is not set when Scale Weight is not defined
   *
   */
  public void testCtrGrossWtScaleWeightNotDefined() {

    Long testKey = getTestKey(17);
    String sTestKey = String.valueOf(testKey);
    final String CTR_ID_1 = "TGWU9042782";
    final String TRUCK_ID = "TGWS8K64";
    final String TRUCK_LIC_NBR = "TGWS8K64";
    final String TRUCKING_CMP = "ACME";


    purgeUnit(CTR_ID_1);
    cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
    cancelTruckVisitByTruckId(TRUCK_ID);

    //Set up Truck and Containers
    try {
      //Step1: Set up and prepare Container
      startHibernateAtYard1111();
      // No default chassis tare is configured and the RM below has no chassis, so a missing scale
      // weight is the reason the weight stays 0.0.
      String[][] paramArray = {{"defaultChassisTareWt", null},};
      RoadTestUtils.includeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", paramArray, GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

      createTruck(TRUCK_ID);
      createContainer(CTR_ID_1);


      //Set up and prepare details
      startHibernateAtYard1111();


      Container ctr1 =  Container.findContainer(CTR_ID_1);
      TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
      Truck truck = Truck.findTruck(TRUCK_ID,TRUCK_LIC_NBR , truckingCompany, null, null);

      assertNotNull(ctr1);
      assertNotNull(truckingCompany);
      assertNotNull(truck);

      endHibernate();

      // create Truck Visit without scale weight
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
      // No setScaleWeight call, unlike the other tests. The visit has no scale weight, so there is
      // nothing to split and the container weight must stay 0.0.
      trVisit01.setTruckId(TRUCK_ID)
          .setTruckingCompany(truckingCompany.getBzuGkey())
          .setNextStageId(STAGE_OFFICE)
          .createTruckVisit();

      Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);

      // Create RM TRuck Tran with container CTR_ID_1
      TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
      rmTran.excludeTask("RejectDriverNotProvided")
          .excludeTask("RejectDriverUnknown");

      rmTran.setTruckVisitDetails(truckVisitGkey)
          .setTranSubType(TranSubTypeEnum.RM)
          .setContainer(CTR_ID_1)
          .setNotes()
          .submitTransaction();

      // Retrieve Unit for RM transaction for CTR_ID_1 and check status
      Long tranGkey = rmTran.getTranGkey();
      assertNotNull(tranGkey);

      //Load transaction and unit
      startHibernateAtYard1111();
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

      assertNotNull(tran);
      Unit tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      endHibernate();

      //Step3: At the 'Office'. proceed to Call up
      rmTran.proceedToCallup();



      // Retrieve Unit for RM transaction for CTR_ID_1 and check status correctly not set
      startHibernateAtYard1111();
      tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

      assertNotNull(tran);
      tranUnit = tran.getTranUnit();
      assertNotNull(tranUnit);
      // 0.0, not null, is the value checked when the task does not calculate.
      assertEquals(Double.valueOf(0.0), tran.getTranCtrGrossWeight());


    } finally {
      purgeUnit(CTR_ID_1);
      cancelTransaction(CTR_ID_1, TranSubTypeEnum.RM);
      cancelTruckVisitByTruckId(TRUCK_ID);

      startHibernateAtYard1111();
      RoadTestUtils.excludeTask(getGate(), false, STAGE_OFFICE, "CalculateContainerGrossWeights", GateTaskTimingEnum.ON_SUBMIT);
      endHibernate();

    }
  }

  
  
  /**
   * Each test passes a distinct offset, from 1 to 17, so keys drawn from the same class do not
   * collide.
   */
  protected Long getTestKey(int inOffset) {
    return BaseRoadTestCase.getTestKey(getClass(), inOffset);
  }
}
