/*
 * Drives gate transactions through test builders and checks how they change the tally counters on
 * equipment orders: bookings, equipment receive orders (EROs) and equipment delivery orders
 * (EDOs). Each test first sets up data in short yard-1111 sessions. It purges the container,
 * creates it with a line operator and creates an order through createEquipmentOrder. It then runs
 * receive or delivery transactions built by getRE, getRM, getDE or getDM and asserts that their
 * responses succeed. Checks reload each order by its gkey in a fresh session through
 * validateBookingTally or validateEroQtyAndTally, rather than reading instances loaded earlier.
 * Other tests expect a quantity cut below the tally and a delete of a received order to fail with
 * specific error keys, and one test follows a booking split.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.vessel.VesselField;

import java.io.Serializable;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests that gate transactions keep the tally of equipment orders up to date.
 *
 */
public class OrdersOptimizationGateSaTestSuite extends BaseMatsonTaskTestCase {

    /**
     * Order manager bean, looked up from Roastery when each test instance is built; only
     * splitBooking uses it, inside its own transaction.
     */
    protected EquipmentOrderManager _eqoMgr = (EquipmentOrderManager)(Roastery.getBean("equipmentOrderManager"));

    /**
     * JUnit 3 constructor: the name passed through to the base class selects which test method
     * this instance runs.
     */
    public OrdersOptimizationGateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class, so JUnit 3 collects every public no-argument
     * void method whose name starts with test.
     */
    public static Test suite() {
        return new TestSuite(OrdersOptimizationGateSaTestSuite.class);
    }

// --------------------------------------------------------------------------
//
// Test Cases..
//
// --------------------------------------------------------------------------

    public void testTallyForDrayStatusReturn() {
        // Receives a full export against a fresh booking, sets the unit's dray status to RETURN,
        // then delivers it out; the test passes when both gate responses succeed.
        final String CTR_ID = getUniqueId("TMRU", 7);
        final String EQTYP_ID = "2200";
        final String BKG_NBR = getUniqueId("TMRB", 5);       //doesn't exist
        final String CV_ID = getUniqueId("MRB", 4);

        // The purge runs in its own session, which is closed before createTestContainer opens its
        // transaction.
        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

        createTestContainer(CTR_ID, EQTYP_ID);

        // The flags true,false select the booking branch of createEquipmentOrder: an EXPORT
        // booking on line MAT for CV_ID with one 2200 item of quantity 3.
        Serializable bkgGkey = createEquipmentOrder(true, false, BKG_NBR, CV_ID, "2200");

        // The booking is hydrated in a short session, then handed to the receive builder through
        // setBkg after that session has ended.
        startHibernateAtYard1111();
        Booking bkg = Booking.hydrate(bkgGkey);
        endHibernate();

        cancelTransaction (CTR_ID, TranSubTypeEnum.RE);

        //  Send truck into terminal to drop export
        String drvName = getUniqueId("BCTN", 3);
        String drvLNbr = getUniqueId("BCLC", 3);
        String batNbr = getUniqueId("BCB", 3);
        String trkcId = getUniqueId("TRKI", 3);

        // The RE builder chains the container, own chassis, gross weight and first seal for one
        // container, attaches the booking, saves it and advances one stage.
        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        // PlanUnitIntoYard is taken out of this transaction's task list.
        re.excludeTask("PlanUnitIntoYard");
        re.setCtrNbr(CTR_ID).setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg)
                .save().proceedToNextStage();

        // Only the gate response is asserted on this leg; the booking tally is not read back in
        // this test.
        assertTrueResponseSuccess(re.getResponse());

        //  Update dray status to return, and verify the container is FCL  loaded
        startHibernateAtYard1111();
        // Reloads the unit in a fresh session, requires it to be full (FCL) after the export
        // receive and then sets its dray status to RETURN; a BizViolation from either call goes to
        // failOnException.
        try {
            Unit unit = reloadUnitById(CTR_ID);
            assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));
            unit.updateDrayStatus(DrayStatusEnum.RETURN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //  Send truck into terminal to pick up export
        drvName = getUniqueId("EUD", 2);
        drvLNbr = getUniqueId("EUL", 2);
        batNbr = getUniqueId("EUB", 2);
        trkcId = getUniqueId("EOBCO", 3);
        // cancelTransaction is called with the DE subtype before the delivery, as it was with RE
        // before the receive.
        cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        // No order is attached to the delivery; only the container number ties it to the unit
        // received above, plus own chassis and an outbound seal.
        de.setCtrNbr(CTR_ID)
                .setOwnChassis()
                .setSealNbr1("SEALOUT")
                .save().proceedToNextStage();

        assertTrueResponseSuccess(de.getResponse());
    }

    /**
     * Pre-advises an empty storage container against a 4200 ERO, receives it with an RM that names
     * no order, and checks that the ERO receive tally goes to 1, then back to 0 when the RM is
     * cancelled.
     */
    public void testEROTallyInandTallyInCalc() {

        final String CTR_ID = getUniqueId("EROU", 7);
        final String ERO_NBR = getUniqueId("ER123", 2);
        // Clean-up runs in one transaction: the units for the container are purged, then the ERO
        // with this number on line MAT is looked up and passed to carefulDelete before a new ERO
        // is created.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // if the unit exists then delete it, along with the ERO
                purgeUnitsByEqId(CTR_ID);
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                EquipmentReceiveOrder ero = findEroByNbrAndLine(ERO_NBR, line);
                ArgoUtils.carefulDelete(ero);
            }
        });
        // The flags false,true select the ERO branch: an MTY receive order on line MAT with one
        // 4200 item of quantity 3.
        Serializable eroGkey = createEquipmentOrder(false, true, ERO_NBR, null, "4200");

        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey);
        // createEquipmentReceiveOrder adds one item to the ERO, so the first element of the set is
        // that item; the pre-advise call needs its gkey.
        Set<EquipmentOrderItem> orderItems = ero.getEqboOrderItems();
        Long eqoiGkey = orderItems.iterator().next().getEqboiGkey();
        // FieldChanges only carries the container id into the delegate call, which is made after
        // this session ends.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
        endHibernate();

        // Pre-advises the container as a storage empty against that order item through
        // OrdersDelegate, under the yard-1111 user context.
        BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), changes, eqoiGkey);
        assertTrueResponseSuccess(response);

        // In a new transaction, checks that the pre-advise left an advised unit for the equipment
        // with category STORAGE and freight kind MTY; the first advised unit returned is the one
        // examined.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Equipment eq = Equipment.findEquipment(CTR_ID);
                TestCase.assertNotNull(eq);
                Unit unit = (Unit) getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                TestCase.assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                TestCase.assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            }
        });

        //  the ERO is active so create a MR for a PRE
        String drvName = getUniqueId("DRIV", 2);
        String drvLNbr = getUniqueId("DRIVL", 2);
        String batNbr = getUniqueId("BAT0", 2);
        String trkcId = getUniqueId("TRUCK01", 3);

        // This RM carries only the container and own chassis; unlike
        // testEROAdjustTallyViaGateTran, there is no setBkg call.
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.excludeTask("PlanUnitIntoYard");
        rm.setCtrNbr(CTR_ID).setOwnChassis().save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());

        startHibernateAtYard1111();
        // Only this instance's gkey is used afterwards, because validateEroQtyAndTally hydrates
        // the order again in its own transaction.
        ero = EquipmentReceiveOrder.hydrate(eroGkey);
        endHibernate();

        // One container has been received, so the ERO receive tally is expected to be 1.
        validateEroQtyAndTally(ero, 1);


        // Cancelling the RM transaction must bring the receive tally back to 0, which the next
        // check asserts.
        cancelTransaction(CTR_ID, TranSubTypeEnum.RM);

        validateEroQtyAndTally(ero, 0);

    }

    /**
     * Follows the same tally path as the previous test, but with no pre-advise: the RM names the
     * ERO directly through setBkg. The tally goes from 0 to 1 on the receive and back to 0 on the
     * cancel.
     */
    public void testEROAdjustTallyViaGateTran() {

        final String CTR_ID = getUniqueId("EROU", 7);
        final String ERO_NBR = getUniqueId("ERO26291", 2);
        final String EQTYP_ID = "4200";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // if the unit exists then delete it, along with the ERO
                purgeUnitsByEqId(CTR_ID);
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                EquipmentReceiveOrder ero = findEroByNbrAndLine(ERO_NBR, line);
                ArgoUtils.carefulDelete(ero);
            }
        });

        // The container is created as type 4200 on line MAT, matching the ERO item's type.
        createTestContainer(CTR_ID, EQTYP_ID);
        
        Serializable eroGkey = createEquipmentOrder(false, true, ERO_NBR, null, "4200");

        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey);
        endHibernate();



        String drvName = getUniqueId("ERO", 2);
        String drvLNbr = getUniqueId("ERL", 2);
        String batNbr = getUniqueId("EUR", 2);
        String trkcId = getUniqueId("EROCO", 3);
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.excludeTask("PlanUnitIntoYard");
        // setBkg is given the ERO here; other tests give the same builder method bookings and
        // EDOs.
        rm.setCtrNbr(CTR_ID).setOwnChassis().setBkg(ero).save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());

        validateEroQtyAndTally(ero, 1);

        cancelTransaction(CTR_ID, TranSubTypeEnum.RM);

        validateEroQtyAndTally(ero, 0);

    }
    
    /**
     * Receives a full export against a booking, marks it OFFSITE and delivers it out, then
     * receives the same container again against the same booking; each gate response must succeed.
     */
    public void testTallyForDrayOutAndBack() {
      final String CTR_ID = getUniqueId("TMRU", 7);
      final String EQTYP_ID = "2200";
      final String BKG_NBR = getUniqueId("TMRB", 5);       //doesn't exist
      final String CV_ID = getUniqueId("MRB", 4);

      startHibernateAtYard1111();
      purgeUnitsByEqId(CTR_ID);
      endHibernate();

      createTestContainer(CTR_ID, EQTYP_ID);

      Serializable bkgGkey = createEquipmentOrder(true, false, BKG_NBR, CV_ID, "2200");

      startHibernateAtYard1111();
      Booking bkg = Booking.hydrate(bkgGkey);
      endHibernate();

      cancelTransaction (CTR_ID, TranSubTypeEnum.RE);

      //  Send truck into terminal to drop export
      String drvName = getUniqueId("BCTN", 3);
      String drvLNbr = getUniqueId("BCLC", 3);
      String batNbr = getUniqueId("BCB", 3);
      String trkcId = getUniqueId("TRKI", 3);

      TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
      re.excludeTask("PlanUnitIntoYard");
      re.setCtrNbr(CTR_ID).setOwnChassis()
              .setGrossWt(72277)
              .setSealValues("26232", null, null, null)
              .setBkg(bkg)
              .save().proceedToNextStage();

      assertTrueResponseSuccess(re.getResponse());

      //  Update dray status to offsite, and verify the container is FCL  loaded
      startHibernateAtYard1111();
      try {
          Unit unit = reloadUnitById(CTR_ID);
          assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));
          // Uses OFFSITE where testTallyForDrayStatusReturn uses RETURN; the rest of the outbound
          // leg is the same.
          unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
      } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
      }
      endHibernate();

      //  Send truck into terminal to pick up export
      drvName = getUniqueId("EUD", 2);
      drvLNbr = getUniqueId("EUL", 2);
      batNbr = getUniqueId("EUB", 2);
      trkcId = getUniqueId("EOBCO", 3);
      cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
      TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
      de.setCtrNbr(CTR_ID)
              .setOwnChassis()
              .setSealNbr1("SEALOUT")
              .save().proceedToNextStage();

      assertTrueResponseSuccess(de.getResponse());

      //send truck in again to bring the container back

      drvName = getUniqueId("DIN", 2);
      drvLNbr = getUniqueId("DUL", 2);
      batNbr = getUniqueId("DNB", 2);
      trkcId = getUniqueId("DINCO", 3);
      // Second receive of the same container against the same booking, built as a fresh RE with
      // new driver and truck ids; RejectDuplicateTransaction is excluded along with
      // PlanUnitIntoYard.
      re = getRE(drvLNbr, batNbr, drvName, trkcId);
      re.excludeTask("PlanUnitIntoYard");
      re.excludeTask("RejectDuplicateTransaction");
      re.setCtrNbr(CTR_ID)
              .setOwnChassis()
              .setGrossWt(72277)
              .setSealValues("26232", null, null, null)
              .setBkg(bkg)
              .save().proceedToNextStage();
      
      assertTrueResponseSuccess(re.getResponse());
  }
    
    /**
     * Runs the same out-and-back flow, but the container is received against bkg1 on the first leg
     * and against bkg2 on the return leg; only gate responses are asserted.
     */
    public void testTallyForDrayOutAndBackForDiffBookings() {
        final String CTR_ID = getUniqueId("TMRU", 7);
        final String EQTYP_ID = "2200";
        final String BKG_NBR_ONE = getUniqueId("RBONE", 5);
        final String BKG_NBR_TWO = getUniqueId("RBTWO", 5);
        // Both bookings use the fixed carrier visit id 124VI726 rather than one from getUniqueId.
        final String CV_ID = "124VI726";

        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

        createTestContainer(CTR_ID, EQTYP_ID);

        // Creates two EXPORT bookings, each with one 2200 item of quantity 3, in separate
        // transactions.
        Serializable bkgGkey1 = createEquipmentOrder(true, false, BKG_NBR_ONE, "124VI726", "2200");
        Serializable bkgGkey2 = createEquipmentOrder(true, false, BKG_NBR_TWO, "124VI726", "2200");

        startHibernateAtYard1111();
        Booking bkg1 = Booking.hydrate(bkgGkey1);
        Booking bkg2 = Booking.hydrate(bkgGkey2);
        endHibernate();

        cancelTransaction (CTR_ID, TranSubTypeEnum.RE);

        //  Send truck into terminal to drop export
        String drvName = getUniqueId("BCTN", 3);
        String drvLNbr = getUniqueId("BCLC", 3);
        String batNbr = getUniqueId("BCB", 3);
        String trkcId = getUniqueId("TRKI", 3);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.excludeTask("PlanUnitIntoYard");
        re.setCtrNbr(CTR_ID).setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg1)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        //  Update dray status to offsite, and verify the container is FCL  loaded
        startHibernateAtYard1111();
        try {
            Unit unit = reloadUnitById(CTR_ID);
            assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));
            unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //  Send truck into terminal to pick up export
        drvName = getUniqueId("EUD", 2);
        drvLNbr = getUniqueId("EUL", 2);
        batNbr = getUniqueId("EUB", 2);
        trkcId = getUniqueId("EOBCO", 3);
        cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(CTR_ID)
                .setOwnChassis()
                .setSealNbr1("SEALOUT")
                .save().proceedToNextStage();

        assertTrueResponseSuccess(de.getResponse());

        //send truck in again to bring the container back against the second booking

        drvName = getUniqueId("DIN", 2);
        drvLNbr = getUniqueId("DUL", 2);
        batNbr = getUniqueId("DNB", 2);
        trkcId = getUniqueId("DINCO", 3);
        re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.excludeTask("PlanUnitIntoYard");
        re.excludeTask("RejectDuplicateTransaction");
        re.setCtrNbr(CTR_ID)
                .setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg2)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());
    }

    /**
     * Receives two containers against one booking in a single RE, then tries to cut the booking
     * item's quantity to 1; the change must fail with ERRKEY_QUANTITY_LESSER_THAN_TALLY.
     */
    public void testQuantityUpdateForReceiveExport() {
        final String CTR_ID1 = getUniqueId("TMRU", 7);
        final String CTR_ID2 = getUniqueId("MTRU", 7);
        final String EQTYP_ID = "2200";
        final String BKG_NBR = getUniqueId("TMRB", 5);       //doesn't exist
        final String CV_ID = getUniqueId("MRB", 4);
        final String TRKC_ID = getUniqueId("TRDU", 3);


        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID1);
        endHibernate();

        createTestContainer(CTR_ID1, EQTYP_ID);
        createTestContainer(CTR_ID2, EQTYP_ID);
        // The second container is sent with the non-MAT trucking company created here, while the
        // first uses the RE's own trucking id.
        Serializable trkcGkey = createNonMatTruckingCompany(TRKC_ID, getTestUserContextAtYrd1111());
        Serializable bkgGkey = createEquipmentOrder(true, false, BKG_NBR, CV_ID, "2200");
        startHibernateAtYard1111();
        Booking bkg = Booking.hydrate(bkgGkey);
        endHibernate();

        cancelTransaction (CTR_ID1, TranSubTypeEnum.RE);

        //  Send truck into terminal to drop export
        String drvName = getUniqueId("BCTN", 3);
        String drvLNbr = getUniqueId("BCLC", 3);
        String batNbr = getUniqueId("BCB", 3);
        String trkcId = getUniqueId("TRKI", 3);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.excludeTask("PlanUnitIntoYard");
        // One RE builder carries both containers: save() after the first container's values, then
        // a second setCtrNbr chain and save(), with a single proceedToNextStage at the end.
        re.setCtrNbr(CTR_ID1).setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg)
                .save()
                .setCtrNbr(CTR_ID2).setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg)
                .setTruckingCompany(trkcGkey)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());
        // The quantity change runs inside invoke, and assertResponseFailed checks the returned
        // MessageCollector for the error key.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Booking order = Booking.hydrate(bkgGkey);
                // Takes the first order item of the booking; createBooking gives the booking one
                // item.
                Set<EquipmentOrderItem> orderItems = (Set<EquipmentOrderItem>) order.getEqboOrderItems();
                Serializable eqoiGkey = orderItems.iterator().next().getEqboiGkey();
                EquipmentOrderItem orderItem = EquipmentOrderItem.hydrate(eqoiGkey);
                // Worked case: createBooking set the item quantity to 3 and the two receives make
                // the tally 2, so a quantity of 1 falls below the tally.
                orderItem.setFieldValue(OrdersField.EQOI_QTY, Long.valueOf(1));
                
            }
        }
        );

        assertResponseFailed(mc, OrdersPropertyKeys.ERRKEY_QUANTITY_LESSER_THAN_TALLY);
       
    }    
    
    /**
     * Receives one container on the DDL line against a DDL booking; both creation helpers take the
     * line as their last argument instead of the MAT default.
     */
    public void donottestOrderUeCountViaGate() {
        final String CTR_ID = getUniqueId("UERU", 7);
        final String EQTYP_ID = "2200";
        final String BKG_NBR = getUniqueId("UERB", 5);       //doesn't exist
        final String CV_ID = getUniqueId("UERC", 4);
        final String LINE_ID= "DDL";

        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

        createTestContainer(CTR_ID, EQTYP_ID,LINE_ID);

        Serializable bkgGkey = createEquipmentOrder(true, false, BKG_NBR, CV_ID, "2200", LINE_ID);

        startHibernateAtYard1111();
        Booking bkg = Booking.hydrate(bkgGkey);
        
        endHibernate();

        cancelTransaction (CTR_ID, TranSubTypeEnum.RE);

        //  Send truck into terminal to drop export
        String drvName = getUniqueId("BCTN", 3);
        String drvLNbr = getUniqueId("BCLC", 3);
        String batNbr = getUniqueId("BCB", 3);
        String trkcId = getUniqueId("TRKI", 3);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.excludeTask("PlanUnitIntoYard");
        re.setCtrNbr(CTR_ID).setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("26232", null, null, null)
                .setBkg(bkg)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        startHibernateAtYard1111();
        bkg= Booking.hydrate(bkgGkey);
     
        endHibernate();
        
    }    
    
    /**
     * Receives a domestic booking's container with AdjustTally included and moves the unit's
     * outbound carrier to a generic truck. It then splits that unit onto a new booking for a
     * second vessel visit. The original booking's tally must be 1 and the split booking's tally 0.
     */
    public void testSplitBookingVerifyTally() {

        final String CTR_ID = getUniqueId("TOBU", 7);
        final String EQTYP_ID = "2000";
        final String BKG_NBR_ONE = getUniqueId("TOB1", 4);
        final String VV_ID_ONE = getUniqueId("SPV1", 4);
        final String BKG_NBR_TWO = getUniqueId("TOB2", 4);
        final String VV_ID_TWO = getUniqueId("SPV2", 4);

        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

        // This container setup sets the operator from getMatBizUnit directly instead of going
        // through createTestContainer.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(CTR_ID, "2000");
                TestCase.assertNotNull(ctr);
                ScopedBizUnit matBizUnit = getMatBizUnit();
                TestCase.assertNotNull(matBizUnit);
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });

        startHibernateAtYard1111();
        EquipType eqType2000 = EquipType.findOrCreateEquipType("2000");

        // getBooking makes the booking for the first vessel visit; it is set to DOMESTIC with one
        // 2000 item of quantity 5, and its gkey is kept for the checks after the session ends.
        Booking bkg = getBooking(BKG_NBR_ONE, VV_ID_ONE);
        TestCase.assertNotNull(bkg);
        bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
        Long bkgGkey = bkg.getEqboGkey();
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5), eqType2000);



        // create the vessel visit the booking is split onto
        CarrierVisit cv = createTestVesselVisit(VV_ID_TWO,"MAT");
        // The second vessel visit's gkey is passed to splitBooking as the target carrier of the
        // new booking.
        Serializable vvGkey = cv.getCvGkey();

        endHibernate();

        cancelTransaction (CTR_ID, TranSubTypeEnum.RE);

        //  Send truck into terminal to drop export
        String drvName = getUniqueId("BCTN", 4);
        String drvLNbr = getUniqueId("BCTN", 4);
        String batNbr = getUniqueId("B80", 3);
        String trkcId = getUniqueId("BTCT", 4); // truck in

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

        // includeTask adds AdjustTally to this RE, and unlike most tests here PlanUnitIntoYard is
        // not excluded.
        re.includeTask("AdjustTally");
        re.setCtrNbr(CTR_ID)
                .setOwnChassis()
                .setGrossWt(72277)
                .setSealValues("SplitBkg", null, null, null)
                .setBkg(bkg)
                .save()
                .proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(CTR_ID);
        // The unit's gkey is captured for the split, because splitBooking takes unit keys rather
        // than Unit instances.
        Serializable unitGkey = unit.getUnitGkey();
        // move the unit's outbound carrier to a generic truck
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        TestCase.assertNotNull(ufv);
        // A generic truck carrier visit for the complex from getCpx11 is found or created and
        // becomes the active visit's outbound carrier before the split.
        CarrierVisit someTruck = CarrierVisit.findOrCreateGenericCv(getCpx11(), LocTypeEnum.TRUCK);
        ufv.updateObCv(someTruck);
        endHibernate();

        // Verify the booking has a tally of 1
        validateBookingTally(bkgGkey, 1);

        // The split runs in its own transaction and receives the new booking number, the second
        // vessel visit and the single received unit's gkey.
        Serializable splitBkgGkey = splitBooking(new Serializable[]{unitGkey}, bkgGkey, BKG_NBR_TWO, vvGkey);

        // The booking created by the split is expected to have a tally of 0, even though the
        // unit's gkey was passed to the split.
        validateBookingTally(splitBkgGkey, 0);

    }



    /**
     * ERO then EDO on one 2200 container. An RM with AdjustTally against the ERO item takes the
     * receive tally to 1 and puts the unit in the yard. A DM against an EDO item then makes the
     * visit depart, and the ERO receive tally must still be 1.
     */
    public void  testEroEdoTallyInandTallyInCalc() {

        final String CTR_ID = getUniqueId("ERDU", 7);
        final String ERO_NBR = getUniqueId("EREDO", 3);
        final String EDO_NBR = getUniqueId("EDERO", 3);
        final String EQTYP_ID = "2200";
        // NOTES is used both as the transaction notes and as the notes on the DM below.
        final String NOTES = "QACTR#" + CTR_ID;
        createTestContainer(CTR_ID, "2200");

       Serializable eroGkey = createEquipmentOrder(false, true, ERO_NBR, null, "2200");

        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey);
        Set<EquipmentOrderItem> orderItems = ero.getEqboOrderItems();
        Long eqoiGkey = orderItems.iterator().next().getEqboiGkey();
        endHibernate();

        String drvName = getUniqueId("ERO", 2);
        String drvLNbr = getUniqueId("ERL", 2);
        String batNbr = getUniqueId("EUR", 2);
        String trkcId = getUniqueId("EROCO", 3);
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.excludeTask("PlanUnitIntoYard");
        rm.includeTask("AdjustTally");
        // setOrderItem ties the RM to the ERO item gkey read above, in addition to the order
        // itself.
        rm.setCtrNbr(CTR_ID).setOwnChassis().setBkg(ero).setOrderItem(eqoiGkey).save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());

        validateEroQtyAndTally(ero, 1);

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
        TestCase.assertNotNull(ufv);
        Serializable ufvGkey= ufv.getUfvGkey();
        endHibernate();

        // After the receive, the facility visit must be S40_YARD with an ACTIVE unit visit; the
        // ufv gkey is kept to recheck the states after the delivery.
        assertUfvUnitState(ufvGkey, UfvTransitStateEnum.S40_YARD, UnitVisitStateEnum.ACTIVE);



// second phase of test to send an edo
        Serializable edoGkey = createEquipmentOrder(false, false, EDO_NBR, null, "2200");

        // The EDO was created through the false,false branch of createEquipmentOrder and has one
        // 2200 item; that item's gkey replaces the ERO item key in eqoiGkey for the DM.
        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.hydrate(edoGkey);


        orderItems = edo.getEqboOrderItems();
        eqoiGkey = orderItems.iterator().next().getEqboiGkey();
        endHibernate();

        drvName = getUniqueId("EDO", 2);
        drvLNbr = getUniqueId("EDL", 2);
        batNbr = getUniqueId("EUD", 2);
        trkcId = getUniqueId("EDOCO", 3);

        TestDM dm= getDM(drvLNbr, batNbr, drvName, trkcId);
        dm.setCtrNbr(CTR_ID).setBkg(edo).setOrderItem(eqoiGkey).setTranNotes(NOTES).setOwnChassis().setNotes("QACTR#" + CTR_ID).save().proceedToNextStage();
        assertTrueResponseSuccess(dm.getResponse());
        // A successful DM must move the same visit to S70_DEPARTED with a DEPARTED unit visit.
        assertUfvUnitState(ufvGkey, UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED);


        startHibernateAtYard1111();
        edo = EquipmentDeliveryOrder.hydrate(edoGkey);
        endHibernate();

        // The delivery is checked against the ERO, not the EDO: the ERO's receive tally stays at
        // 1.
        validateEroQtyAndTally(ero, 1);


    }




    /**
     * Booking then EDO. An RE with AdjustTally against a booking on a common-carrier vessel visit
     * takes the booking tally to 1. The unit is then made a storage empty and delivered out by a
     * DM against an EDO, and the booking tally must remain 1.
     */
    public void testBkgEdoTallyInandTallyInCalc() {

        final String CTR_ID = getUniqueId("ERDU", 7);
        final String BKG_NBR = getUniqueId("EREDO", 3);
        final String EDO_NBR = getUniqueId("EDERO", 3);
        final String CV_ID = getUniqueId("UERC", 4);
        final String NOTES = "QACTR#" + CTR_ID;
        createTestContainer(CTR_ID, "2200");

       Serializable bkgGkey = createEquipmentOrder(true, false, BKG_NBR, CV_ID, "2200");

        startHibernateAtYard1111();
        Booking bkg = Booking.hydrate(bkgGkey);
        CarrierVisit cv = bkg.getEqoVesselVisit();
        // Marks the booking's vessel visit details as common carrier before the receive.
        cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
        Set<EquipmentOrderItem> orderItems = bkg.getEqboOrderItems();
        Long eqoiGkey = orderItems.iterator().next().getEqboiGkey();
        endHibernate();

        String drvName = getUniqueId("ERO", 2);
        String drvLNbr = getUniqueId("ERL", 2);
        String batNbr = getUniqueId("EUR", 2);
        String trkcId = getUniqueId("EROCO", 3);
        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.excludeTask("PlanUnitIntoYard");
        re.includeTask("AdjustTally");
        // GROSS_WEIGHT comes from the base class; the order item and seal are set as in the split
        // booking and ERO tests.
        re.setCtrNbr(CTR_ID).setOwnChassis().setBkg(bkg).setOrderItem(eqoiGkey).setGrossWt(GROSS_WEIGHT).setSealValues("SplitBkg", null, null, null).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        validateBookingTally(bkgGkey, 1);

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
        TestCase.assertNotNull(ufv);
        Serializable ufvGkey= ufv.getUfvGkey();
        endHibernate();

        assertUfvUnitState(ufvGkey, UfvTransitStateEnum.S40_YARD, UnitVisitStateEnum.ACTIVE);



// second phase of test to send an edo
        Serializable edoGkey = createEquipmentOrder(false, false, EDO_NBR, null, "2200");

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.hydrate(edoGkey);

        orderItems = edo.getEqboOrderItems();
        eqoiGkey = orderItems.iterator().next().getEqboiGkey();

        Unit unit = reloadUnitById(CTR_ID);
        // Category STORAGE and freight kind MTY are set in the same session, so the DM below
        // delivers an empty against the EDO rather than a full export.
        unit.updateCategory(UnitCategoryEnum.STORAGE);
        unit.updateFreightKind(FreightKindEnum.MTY);

        endHibernate();

        drvName = getUniqueId("EDO", 2);
        drvLNbr = getUniqueId("EDL", 2);
        batNbr = getUniqueId("EUD", 2);
        trkcId = getUniqueId("EDOCO", 3);

        TestDM dm= getDM(drvLNbr, batNbr, drvName, trkcId);
        dm.setCtrNbr(CTR_ID).setBkg(edo).setOrderItem(eqoiGkey).setTranNotes(NOTES).setOwnChassis().setNotes("QACTR#" + CTR_ID).save().proceedToNextStage();
        assertTrueResponseSuccess(dm.getResponse());
        assertUfvUnitState(ufvGkey, UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED);

        validateBookingTally(bkgGkey, 1);



    }

    /**
     * Receives two different containers against one 4200 ERO, then requests deletion of the ERO
     * through CrudDelegate; the one response must carry both the gate-transaction reference error
     * and the received-item error.
     */
    public void testDeleteErrorMsgOfOrderItem() {
        String CTR_ID = getUniqueId("EROU", 7);
        final String ERO_NBR = getUniqueId("ERO", 7);
        createTestContainer(CTR_ID, "4200");
        Serializable eroGkey = createEquipmentOrder(false, true, ERO_NBR, null, "4200");
        startHibernateAtYard1111();
        EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey);
        endHibernate();

        String drvName = getUniqueId("ERO", 2);
        String drvLNbr = getUniqueId("ERL", 2);
        String batNbr = getUniqueId("EUR", 2);
        String trkcId = getUniqueId("EROCO", 3);
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.excludeTask("PlanUnitIntoYard");
        rm.setCtrNbr(CTR_ID).setOwnChassis().setBkg(ero).save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());

        //PRE for a different container number
        CTR_ID = getUniqueId("NROU", 7);
        // CTR_ID is not final, so it can be reused for the second container once the first one's
        // receive is done.
        createTestContainer(CTR_ID, "4200");
        drvName = getUniqueId("ENR", 2);
        drvLNbr = getUniqueId("ERN", 2);
        batNbr = getUniqueId("ENR", 2);
        trkcId = getUniqueId("ENOCO", 3);
        TestRM nrm = getRM(drvLNbr, batNbr, drvName, trkcId);
        nrm.excludeTask("PlanUnitIntoYard");
        nrm.setCtrNbr(CTR_ID).setOwnChassis().setBkg(ero).save().proceedToNextStage();
        assertTrueResponseSuccess(nrm.getResponse());

        //trying to delete the equipment order item for which Gate transactions are available.
        BizResponse deleteResponse = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "EquipmentReceiveOrder",eroGkey);

        // Both keys are asserted on the same response, so the delete must report both reasons at
        // once.
        assertResponseFailed(deleteResponse, OrdersPropertyKeys.ERRKEY__DELETE_EQOI_REFERENCED_BY_GATE_TRANSACTION);
        assertResponseFailed(deleteResponse, OrdersPropertyKeys.ERRKEY__EQOI_RECEIVED_SHOULD_NOT_ALLOW_DELETE);
    }


    /**
     *  Utility functions
     * @param inBkgGkey
     * @param inExpectedTally
     */
    private void validateBookingTally(final Serializable inBkgGkey, final int inExpectedTally) {
        // Opens its own session, hydrates the booking by gkey and compares getEqoTally as an int
        // with the expected count; a null booking fails with a message before the tally is read.
        startHibernateAtYard1111();
        Booking bkg = Booking.hydrate(inBkgGkey);
        TestCase.assertNotNull("booking is null", bkg);

        TestCase.assertEquals(inExpectedTally, bkg.getEqoTally().intValue());
        endHibernate();
    }

    /**
     * Split a booking for a given booking and set of units
     * @param inUnitGkeys
     * @param inBkgGkeyToSplit
     * @param inNewBkgNbr
     * @param inVvGkey
     * @return the gkey of the new booking
     */
    private Serializable splitBooking(final Serializable[] inUnitGkeys, final Serializable inBkgGkeyToSplit,
                                      final String inNewBkgNbr, final Serializable inVvGkey) {

        // The one-element array lets the anonymous callback pass the new booking's key back out,
        // because locals captured by an anonymous class must be final.
        final Serializable[] newBkgGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The split is sent to the point gkey from getRoutingPoint3 together with the
                    // unit keys; a BizViolation goes to failOnException.
                    Booking booking = _eqoMgr.splitBooking(inBkgGkeyToSplit, inNewBkgNbr, inVvGkey,  getRoutingPoint3().getPointGkey(), inUnitGkeys);
                    newBkgGkey[0] = booking.getPrimaryKey();
                } catch (BizViolation inBv) {
                    failOnException("", inBv);
                }
            }
        });
        // Read after invoke has returned, once the callback has stored the key.
        return newBkgGkey[0];
    }

    private void validateEroQtyAndTally(final EqBaseOrder inOrder, final int inExpectedValue) {
        // Hydrates the order again by gkey in a new transaction, so an instance loaded in an
        // earlier session works as input; the order is read as an ERO and its getEqoTallyReceive
        // is compared.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                EquipmentReceiveOrder receiveOrder = EquipmentReceiveOrder.hydrate(inOrder.getEqboGkey());
                TestCase.assertEquals(inExpectedValue, receiveOrder.getEqoTallyReceive().intValue());
            }
        });
    }
// --------------------------------------------------------------------------
//
// Helper functions
//
// --------------------------------------------------------------------------

    @Override
    protected TestRE getRE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId,
                           PersistenceTemplate inSessionForScope) {
        // Passes all arguments unchanged to the base-class getRE, including the given session
        // template.
        return super.getRE(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, inSessionForScope);
    }


    private MessageCollector createTestContainer(final String inCtrId,final String inEqTypeId) {
        // Passing null for the line makes the three-argument form use MAT.
        return createTestContainer(inCtrId, inEqTypeId,null);
    }

    private MessageCollector createTestContainer(final String inCtrId,final String inEqTypeId, @Nullable final String inLineId) {
        // Finds or creates the container with the given type and sets its equipment operator to
        // the line's gkey, with a null line id meaning MAT; the Java assert statements only run
        // when assertions are enabled.
        return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(inCtrId, inEqTypeId);
                assert (ctr != null) : "Why am I null";
                String lineId = (inLineId == null) ? "MAT" : inLineId;
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                assert (line != null) : "Why am I null";

                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
    }

    @Nullable
    protected Serializable createEquipmentDeliveryOrder(final String inOrderId, @NotNull final String inLineId, final String inEqTypeId) {
        // Finds or creates the EDO for the line with ADL and a null argument, then gives it one
        // item of quantity 3 for the type from getBasicEquipType. The gkey is stored last, so a
        // violation in either earlier call leaves it unset.
        final Serializable[] orderGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
                    EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(inOrderId, line, "ADL", null);
                    TestCase.assertNotNull(edo);
                    EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(3),
                            getBasicEquipType(inEqTypeId));
                    orderGkey[0] = edo.getEqboGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        return orderGkey[0];
    }

    private Serializable createBooking(final String inOrderId, final String inCvId, final String inEqTypeId, @NotNull final String inLineId) {
        // getBooking makes the booking with the line's id; the booking is made EXPORT and given
        // one item of quantity 3, and its gkey is stored before the item is added.
        final Serializable[] orderGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
                EquipType eqType2000 = EquipType.findOrCreateEquipType(inEqTypeId);
                Booking bkg = getBooking(inOrderId, inCvId, line.getBzuId());
                TestCase.assertNotNull("Unfortunately Booking is null", bkg);
                bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
                orderGkey[0] = bkg.getEqboGkey();
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(3), eqType2000);
            }
        });
        return orderGkey[0];
    }

    private Serializable createEquipmentReceiveOrder(final String inOrderId, @NotNull final String inLineId, final String inEqTypeId) {
        // Creates an ERO for empties (MTY) on the line with one item of quantity 3; the gkey is
        // stored before the item is added, and a BizViolation fails the test with the violation's
        // text appended.
        final Serializable[] orderGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
                    TestCase.assertNotNull(line);
                    EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(inOrderId, line, FreightKindEnum.MTY);
                    orderGkey[0] = ero.getEqboGkey();
                    EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(3),
                            getBasicEquipType(inEqTypeId));
                } catch (BizViolation inBizViolation) {
                    TestCase.fail("unable to create ERO" + inBizViolation);
                }
            }
        });
        return orderGkey[0];
    }

    private Serializable createEquipmentOrder(final boolean isBooking, final boolean isEro, final String inOrderId, @Nullable final String inCvId, final String inEqTypeId) {
        // Every order created through this overload gets MAT as its line.
        return createEquipmentOrder(isBooking, isEro, inOrderId, inCvId, inEqTypeId, "MAT");
    }

    /**
     * Create an equipment order (booking or edo or ero) based on the input booleans
     * @param isBooking
     * @param isEro
     * @param inOrderId
     * @param inCvId
     * @param inEqTypeId
     * @param inLineId is the line operator for the order to be created
     * @return
     */
    private Serializable createEquipmentOrder(final boolean isBooking, final boolean isEro,
                                              final String inOrderId, @Nullable final String inCvId,
                                              final String inEqTypeId, String inLineId) {
        // isBooking decides first, whatever isEro is; otherwise isEro picks an ERO and false picks
        // an EDO. For example, true,false gives a booking, false,true an ERO and false,false an
        // EDO. inCvId is used only in the booking branch.
        final Serializable[] orderGkey = new Serializable[1];
        if(isBooking) {
            orderGkey[0] = createBooking(inOrderId, inCvId, inEqTypeId, inLineId);

        } else {
            if(isEro) {
                orderGkey[0] = createEquipmentReceiveOrder(inOrderId, inLineId, inEqTypeId);
            } else {
                orderGkey[0] = createEquipmentDeliveryOrder(inOrderId, inLineId, inEqTypeId);
            }
        }
        return orderGkey[0];
    }
}
