/*
 * Integration tests for the per-visit truck statistics, run against yard 1111. The count tests
 * clear and recreate equipment, set up a booking or delivery order, and cancel any open
 * transaction for each unit. They then submit gate transactions through the
 * TestRM/TestRE/TestRC/TestDM/TestDE/TestDC builders, and check the counters in a fresh Hibernate
 * session loaded by the visit key each builder returns. The timing tests build a visit,
 * transactions, stats records and stages directly through the private create helpers, each in its
 * own committed transaction. One-element arrays carry generated keys between those transactions,
 * and the tests then compare trouble resolve time and net turn time with the stage timestamps.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.vessel.VesselField;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

/**
 * Tests for Truck Visit Statistics.
 */
@SuppressWarnings("ALL")
public class TruckVisitStatsSaTestSuite extends BaseMatsonTaskTestCase {

  /**
   * Gate id looked up, or created through RoadManager when missing, by the trouble-time and
   * turn-time tests and by createGate; the inspection-stage test repeats the same literal.
   */
  private static final String GATE_ID = "SI GATE";

  /**
   * JUnit 3 constructor; the test method name is passed to the base case so the framework knows
   * which method to run.
   */
  public TruckVisitStatsSaTestSuite(String inS) {

    super(inS);
  }

  /**
   * JUnit 3 builds the suite from every public no-argument method whose name starts with "test",
   * so all seven test methods below are included.
   */
  public static Test suite() {

    return new TestSuite(TruckVisitStatsSaTestSuite.class);
  }

  /**
   * Submits three transactions with the same driver number, battery number, driver name and
   * trucking company, and no stats are counted until the third one proceeds to its next stage. The
   * final assertions read the third transaction's visit and expect all three counted there: one
   * each of empty, full and chassis receival, a total of 3 and a transaction count of 3.
   */
  public void testTruckTotalReceivalCount() {

    final String ctrId1 = "TTRU5544331";
    final String ctrId2 = "TTRU5544551";
    final String chsId1 = "TTRU5544771";
    final String eqTypeId1 = "2000";
    final String eqoNbr = "TTRBKG";
    final String vvd = "TTRVSL";
    final String drvName = "TTRDN1";
    final String drvNbr = "TTRDN2";
    final String batNbr = "BT1";
    final String trkcId = "TTRTK1";
    // Purging runs in its own committed transaction before the equipment is recreated, so units
    // left by earlier runs with these ids cannot satisfy or break the later lookups.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId1);
      }
    });

    // The recreate step is a separate transaction so it sees the purge already committed; both
    // containers use the same equipment type and line, and the chassis needs no type here.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        findOrCreateTestCtr(ctrId1, eqTypeId1, "MAT");
        findOrCreateTestCtr(ctrId2, eqTypeId1, "MAT");
        findOrCreateTestChs(chsId1);
      }
    });
    // The booking gets an order item of quantity 99 for the container type, so receivals against
    // it have capacity to match; the session is closed again before the gate transaction runs.
    startHibernateAtYard1111();
    EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId1);
    Booking bkg = getBooking(eqoNbr, vvd);
    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);

    endHibernate();


    // Any open transaction of this subtype for the container is cancelled first, so a transaction
    // left by an earlier run does not block or absorb the new one.
    cancelTransaction(ctrId1, TranSubTypeEnum.RM);
    final TestRM rm = getRM(drvNbr, batNbr, drvName, trkcId);

    // The transaction is only saved and not advanced, which is why the stats checked next have no
    // counts yet.
    rm.setCtrNbr(ctrId1).setOwnChassis().
            setBkg(bkg).
            save();
    assertTrueResponseSuccess(rm.getResponse());

    startHibernateAtYard1111();

    // Reloaded by the visit key from the builder inside a new session, so the stats reflect what
    // was committed rather than objects held by the builder.
    final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rm.getTvdtlsGkey());
    TruckVisitStats stats = tvdtls.getStats();
    assertNotNull(stats);
    // Before any stage advance the empty-receival count and transaction count are still null,
    // while getTotalReceivalCount reports 0 rather than null for the same state.
    assertNull(stats.getTvstatRcvMtyCount());
    assertEquals(stats.getTotalReceivalCount(), new Long(0));
    assertNull(stats.getTvstatTranCount());

    endHibernate();


    // The equipment type, booking and order item are fetched again inside this session;
    // findOrCreateOrderItem is used so the existing item of 99 is found rather than duplicated.
    startHibernateAtYard1111();
    EquipType eqType1 = EquipType.findOrCreateEquipType(eqTypeId1);
    Booking bkg1 = getBooking(eqoNbr, vvd);

    EquipmentOrderItem.findOrCreateOrderItem(bkg1, 99L, eqType1);

    endHibernate();
    cancelTransaction(ctrId2, TranSubTypeEnum.RE);
    final TestRE re = getRE(drvNbr, batNbr, drvName, trkcId);

    // Sets a gross weight and only the first of four seal values, passing null for the other
    // three.
    re.setCtrNbr(ctrId2).setOwnChassis().
            setGrossWt(72277.0).
            setSealValues("S1", null, null, null).
            setBkg(bkg1).
            save();
    assertTrueResponseSuccess(re.getResponse());

    startHibernateAtYard1111();

    final TruckVisitDetails tvdtls1 = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, re.getTvdtlsGkey());
    final TruckVisitStats stats1 = tvdtls1.getStats();
    assertNotNull(stats1);
    // The full-receival count is still null and the total 0, because this second transaction was
    // also only saved, not advanced.
    assertNull(stats1.getTvstatRcvFullCount());
    assertEquals(stats1.getTotalReceivalCount(), new Long(0));
    assertNull(stats1.getTvstatTranCount());
    endHibernate();

    cancelTransaction(chsId1, TranSubTypeEnum.RC);
    final TestRC rc = getRC(drvNbr, batNbr, drvName, trkcId);

    // Only this chassis receival calls proceedToNextStage, and the assertions after it expect the
    // counts of the two earlier saved transactions to appear as well.
    rc.setChsNbr(chsId1).
            setChsNbr(chsId1).
            save().
            proceedToNextStage();
    assertTrueResponseSuccess(rc.getResponse());

    startHibernateAtYard1111();
    final TruckVisitDetails tvdtls2 = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rc.getTvdtlsGkey());
    TruckVisitStats stats2 = tvdtls2.getStats();
    assertNotNull(stats2);
    // Worked totals on the third transaction's visit: empty 1 + full 1 + chassis 1 gives a
    // receival total of 3, matching a transaction count of 3.
    assertEquals(stats2.getTvstatRcvMtyCount(), new Long(1));
    assertEquals(stats2.getTvstatRcvFullCount(), new Long(1));
    assertEquals(stats2.getTvstatRcvChsCount(), new Long(1));
    assertEquals(stats2.getTotalReceivalCount(), new Long(3));
    assertEquals(stats2.getTvstatTranCount(), new Long(3));

    endHibernate();
  }

  /**
   * Delivery counterpart of the receival test. An empty import container, a full import container
   * with off-site dray status and an in-yard chassis are each delivered by the same driver and
   * truck values. The empty and full deliveries are only saved, and the chassis delivery then
   * advances a stage and brings the delivery counts to 1 each.
   */
  public void testTruckTotalDeliveryCount() {

    final String ctrId1 = "TDU7744331";
    final String ctrId2 = "TTDU7744551";
    final String chsId1 = "TTDU7744771";
    final String eqTypeId1 = "4200";
    final String eqoNbr = "TDUBKG5";
    final String vvd = "TDUVSL";
    final String drvName = "TDUDN1";
    final String drvNbr = "TDUDN2";
    final String batNbr = "BT2";
    final String trkcId = "TDUTK1";
    // Clears units left by earlier runs for all three ids in a committed transaction before the
    // yard setup below.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId1);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {
        // The BizViolation thrown by the unit setup calls is caught inside the transaction and
        // turned into a test failure through failOnException.
        try {
          findOrCreateTestContainer(ctrId1, eqTypeId1, getMatBizUnit().getBzuGkey());
          findOrCreateTestContainer(ctrId2, eqTypeId1, getMatBizUnit().getBzuGkey());
          // The generic truck visit of the thread's complex is the inbound carrier for both
          // containers and becomes the chassis's outbound carrier, which prepares the chassis to
          // leave by truck.
          CarrierVisit cv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
          // The first container is placed in yard position B11.1 in the S40_YARD transit state
          // against the booking's vessel visit, then made an import empty.
          UnitFacilityVisit ufv = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD, cv,
                  getVesselVisit(vvd), "B11.1");
          Unit unit = ufv.getUfvUnit();
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.MTY);

          // The second container goes to the same position and state, then becomes an import full
          // unit with dray status OFFSITE.
          ufv = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD, cv,
                  getVesselVisit(vvd), "B11.1");
          unit = ufv.getUfvUnit();
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.FCL);
          unit.updateDrayStatus(DrayStatusEnum.OFFSITE);


          // The chassis is found or created, given an in-yard facility visit and pointed outbound
          // at the generic truck visit.
          Chassis chs = findOrCreateTestChs(chsId1);
          ufv = createInYardUfv(chs);
          assertNotNull(ufv);
          ufv.updateObCv(cv);
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    startHibernateAtYard1111();
    // Confirms in a new session that the setup committed an active unit for each container in the
    // current complex before any delivery is attempted.
    Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId1));
    assertNotNull(unit);

    unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId2));
    assertNotNull(unit);

    endHibernate();
    startHibernateAtYard1111();
    // The booking gets an order item of 99 for the container type, and its vessel visit is flagged
    // as a common carrier before the session is closed.
    EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId1);
    Booking bkg = getBooking(eqoNbr, vvd);

    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);
    assertNotNull(bkg);
    CarrierVisit cv = bkg.getEqoVesselVisit();
    cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);

    endHibernate();

    //delivery tasks start here
    cancelTransaction(ctrId1, TranSubTypeEnum.DM);
    // The empty delivery uses the booking, the truck's own chassis and a note carrying the
    // container id; it is saved without advancing a stage.
    final TestDM dm = getDM(drvNbr, batNbr, drvName, trkcId);

    dm.setCtrNbr(ctrId1).
            setBkg(bkg).
            setOwnChassis().
            setNotes("QACTR#" + ctrId1).
            save();
    assertTrueResponseSuccess(dm.getResponse());

    startHibernateAtYard1111();
    TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, dm.getTvdtlsGkey());
    TruckVisitStats stats = tvdtls.getStats();
    assertNotNull(stats);
    // As in the receival test, the empty-delivery count and transaction count are null after save
    // while getTotalDeliveryCount reports 0.
    assertNull(stats.getTvstatDlvMtyCount());
    assertEquals(stats.getTotalDeliveryCount(), new Long(0));
    assertNull(stats.getTvstatTranCount());

    endHibernate();


    startHibernateAtYard1111();
    // The order item is ensured again in its own session; findOrCreateOrderItem finds the
    // quantity-99 item made above.
    EquipType eqType1 = EquipType.findOrCreateEquipType(eqTypeId1);
    Booking bkg1 = getBooking(eqoNbr, vvd);

    EquipmentOrderItem.findOrCreateOrderItem(bkg1, 99L, eqType1);

    endHibernate();
    cancelTransaction(ctrId2, TranSubTypeEnum.DE);
    final TestDE de = getDE(drvNbr, batNbr, drvName, trkcId);

    // The full delivery sets no booking, only the container, the truck's own chassis, an outbound
    // seal and a note, and is also only saved.
    de.setCtrNbr(ctrId2).
            setOwnChassis().
            setSealNbr1("SEALOUT").
            setNotes("QACTR#" + ctrId2).
            save();
    assertTrueResponseSuccess(de.getResponse());

    startHibernateAtYard1111();

    final TruckVisitDetails tvdtls1 = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, de.getTvdtlsGkey());
    final TruckVisitStats stats1 = tvdtls1.getStats();
    assertNotNull(stats1);
    // Still no full-delivery count and a delivery total of 0, since no transaction on this visit
    // has advanced yet.
    assertNull(stats1.getTvstatDlvFullCount());
    assertEquals(stats1.getTotalDeliveryCount(), new Long(0));
    assertNull(stats1.getTvstatTranCount());

    endHibernate();

    // delivery of chassis

    startHibernateAtYard1111();
    // The chassis must already be an active unit, since its equipment type is read from its
    // primary equipment to build the delivery order item.
    unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(chsId1));
    assertNotNull(unit);

    EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
    // The delivery order item for that chassis type is reused when the orders finder returns one;
    // only a null result leads to creating one of quantity 100.
    EquipmentDeliveryOrder edo = getEDO("TTDEDO");

    final OrdersFinder ordersFinder = ((OrdersFinder) Roastery.getBean("ordersFinder"));
    EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);
    if (eqoi == null)
      eqoi = EquipmentOrderItem.createOrderItem(edo, 100L, eqTyp);

    endHibernate();

    // An open chassis delivery left by an earlier run is cancelled before the new one is
    // submitted.
    cancelTransaction(chsId1, TranSubTypeEnum.DC);
    final TestDC dc = getDC(drvNbr, batNbr, drvName, trkcId);

    // The chassis delivery carries the delivery order and advances a stage, which is the step the
    // count assertions below depend on.
    dc.setChsNbr(chsId1).
            setEdo(edo).
            setNotes("QACHS#" + chsId1).
            save().
            proceedToNextStage();
    assertTrueResponseSuccess(dc.getResponse());

    startHibernateAtYard1111();
    final TruckVisitDetails tvdtls2 = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, dc.getTvdtlsGkey());
    TruckVisitStats stats2 = tvdtls2.getStats();
    assertNotNull(stats2);
    // Worked totals: empty 1 + full 1 + chassis 1 gives a delivery total of 3, with a transaction
    // count of 3 on the chassis delivery's visit.
    assertEquals(stats2.getTvstatDlvMtyCount(), new Long(1));
    assertEquals(stats2.getTvstatDlvFullCount(), new Long(1));
    assertEquals(stats2.getTvstatDlvChsCount(), new Long(1));
    assertEquals(stats2.getTotalDeliveryCount(), new Long(3));
    assertEquals(stats2.getTvstatTranCount(), new Long(3));

    endHibernate();
  }

  /**
   * Checks the flag for a visit that both receives and delivers. The first chassis only exists as
   * equipment and is received; the second is in the yard with an outbound truck visit and is
   * delivered. Both transactions share the same driver and truck values, so the second stats
   * reading sees one of each.
   */
  public void testtTruckHasDoubleMove() {

    final String chsId1 = "TDMU7744771";
    final String chsId2 = "TDMU8844771";

    final String drvName = "TDMDN1";
    final String drvNbr = "TDMDN2";
    final String batNbr = "BT3";
    final String trkcId = "TDMTK1";
    // Both chassis ids are purged in a committed transaction so the receival and delivery start
    // from a clean yard.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        purgeUnitsByEqId(chsId1);
        purgeUnitsByEqId(chsId2);

      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        // The first chassis is created with no yard visit, leaving it ready for receival; only the
        // second gets an in-yard facility visit and an outbound truck carrier.
        findOrCreateTestChs(chsId1);
        CarrierVisit cv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        Chassis chs = findOrCreateTestChs(chsId2);
        UnitFacilityVisit ufv = createInYardUfv(chs);
        assertNotNull(ufv);
        ufv.updateObCv(cv);
      }
    });

    cancelTransaction(chsId1, TranSubTypeEnum.RC);
    final TestRC rc = getRC(drvNbr, batNbr, drvName, trkcId);

    // The chassis receival is saved and advanced a stage so its counts are recorded before the
    // delivery is added.
    rc.setChsNbr(chsId1).
            setChsNbr(chsId1).
            save().
            proceedToNextStage();
    assertTrueResponseSuccess(rc.getResponse());

    startHibernateAtYard1111();
    final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rc.getTvdtlsGkey());
    TruckVisitStats stats = tvdtls.getStats();
    assertNotNull(stats);
    // After the receival alone the visit has one chassis receival, a transaction count of 1 and a
    // delivery total of 0, so getHasRecievalAndDelivery must be false.
    assertEquals(stats.getTvstatRcvChsCount(), new Long(1));
    assertEquals(stats.getTotalReceivalCount(), new Long(1));
    assertEquals(stats.getTvstatTranCount(), new Long(1));
    assertEquals(stats.getTotalDeliveryCount(), new Long(0));

    assertFalse(stats.getHasRecievalAndDelivery());

    endHibernate();

    // delivery of chassis

    startHibernateAtYard1111();
    // The delivered chassis must be active so its equipment type can be read for the delivery
    // order item lookup.
    Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(chsId2));
    assertNotNull(unit);

    EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
    EquipmentDeliveryOrder edo = getEDO("TDMEDO");

    final OrdersFinder ordersFinder = ((OrdersFinder) Roastery.getBean("ordersFinder"));
    // The item on delivery order TDMEDO is reused when found; otherwise one of quantity 100 for
    // the chassis type is created.
    EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);
    if (eqoi == null)
      eqoi = EquipmentOrderItem.createOrderItem(edo, 100L, eqTyp);

    endHibernate();

    // Clears any open delivery for the second chassis before the delivery that should join the
    // same visit.
    cancelTransaction(chsId2, TranSubTypeEnum.DC);
    final TestDC dc = getDC(drvNbr, batNbr, drvName, trkcId);

    dc.setChsNbr(chsId2).
            setEdo(edo).
            save().
            proceedToNextStage();
    assertTrueResponseSuccess(dc.getResponse());

    startHibernateAtYard1111();
    final TruckVisitDetails tvdtls1 = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, dc.getTvdtlsGkey());
    TruckVisitStats stats1 = tvdtls1.getStats();
    assertNotNull(stats1);
    // With one chassis receival and one chassis delivery the counts are 1 and 1 and the
    // transaction count is 2, and the flag now reads true.
    assertEquals(stats1.getTvstatDlvChsCount(), new Long(1));
    assertEquals(stats1.getTotalDeliveryCount(), new Long(1));
    assertEquals(stats1.getTvstatRcvChsCount(), new Long(1));
    assertEquals(stats1.getTotalReceivalCount(), new Long(1));
    assertEquals(stats1.getTvstatTranCount(), new Long(2));

    assertTrue(stats1.getHasRecievalAndDelivery());
    endHibernate();
  }

  /**
   * Checks that each stats record's trouble resolve time equals its stage's end minus start. A
   * visit gets two troubled transactions, each with its own stats record and one stage. The stages
   * are marked as having had trouble, ended, and then have their resolve time recorded, with
   * sleeps between steps so the timestamps differ.
   */
  public void testTvstatTroubleResolveTime() {

    final String trkcId = "CXAB2C74";
    final String lineId = "MAT";
    final String trkLic = "X9Z4S7";

    // Runs the gate lookup and the cleanup under the admin user context built by
    // getAdminUserContextAtYrd1111.
    startHibernateWithUser(getAdminUserContextAtYrd1111());

    // Uses the shared gate when it exists and otherwise creates it through the roadManager bean.
    Gate gt;
    gt = Gate.findGateById(GATE_ID);
    if (gt == null) {
      RoadManager roadManager = ((RoadManager) Roastery.getBean("roadManager"));
      gt = roadManager.findOrCreateGate(GATE_ID);
    }
    final TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
    // clean up trouble visits of this trucking company left by earlier runs
    List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
            new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY, RoadField.TVDTLS_STATUS, RoadField.TVDTLS_TRUCK_LICENSE_NBR},
            new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, "X9Z4S7"}, 0);
    // Every matching visit is cancelled along with its transactions, so only the visit created
    // below has this company, license and TROUBLE status.
    for (TruckVisitDetails tvdtls : existingTvs) {
      tvdtls.cancelTruckVisitAndTransactions();
    }
    endHibernate();
    // Pauses after the cleanup commits, before the new visit is created.
    sleep(1);
    // One-element arrays let the anonymous callbacks store generated keys, since locals they
    // capture must be final; gateGkey is declared but never filled here.
    final Serializable[] gateGkey = new Serializable[1];
    final Serializable[] tvdtlsGkey = new Serializable[1];
    final Serializable[] tranGkeys = new Serializable[2];
    final Serializable[] stageGkeys = new Serializable[2];
    final Serializable[] statsGkeys = new Serializable[2];
    final Gate gate = gt;
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The visit is created for the gate, trucking company and license in its own transaction,
        // and only its key leaves the callback.
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, trkCo, "X9Z4S7");
        tvdtlsGkey[0] = tvdtls.getCvdGkey();
      }
    });
    // Two troubled transactions are added to the same visit, each followed by its own stats record
    // and one stage: the IN stage under the first record and the OUT stage under the second.
    tranGkeys[0] = createTruckTransaction(tvdtlsGkey[0], trkCo, TranSubTypeEnum.RM, lineId);
    statsGkeys[0] = createTruckVisitStats(tvdtlsGkey[0]);
    stageGkeys[0] = createTruckVisitStage(gt, "IN", statsGkeys[0]);
    tranGkeys[1] = createTruckTransaction(tvdtlsGkey[0], trkCo, TranSubTypeEnum.DM, lineId);
    statsGkeys[1] = createTruckVisitStats(tvdtlsGkey[0]);
    stageGkeys[1] = createTruckVisitStage(gt, "OUT", statsGkeys[1]);

    // Both transactions are loaded and set as the visit's transaction set in one transaction.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
        for (Serializable tranKey : tranGkeys) {
          TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranKey);
          tranSet.add(tran);
        }
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        tvdtls.setTvdtlsTruckTrans(tranSet);
      }
    });
    // Each sleep separates the trouble, end and resolve steps into distinct committed transactions
    // with later timestamps.
    sleep(2);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          // Marks each stage as having had trouble before it is ended.
          tvstage.recordStageHadTrouble();
        }
      }
    });
    sleep(2);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          // Ending each stage sets the end time read in the final assertions.
          tvstage.recordStageEnd();
        }
      }
    });
    sleep(2);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          // Resolve times are recorded only after both stages have ended, passing the visit so
          // each stage can update its stats.
          tvstage.recordTroubleResolveTime(tvdtls);
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        Set<TruckVisitStats> tvdtlsStats = tvdtls.getTvdtlsStats();
        // The visit must hold exactly the two stats records created by createTruckVisitStats.
        assertTrue(tvdtlsStats.size() == 2);
        for (int i = 0; i < stageGkeys.length; i++) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkeys[i]);
          long start = tvstage.getTvstageStart().getTime();
          long end = tvstage.getTvstageEnd().getTime();
          // The expected resolve time is the difference of the two getTime values; for example a
          // start of 1000 and an end of 5000 means the stats record must hold 4000.
          long truckVisitStageResolveTime = end - start;
          TruckVisitStats stats = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[i]);
          long truckVisitStatsResolveTime = stats.getTvstatTroubleResolveTime();
          assertTrue(truckVisitStageResolveTime == truckVisitStatsResolveTime);
          assertTrue(tvdtlsStats.contains(stats));
        }
      }
    });
  }


  /**
   * Checks that cancelling a counted transaction decrements the visit's stats. A container
   * receival is saved and advanced, giving an empty count of 1. Cancelling the same transaction
   * subtype should bring that count and the total back to 0 on the same stats record, reloaded by
   * its key.
   */
  public void testTvStatCancelCount() {

    final String ctrId1 = "TTRU5698331";
    final String eqTyId = "2000";
    final String eqoNbr = "GANBK002";
    final String vvd = "GANvvd2";
    final String drvName = "GANRDN2";
    final String drvNbr = "GANNBR3";
    final String batNbr = "BATNR1";
    final String trkId = "GANTR3";

    // The stats key is kept outside the sessions so the same record can be reloaded after the
    // cancellation.
    Serializable tvStatGkey = null;

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        // Purge and recreate each run in their own committed transaction, removing earlier units
        // for this id before the container is made again.
        purgeUnitsByEqId(ctrId1);

      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      protected void doInTransaction() {

        findOrCreateTestCtr(ctrId1, eqTyId, "MAT");
      }
    });
    startHibernateAtYard1111();

    // A booking order item of quantity 99 for the container's type is found or created and
    // committed before the receival.
    EquipType eqType = EquipType.findOrCreateEquipType(eqTyId);
    Booking bkg = getBooking(eqoNbr, vvd);
    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);

    endHibernate();


    cancelTransaction(ctrId1, TranSubTypeEnum.RM);
    final TestRM rm = getRM(drvNbr, batNbr, drvName, trkId);

    // Advancing to the next stage is what makes the receival count, as the other tests show for
    // saved-only transactions.
    rm.setCtrNbr(ctrId1).setOwnChassis().
            setBkg(bkg).
            save().
            proceedToNextStage();
    assertTrueResponseSuccess(rm.getResponse());

    startHibernateAtYard1111();

    TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rm.getTvdtlsGkey());
    TruckVisitStats stats = tvdtls.getStats();
    assertNotNull(stats);

    tvStatGkey = stats.getTvstatGkey();
    assertNotNull(tvStatGkey);
    // One empty receival gives a count of 1 and a total of 1, and the transaction count must be
    // set.
    assertEquals(new Long(1), stats.getTvstatRcvMtyCount());
    assertEquals(new Long(1), stats.getTotalReceivalCount());
    assertNotNull(stats.getTvstatTranCount());

    endHibernate();

    // Cancels the open transaction of this subtype for the container, which should undo its
    // contribution to the stats.
    cancelTransaction(ctrId1, TranSubTypeEnum.RM);

    startHibernateAtYard1111();
    final TruckVisitStats tvStat = (TruckVisitStats) HibernateApi.getInstance().load(TruckVisitStats.class, tvStatGkey);
    // Worked result of the cancellation: the empty-receival count goes from 1 to 0 and the
    // receival total from 1 to 0.
    assertEquals(tvStat.getTvstatRcvMtyCount(), new Long(0));
    assertEquals(tvStat.getTotalReceivalCount(), new Long(0));

    endHibernate();
  }

  /**
   * Builds two troubled transactions on one visit, each routed from Ingate to Outgate and each
   * with its own stats record. It starts and ends the Ingate stage on each record through the
   * stats API, then checks that both stage keys load a stage. Each step runs through
   * invokeRunnable, and throwIfError raises any error from inside the callback in the test thread.
   */
  public void testTruckVisitInspStageSection() {

    final String trkcId = "DHI272418";
    final String lineId = "MAT";
    final String trkLic = "DHIVV7";
    final String inGateStageId = "Ingate";
    final String outGateStageId = "Outgate";

    final Serializable[] tvdtlsGkey = new Serializable[1];
    final Serializable[] tranGkeys = new Serializable[2];
    final Serializable[] stageGkeys = new Serializable[2];
    final Serializable[] statsGkeys = new Serializable[2];
    // Single-element arrays hold the gate and trucking company so the lambdas, which can only
    // capture effectively final locals, can set and share them.
    final Gate[] gt = {null};
    final TruckingCompany[] trkCo = {null};

    // Finds or creates the shared gate and the trucking company, then cancels this company's
    // leftover trouble visits for the same license.
    sessionForYard1111().invokeRunnable(() -> {
      gt[0] = Gate.findGateById("SI GATE");
      if (gt[0] == null) {
        RoadManager roadManager = ((RoadManager) Roastery.getBean("roadManager"));
        gt[0] = roadManager.findOrCreateGate("SI GATE");
      }
      trkCo[0] = TruckingCompany.findOrCreateTruckingCompany(trkcId);
      List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
              new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY, RoadField.TVDTLS_STATUS, RoadField.TVDTLS_TRUCK_LICENSE_NBR},
              new Object[] {trkCo[0].getBzuGkey(), TruckVisitStatusEnum.TROUBLE, "DHIVV7"}, 0);
      for (TruckVisitDetails tvdtls : existingTvs) {
        tvdtls.cancelTruckVisitAndTransactions();
      }
    }).throwIfError();
    final Gate gate = gt[0];
    sessionForYard1111().invokeRunnable(() -> {
      // The visit is created in its own transaction and its key is kept for the helpers below.
      TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, trkCo[0], "DHIVV7");
      tvdtlsGkey[0] = tvdtls.getCvdGkey();
    }).throwIfError();
    tranGkeys[0] = createTruckTransaction(tvdtlsGkey[0], trkCo[0], TranSubTypeEnum.RM, lineId);
    sessionForYard1111().invokeRunnable(() -> {
      // Gives the first transaction Ingate as its current stage and Outgate as its next stage.
      TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkeys[0]);
      tran.setTranStageId("Ingate");
      tran.setTranNextStageId("Outgate");
    }).throwIfError();
    statsGkeys[0] = createTruckVisitStats(tvdtlsGkey[0]);
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitStats tvStat = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[0]);

      // Starting and ending Ingate on the stats record creates the stage that findStageById
      // returns here; its key is stored for the final count.
      tvStat.recordStageStart(gate, "Ingate");
      tvStat.recordStageEnd(gate,"Ingate");
      stageGkeys[0] = tvStat.findStageById(gate, "Ingate").getTvstageGkey();
    }).throwIfError();
    // The second transaction repeats the same setup on the same visit with a second stats record.
    tranGkeys[1] = createTruckTransaction(tvdtlsGkey[0], trkCo[0], TranSubTypeEnum.RM, lineId);

    sessionForYard1111().invokeRunnable(() -> {
      TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkeys[1]);
      tran.setTranStageId("Ingate");
      tran.setTranNextStageId("Outgate");
    }).throwIfError();
    statsGkeys[1]  = createTruckVisitStats(tvdtlsGkey[0]);
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitStats tvStat = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[1]);
      tvStat.recordStageStart(gate,"Ingate");
      tvStat.recordStageEnd(gate,"Ingate");
      stageGkeys[1] = tvStat.findStageById(gate, "Ingate").getTvstageGkey();
    }).throwIfError();


    sessionForYard1111().invokeRunnable(() -> {
      // Counts the stage keys that load to a non-null stage, so both stats records must have
      // produced a stage for the count to reach 2.
      int count = 0;
      for (Serializable stageGkey : stageGkeys) {
        TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
        if(tvstage != null){
          count = count + 1;
        }
      }
      assertEquals(2, count);
    }).throwIfError();

  }


  /**
   * Checks that net turn time equals turn time minus the stage's trouble resolve time. An Ingate
   * transaction and an Outgate transaction are added to one visit, each with its own stats record
   * and stage. The stages are marked troubled and ended, with the last stage end recorded before
   * and after the visit is set COMPLETE, and each record is then compared with its stage.
   */
  public void testTvstatTurnTimeNet() {

    final String trkcId = "TVSX19447";
    final String lineId = "MAT";
    final String trkLic = "AXRTS7";
    final String inGateStageId = "Ingate";
    final String outGateStageId = "Outgate";

    startHibernateWithUser(getAdminUserContextAtYrd1111());

    // Finds or creates the shared gate and clears this company's leftover trouble visits for the
    // same license, as in the trouble-time test.
    Gate gt;
    gt = Gate.findGateById(GATE_ID);
    if (gt == null) {
      RoadManager roadManager = ((RoadManager) Roastery.getBean("roadManager"));
      gt = roadManager.findOrCreateGate(GATE_ID);
    }
    final TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
    // clean up trouble visits of this trucking company left by earlier runs
    List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
            new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY, RoadField.TVDTLS_STATUS, RoadField.TVDTLS_TRUCK_LICENSE_NBR},
            new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, "AXRTS7"}, 0);
    for (TruckVisitDetails tvdtls : existingTvs) {
      tvdtls.cancelTruckVisitAndTransactions();
    }
    endHibernate();
    sleep(1);
    final Serializable[] tvdtlsGkey = new Serializable[1];
    final Serializable[] tranGkeys = new Serializable[2];
    final Serializable[] stageGkeys = new Serializable[2];
    final Serializable[] statsGkeys = new Serializable[2];
    final Gate gate = gt;

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, trkCo, "AXRTS7");
        tvdtlsGkey[0] = tvdtls.getCvdGkey();
      }
    });
    // The first troubled transaction is routed from Ingate to Outgate before its stats record
    // exists.
    tranGkeys[0] = createTruckTransaction(tvdtlsGkey[0], trkCo, TranSubTypeEnum.RM, lineId);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkeys[0]);
        tran.setTranStageId("Ingate");
        tran.setTranNextStageId("Outgate");
      }
    });
    statsGkeys[0] = createTruckVisitStats(tvdtlsGkey[0]);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckVisitStats tvStat = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[0]);
        // Starts the Ingate stage through the stats record in its own transaction.
        tvStat.recordStageStart(gate, "Ingate");
      }
    });

    // createTruckVisitStage finds or creates the Ingate stage on the same record and marks it
    // started; its key is the one compared in the final assertions.
    stageGkeys[0] = createTruckVisitStage(gate, "Ingate", statsGkeys[0]);


    tranGkeys[1] = createTruckTransaction(tvdtlsGkey[0], trkCo, TranSubTypeEnum.DM, lineId);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkeys[1]);
        tran.setTranStageId("Outgate");
        // The second transaction sits at Outgate with no next stage.
        tran.setTranNextStageId(null);
      }
    });
    statsGkeys[1] = createTruckVisitStats(tvdtlsGkey[0]);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckVisitStats tvStat = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[1]);
        // Starts Outgate on the second stats record, after which the helper finds or creates that
        // stage and keeps its key.
        tvStat.recordStageStart(gate, "Outgate");
      }
    });

    stageGkeys[1] = createTruckVisitStage(gate, "Outgate", statsGkeys[1]);

    // Both transactions are attached to the visit together before any trouble or end is recorded.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Set<TruckTransaction> tranSet = new HashSet<TruckTransaction>();
        for (Serializable tranKey : tranGkeys) {
          TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranKey);
          tranSet.add(tran);
        }
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        tvdtls.setTvdtlsTruckTrans(tranSet);
      }
    });
    sleep(2);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          // Both stages are marked as having had trouble before any end time is recorded.
          tvstage.recordStageHadTrouble();
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        for (Serializable statsGkey : statsGkeys) {
          TruckVisitStats tvStats = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkey);
          // recordLastStageEnd is called for Outgate on each stats record, before the stage end
          // times are recorded.
          tvStats.recordLastStageEnd(gate, "Outgate");
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          tvstage.recordStageEnd();
        }
      }
    });
    sleep(1);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        for (Serializable stageGkey : stageGkeys) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkey);
          // Records each stage's trouble resolve time against the visit after both stages have
          // ended.
          tvstage.recordTroubleResolveTime(tvdtls);
        }
      }
    });
    sleep(1);

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        // The visit is set COMPLETE in its own transaction before the last stage end is recorded
        // again.
        tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
      }
    });
    sleep(1);

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        Set<TruckVisitStats> tvdtlsStats = tvdtls.getTvdtlsStats();
        for(TruckVisitStats stat : tvdtlsStats){
          // Calls recordLastStageEnd again for every stats record of the now complete visit.
          stat.recordLastStageEnd(gate, "Outgate");
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvdtlsGkey[0]);
        Set<TruckVisitStats> tvdtlsStats = tvdtls.getTvdtlsStats();

        for (int i = 0; i < stageGkeys.length; i++) {
          TruckVisitStage tvstage = (TruckVisitStage) _hibernateApi.load(TruckVisitStage.class, stageGkeys[i]);
          TruckVisitStats tvStats = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, statsGkeys[i]);
          long tvstatTvstatTurnTimeNet = tvStats.getTvstatTurnTimeNet();
          long tvstatsTurnTime = tvStats.getTvstatTurnTime();
          long tvStageTroubleResolveTime = tvstage.getTvstageTroubleResolveTime();
          // Worked example: a turn time of 9000 and a stage trouble resolve time of 4000 must give
          // a net turn time of 5000.
          long calculatedNetTurnTimeTime = tvstatsTurnTime - tvStageTroubleResolveTime;
          assertTrue(tvstatTvstatTurnTimeNet == calculatedNetTurnTimeTime);
          assertTrue(tvdtlsStats.contains(tvStats));
        }
      }
    });
  }

  /**
   * Creates the shared gate when it is missing. The key is set only on that creation path, so the
   * method returns null when the gate already exists.
   */
  private Serializable createGate() {
    final Serializable[] gateGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Gate gt = Gate.findGateById(GATE_ID);
        if (gt == null) {
          RoadManager roadManager = ((RoadManager) Roastery.getBean("roadManager"));
          gt = roadManager.findOrCreateGate(GATE_ID);
          gateGkey[0] = gt.getGateGkey();
        }
      }
    });
    return gateGkey[0];
  }


  /**
   * Creates a transaction of the given subtype on the loaded visit in its own committed
   * transaction and returns its key. It marks the transaction TROUBLE, sets the trucking company
   * as both entity and id, and links the line operator found or created for inLineId by entity and
   * id. It also sets the visit status to TROUBLE, which the tests' cleanup queries search for.
   */
  private Serializable createTruckTransaction(final Serializable inTvdtlsGkey, final TruckingCompany inTruckingCompany, final
  TranSubTypeEnum
          inTranSubTypeEnum, final String inLineId) {
    final Serializable[] tranGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, inTvdtlsGkey);
        TruckTransaction trkTran = TruckTransaction.create(tvdtls, inTranSubTypeEnum);
        tranGkey[0] = trkTran.getTranGkey();
        trkTran.setTranStatus(TranStatusEnum.TROUBLE);

        trkTran.setTranTrkcId(inTruckingCompany.getBzuId());
        trkTran.setTranTruckingCompany(inTruckingCompany);
        LineOperator tranLine = LineOperator.findOrCreateLineOperator(inLineId);
        trkTran.setTranLine(tranLine);
        trkTran.setTranLineId(tranLine.getBzuId());
        tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
      }
    });
    return tranGkey[0];
  }

  /**
   * Adds a new stats record to the visit in its own transaction and returns its key; each call
   * creates another record, so the timing tests get two on one visit.
   */
  private Serializable createTruckVisitStats(final Serializable inTvdtlsGkey) {
    final Serializable[] statsGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, inTvdtlsGkey);
        TruckVisitStats tvStats = TruckVisitStats.createTruckVisitStats(tvdtls);
        statsGkey[0] = tvStats.getTvstatGkey();
      }
    });
    return statsGkey[0];
  }

  /**
   * Finds or creates the stage with the given id and gate on the stats record and starts it,
   * committing before the key is returned, so later transactions can load the stage by that key.
   */
  private Serializable createTruckVisitStage(@NotNull final Gate inGate, final String inStageId, final
  Serializable inTvstatsGkey) {
    final Serializable[] stageGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        final TruckVisitStats tvStats = (TruckVisitStats) _hibernateApi.load(TruckVisitStats.class, inTvstatsGkey);
        final TruckVisitStage tvStage = tvStats.findOrCreateStageById(inGate, inStageId);
        // Now we mark the stage as started.
        tvStage.recordStageStart();
        stageGkey[0] = tvStage.getTvstageGkey();
      }
    });
    return stageGkey[0];
  }

  /**
   * Initializes test scopes, then opens a session as the global user to find or create the admin
   * user and the yard-scope coordinates for yard 1111. The context is created from the user's key,
   * the name and those coordinates. The session is closed before returning, so callers such as
   * startHibernateWithUser can open their own session with the context.
   */
  @Override
  public UserContext getAdminUserContextAtYrd1111() {
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser user = ArgoUser.findOrCreateArgoUser("admin", "admin", "admin", "admin");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());

    UserContext userContext = contextProvider.createUserContext(
            user.getBuserGkey(), "admin", scopeCoordinates);
    endHibernate();
    return userContext;
  }
}
