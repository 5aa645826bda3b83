/*
 * Drives truck gate transactions through the road test handlers to check how own-chassis entries
 * are validated, as a JUnit 3 suite. Each test builds its reference data in a persistence session
 * bracketed by startHibernateAtYard1111 and endHibernate. It closes that session before using the
 * visit and transaction handlers. A truck visit is created first and its key is passed to every
 * transaction in that test. Each transaction handler gets its includeTask and excludeTask
 * selections, then its field setters, then a submit call. Multi-stage tests reload the
 * TruckTransaction by key in a fresh session after each stage to check its status.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The class holds no fields, so tests share no in-memory state. Every identifier, handler and key
 * is a local of the test method that uses it. The only coupling between tests is persistent data:
 * some order, equipment type and container identifiers are reused by more than one test.
 */
public class OwnChassisValidationsSaTestSuite extends RoadBaseTestCase {

    /**
     * TestSuite(Class) in JUnit 3 uses this String constructor to make one instance per test
     * method, passing the method name. The name goes unchanged to RoadBaseTestCase.
     */
    public OwnChassisValidationsSaTestSuite(String inS) {
      super(inS);
    }

    /**
     * JUnit 3's TestSuite(Class) collects the public void no-argument methods whose names start
     * with "test". The method whose name starts with "donottest" is therefore left out of the
     * suite.
     */
    public static Test suite() {
      return new TestSuite(OwnChassisValidationsSaTestSuite.class);
    }

    /**
     * Adds nothing to the inherited setup. All per-test data (trucks, containers, yard units,
     * orders, equipment types) is created inside each test body, not here.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Adds nothing to the inherited teardown. Nothing created by the tests is removed here. Each
     * test instead calls purgeUnit and cancelTransaction on its own container ids before creating
     * them again.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /*
     * A receive transaction entered with an own chassis must not create chassis equipment for it.
     */
    public void testNoEquipmentCreatedForOwnChassis() {
        // The own chassis id is chosen so that no chassis record with that number exists before
        // the test runs. The lookup after the session opens asserts this, so a leftover chassis
        // record would fail the test before any transaction is sent.
        final String TRUCK_ID = "NEOCW14";
        final String TRUCKING_COMPANY = "ACME";
        final String RE_CTR_ID = "NECFOC5452";
        final String OWN_CHASSIS_ID = "OWNCHS9330";

        // Cleanup runs before creation. purgeUnit and cancelTransaction for the RE subtype are
        // called on the container id first, and only then are the truck and container created.
        purgeUnit(RE_CTR_ID);
        cancelTransaction(RE_CTR_ID, TranSubTypeEnum.RE);

        // createTruck and createContainer are called before startHibernateAtYard1111. They
        // therefore run outside the session this test opens, and the test only reads the results
        // back afterwards through the find methods.
        createTruck(TRUCK_ID);

        createContainer(RE_CTR_ID);

        // This session serves only as a lookup and precondition phase. The container and the
        // trucking company must both be found, or the assertNotNull calls stop the test before any
        // gate handler is used.
        startHibernateAtYard1111();
        Container reCtr = Container.findContainer(RE_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(reCtr);
        assertNotNull(truckingCompany);

        // getBooking receives the same string for both arguments. The result is only checked for
        // null here; later the booking supplies getEqboNbr for the transaction and is the owner of
        // the order item.
        Booking bkg = getBooking("NECFOC32", "NECFOC32");
        assertNotNull(bkg);

        // The order item is found or created for this booking, with the value 100 and the
        // equipment type found or created for "2200". Its key is read now, while the session is
        // open, and kept as a plain Long for the handler later.
        EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100), EquipType.findOrCreateEquipType("2200"));
        Long eoiGkey = eoi.getEqboiGkey();

        // Precondition: no chassis record for the own chassis id. The same lookup is repeated
        // after the in-gate stage, and the assertNull calls expect the answer not to change.
        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);

        // The session is closed before any handler runs. truckingCompany.getBzuGkey() and
        // bkg.getEqboNbr() are called after this point, on objects that were loaded while the
        // session was open.
        endHibernate();

        // The visit is created with next stage "office". Its details key is the link for every
        // transaction below, each of which passes it to setTruckVisitDetails.
        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // The task selection excludes the driver, gross weight and commodity rejections, so those
        // inputs need not be supplied. It includes RejectChassisUnknown and CreateNewChassis, so
        // the test's later assertNull checks run with chassis creation turned on in the task set.
        TestTruckTransactionHandler reTran = getTestRETruckTransaction();
        reTran.excludeTask("RejectDriverNotProvided").excludeTask("RejectDriverUnknown").
               excludeTask("RejectGrossWeightRequired").excludeTask("RejectCommodityRequired").
               includeTask("RejectChassisUnknown").includeTask("CreateNewChassis");
        // setIsOwnChassis(true) is the input under test. The remaining setters supply container,
        // chassis number, seal, booking number and order item key. submitTransaction is called
        // without a message key, unlike the rejection cases further down, which pass one.
        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE).setContainer(RE_CTR_ID).setChassis(OWN_CHASSIS_ID).
               setIsOwnChassis(true).setSeal("S1").setBooking(bkg.getEqboNbr()).setOrderItem(eoiGkey).setNotes().submitTransaction();
        Long tranGkey = reTran.getTranGkey();
        assertNotNull(tranGkey);
        // A new session is opened only to load the transaction by the key the handler reported.
        // The cast is needed because HibernateApi.load returns a general type. At this stage the
        // status must be OK.
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());

        // This is the main check: after the in-gate transaction, with CreateNewChassis included
        // and an OK status, the chassis lookup for the own chassis id still returns null.
        chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        // proceedToCallup is called on the in-gate handler before a new handler is fetched for the
        // callup stage by transaction key. The lane-assignment tasks are excluded there, and the
        // status after callup must still be OK.
        reTran.proceedToCallup();
        reTran = getTestRETruckTransactionCallup(tranGkey);
        reTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane");
        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        // The yard stage follows the same pattern, with proceedToYard on the callup handler and
        // then a yard handler for the same key. The expected status sequence across the three
        // stages is OK, OK, COMPLETE.
        reTran.proceedToYard();
        reTran = getTestRETruckTransactionYard(tranGkey);
        reTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.COMPLETE, tran.getTranStatus());
        endHibernate();
    }
    
    /*
     * A DM transaction is entered with an own chassis at the in gate. When a different own chassis is entered
     * at the out gate the transaction goes to trouble with an own chassis mismatch.
     */
    public void testRejectOwnChassisNotLeavingForDMTran() {
        // The notes value is derived from the container id: with DM_CTR_ID "OCNLU32192" it becomes
        // "QACTR#OCNLU32192". The DM tests that call setNotes build their notes this way.
        final String TRUCK_ID = "OCNL001";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCNLU32192";
        final String OWN_CHASSIS_ID = "OWNNL1270";
        final String OWN_CHASSIS_ANOTHER = "OCNL39292";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        // Cleanup uses the DM subtype here, matching the transaction type this test sends, where
        // the first test used RE.
        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        // DM tests call createStorageUnitInYard after createContainer. The RE test above does not,
        // because its container arrives at the gate rather than leaving the yard.
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The delivery order is fetched by a fixed id. The same id "OCNL001" is also used by
        // testRejOwnChsNotLeavingTaskExcludedForDMTran, so both tests work against one order. The
        // order item takes its equipment type from the container just found.
        EquipmentDeliveryOrder edo = getEDO("OCNL001");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        // Precondition: no chassis record yet for the in-gate own chassis id. The same check is
        // repeated after the in-gate stage to show that the DM transaction did not create one
        // either.
        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // The DM task selection excludes empty-container selection, order reservation and hold
        // checks, the vessel-departure rejection, the driver checks, and attaching the order to
        // the unit. Only the chassis-unknown rejection is explicitly included. Every DM test in
        // this suite starts from this same exclusion list.
        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectChassisUnknown");
        // setContainerAssigned is used here, where the RE test used setContainer. The own chassis
        // number OWN_CHASSIS_ID is what the out-gate stage will later be compared against.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setNotes(NOTES).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());

        chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        // The callup stage is identical to the RE test: proceedToCallup, a new callup handler
        // keyed by tranGkey, lane tasks excluded, and an OK status afterwards.
        dmTran.proceedToCallup();
        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();
        dmTran = getTestDMTruckTransactionYard(tranGkey);
        // RejectOwnChassisNotLeaving is included only at the yard stage, because the comparison
        // needs the in-gate value. Worked case: in gate "OWNNL1270", out gate "OCNL39292", a
        // different number while still own chassis, so the test expects trouble keyed by
        // GATE__OWN_CHS_MISMATCH.
        dmTran.includeTask("RejectOwnChassisNotLeaving");
        dmTran.setTruckVisitDetails(truckVisitGkey).setContainer(DM_CTR_ID).setChassis(OWN_CHASSIS_ANOTHER).setIsOwnChassis(true).
                submitTransactionSendToTrouble(RoadPropertyKeys.GATE__OWN_CHS_MISMATCH);
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        // The status must now be TROUBLE, not COMPLETE. This distinguishes sending to trouble from
        // a plain rejection, which the later tests check only through the submit key.
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
        endHibernate();
    }

    /*
     * A DM transaction is entered with an own chassis at the in gate. When no chassis number is entered
     * at the out gate the transaction goes to trouble with an own chassis mismatch.
     */
    public void testRejOwnChsNotLeavingValNotEnteredAtOutgate() {
        // This test repeats the previous flow with different identifiers and a different order id,
        // "OCNL556". The only change that matters is the chassis value entered at the out gate.
        final String TRUCK_ID = "OCNL021";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCNLU35692";
        final String OWN_CHASSIS_ID = "OWNNL5570";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        EquipmentDeliveryOrder edo = getEDO("OCNL556");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectChassisUnknown");
        // At the in gate the own chassis number "OWNNL5570" is supplied together with
        // setIsOwnChassis(true), so a non-null value is on record before the yard stage.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
                setChassis(OWN_CHASSIS_ID).setNotes(NOTES).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());

        // The in-gate stage must still leave no chassis record for the own chassis number, and the
        // status must be OK before callup.
        chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        dmTran.proceedToCallup();
        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();
        dmTran = getTestDMTruckTransactionYard(tranGkey);
        // With RejectOwnChassisNotLeaving included, setChassis(null) at the out gate is compared
        // against "OWNNL5570" from the in gate. The test expects that null-against-value pair to
        // count as a mismatch and send the transaction to trouble.
        dmTran.includeTask("RejectOwnChassisNotLeaving");
        dmTran.setTruckVisitDetails(truckVisitGkey).setContainer(DM_CTR_ID).setChassis(null).setIsOwnChassis(true).
                submitTransactionSendToTrouble(RoadPropertyKeys.GATE__OWN_CHS_MISMATCH);
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
        endHibernate();
    }

    /*
     * A DM transaction is entered as own chassis but without a chassis number at the in gate. When an own chassis
     * number is entered at the out gate the transaction goes to trouble with an own chassis mismatch.
     */
    public void testRejOwnChsNotLvngNoValAtIngateValEnteredAtOutgate() {
        // This test mirrors the previous one with the roles swapped: the in gate gets no chassis
        // number, and the out gate gets one.
        final String TRUCK_ID = "OCNL036";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCNLU35687";
        final String OWN_CHASSIS_ID = "OWNNL5587";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        EquipmentDeliveryOrder edo = getEDO("OCNL5587");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectChassisUnknown");
        // setChassis(null) with setIsOwnChassis(true) at the in gate is still expected to end with
        // status OK, even though RejectChassisUnknown is included. An own-chassis flag without a
        // number is therefore accepted at the in gate.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
                setChassis(null).setNotes(NOTES).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());

        // OWN_CHASSIS_ID was never sent at the in gate. This lookup confirms that nothing else
        // created a chassis under that number before the out gate first supplies it.
        chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        dmTran.proceedToCallup();
        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();
        dmTran = getTestDMTruckTransactionYard(tranGkey);
        // Worked case: in gate null, out gate "OWNNL5587". The test expects the same
        // GATE__OWN_CHS_MISMATCH trouble as when two different numbers are given, so the check is
        // not skipped when the in-gate value is empty.
        dmTran.includeTask("RejectOwnChassisNotLeaving");
        dmTran.setTruckVisitDetails(truckVisitGkey).setContainer(DM_CTR_ID).setChassis(OWN_CHASSIS_ID).setIsOwnChassis(true).
                submitTransactionSendToTrouble(RoadPropertyKeys.GATE__OWN_CHS_MISMATCH);
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
        endHibernate();
    }
    
    /*
     * A DM transaction is entered with an own chassis at the in gate. With the "RejectOwnChassisNotLeaving" task
     * excluded at the out gate, a different own chassis is accepted and the transaction completes with that chassis.
     */
    public void testRejOwnChsNotLeavingTaskExcludedForDMTran() {
        // This uses the same shape as testRejectOwnChassisNotLeavingForDMTran, with two different
        // own chassis numbers. The yard stage excludes the mismatch task instead of including it.
        final String TRUCK_ID = "OCNLTE081";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCNLTEU757";
        final String OWN_CHASSIS_ID = "OWNNLTE5";
        final String OWN_CHASSIS_ANOTHER = "OCNLTE922";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The delivery order id "OCNL001" is the same one testRejectOwnChassisNotLeavingForDMTran
        // uses. findOrCreateOrderItem is called on it again with this test's container type.
        EquipmentDeliveryOrder edo = getEDO("OCNL001");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectChassisUnknown");
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setNotes(NOTES).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);

        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());

        chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        dmTran.proceedToCallup();
        dmTran = getTestDMTruckTransactionCallup(tranGkey);
        dmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane");
        dmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        endHibernate();

        dmTran.proceedToYard();
        dmTran = getTestDMTruckTransactionYard(tranGkey);
        // With RejectOwnChassisNotLeaving excluded, the yard submit passes no message key. The
        // mismatch that sends the earlier test to trouble is therefore expected to pass here.
        dmTran.excludeTask("RejectOwnChassisNotLeaving");
        dmTran.setTruckVisitDetails(truckVisitGkey).setContainer(DM_CTR_ID).setChassis(OWN_CHASSIS_ANOTHER).setIsOwnChassis(true).
                submitTransaction();
        startHibernateAtYard1111();
        tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        // The transaction must reach COMPLETE, and getTranChsNbr must equal the out-gate value.
        // Worked case: in gate "OWNNLTE5", out gate "OCNLTE922", stored chassis number
        // "OCNLTE922". The out-gate entry replaces the in-gate one.
        assertEquals(TranStatusEnum.COMPLETE, tran.getTranStatus());
        assertEquals(OWN_CHASSIS_ANOTHER, tran.getTranChsNbr());
        endHibernate();
    }

    /*
     * With the "RejectOwnChassisNotAllowed" task included, a DM transaction entered with an own chassis
     * is rejected because own chassis are not allowed.
     */
    public void testRejectOwnChassisNotAllowedDMTran() {
        // This test and the ones after it stop after the in-gate submit. They check a single
        // validation through the message key passed to submitTransaction, and never run callup or
        // yard.
        final String TRUCK_ID = "OCNA001";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCNAG32945";
        final String OWN_CHASSIS_ID = "OWNNA1945";

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        EquipmentDeliveryOrder edo = getEDO("OCNA067");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // RejectOwnChassisNotAllowed is included alongside RejectChassisUnknown. No notes are set
        // in this test, unlike the multi-stage DM tests.
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisNotAllowed").
               includeTask("RejectChassisUnknown");

        // submitTransaction receives GATE_OWN_CHASSIS_NOT_ALLOWED, the key the test expects the
        // rejection to carry. Here the own chassis number is not in the system, as the earlier
        // assertNull shows.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_OWN_CHASSIS_NOT_ALLOWED);

          // The test still requires a transaction key after the expected rejection. The handler
          // must therefore report a key for a rejected transaction as well.
          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * A DM transaction entered with an own chassis whose owner and operator is a line is rejected.
     */
    public void testRejectOwnChassisOwnedByLineDMTran() {

        // The fixed string "MSC" is used only as the code passed to findOrCreateLineOperator. The
        // test relies on nothing else about it.
        final String TRUCK_ID = "OCHL004";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCHL89325";
        final String OWN_CHASSIS_ID = "OCHL4532";
        final String LINE = "MSC";

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        // This is the one test that creates the own chassis before the transaction. The later
        // lookup uses assertNotNull, where the other tests use assertNull.
        createChassis(OWN_CHASSIS_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The line operator is found or created in the same session where the chassis is updated,
        // so both objects are available to the EquipmentState calls below.
        LineOperator line = LineOperator.findOrCreateLineOperator(LINE);
        assertNotNull(line);

        EquipmentDeliveryOrder edo = getEDO("OCHL0327");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNotNull(chs);
        // Both operator and owner of the chassis are set to the same line, with TESTING as the
        // data source. This is done before endHibernate, so it happens before the in-gate
        // transaction reads the chassis.
        EquipmentState.upgradeEqOperator(chs, line, com.talbero.argo.business.atoms.DataSourceEnum.TESTING);
        EquipmentState.upgradeEqOwner(chs, line, com.talbero.argo.business.atoms.DataSourceEnum.TESTING);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // Only RejectOwnChassisOwnedByLine is added to the standard DM exclusions.
        // RejectChassisUnknown is not included here, because the chassis does exist.
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisOwnedByLine");
        // The expected key is GATE_OWN_CHASSIS_OWNED_BY_LINE. Taken with the next test, the case
        // is chosen by chassis data: a chassis whose owner and operator are the line is rejected,
        // and a chassis that does not exist is not.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_OWN_CHASSIS_OWNED_BY_LINE);
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }

    /*
     * Verify that if an inbound DM transaction is created with an own chassis and the chassis does not have any
     * Eq Owner/Operator information, then the transaction should not reject the inbound transaction.
     */
    public void testRejectOwnChassisOwnedByLineWithNoChsEquip() {

        final String TRUCK_ID = "OCHLNE04";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "OCHLNE9325";
        final String OWN_CHASSIS_ID = "OCHLNE532";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The order id "OCHL0327" is shared with testRejectOwnChassisOwnedByLineDMTran, so this
        // test reuses that order.
        EquipmentDeliveryOrder edo = getEDO("OCHL0327");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        // Unlike the previous test, no chassis is created and no owner or operator is set. The
        // lookup must return null, so the owned-by-line task has no equipment record to inspect.
        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisOwnedByLine");
        // The task set is the same as in the rejecting test, but here submitTransaction is called
        // without a message key and with notes set. This is the non-rejecting counterpart of the
        // owned-by-line case.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
                setChassis(OWN_CHASSIS_ID).setNotes(NOTES).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }

    /*
     * A DM transaction entered with an own chassis but no chassis type is rejected as an unknown chassis type.
     */
    public void testRejChsTypeMismatchEquipTypeNotSpecified() {

        // This test and the next cover RejectOwnChassisTypeMismatch with no usable chassis type:
        // first with none entered, then with a code that is not in the system.
        final String TRUCK_ID = "CTMNET01";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "CTMNET015";
        final String OWN_CHASSIS_ID = "CTMNET564";

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The order id "CTMNET327" is used again by testRejChsTypeMismatchNoEquipTypeInSystem.
        EquipmentDeliveryOrder edo = getEDO("CTMNET327");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        // Only RejectOwnChassisTypeMismatch is added to the standard DM exclusions. The
        // chassis-unknown rejection is not included in any of the type-mismatch tests.
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // setChsType is never called, so the transaction carries an own chassis number but no
        // chassis type. The expected key is GATE_UNKNOWN_CHASSIS_TYPE.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_UNKNOWN_CHASSIS_TYPE);

        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }

    /*
     * The chassis type entered for the own chassis does not exist in the system
     */
    public void testRejChsTypeMismatchNoEquipTypeInSystem() {

        final String TRUCK_ID = "ETNIS01";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "ETNIS345";
        final String OWN_CHASSIS_ID = "ETNIS7434";
        // CHS_EQ_TYPE is read only with findEquipType, never findOrCreateEquipType, so this test
        // creates no type under that code.
        final String CHS_EQ_TYPE = "CH00";

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        EquipmentDeliveryOrder edo = getEDO("CTMNET327");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        // Precondition: the chassis type code must not exist. The assertNull fails the test if any
        // earlier run or other test has created it.
        EquipType eqType = EquipType.findEquipType(CHS_EQ_TYPE);
        assertNull(eqType);

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
               excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
               excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
               excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The missing code is sent through setChsType. The expected key is the same
        // GATE_UNKNOWN_CHASSIS_TYPE as when no type is given at all, so both inputs lead to the
        // same rejection.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
               setChassis(OWN_CHASSIS_ID).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
               setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_UNKNOWN_CHASSIS_TYPE);
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }
    /*
     * Chassis with a 40ft nominal length that fits 45ft containers is used to accommodate a container with a 45ft nominal length
     */
    public void testChsTypeMismatchFor45FtCtr40FtChs45Allowable() {
        // From here on, each test sets up one container equipment type and one or more chassis
        // equipment types. It then sends own-chassis DM transactions with
        // RejectOwnChassisTypeMismatch included and checks which submits carry a rejection key.
        final String TRUCK_ID = "TR4540";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "CTR45CHS40";
        final String OWN_CHASSIS_ID = "CHS45CTR40";
        final String CTR_EQ_TYPE = "L5G9";
        final String CHS_EQ_TYPE = "40C0";
        final String NOTES = "QACTR#" + DM_CTR_ID;

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);
        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        // The container type is found or created, and the test asserts it has nominal length
        // NOM45. upgradeEqType then moves the container to that type with TESTING as the data
        // source, so the order item below is built on the new type.
        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM45, ctrEqType.getEqtypNominalLength());
        dmCtr.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        // The chassis type is marked as class CHASSIS with EQTYP_FITS45 set to true. The
        // assertions read the values back: nominal length NOM40 and fits45() true. Its length is
        // not set here, so it is whatever findOrCreateEquipType gives that code.
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS45, true);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits45());
        // The session is closed and reopened right after the equipment-type changes. The order
        // lookup and chassis check that follow therefore run in a separate session from the one
        // that made the changes.
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CHS45CTR40");
        assertNotNull(edo);
        // dmCtr was loaded in the previous session. Its getEqEquipType() is read after the upgrade
        // to CTR_EQ_TYPE, so the order item is keyed to the NOM45 type.
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // Worked case: container NOM45 on a NOM40 chassis with fits45 true. submitTransaction is
        // called with no message key, so the test expects the type-mismatch task to accept this
        // pairing.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
                setChassis(OWN_CHASSIS_ID).setNotes(NOTES).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }

    /*
     * Chassis with a 40ft nominal length is used to accommodate a container with a 45ft nominal length but the chassis is not specified to
     * fit45ft containers
     */
    public void testChsTypeMismatchFor45FtCtr40FtChs45NtAllowable() {
        final String TRUCK_ID = "TR4541";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID = "CRN45CHS40";
        final String OWN_CHASSIS_ID = "CHS45CTRN40";
        final String CTR_EQ_TYPE = "L5G9";
        final String CHS_EQ_TYPE = "4000";

        purgeUnit(DM_CTR_ID);
        cancelTransaction(DM_CTR_ID, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);
        createContainer(DM_CTR_ID);
        createStorageUnitInYard(DM_CTR_ID);

        startHibernateAtYard1111();
        Container dmCtr = Container.findContainer(DM_CTR_ID);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM45, ctrEqType.getEqtypNominalLength());
        dmCtr.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // The chassis type here uses a different code and sets EQTYP_FITS45 to false. The asserts
        // again require NOM40, now with fits45() false. The same NOM45 container type "L5G9" is
        // used as before.
        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS45, false);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType.getEqtypNominalLength());
        assertEquals(false, chsEqType.fits45());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CHX45CTR40");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // Worked case: container NOM45 on a NOM40 chassis with fits45 false. The expected key is
        // GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH. The fits45 flag alone separates this
        // outcome from the previous test's.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID).
                setChassis(OWN_CHASSIS_ID).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH);

          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Two 20ft containers are entered on the same 40ft own chassis that fits 20ft containers;
     * both transactions are accepted.
     */
    public void testChsTypeMismatchTwo20FtCtrsOnOne40FtChassis() {
        // Both containers ride the same truck visit, so the two transactions below share
        // truckVisitGkey. The test checks whether the second can use a chassis the first already
        // occupies.
        final String TRUCK_ID = "TM78X9";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMM220";
        final String DM_CTR_ID_2 = "CHSCTRMM221";
        final String OWN_CHASSIS_ID = "CHSMOML40";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "4000";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // The chassis type is asserted NOM40 with fits20 set to true. That flag is what the test
        // relies on for the 20-foot containers to be accepted.
        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHS40");
        assertNotNull(edo);
        // One order item, built from dmCtr1's type, serves both transactions. Both containers were
        // upgraded to the same "2200" type, so dmCtr2 needs no item of its own.
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        // The first container goes onto OWN_CHASSIS_ID through a full handler setup and a submit
        // without a message key.
        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID).setChsType(CHS_EQ_TYPE).setNotes(NOTES1).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

        // A fresh handler is needed for the second transaction. It repeats the task selection and
        // names the same chassis and visit. Worked case: NOM20 plus NOM20 on a NOM40 chassis that
        // fits 20 is expected to be accepted, since no key is passed.
        dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                setChassis(OWN_CHASSIS_ID).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).setBooking(edo.getEqboNbr()).
                setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
        // Only the key of the last handler is checked. The first transaction's outcome is
        // expressed only by its submit call having no message key.
        Long tranGkey = dmTran.getTranGkey();
        assertNotNull(tranGkey);
    }
    /*
     * Two 20ft containers are entered, each on its own 20ft own chassis; both transactions are accepted.
     */
    public void testChsTypeMismatchTwo20FtCtrsOnTwo20FtChassis() {
        final String TRUCK_ID = "TM4201";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMA220";
        final String DM_CTR_ID_2 = "CHSCTRMA221";
        final String OWN_CHASSIS_ID_1 = "CHSMM120";
        final String OWN_CHASSIS_ID_2 = "CHSMM220";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "20C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // The chassis type "20C0" is asserted NOM20 with fits20 true. Each of the two chassis
        // below carries one container.
        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHS20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        // Only OWN_CHASSIS_ID_1 is checked for absence before the visit. OWN_CHASSIS_ID_2 is used
        // without a precondition check.
        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID_1);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // Each transaction names a different chassis of the same type. Worked case: one NOM20
        // container per NOM20 chassis, two chassis in total, so no space conflict can arise and
        // both submits pass no key.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Same as testChsTypeMismatchTwo20FtCtrsOnTwo20FtChassis but the chassis numbers are given as assigned chassis
     */
    public void testChsTypeMismatchTwo20FtCtrsOnTwo20FtChsUseChsNbrReq() {
        // This test matches testChsTypeMismatchTwo20FtCtrsOnTwo20FtChassis except for its
        // identifiers and the use of setChassisAssigned.
        final String TRUCK_ID = "TM4271";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMA270";
        final String DM_CTR_ID_2 = "CHSCTRMA271";
        final String OWN_CHASSIS_ID_1 = "CHSMM170";
        final String OWN_CHASSIS_ID_2 = "CHSMM270";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "20C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHS20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID_1);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // setChassisAssigned replaces setChassis here and in the second transaction. This shows
        // that the type-mismatch handling accepts the chassis number given as assigned.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassisAssigned(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

         dmTran = getTestDMTruckTransaction();
         dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
         // The second transaction uses OWN_CHASSIS_ID_2 through setChassisAssigned. As in the
         // setChassis version, no message key is passed for either transaction.
         dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                setChassisAssigned(OWN_CHASSIS_ID_2).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

         Long tranGkey = dmTran.getTranGkey();
         assertNotNull(tranGkey);
    }
    /*
     * Two 20ft containers are entered on the same 20ft own chassis. The first transaction is accepted;
     * the second is rejected because there is no space left on the chassis.
     */
    public void testChsTypeMismatchTwo20FtCtrsOnOne20FtChassis() {
        // Both transactions name the same chassis, whose type is NOM20. The test checks the space
        // rule, not the length rule.
        final String TRUCK_ID = "TX1249";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "T2CO2FC01";
        final String DM_CTR_ID_2 = "T2CO2FC11";
        final String OWN_CHASSIS_ID = "CHXNOML20";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "25C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // The type code "25C0" is set as class CHASSIS with fits20 true. The assertion requires
        // its nominal length to be NOM20; the test relies on that assertion, not on the code.
        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHSX20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The first container is placed on the empty NOM20 chassis and is expected to pass, so no
        // message key is given.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID).setNotes(NOTES1).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Worked case: the NOM20 chassis already holds one NOM20 container from the same visit.
          // A second NOM20 container on it is expected to be rejected with
          // GATE_NO_SPACE_ON_CHS_FOR_CTR, a different key from the length mismatch.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_NO_SPACE_ON_CHS_FOR_CTR);
          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Same as testChsTypeMismatchTwo20FtCtrsOnOne20FtChassis but the chassis number is given as assigned chassis;
     * the second transaction is rejected because there is no space left on the chassis.
     */
    public void testChsTypeMismatch220FtCtrsOn120FtChsUseChsNbrReq() {
        // This test shares its truck, containers, chassis, chassis type and order id with
        // testChsTypeMismatchTwo20FtCtrsOnOne20FtChassis. The purge and cancel calls on both
        // container ids come first here as well.
        final String TRUCK_ID = "TX1249";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "T2CO2FC01";
        final String DM_CTR_ID_2 = "T2CO2FC11";
        final String OWN_CHASSIS_ID = "CHXNOML20";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "25C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHSX20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The first transaction puts the chassis number in through setChassisAssigned and is
        // submitted without a key.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassisAssigned(OWN_CHASSIS_ID).setNotes(NOTES1).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // With setChassisAssigned, the second container on the same NOM20 chassis is expected to
          // get the same GATE_NO_SPACE_ON_CHS_FOR_CTR key as in the setChassis version.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassisAssigned(OWN_CHASSIS_ID).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_NO_SPACE_ON_CHS_FOR_CTR);
          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Two 20ft containers are entered on a 40ft own chassis that does not fit 20ft containers;
     * both transactions are rejected because the chassis cannot accommodate the container length.
     */
    public void testChsTypeMismatchTwo20FtCtrsOnOne40FtChassis20FtNtAllowable() {
        final String TRUCK_ID = "TX5449";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "T2CO4FC01";
        final String DM_CTR_ID_2 = "T2CO4FC11";
        final String OWN_CHASSIS_ID = "CHXNOML40";
        final String CTR_EQ_TYPE = "2200";
        // The chassis type code "45C0" is set up below as CHASSIS with fits20 false, and the test
        // asserts NOM40 for it.
        final String CHS_EQ_TYPE = "45C0";

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        // EQTYP_FITS20 is set to false here. The asserts then require fits20() false and nominal
        // length NOM40.
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, false);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType.getEqtypNominalLength());
        assertEquals(false, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("CTR220CHSY20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs = Chassis.findChassis(OWN_CHASSIS_ID);
        assertNull(chs);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The very first container is already expected to be rejected with
        // GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH, so neither transaction sets notes.
        // Worked case: NOM20 container on a NOM40 chassis with fits20 false.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH);

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // The second container gets the same length key, not GATE_NO_SPACE_ON_CHS_FOR_CTR. The
          // first was refused, so nothing occupies the chassis, and the length check decides
          // again.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH);
          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Three 20ft containers are entered on two 20ft own chassis. The first two are accepted, one per chassis;
     * the third, on the second chassis again, is rejected because there is no space left on that chassis.
     */
    public void testChsTypeMismatchWith3Ctrs2Chs() {
        final String TRUCK_ID = "TR2923";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMM2701";
        final String DM_CTR_ID_2 = "CHSCTRMM2812";
        final String DM_CTR_ID_3 = "CHSCTRMM2923";
        final String OWN_CHASSIS_ID_1 = "OWNCHSL20";
        // Two chassis ids are declared for three containers, so at least one chassis must be named
        // twice. The third transaction names OWN_CHASSIS_ID_2 again.
        final String OWN_CHASSIS_ID_2 = "OWNCHSL27";

        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE = "20C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;
        final String NOTES3 = "QACTR#" + DM_CTR_ID_3;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        purgeUnit(DM_CTR_ID_3);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_3, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createContainer(DM_CTR_ID_3);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_3);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        Container dmCtr3 = Container.findContainer(DM_CTR_ID_3);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(dmCtr3);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr3.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("3CTR2CHSN20");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        // Both chassis ids are checked for absence before the visit, unlike the two-chassis tests
        // above, which check only the first.
        Chassis chs1 = Chassis.findChassis(OWN_CHASSIS_ID_1);
        Chassis chs2 = Chassis.findChassis(OWN_CHASSIS_ID_2);
        assertNull(chs1);
        assertNull(chs2);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The first container goes onto chassis 1, which is a NOM20 chassis of type "20C0". It is
        // expected to be accepted.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // The second container goes onto chassis 2, of the same NOM20 type. Each chassis now
          // holds one NOM20 container from this visit.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES2).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Worked case: chassis 2 is NOM20 and already holds the second container, so the third
          // is expected to be rejected with GATE_NO_SPACE_ON_CHS_FOR_CTR. The check is per
          // chassis, not per visit, since chassis 1's state plays no part.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_3).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES3).setChsType(CHS_EQ_TYPE).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_NO_SPACE_ON_CHS_FOR_CTR);
           Long tranGkey = dmTran.getTranGkey();
           assertNotNull(tranGkey);
    }
    /*
     * Three 20ft containers are entered: the first on a 20ft own chassis, the second and third on the same 40ft own chassis
     * that fits 20ft containers. All three transactions are accepted.
     */
    public void testChsTypeMismatchWith3Ctrs2ChsOne40AndOne20() {
        // This test uses two chassis types, a NOM20 one for chassis 1 and a NOM40 one for chassis
        // 2, both with fits20 true.
        final String TRUCK_ID = "TR2873";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMM2512";
        final String DM_CTR_ID_2 = "CHSCTRMM2534";
        final String DM_CTR_ID_3 = "CHSCTRMM2556";
        final String OWN_CHASSIS_ID_1 = "M3C2CL20";
        final String OWN_CHASSIS_ID_2 = "M3C2CL40";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE_20 = "20C0";
        final String CHS_EQ_TYPE_40 = "40C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;
        final String NOTES3 = "QACTR#" + DM_CTR_ID_3;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        purgeUnit(DM_CTR_ID_3);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_3, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createContainer(DM_CTR_ID_3);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_3);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        Container dmCtr3 = Container.findContainer(DM_CTR_ID_3);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(dmCtr3);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr3.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // Both chassis types are configured in the same session before it is closed and reopened.
        // Each gets class CHASSIS and fits20 true, with its nominal length asserted rather than
        // set.
        EquipType chsEqType20 = EquipType.findOrCreateEquipType(CHS_EQ_TYPE_20);
        assertNotNull(chsEqType20);
        chsEqType20.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType20.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType20.getEqtypNominalLength());
        assertEquals(true, chsEqType20.fits20());

        EquipType chsEqType40 = EquipType.findOrCreateEquipType(CHS_EQ_TYPE_40);
        assertNotNull(chsEqType40);
        chsEqType40.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType40.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType40.getEqtypNominalLength());
        assertEquals(true, chsEqType40.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("3C2CS120140");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs1 = Chassis.findChassis(OWN_CHASSIS_ID_1);
        Chassis chs2 = Chassis.findChassis(OWN_CHASSIS_ID_2);
        assertNull(chs1);
        assertNull(chs2);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // Chassis 1 gets the NOM20 type "20C0" and the first container, with no message key
        // expected.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE_20).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Chassis 2 gets the NOM40 type "40C0" through setChsType. The second container is the
          // first to occupy it.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES2).setChsType(CHS_EQ_TYPE_40).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Worked case: chassis 2 is NOM40 with fits20 true and holds one NOM20 container, so a
          // second NOM20 container is expected to be accepted. Here the third transaction passes
          // no key, where it does in testChsTypeMismatchWith3Ctrs2Chs.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_3).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES3).setChsType(CHS_EQ_TYPE_40).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();
         Long tranGkey = dmTran.getTranGkey();
         assertNotNull(tranGkey);
    }
    /*
     * Three 20ft containers are entered: the first on a 20ft own chassis is accepted, the second and third on a 40ft
     * own chassis that does not fit 20ft containers are rejected because the chassis cannot accommodate the container length.
     * The "donot" prefix keeps JUnit from running this test.
     */
    public void donottestChsTypeMismatch3Ctrs2ChsOne40AndOne20Only20Accepts20Ft() {
        // The setup matches testChsTypeMismatchWith3Ctrs2ChsOne40AndOne20, except that the NOM40
        // chassis type is set to fits20 false. The expected keys change accordingly.
        final String TRUCK_ID = "TR8873";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMM8525";
        final String DM_CTR_ID_2 = "CHSCTRMM8547";
        final String DM_CTR_ID_3 = "CHSCTRMM8569";
        final String OWN_CHASSIS_ID_1 = "M3C2CL20A20";
        final String OWN_CHASSIS_ID_2 = "3C2CL40NA20";
        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE_20 = "20C0";
        final String CHS_EQ_TYPE_40 = "40C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;
        final String NOTES3 = "QACTR#" + DM_CTR_ID_3;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        purgeUnit(DM_CTR_ID_3);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_3, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createContainer(DM_CTR_ID_3);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_3);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        Container dmCtr3 = Container.findContainer(DM_CTR_ID_3);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(dmCtr3);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr3.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        // The NOM20 type is configured the same way as in the accepting tests. This variable holds
        // the "20C0" type, and chsEqType40 holds the NOM40 one.
        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE_20);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        assertEquals(EquipNominalLengthEnum.NOM20, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());

        EquipType chsEqType40 = EquipType.findOrCreateEquipType(CHS_EQ_TYPE_40);
        assertNotNull(chsEqType40);
        chsEqType40.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        // EQTYP_FITS20 is set to false on "40C0", the same code that
        // testChsTypeMismatchWith3Ctrs2ChsOne40AndOne20 sets to true. Each test sets this flag
        // itself before its transactions.
        chsEqType40.setFieldValue(ArgoRefField.EQTYP_FITS20, false);
        assertEquals(EquipNominalLengthEnum.NOM40, chsEqType40.getEqtypNominalLength());
        assertEquals(false, chsEqType40.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("3C2C2040");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs1 = Chassis.findChassis(OWN_CHASSIS_ID_1);
        Chassis chs2 = Chassis.findChassis(OWN_CHASSIS_ID_2);
        assertNull(chs1);
        assertNull(chs2);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE_20).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Worked case: a NOM20 container on a NOM40 chassis with fits20 false is expected to
          // carry GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH, even though the chassis is
          // still empty.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES2).setChsType(CHS_EQ_TYPE_40).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH);

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // The third container on the same NOM40 chassis gets the same length key. The second was
          // never placed, so the space rule is not what rejects it.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_3).
                 setChassis(OWN_CHASSIS_ID_2).setNotes(NOTES3).setChsType(CHS_EQ_TYPE_40).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction(RoadPropertyKeys.GATE_CHS_TYPE_CANNOT_ACCOMMODATE_CTR_NOM_LENGTH);
          Long tranGkey = dmTran.getTranGkey();
          assertNotNull(tranGkey);
    }
    /*
     * Three 20ft containers are entered on the same 60ft own chassis that fits 20ft containers;
     * all three transactions are accepted.
     */
    public void testChsTypeMismatch3Ctrs1ChsAccepts20Ft() {
        // A single chassis carries all three containers. Its type is the only one in this suite
        // whose nominal length the test sets explicitly.
        final String TRUCK_ID = "TR9173";
        final String TRUCKING_COMPANY = "ACME";
        final String DM_CTR_ID_1 = "CHSCTRMM9522";
        final String DM_CTR_ID_2 = "CHSCTRMM9543";
        final String DM_CTR_ID_3 = "CHSCTRMM9565";
        final String OWN_CHASSIS_ID_1 = "OWNCHS60FT";

        final String CTR_EQ_TYPE = "2200";
        final String CHS_EQ_TYPE_60 = "60C0";
        final String NOTES1 = "QACTR#" + DM_CTR_ID_1;
        final String NOTES2 = "QACTR#" + DM_CTR_ID_2;
        final String NOTES3 = "QACTR#" + DM_CTR_ID_3;

        purgeUnit(DM_CTR_ID_1);
        purgeUnit(DM_CTR_ID_2);
        purgeUnit(DM_CTR_ID_3);
        cancelTransaction(DM_CTR_ID_1, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_2, TranSubTypeEnum.DM);
        cancelTransaction(DM_CTR_ID_3, TranSubTypeEnum.DM);

        createTruck(TRUCK_ID);

        createContainer(DM_CTR_ID_1);
        createContainer(DM_CTR_ID_2);
        createContainer(DM_CTR_ID_3);
        createStorageUnitInYard(DM_CTR_ID_1);
        createStorageUnitInYard(DM_CTR_ID_2);
        createStorageUnitInYard(DM_CTR_ID_3);

        startHibernateAtYard1111();
        Container dmCtr1 = Container.findContainer(DM_CTR_ID_1);
        Container dmCtr2 = Container.findContainer(DM_CTR_ID_2);
        Container dmCtr3 = Container.findContainer(DM_CTR_ID_3);

        TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
        assertNotNull(dmCtr1);
        assertNotNull(dmCtr2);
        assertNotNull(dmCtr3);
        assertNotNull(truckingCompany);

        EquipType ctrEqType = EquipType.findOrCreateEquipType(CTR_EQ_TYPE);
        assertNotNull(ctrEqType);
        assertEquals(EquipNominalLengthEnum.NOM20, ctrEqType.getEqtypNominalLength());
        dmCtr1.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr2.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);
        dmCtr3.upgradeEqType(CTR_EQ_TYPE, DataSourceEnum.TESTING);

        EquipType chsEqType = EquipType.findOrCreateEquipType(CHS_EQ_TYPE_60);
        assertNotNull(chsEqType);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
        chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
        // EQTYP_NOMINAL_LENGTH is set to NOM60 before the assertion. The other tests only assert
        // the length that findOrCreateEquipType gave their type code.
        chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM60);
        assertEquals(EquipNominalLengthEnum.NOM60, chsEqType.getEqtypNominalLength());
        assertEquals(true, chsEqType.fits20());
        endHibernate();
        startHibernateAtYard1111();

        EquipmentDeliveryOrder edo = getEDO("3C1C60");
        assertNotNull(edo);
        EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), dmCtr1.getEqEquipType());
        assertNotNull(orderItem);

        Chassis chs1 = Chassis.findChassis(OWN_CHASSIS_ID_1);
        assertNull(chs1);
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(TRUCK_ID).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        TestTruckTransactionHandler dmTran = getTestDMTruckTransaction();
        dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
        // The first of three NOM20 containers goes onto the empty NOM60 chassis, with no message
        // key expected.
        dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_1).
                setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES1).setChsType(CHS_EQ_TYPE_60).setIsOwnChassis(true).
                setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // The second container goes onto the same chassis in the same visit, again with no key.
          // At this point two NOM20 containers occupy the NOM60 chassis.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_2).
                 setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES2).setChsType(CHS_EQ_TYPE_60).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

          dmTran = getTestDMTruckTransaction();
          dmTran.excludeTask("RejectDriverNotProvided").excludeTask("SelectEmptyContainer").
                 excludeTask("RejectOrderReservedFirstOrOnly").excludeTask("RejectOrderHold").
                 excludeTask("RejectEmptyContainerDepartingByVessel").excludeTask("RejectDriverUnknown").
                 excludeTask("AttachOrderToTheUnitEquipment").includeTask("RejectOwnChassisTypeMismatch");
          // Worked case: three NOM20 containers on one NOM60 chassis with fits20 true, all
          // submitted without a key. The test expects the third to fit, where a NOM20 chassis
          // refused its second container with GATE_NO_SPACE_ON_CHS_FOR_CTR.
          dmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(DM_CTR_ID_3).
                 setChassis(OWN_CHASSIS_ID_1).setNotes(NOTES3).setChsType(CHS_EQ_TYPE_60).setIsOwnChassis(true).
                 setBooking(edo.getEqboNbr()).setOrderItem(orderItem.getEqboiGkey()).submitTransaction();

           // As in the other multi-transaction tests, only the last handler's key is asserted. The
           // first two outcomes are covered only by their submit calls having no message key.
           Long tranGkey = dmTran.getTranGkey();
           assertNotNull(tranGkey);

    }
}
