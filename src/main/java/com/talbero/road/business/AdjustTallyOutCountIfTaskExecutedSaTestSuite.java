package com.talbero.road.business;

import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

/**
 * This is the test class to verify the tally count when the transaction task AdjustTally is executing and undo the same task when we
 * cancel the trucking tran to the advanced stage
 * [side-effects: 1) test truckvisit is  generated 2) booking is created 3) container is create 4) equipment order item is create 5) test trouck is create]
 */
public class AdjustTallyOutCountIfTaskExecutedSaTestSuite extends RoadBaseTestCase {
    public AdjustTallyOutCountIfTaskExecutedSaTestSuite(String inName) {
        super(inName);
    }

    /*
     * the transaction goes to trouble at first stage before AdjustTally runs, then it is cancelled;
     * tally out count not changed
     **/
    public void testTranInTroubleAtFirstStage() {
        // Container, truck and booking ids are unique to each test, so the tests share no
        // container, truck or booking.
        final String CTR_ID = "TTFS3838322";
        final String TRUCK_ID = "TTFSTRK01";
        final String TRUCKING_CMP = "ACME";

        // Clears any unit and open RE transaction left on this container by an earlier run, so the
        // transaction below starts from a clean state.
        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        // The trucking company is looked up, not created, so it must already exist in the test
        // data or the test stops here.
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TTAF01", "TTAF01");

        assertNotNull(bkg);

        // An existing order item is returned if there is one, so the tally may already be
        // non-zero; it is read as a baseline rather than assumed to be 0.
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        // The key is kept so the order item can be reloaded in later sessions, because this object
        // belongs to the session closed below.
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        // The session is closed before the handlers drive the gate, and every value checked
        // afterwards is reloaded in a new session.
        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        // The visit's next stage is office, so the first submission runs the office-stage tasks.
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.includeTask("RejectDriverNotProvided"); //sends the transaction to trouble
        reTran.excludeTask("RejectGrossWeightRequired");   //block the execution of this task
        reTran.excludeTask("RejectCommodityRequired"); //block the execution of this task
        reTran.excludeTask("CreateDocument");                   //block execution of this task
        // AdjustTally is included here but is expected not to run, because RejectDriverNotProvided
        // sends the transaction to trouble first.
        reTran.includeTask("AdjustTally");                //don't block execution of this task

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransactionSendToTrouble();

        // This key is the only handle on the transaction across sessions, stages and the cancel.
        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking trouble condition and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not in trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        // The tally is read through the transaction's own order item, which also checks that the
        // transaction is linked to the item it was given.
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        // Trouble before AdjustTally leaves the tally untouched; a baseline of 5 is still 5 here.
        assertEquals(tallyOut, tallyOutAfterTran);

        //checking cancel condition and check tally
        endHibernate();
        // The session is ended before the cancel and reopened afterwards, so the reads below come
        // from a fresh session.
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        Long toCountAfterCancel = eoi.getEqoiTally();
        // No tally task ran, so the cancel has nothing to undo and the tally still equals the
        // baseline.
        assertEquals(toCountAfterCancel, tallyOutAfterTran);

        endHibernate();
    }

    /*
    * task is not included at the first stage, tally out count remains same after the transaction is cancelled
    * */
    public void testTranOkAtFirstStageTaskNotIncl() {
        final String CTR_ID = "TOTN1838322";
        final String TRUCK_ID = "TOTNTR02";
        final String TRUCKING_CMP = "ACME";


        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TOFTNI01", "TOFTNI01");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided");
        reTran.excludeTask("RejectDriverUnknown");
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        // With every reject task and AdjustTally blocked, the transaction ends the office stage OK
        // and the tally is not changed.
        reTran.excludeTask("AdjustTally"); //block the execution of this task

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);


        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        // The tally is unchanged after an OK office stage, because the only task that moves it was
        // blocked.
        assertEquals(tallyOut, tallyOutAfterTran);

        //checking cancel condition and check tally
        endHibernate();
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        Long toCountAfterCancel = eoi.getEqoiTally();
        // The cancel of a transaction that never ran AdjustTally leaves the tally at the baseline.
        assertEquals(toCountAfterCancel, tallyOutAfterTran);

        endHibernate();
    }

    /*
    * update tally at first stage when task is included for executing, then cancel the transaction; tally out count changes
    * */
    public void testTranOkAtFirstStageTaskIncl() {
        final String CTR_ID = "TOFI1548322";
        final String TRUCK_ID = "TOFITR06";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TOFTIF25", "TOFTIF25");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided"); //block the execution of this task
        reTran.excludeTask("RejectDriverUnknown");  //block the execution of this task
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        // Here AdjustTally is the only task left running at the office stage, so any change in the
        // tally comes from it.
        reTran.includeTask("AdjustTally");  //don't block execution of this task

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);


        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is executed for this transaction
        assertTrue("AdjustTally Executed For transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        // Long.valueOf(tallyOut + 1) unboxes, so the baseline tally must be non-null; a baseline
        // of 7 gives 8 after the office stage.
        assertEquals(Long.valueOf(tallyOut + 1), tallyOutAfterTran);

        //checking cancel condition and check tally
        endHibernate();
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // The cancel reverses exactly the one increment; 8 after the transaction goes back to 7,
        // the baseline.
        Long toCountAfterCancel = eoi.getEqoiTally();
        //cancel undoes the executed task, tally will be decreased
        assertEquals(toCountAfterCancel, Long.valueOf(tallyOutAfterTran - 1));

        endHibernate();
    }

    /*
    * update tally at first stage, send the transaction to trouble at second stage and cancel it
    * task is included at first stage, tally out count changes
    * */
    public void testTranTroubleAtSecondStageTaskInclAtFirstStage() {
        final String CTR_ID = "TTSI1524322";
        final String TRUCK_ID = "TTSITR06";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TTSTIF08", "TTSTIF08");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided"); //block the execution of this task
        reTran.excludeTask("RejectDriverUnknown");  //block the execution of this task
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        reTran.includeTask("AdjustTally");  //don't block execution of this task

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is executed for this transaction
        assertTrue("AdjustTally not included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(Long.valueOf(tallyOut + 1), tallyOutAfterTran); //tally count get added 1

        endHibernate();
        // Moves this same transaction on to the callup stage; the handler below resumes it by key
        // and does not create a new one.
        reTran.proceedToCallup();

        //RE transaction
        reTran = getTestRETruckTransactionCallup(tranGkey);
        // At callup the transaction goes to trouble after AdjustTally has already run at the
        // office stage.
        reTran.includeTask("RejectDriverNotProvided"); //sends the transaction to trouble

        // Only the truck visit is set again, because container, seal, booking and order item stay
        // on the resumed transaction.
        reTran.setTruckVisitDetails(truckVisitGkey).submitTransactionSendToTrouble();

        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking trouble condition and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // AdjustTally stays recorded from the office stage even though callup ended in trouble, so
        // the cancel still has an increment to undo.
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
        //Adjust is executed for this transaction
        assertTrue("AdjustTally not included For transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        //checking cancel condition and check tally
        endHibernate();
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // tallyOutAfterTran still holds the office-stage value (baseline + 1); cancelling from
        // trouble at callup brings it back to the baseline.
        Long toCountAfterCancel = eoi.getEqoiTally();
        assertEquals(toCountAfterCancel, Long.valueOf(tallyOutAfterTran - 1));

        endHibernate();
    }

    /*
    * proceed to second stage, where the transaction goes to trouble, then cancel it
    * task is included at second stage only, tally out count does not change
    * */
    public void testTranTroubleAtSecondStageTaskInclAtSecondStage() {
        final String CTR_ID = "TSIS3224322";
        final String TRUCK_ID = "TSISTR06";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TTSTIS22", "TTSTIS22");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided"); //block the execution of this task
        reTran.excludeTask("RejectDriverUnknown");  //block the execution of this task
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        // Blocked at the office stage, so this test can show that including AdjustTally only at
        // callup does not count when callup goes to trouble.
        reTran.excludeTask("AdjustTally");  //block the execution of this task

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally is same at first stage

        endHibernate();
        reTran.proceedToCallup();
        //RE transaction
        reTran = getTestRETruckTransactionCallup(tranGkey);
        reTran.includeTask("RejectDriverNotProvided"); //sends the transaction to trouble
        // Included at callup, but the reject task sends the transaction to trouble first, so
        // AdjustTally never runs at either stage.
        reTran.includeTask("AdjustTally");  //don't block execution of this task

        reTran.setTruckVisitDetails(truckVisitGkey).submitTransactionSendToTrouble();
        assertNotNull(tranGkey);
        startHibernateAtYard1111();

        //checking trouble condition and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included For transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        //checking cancel condition and check tally
        endHibernate();
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernateAtYard1111();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // Neither stage ran AdjustTally, so the cancel leaves the tally at the baseline.
        Long toCountAfterCancel = eoi.getEqoiTally();
        //task was never executed, tally stays the same after cancel
        assertEquals(toCountAfterCancel, tallyOutAfterTran);

        endHibernate();
    }


    /*
    * proceed to second stage, execute the task there and cancel after executed task
        * */
    public void testTranOkAtSecondStageTaskInclAtSecondStage() {
        final String CTR_ID = "TOIS1224322";
        final String TRUCK_ID = "TOISTR08";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);


        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TOSTIS23", "TOSTIS23");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided");
        reTran.excludeTask("RejectDriverUnknown");
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        // Blocked at the office stage, so the only increment can come from the callup stage.
        reTran.excludeTask("AdjustTally");

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        endHibernate();

        reTran.proceedToCallup();

        //RE transaction
        reTran = getTestRETruckTransactionCallup(tranGkey);
        reTran.excludeTask("AssignExchangeLane"); //block the execution of this task
        reTran.excludeTask("NotifyXpsOfExchangeLane");
        // AdjustTally runs only at callup in this test; with no reject task included, the stage
        // ends OK.
        reTran.includeTask("AdjustTally");  //don't block execution of this task

        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is executed for this transaction
        assertTrue("AdjustTally not included For transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        // Reassigned so that the decrement checked after the cancel is measured from the callup
        // value (baseline + 1), not the office value.
        tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(Long.valueOf(tallyOut + 1), tallyOutAfterTran); //tally count get added 1

        //checking cancel condition and check tally
        endHibernate();
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);
        startHibernate();
        startTransaction();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // The increment made at callup is undone by the cancel; baseline 4 goes to 5 at callup and
        // back to 4.
        Long toCountAfterCancel = eoi.getEqoiTally();
        //when transaction reach advanced stage tally count changes, after cancel
        //tally will decrease
        assertEquals(toCountAfterCancel, Long.valueOf(tallyOutAfterTran - 1));

        endHibernate();
    }


    /*
   * proceed till yard and cancel after executed task
       * */
    public void testTranCompTaskInclAtFinalStage() {
        final String CTR_ID = "TOLI3424322";
        final String TRUCK_ID = "TOLITR53";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TOLIB322", "TOLSIS3");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided");
        reTran.excludeTask("RejectDriverUnknown");
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        reTran.excludeTask("AdjustTally");

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        endHibernate();

        reTran.proceedToCallup();

        //RE transaction
        reTran = getTestRETruckTransactionCallup(tranGkey);
        reTran.excludeTask("AssignExchangeLane"); //block the execution of this task
        reTran.excludeTask("NotifyXpsOfExchangeLane");
        // AdjustTally is blocked at both office and callup, so only the yard stage can change the
        // tally.
        reTran.excludeTask("AdjustTally");
        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

        startHibernateAtYard1111();

        //checking transaction status and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        endHibernate();

        // Moves the transaction on to the yard stage, which completes it.
        reTran.proceedToYard();
        //RE transaction
        reTran = getTestRETruckTransactionYard(tranGkey);
        // The only stage in this test where AdjustTally may run.
        reTran.includeTask("AdjustTally");

        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

        startHibernateAtYard1111();

        //checking transaction status and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        //Adjust is executed for this transaction
        assertTrue("AdjustTally not included For transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(Long.valueOf(tallyOut + 1), tallyOutAfterTran); //tally count get added 1

        //checking cancel condition and check tally
        endHibernate();
        // Cancelled by transaction key while the transaction is COMPLETE; the cancel still
        // reverses the increment made at the yard.
        cancelTransaction(tranGkey);
        startHibernate();
        startTransaction();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // Baseline 2 becomes 3 at the yard and goes back to 2 after the cancel.
        Long toCountAfterCancel = eoi.getEqoiTally();
        //tally will decrease as task at final stage was executed, this operation undo executed task
        assertEquals(toCountAfterCancel, Long.valueOf(tallyOutAfterTran - 1));

        endHibernate();
    }

    /*
       * proceed till yard and cancel after transaction at yard
    */
    public void testTranCompTaskNotIncl() {
        final String CTR_ID = "TCTNI424322";
        final String TRUCK_ID = "TCTNIR13";
        final String TRUCKING_CMP = "ACME";

        purgeUnit(CTR_ID);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RE);

        createTruck(TRUCK_ID);
        createContainer(CTR_ID);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(CTR_ID);
        assertNotNull(ctr);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_CMP);
        assertNotNull(truckingCompany);

        Booking bkg = getBooking("TCTNI13", "TCNIS3");

        assertNotNull(bkg);

        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();
        Long tallyOut = eoi.getEqoiTally();

        endHibernate();

        //truck Visit hierarchy
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        //RE transaction
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();

        //tasks to include or exclude
        reTran.excludeTask("RejectDriverNotProvided");
        reTran.excludeTask("RejectDriverUnknown");
        reTran.excludeTask("RejectGrossWeightRequired");
        reTran.excludeTask("RejectCommodityRequired");
        // AdjustTally is blocked at every stage of this test, including the yard, so the tally
        // must equal the baseline throughout.
        reTran.excludeTask("AdjustTally");

        //RE transaction
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE)
                .setContainer(CTR_ID).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoi.getEqboiGkey()).setNotes()
                .submitTransaction();

        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();

        //checking transaction status and executed task
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status not Ok", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        Long tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        endHibernate();

        reTran.proceedToCallup();

        //RE transaction
        reTran = getTestRETruckTransactionCallup(tranGkey);
        reTran.excludeTask("AssignExchangeLane"); //block the execution of this task
        reTran.excludeTask("NotifyXpsOfExchangeLane");
        reTran.excludeTask("AdjustTally");
        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

        startHibernateAtYard1111();

        //checking transaction status and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status in trouble", TranStatusEnum.OK, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        endHibernate();

        reTran.proceedToYard();
        //RE transaction
        reTran = getTestRETruckTransactionYard(tranGkey);
        // Blocked at the yard as well, so the transaction completes without AdjustTally ever
        // having run.
        reTran.excludeTask("AdjustTally");

        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();

        startHibernateAtYard1111();

        //checking transaction status and executed task
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction status is not complete", TranStatusEnum.COMPLETE, tran.getTranStatus());
        //Adjust is not executed for this transaction
        assertFalse("AdjustTally included for transaction", RoadBizUtil.isBizTaskIncludedForTran(tran, "AdjustTally"));

        assertNotNull(tran.getTranEqoItem());
        tallyOutAfterTran = tran.getTranEqoItem().getEqoiTally();
        assertEquals(tallyOut, tallyOutAfterTran); //tally count remains same

        //checking cancel condition and check tally
        endHibernate();
        // Cancelling a completed transaction that never ran AdjustTally has no tally change to
        // undo.
        cancelTransaction(tranGkey);
        startHibernate();
        startTransaction();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        //check the status of transaction
        assertEquals("Transaction not cancelled", TranStatusEnum.CANCEL, tran.getTranStatus());
        //get order again, to get changed EqboiTally
        eoi = (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eoiGkey);
        // The tally after the cancel equals the value at completion, which is still the baseline.
        Long toCountAfterCancel = eoi.getEqoiTally();
        //tally will remain same as the task was never executed
        assertEquals(toCountAfterCancel, tallyOutAfterTran);

        endHibernate();
    }
}
