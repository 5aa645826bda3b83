/*
 * Exercises the rules for cancelling and closing truck visits and their truck transactions at yard
 * 1111, run as an admin user. Each test first clears leftover state. It purges units for its
 * equipment ids, calls cancelTransaction for each id and sub type it will use, and builds fresh
 * yard units, containers or order items inside separate persistence callbacks. It then drives gate
 * transactions through TestDC, TestDE, TestRI or TestRM objects, which keep the response of their
 * last call. Each test checks either a success response or a failure keyed by a RoadPropertyKeys
 * constant. Entity state is read back by opening a session, loading by gkey and ending the session
 * again.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.CancelReason;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Gets its session helpers (startHibernateAtYard1111, sessionForYard1111, endHibernate), the gate
 * builders getDC, getDE, getRI and getRM, and the assertion helpers from BaseMatsonTaskTestCase.
 * JUnit 3 runs setUp before each public test method.
 */
public class CancelCloseTruckVisitSaTestSuite extends BaseMatsonTaskTestCase {

    /**
     * Passes inS to the base class; the JUnit 3 suite builder calls this constructor once per test
     * method, with that method's name.
     */
    public CancelCloseTruckVisitSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection from every public void method whose name starts with "test",
     * so a new test only needs that naming to be picked up.
     */
    public static Test suite() {
        return new TestSuite(CancelCloseTruckVisitSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        // The base setup runs first, so the admin user context and helpers are ready before the
        // config change below.
        super.setUp();
        UserContext user = getAdminUserContextAtYrd1111();
        // Config writes need an open session bound to the admin user. The session is ended once
        // the setting is stored, so each test opens its own sessions.
        startHibernateWithUser(user);

        //setting truck visit can be cancelled
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // The setting is cleared before it is persisted, so each test starts with
        // AUTO_CANCEL_TRUCK_VISIT stored as true at operator scope for getOpr1(), whatever an
        // earlier run left behind.
        cp.clearConfigSetting(user, RoadConfig.AUTO_CANCEL_TRUCK_VISIT);
        cp.persistConfigSetting(user, RoadConfig.AUTO_CANCEL_TRUCK_VISIT, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());
        endHibernate();
    }

    /**
     * getDC already yields a visit gkey before any save, so this visit has no transactions when
     * the cancel is tried. The response must succeed and the visit must end in CANCEL.
     */
    public void testCancelTVWithNoTransactions() {
        //where truck visit does not have any transactions after gate open
        //then we should be able to cancel truck visit.

        String drvName = "CTODRVR1";
        String drvLNbr = "CTODRLN1";
        String batNbr = "3412";
        String trkcId = "CTOTRCK167";

        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);


        startHibernateAtYard1111();
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(dc.getTvdtlsGkey());

        // The status is checked before the cancel, so a visit left in CANCEL by an earlier run
        // cannot make the final assertion pass on its own.
        assertFalse("Status of Truckvisit is already Cancelled",
                tvdtls.hasStatus(TruckVisitStatusEnum.CANCEL));

        // The session is ended before cancelTruckVisit runs its own work. The reload below uses a
        // fresh session, so it reads the committed status and not a cached entity.
        endHibernate();

        dc.cancelTruckVisit();

        assertTrueResponseSuccess(dc.getResponse());

        startHibernateAtYard1111();
        TruckVisitDetails tvdtls1 = (TruckVisitDetails) HibernateApi.getInstance().load(
                TruckVisitDetails.class, dc.getTvdtlsGkey());
        assertTrue("Status of Truckvisit is not Cancelled",
                tvdtls1.hasStatus(TruckVisitStatusEnum.CANCEL));
        endHibernate();
    }

    /**
     * Sets up one chassis as a yard unit and an order with an item for its equip type, then saves
     * a DC for that chassis on a new visit. The DC must still be active, and the visit cancel must
     * then fail with TRUCK_VISIT_HAS_TRANSACTIONS_CANNOT_CANCEL.
     */
    public void testCancelTVWithOneActiveTransaction() {
        //where truck visit has only 1 Active Transaction
        //then we should not be able to cancel truck visit.

        final String CHS_ID = "CTOCHS1";
        final String EDO_NBR = "CTOEDO1";

        //Initialize DC transaction
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Chassis if exists.
                purgeUnitsByEqId(CHS_ID);
            }
        });

        // Runs before the new yard unit and the new DC exist, so only transactions left from
        // earlier runs on this chassis id are cancelled.
        cancelTransaction(CHS_ID, TranSubTypeEnum.DC);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Gives the chassis a yard unit visit whose outbound carrier is the generic truck
                // visit of the thread complex. This is the unit the DC save below works on.
                Chassis chs = findOrCreateTestChs(CHS_ID);
                UnitFacilityVisit ufv = createInYardUfv(chs);
                ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            }
        });

        startHibernateAtYard1111();
        // Confirms in a separate session that the committed unit is found as active. The next
        // callback dereferences the same lookup without a null check.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
        assertNotNull(unit);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
                // The order item is keyed by the chassis's equip type, taken from the unit's
                // primary equipment.
                EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
                EquipmentDeliveryOrder edo = getEDO(EDO_NBR);

                OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);
                // An item with quantity 100 is created only when the order has none for this equip
                // type, so repeated runs reuse the existing item.
                if (eqoi == null) {
                    eqoi = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), eqTyp);
                }
            }
        });

        startHibernateAtYard1111();
        // The order is fetched again in a short session so it can be handed to setEdo once that
        // session has ended.
        EquipmentDeliveryOrder edo = getEDO(EDO_NBR);
        endHibernate();

        final String drvName = "CTODRVR3";
        final String drvLNbr = "CTODRVRLN3";
        final String batNbr = "3222";
        final String trkcId = "CTOTKID159";
        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        // The setters return the same TestDC, so save() acts on the chassis and order just set.
        // assertTransactionActive on transaction 0 ensures the visit holds an open transaction
        // when the cancel is tried.
        dc.setChsNbr(CHS_ID).setEdo(edo).save();
        assertTrueResponseSuccess(dc.getResponse());
        assertTransactionActive(dc.getTranGkey(0));

        //Now do Truck visit cancel.... and this should get failed
        dc.cancelTruckVisit();
        // The failure must carry this specific key, which tells this case apart from the
        // already-cancelled visit in the next test.
        assertResponseFailed(dc.getResponse(),
                RoadPropertyKeys.TRUCK_VISIT_HAS_TRANSACTIONS_CANNOT_CANCEL);
    }


    /**
     * Same setup as the previous test but with chassis CTOCHS2. It reuses order number CTOEDO1, so
     * the order and its item may already exist from that test.
     */
    public void testCancelTVWithOneCancelledTransaction() {
        //where truck visit has only 1 Active Transaction but transaction is cancelled
        //then truck visit cancel should fail as its status is already set.

        final String CHS_ID = "CTOCHS2";
        final String EDO_NBR = "CTOEDO1";

        //Initialize DC transaction
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Chassis if exists.
                purgeUnitsByEqId(CHS_ID);
            }
        });

        // Runs after the purge and before the new yard unit, as in the previous test.
        cancelTransaction(CHS_ID, TranSubTypeEnum.DC);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Chassis chs = findOrCreateTestChs(CHS_ID);
                UnitFacilityVisit ufv = createInYardUfv(chs);
                ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            }
        });

        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
        assertNotNull(unit);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
                EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
                EquipmentDeliveryOrder edo = getEDO(EDO_NBR);

                OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                // The null check below keeps this step from adding a second item when the previous
                // test already created one for this equip type.
                EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);

                if (eqoi == null) {
                    eqoi = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), eqTyp);
                }
            }
        });

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo = getEDO(EDO_NBR);
        endHibernate();

        final String drvName = "CTODRVR7";
        final String drvLNbr = "CTODRVRLN7";
        final String batNbr = "3147";
        final String trkcId = "CTOTKID177";
        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        // The DC is saved but not proceeded. The next step cancels only this transaction, leaving
        // the visit itself to be cancelled afterwards.
        dc.setChsNbr(CHS_ID).setEdo(edo).save();
        assertTrueResponseSuccess(dc.getResponse());

        // Transaction index 0 is the DC saved above. A success response is required before the
        // reload checks that it is no longer active.
        dc.cancelTruckTransaction(dc.getTranGkey(0));
        assertTrueResponseSuccess(dc.getResponse());

        startHibernateAtYard1111();
        // _hibernateApi is the base class's API handle. It is used here inside the fresh session
        // to read the committed transaction.
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, dc.getTranGkey(0));
        assertFalse(tran.isActive());
        endHibernate();

        //Now do Truck visit cancel.... and this should get failed
        dc.cancelTruckVisit();
        // With no active transaction left, the refusal must come from the visit's status check and
        // carry GATE__TV_STATUS_ALREADY, not the has-transactions key seen in the previous test.
        assertResponseFailed(dc.getResponse(),
                RoadPropertyKeys.GATE__TV_STATUS_ALREADY);
    }

    /**
     * Two chassis get yard units and two DCs are saved with the same driver, bat and truck values.
     * DC1 is only saved, while DC2 is saved and proceeded, yet both are expected COMPLETE. Closing
     * either must fail with GATE__TRANSACTION_CANNOT_CLOSE_STATUS.
     */
    public void testCloseCompletedTran() {

        final String CHS_ID_1 = "CCTCHS19";
        final String CHS_ID_2 = "CCTCHS20";
        final String EDO_NBR = "CCTEDO19";

        //Initialize DC transaction
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Chassis if exists.
                purgeUnitsByEqId(CHS_ID_1);
                purgeUnitsByEqId(CHS_ID_2);
            }
        });

        // Both chassis ids are cleared of earlier DC transactions before either yard unit is
        // created.
        cancelTransaction(CHS_ID_1, TranSubTypeEnum.DC);
        cancelTransaction(CHS_ID_2, TranSubTypeEnum.DC);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Chassis chs = findOrCreateTestChs(CHS_ID_1);
                UnitFacilityVisit ufv1 = createInYardUfv(chs);
                ufv1.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));

                Chassis chs2 = findOrCreateTestChs(CHS_ID_2);
                UnitFacilityVisit ufv2 = createInYardUfv(chs2);
                ufv2.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            }
        });

        // Each unit is checked in its own short session; the checks are not shared, so a missing
        // unit fails on its own assertion.
        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID_1));
        assertNotNull(unit);
        endHibernate();

        startHibernateAtYard1111();
        unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID_2));
        assertNotNull(unit);
        endHibernate();

        // Only CHS_ID_1's equip type gets an order item here; both DCs below use the same order.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID_1));
                EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
                EquipmentDeliveryOrder edo = getEDO(EDO_NBR);

                OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);

                if (eqoi == null) {
                    eqoi = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), eqTyp);
                }
            }
        });

        startHibernateAtYard1111();
        EquipmentDeliveryOrder edo = getEDO(EDO_NBR);
        endHibernate();

        final String drvName = "CCTDRVR5";
        final String drvLNbr = "CCTDRVRLN5";
        final String batNbr = "3185";
        final String trkcId = "CCTTKID115";
        TestDC DC1 = getDC(drvLNbr, batNbr, drvName, trkcId);
        DC1.setChsNbr(CHS_ID_1).setEdo(edo).save();
        assertTrueResponseSuccess(DC1.getResponse());
        assertTransactionStatus(DC1.getTranGkey(0), TranStatusEnum.COMPLETE);

        // DC2 uses the same driver, bat and truck values as DC1. It also calls proceedToNextStage,
        // so the COMPLETE check covers both a saved-only and a proceeded DC.
        TestDC DC2 = getDC(drvLNbr, batNbr, drvName, trkcId);
        DC2.setChsNbr(CHS_ID_2).setEdo(edo).save().proceedToNextStage();
        assertTrueResponseSuccess(DC2.getResponse());
        assertTransactionStatus(DC2.getTranGkey(0), TranStatusEnum.COMPLETE);

        // Each close is checked against its own builder's response, so a refusal for DC1 cannot
        // stand in for DC2.
        DC1.closeTransaction(DC1.getTranGkey(0));
        assertResponseFailed(DC1.getResponse(),
                RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CLOSE_STATUS);

        DC2.closeTransaction(DC2.getTranGkey(0));
        assertResponseFailed(DC2.getResponse(),
                RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CLOSE_STATUS);
    }

    /**
     * A container is placed in the yard as an IMPORT unit with OFFSITE dray status. A DE on it is
     * saved and proceeded, then an RI on the same container is saved and left in OK. Closing the
     * visit directly must throw while the RI is in progress. Closing the RI through the gate then
     * succeeds, and both the transaction and its visit end CLOSED.
     */
    public void testCloseOneOkTransaction() throws
            BizViolation {

        // one active RI tran  - and allows to close
        // one active DE tran  - and does not allow to close

        final String CTR_ID = "OCTU1234001";
        final String batNbr = "DO34";

        // Every visit still active for bat DO34 is set to CANCEL first, so visits from earlier
        // runs cannot hold transactions for this bat.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
                    tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
            }
        });

        // Both sub types used below are cleared for the container before its yard unit is made.
        cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RI);


        // The finally block repeats the visit, unit and transaction cleanup, so the bat and
        // container are reset whether the assertions pass or fail.
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // makeUfv puts the container in S40_YARD. The line operator, IMPORT
                        // category and OFFSITE dray status are then set on its unit. A
                        // BizViolation from any of these steps fails the test through
                        // failOnException.
                        UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);

                        Unit unit = ufv.getUfvUnit();
                        unit.updateLineOperator(getMatBizUnit());
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            final String drvName = "OCTDN43";
            final String drvLNbr = "OCYLN3";
            final String trkcId = "OCTCO123";
            // The DE runs with the driver's own chassis and is saved and proceeded in one call.
            TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
            de.setCtrNbr(CTR_ID).setOwnChassis();
            de.saveAndProceed();
            assertTrueResponseSuccess(de.getResponse());

            // Same driver, bat and truck as the DE. The RI is only saved, so its transaction stays
            // in OK.
            TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
            ri.setCtrNbr(CTR_ID).setOwnChassis()
                    .setSealNbr1("s")
                    .save();
            assertTrueResponseSuccess(ri.getResponse());
            assertTransactionStatus(ri.getTranGkey(0), TranStatusEnum.OK);

            startHibernateAtYard1111();
            TruckTransaction riTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, ri.getTranGkey(0));
            try {
                // Calls close() on the visit entity directly, not through the gate. It must throw
                // BizFailure with the in-progress key; reaching fail() means the close went
                // through.
                riTran.getTranTruckVisit().close();
                fail("There are open transactions but still allows to close!");
            } catch (BizFailure bfe) {
                assertException(bfe, RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_TRANSACTIONS_IN_PROGRESS_CANNOT_CLOSE);
            }
            endHibernate();

            // The gate close acts on the RI transaction only. Afterwards, the reload in a fresh
            // session must show the transaction CLOSED and its visit CLOSED.
            ri.closeTransaction(ri.getTranGkey(0));
            assertTrueResponseSuccess(ri.getResponse());

            startHibernateAtYard1111();
            // Reloaded by the gkey read from the earlier instance, so the values come from this
            // new session and not the one that was ended.
            riTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, riTran.getTranGkey());
            assertEquals(TranStatusEnum.CLOSED, riTran.getTranStatus());
            assertTrue(riTran.getTranTruckVisit().hasStatus(TruckVisitStatusEnum.CLOSED));

        } finally {
            // Cleanup mirrors the setup at the top, in the same order: visits for the bat, then
            // units, then transactions.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
                        tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
                    }
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(CTR_ID);
                }
            });

            cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
            cancelTransaction(CTR_ID, TranSubTypeEnum.RI);
        }

        endHibernate();
    }

    /**
     * An RM on a container is saved and proceeded and stays OK, then a DC on a yard chassis with
     * the same driver, bat and truck is saved and reaches COMPLETE. Closing the RM succeeds, but
     * the visit is expected COMPLETE, not CLOSED as in testCloseOneOkTransaction.
     */
    public void testCloseOneOkAndOneCompleteTransaction() {

        final String CHS_ID = "CHSCOT";
        final String CTR_ID1 = "COTU2234001";
        final String EDO_NBR = "EDOCOT";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Chassis and Container if exists.
                purgeUnitsByEqId(CHS_ID);
                purgeUnitsByEqId(CTR_ID1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The container only needs to exist as equipment; unlike the chassis it gets no
                // yard unit visit.
                findOrCreateTestCtr(CTR_ID1, "2200");

                Chassis chs = findOrCreateTestChs(CHS_ID);
                UnitFacilityVisit ufv = createInYardUfv(chs);
                ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            }
        });

        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
        assertNotNull(unit);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(CHS_ID));
                EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
                EquipmentDeliveryOrder edo = getEDO(EDO_NBR);

                OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);
                if (eqoi == null) {
                    eqoi = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100), eqTyp);
                }
            }
        });

        // These cancels run after the order item is set up and before either gate transaction is
        // saved.
        cancelTransaction(CTR_ID1, TranSubTypeEnum.RM);
        cancelTransaction(CHS_ID, TranSubTypeEnum.DC);

        final String drvName = "COTDN43";
        final String drvLNbr = "COYLN3";
        final String batNbr = "CO34";
        final String trkcId = "COTCO123";

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // Unlike the DC below, the RM is also proceeded, and its status must still be OK after
        // that.
        rm.setCtrNbr(CTR_ID1).setOwnChassis().save().proceedToNextStage();
        assertTransactionStatus(rm.getTranGkey(0), TranStatusEnum.OK);
        assertTrueResponseSuccess(rm.getResponse());

        startHibernateAtYard1111();
        // The order is fetched only now, after the RM is saved, and handed to the DC outside any
        // session.
        EquipmentDeliveryOrder edo = getEDO(EDO_NBR);
        endHibernate();

        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        dc.setChsNbr(CHS_ID).setEdo(edo).save();
        assertTrueResponseSuccess(dc.getResponse());
        assertTransactionStatus(dc.getTranGkey(0), TranStatusEnum.COMPLETE);

        // The RM is closed through its own builder while the DC stays COMPLETE.
        rm.closeTransaction(rm.getTranGkey(0));
        assertTrueResponseSuccess(rm.getResponse());

        startHibernateAtYard1111();
        TruckTransaction rmTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTranGkey(0));
        assertTrue(TranStatusEnum.CLOSED.equals(rmTran.getTranStatus()));
        // The visit status reads COMPLETE after the RM is closed.
        assertTrue(rmTran.getTranTruckVisit().hasStatus(TruckVisitStatusEnum.COMPLETE));
        endHibernate();
    }

    /**
     * Two RMs on two new containers are saved with the same driver, bat and truck, and both start
     * OK. The first is cancelled, the second is closed, and at the end the second transaction and
     * its visit must both be CLOSED.
     */
    public void testCloseOneCloseAndOneCancelTransaction() {
        // 2 RM tran
        // 1 canceled and another allows to close

        final String CTR_ID1 = "COCU6011";
        final String CTR_ID2 = "COCU6112";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Containers if exists.
                purgeUnitsByEqId(CTR_ID1);
                purgeUnitsByEqId(CTR_ID2);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(CTR_ID1, "2200");
                findOrCreateTestCtr(CTR_ID2, "2200");
            }
        });

        // Both container ids are cleared of earlier RM transactions before either RM is saved.
        cancelTransaction(CTR_ID1, TranSubTypeEnum.RM);
        cancelTransaction(CTR_ID2, TranSubTypeEnum.RM);

        final String drvName = "COCOCN2X";
        final String drvLNbr = "COCOCN2X";
        final String batNbr = "OC2X";
        final String trkcId = "COCOCT12X";

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.setCtrNbr(CTR_ID1).setOwnChassis().save();
        assertTrueResponseSuccess(rm.getResponse());
        assertTransactionStatus(rm.getTranGkey(0), TranStatusEnum.OK);

        TestRM rm11 = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm11.setCtrNbr(CTR_ID2).setOwnChassis().save();
        assertTrueResponseSuccess(rm11.getResponse());
        assertTransactionStatus(rm11.getTranGkey(0), TranStatusEnum.OK);

        // Only rm's transaction is cancelled, leaving rm11's untouched.
        rm.cancelTruckTransaction(rm.getTranGkey(0));
        assertTrueResponseSuccess(rm.getResponse());

        startHibernateAtYard1111();
        TruckTransaction rmTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTranGkey(0));
        assertEquals(TranStatusEnum.CANCEL, rmTran.getTranStatus());

        TruckTransaction rmTran1 = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm11.getTranGkey(0));
        // Loaded in the same session as the cancelled transaction, so both statuses are read side
        // by side after the cancel.
        assertEquals(TranStatusEnum.OK, rmTran1.getTranStatus());

        // The visit comes from rm11's gkey. It must report a transaction in OK or CANCEL, exactly
        // one active transaction, and status OK, so cancelling one RM neither closes nor cancels
        // the visit.
        TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, rm11.getTvdtlsGkey());
        assertTrue(tvdtls.hasTransactionInStatus(new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.CANCEL}));
        assertEquals(1, tvdtls.getActiveTransactionCount());
        assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());

        endHibernate();

        // Closing rm11 is what moves the visit to CLOSED, as checked after the reload.
        rm11.closeTransaction(rm11.getTranGkey(0));
        assertTrueResponseSuccess(rm11.getResponse());

        startHibernateAtYard1111();
        rmTran1 = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmTran1.getTranGkey());
        assertEquals(TranStatusEnum.CLOSED, rmTran1.getTranStatus());
        assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, rmTran1.getTranTruckVisit().getTvdtlsStatus());
        endHibernate();
    }

    /**
     * A cancel reason is found or created by code and description, and an RM is saved on a fresh
     * container. The RM is cancelled with that reason's gkey, and the transaction must end CANCEL
     * with that same reason attached.
     */
    public void testCancelTransactionWithCancelReason() {
        final String CTR_ID1 = "CTWCR67831";
        final String CANCEL_REASON_CODE = "TESTING";
        final String CANCEL_REASON_DESC = "TESTING";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Just for purging Container if exists.
                purgeUnitsByEqId(CTR_ID1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(CTR_ID1, "2200");
            }
        });

        // Create Cancel Reason
        startHibernateAtYard1111();
        // Only the gkey is kept past endHibernate, because the entity belongs to the session being
        // closed. It is loaded again later by that gkey.
        CancelReason cancelReason = CancelReason.findOrCreate(CANCEL_REASON_CODE, CANCEL_REASON_DESC);
        assertNotNull(cancelReason);
        Long crGkey = cancelReason.getCrGkey();
        endHibernate();

        // Runs after the reason exists and before the RM is saved, so only earlier RM transactions
        // on this container are cancelled.
        cancelTransaction(CTR_ID1, TranSubTypeEnum.RM);


        final String drvName = "CTWCR2X";
        final String drvLNbr = "CTWCR2X";
        final String batNbr = "CT23";
        final String trkcId = "CTWCR12X";

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.setCtrNbr(CTR_ID1).setOwnChassis().save();

        assertTrueResponseSuccess(rm.getResponse());
        assertTransactionStatus(rm.getTranGkey(0), TranStatusEnum.OK);

        // The two-argument cancel passes the reason's gkey along with the transaction gkey.
        rm.cancelTruckTransaction(rm.getTranGkey(0), crGkey);

        assertTrueResponseSuccess(rm.getResponse());

        startHibernateAtYard1111();
        TruckTransaction rmTran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTranGkey(0));
        assertEquals(TranStatusEnum.CANCEL, rmTran.getTranStatus());

        // The reason is reloaded in the same session as the transaction. Equality with
        // getTranCancelReason() then shows that the gkey passed to the cancel is the one stored on
        // the transaction.
        cancelReason = (CancelReason) _hibernateApi.load(CancelReason.class, crGkey);
        assertNotNull(cancelReason);
        assertNotNull(rmTran.getTranCancelReason());
        assertEquals(cancelReason, rmTran.getTranCancelReason());

        endHibernate();

    }

    /**
     * Repeats the yard setup of testCloseOneOkTransaction for a new container. The DE is saved and
     * proceeded with three document tasks excluded, then an RI is saved and cancelled through the
     * gate. Only the final CANCEL status of the RI transaction is asserted.
     */
    public void testCancelDranInTransactionForVerifyEvents() {
        final String CTR_ID = "TSTKK00010";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Both sub types used below are cleared after the yard unit exists and before the DE is
        // saved.
        cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RI);

        final String drvName = "DRVN01";
        final String drvLNbr = "DRVL01";
        final String batNbr = "BTN01";
        final String trkcId = "TRKT01";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        // The excluded tasks are set on the builder before save(), so they apply to both the save
        // and the proceed chained after it.
        de.setCtrNbr(CTR_ID)
                .setOwnChassis()
                .excludeTask("CreateDocument")
                .excludeTask("PrintDocument")
                .excludeTask("PrintDocumentAtTrouble")
                .save()
                .proceedToNextStage();

        assertTrueResponseSuccess(de.getResponse());

        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);

        ri.setCtrNbr(CTR_ID).setOwnChassis()
                .setSealNbr1("s")
                .save();

        assertTrueResponseSuccess(ri.getResponse());

        // The cancel goes through the gate builder, unlike the next test, which calls RoadManager
        // directly.
        ri.cancelTruckTransaction(ri.getTranGkey(0));
        assertTrueResponseSuccess(ri.getResponse());

        assertTransactionStatus(ri.getTranGkey(0), TranStatusEnum.CANCEL);
    }

    /**
     * A DE on an OFFSITE import container is saved and proceeded. The container must then have a
     * departed visit and a new advised live visit. An RI on it runs with ClearDrayStatus excluded
     * and is then cancelled through RoadManager. The unit must still show OFFSITE, and the
     * transaction must be CANCEL.
     */
    public void testVerifyDrayStausAfterCancelDrayInTransaction() {

        final String CTR_ID = "ESWU0041643";
        final String drvName = "D41643";
        final String drvLNbr = "D41643";
        final String batNbr = "41643";
        final String trkcId = "T41643";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        cancelTransaction(CTR_ID, TranSubTypeEnum.DE);
        cancelTransaction(CTR_ID, TranSubTypeEnum.RI);

        // These literals equal the drvLNbr, batNbr, drvName and trkcId values declared above; the
        // RI below repeats them.
        TestDE de = getDE("D41643", "41643", "D41643", "T41643");
        // PlaceUnitOnTruck is added and PrintDocument dropped before the save. The proceed is then
        // checked as a separate step with its own response.
        de.setCtrNbr(CTR_ID).excludeTask("PrintDocument")
                .includeTask("PlaceUnitOnTruck").save();

        assertTrueResponseSuccess(de.getResponse());
        de.proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());
        //Reload Ufv and Unit entity objects in current session
        startHibernateAtYard1111();

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
        assertNotNull(unit);
        // Both lookups are scoped to the thread facility. The completed-only visit must be
        // S70_DEPARTED after the DE, and the live-only visit must be S10_ADVISED.
        UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
        assert depUfv != null;
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());

        UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert liveUfv != null;
        assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());

        endHibernate();

        TestRI ri = getRI("D41643", "41643", "D41643", "T41643");
        // The task changes are made before setCtrNbr and save, so they apply to the save and the
        // proceed that follow.
        ri.includeTask("CreateContainerVisit")
                .excludeTask("ClearDrayStatus");

        ri.setCtrNbr(CTR_ID)
                .setSealNbr1("15")
                .save()
                .proceedToNextStage();

        assertTrueResponseSuccess(ri.getResponse());
        assertNotNull(ri.getTranGkey(0));

        startHibernateAtYard1111();
        // Cancel RI transaction
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().
                load(TruckTransaction.class, ri.getTranGkey(0));

        // The RoadManager bean cancels the loaded entity inside this open session, and only when
        // it was found and is not already CANCEL.
        try {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            if( tran != null && ! tran.getTranStatus().equals(TranStatusEnum.CANCEL) )
                rm.cancelTruckTransaction(tran);
        } catch (BizViolation inBizViolation) {
            // A BizViolation from the cancel fails the test with this message and the exception.
            failOnException("Exception occurred on cancelling the transaction (testVerifyDrayStausAfterCancelDrayInTransaction)... ", inBizViolation);
        }

        // After the RI is cancelled, the unit must still show OFFSITE. ClearDrayStatus was
        // excluded from the RI, so this checks that the cancel itself leaves the dray status set
        // by the setup above. The unit is found again in the current session, after the cancel.
        unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
        assertNotNull(unit);
        assertEquals("OFFSITE dray status is expected for the unit...", DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        // tran is the same instance passed to cancelTruckTransaction, so its status reads CANCEL
        // in this session without reloading.
        assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());

        endHibernate();
    }
}
