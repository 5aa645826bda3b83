/*
 * Standalone tests for the exchange area rejection step, each run inside one yard session. Every
 * test builds a truck visit at a fixed gate and attaches one or two receival or delivery
 * transactions. Each transaction gets a container whose earlier active unit is purged before a new
 * unit is created. Each test then creates two exchange areas, T1 and T2, each backed by its own
 * stowage block and RMG, sets the visit's expected area and the holder's reported area, and calls
 * execute. Assertions read the holder's aborted flag and the shared message collector.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoControlTestUtils;
import com.talbero.argo.business.api.IArgoYardTestUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.NotNull;

/**
 * Extends the Argo test base, from which the yard session, the test yard and the container lookup
 * helper used here are inherited.
 */
public class RejectWrongExchangeAreaSaTestSuite extends BaseArgoTestCase {

    /**
     * Fixed identifiers shared by all tests, so reruns reuse the same gate, trucking company and
     * container numbers; this is why containers are purged before use.
     */
    private static final String TRUCK_ID1 = "TRUCKX";
    private static final String TRUCK_LIC_NBR1 = "NBR45";
    private static final String TRUCK_COMPANY_ID = "ACV";
    private static final String CTR_1 = "MSKU05100110";
    private static final String CTR_2 = "MSKU05100125";
    private static final String GATE_ID = "SLG";
    private static final String RMG_NAME_1 = "RMG01";
    private static final String RMG_NAME_2 = "RMG02";


    /**
     * Takes the test name and passes it to the base class, as JUnit 3 style test cases require.
     */
    public RejectWrongExchangeAreaSaTestSuite(String inS) {
        super(inS);
    }


    /**
     * Builds a JUnit 3 suite by reflection from this class's public methods whose names start with
     * test.
     */
    public static Test suite() {
        return new TestSuite(RejectWrongExchangeAreaSaTestSuite.class);
    }


    /**
     * Receival case: a single RE transaction is checked at its expected area, then at the other
     * area, reusing the same holder.
     */
    @org.junit.Test
    public void testSingleReceival() {
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            // create and place container
            Container cntr = purgeUnitFromPriorRun(CTR_1);
            // The flush writes the purge and the container assignment to the database before the
            // unit is created.
            dao.getTran().setTranCtrNbrAssigned(cntr.getEqIdFull());
            HibernateApi.getInstance().flush();

            assertNotNull(ContextHelper.getThreadYard());
            // Creates the unit in the thread's yard, passing the visit's carrier visit for both
            // carrier arguments.
            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao.getTran().setTranUnit(unit);

            // The unit's facility visit set must not be empty, or toArray()[0] throws
            // ArrayIndexOutOfBoundsException.
            UnitFacilityVisit ufv = (UnitFacilityVisit)unit.getUnitUfvSet().toArray()[0];
            // Places the unit on this visit's truck at slot 1, since a receival container arrives
            // on the truck.
            LocPosition ufvPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "1", null, "TIP");
            ufv.correctPosition(ufvPos, false);
            HibernateApi.getInstance().flush();

            //Create two exchange areas - A1/T1 = RMG01, A2/T2 = RMG02
            String stowageBlockId1 = "A1";
            // Both areas are created although the visit expects only T1; T2 supplies the wrong
            // area for the second call.
            String exchAreaId1 = "T1";
            createTestTzAndExchangeArea(stowageBlockId1, exchAreaId1, RMG_NAME_1, CheKindEnum.RMG);
            ExchangeArea exchangeArea1 = ExchangeArea.findById(exchAreaId1);

            String stowageBlockId2 = "A2";
            String exchAreaId2 = "T2";
            createTestTzAndExchangeArea(stowageBlockId2, exchAreaId2, RMG_NAME_2, CheKindEnum.RMG);
            ExchangeArea exchangeArea2 = ExchangeArea.findById(exchAreaId2);

            // Transaction, visit and holder all point at T1, so the adaptor compares T1 with T1
            // and neither records a message nor aborts.
            dao.getTran().setTranExchangeAreaId(exchAreaId1);
            dao.getTv().setTvdtlsNextExchangeArea(exchangeArea1);
            dao.setExchangeAreaId(exchAreaId1);
            new RejectWrongExchangeArea().execute(dao);
            assertFalse("Transaction should NOT have been aborted", dao.isAborted());

            // Same holder, now reporting T2 while the visit still expects T1. The ids differ, so
            // the adaptor records the mismatch and aborts unless the visit overrides errors. Since
            // the first call left the flag false, a true flag here comes from this call.
            dao.setExchangeAreaId(exchAreaId2);
            new RejectWrongExchangeArea().execute(dao);
            assertTrue("Transaction should have been aborted", dao.isAborted());
            // Checks the shared message collector for the mismatch key as well as the abort flag.
            assertTrue("Expected error message could not be located: " + RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA));
        });
    }


    /**
     * Delivery case: the same two-step check as the receival test, but with a DI transaction whose
     * container stays in the yard under a delivery work instruction.
     */
    @org.junit.Test
    public void testSingleDelivery() {
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            // create and place container
            Container cntr = purgeUnitFromPriorRun(CTR_1);
            dao.getTran().setTranCtrNbrAssigned(cntr.getEqIdFull());
            HibernateApi.getInstance().flush();

            assertNotNull(ContextHelper.getThreadYard());
            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao.getTran().setTranUnit(unit);

            UnitFacilityVisit ufv = (UnitFacilityVisit)unit.getUnitUfvSet().toArray()[0];
            // The work instruction's target is a position on the complex's generic truck visit,
            // not on this truck's visit.
            LocPosition ctrPos = LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), null, null);
            WorkInstruction wi = WorkInstruction.createWorkInstruction(ufv.getUyvForYard(getYrd1111()), 1.0D, null, 1, ctrPos);
            // Links the work instruction to this visit and transaction by their keys as a delivery
            // gate move. It is then saved and flushed so it exists before the adaptor runs.
            InventoryTestUtils.setupTestDeliveryGateMove(wi, tvdtls.getCvdGkey(), tran.getTranGkey(), ctrPos, null, WiMoveKindEnum.Delivery);
            HibernateApi.getInstance().save(wi);
            HibernateApi.getInstance().flush();

            //Create two exchange areas - A1/T1 = RMG01, A2/T2 = RMG02
            String stowageBlockId1 = "A1";
            String exchAreaId1 = "T1";
            createTestTzAndExchangeArea(stowageBlockId1, exchAreaId1, RMG_NAME_1, CheKindEnum.RMG);
            ExchangeArea exchangeArea1 = ExchangeArea.findById(exchAreaId1);

            String stowageBlockId2 = "A2";
            String exchAreaId2 = "T2";
            createTestTzAndExchangeArea(stowageBlockId2, exchAreaId2, RMG_NAME_2, CheKindEnum.RMG);
            ExchangeArea exchangeArea2 = ExchangeArea.findById(exchAreaId2);

            // Expected and reported areas are both T1, so this first call must not abort.
            dao.getTran().setTranExchangeAreaId(exchAreaId1);
            dao.getTv().setTvdtlsNextExchangeArea(exchangeArea1);
            dao.setExchangeAreaId(exchAreaId1);
            new RejectWrongExchangeArea().execute(dao);
            assertFalse("Transaction should NOT have been aborted", dao.isAborted());

            // Reporting T2 against the expected T1 produces the mismatch message and the abort.
            dao.setExchangeAreaId(exchAreaId2);
            new RejectWrongExchangeArea().execute(dao);
            assertTrue("Transaction should have been aborted", dao.isAborted());
            assertTrue("Expected error message could not be located: " + RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA));
        });
    }


    /**
     * Twin receival: two RE transactions on the same visit, each in its own holder.
     */
    @org.junit.Test
    public void testTwinReceival() {
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            TransactionAndVisitHolder dao1 = new TransactionAndVisitHolder(tvdtls, tran1);
            TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
            // Both holders wrap the same visit, so the expected area set later on tvdtls applies
            // to both transactions.
            TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(tvdtls, tran2);

            // create and place container
            Container cntr1 = purgeUnitFromPriorRun(CTR_1);
            dao1.getTran().setTranCtrNbrAssigned(cntr1.getEqIdFull());
            Container cntr2 = purgeUnitFromPriorRun(CTR_2);
            dao2.getTran().setTranCtrNbrAssigned(cntr2.getEqIdFull());
            HibernateApi.getInstance().flush();

            assertNotNull(ContextHelper.getThreadYard());
            Unit unit1 = InventoryTestUtils.createYardUnit(cntr1, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao1.getTran().setTranUnit(unit1);
            UnitFacilityVisit ufv1 = (UnitFacilityVisit)unit1.getUnitUfvSet().toArray()[0];
            LocPosition ufvPos1 = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "1", null, "TIP");
            ufv1.correctPosition(ufvPos1, false);

            Unit unit2 = InventoryTestUtils.createYardUnit(cntr2, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao2.getTran().setTranUnit(unit2);
            UnitFacilityVisit ufv2 = (UnitFacilityVisit)unit2.getUnitUfvSet().toArray()[0];
            // The second container goes to truck slot 3 rather than the slot 1 used by the first.
            LocPosition ufvPos2 = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "3", null, "TIP");
            ufv2.correctPosition(ufvPos2, false);
            HibernateApi.getInstance().flush();

            //Create two exchange areas - A1/T1 = RMG01, A2/T2 = RMG02
            String stowageBlockId1 = "A1";
            String exchAreaId1 = "T1";
            createTestTzAndExchangeArea(stowageBlockId1, exchAreaId1, RMG_NAME_1, CheKindEnum.RMG);
            ExchangeArea exchangeArea1 = ExchangeArea.findById(exchAreaId1);

            String stowageBlockId2 = "A2";
            String exchAreaId2 = "T2";
            createTestTzAndExchangeArea(stowageBlockId2, exchAreaId2, RMG_NAME_2, CheKindEnum.RMG);
            ExchangeArea exchangeArea2 = ExchangeArea.findById(exchAreaId2);

            // deliver to exchAreaId1 when truck is actually at exchAreaId1 -- should be OK
            dao1.getTran().setTranExchangeAreaId(exchAreaId1);
            // Holder one reports T1, and its transaction targets T1.
            dao1.setExchangeAreaId(exchAreaId1);
            // Holder two's transaction targets T2 while the holder reports T1. The adaptor reads
            // only the holder's reported area and the visit's expected area, not the transaction's
            // area id.
            dao2.getTran().setTranExchangeAreaId(exchAreaId2);
            dao2.setExchangeAreaId(exchAreaId1);
            // Set after both holders are configured, so the visit expects T1 for every holder
            // sharing it.
            tvdtls.setTvdtlsNextExchangeArea(exchangeArea1);

            new RejectWrongExchangeArea().execute(dao1);
            assertFalse("Transaction should NOT have been aborted", dao1.isAborted());

            // deliver to exchAreaId2 when truck is actually at exchAreaId1 -- should get trouble
            new RejectWrongExchangeArea().execute(dao2);
            // The test expects the second holder to be aborted and the mismatch message to be
            // recorded.
            assertTrue("Transaction should have been aborted", dao2.isAborted());
            assertTrue("Expected error message could not be located: " + RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA));
        });
    }


    /**
     * Twin delivery: the twin receival scenario with DI transactions, each container held in the
     * yard by its own delivery work instruction.
     */
    @org.junit.Test
    public void testTwinDelivery() {
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            TransactionAndVisitHolder dao1 = new TransactionAndVisitHolder(tvdtls, tran1);
            TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
            TransactionAndVisitHolder dao2 = new TransactionAndVisitHolder(tvdtls, tran2);

            // create and place container(s)
            Container cntr1 = purgeUnitFromPriorRun(CTR_1);
            dao1.getTran().setTranCtrNbrAssigned(cntr1.getEqIdFull());
            Container cntr2 = purgeUnitFromPriorRun(CTR_2);
            dao2.getTran().setTranCtrNbrAssigned(cntr2.getEqIdFull());
            HibernateApi.getInstance().flush();

            assertNotNull(ContextHelper.getThreadYard());
            Unit unit1 = InventoryTestUtils.createYardUnit(cntr1, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao1.getTran().setTranUnit(unit1);

            UnitFacilityVisit ufv1 = (UnitFacilityVisit)unit1.getUnitUfvSet().toArray()[0];
            LocPosition ctrPos1 = LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), null, null);
            WorkInstruction wi1 = WorkInstruction.createWorkInstruction(ufv1.getUyvForYard(getYrd1111()), 1.0D, null, 1, ctrPos1);
            // Each work instruction is tied to its own transaction key, so the two delivery moves
            // stay separate on the shared visit.
            InventoryTestUtils.setupTestDeliveryGateMove(wi1, tvdtls.getCvdGkey(), tran1.getTranGkey(), ctrPos1, null, WiMoveKindEnum.Delivery);
            HibernateApi.getInstance().save(wi1);

            Unit unit2 = InventoryTestUtils.createYardUnit(cntr2, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(), tvdtls.getCvdCv());
            dao2.getTran().setTranUnit(unit2);

            UnitFacilityVisit ufv2 = (UnitFacilityVisit)unit2.getUnitUfvSet().toArray()[0];
            LocPosition ctrPos2 = LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), null, null);
            WorkInstruction wi2 = WorkInstruction.createWorkInstruction(ufv2.getUyvForYard(getYrd1111()), 1.0D, null, 1, ctrPos2);
            InventoryTestUtils.setupTestDeliveryGateMove(wi2, tvdtls.getCvdGkey(), tran2.getTranGkey(), ctrPos2, null, WiMoveKindEnum.Delivery);
            HibernateApi.getInstance().save(wi2);

            // One flush writes both saved work instructions before the exchange areas are created.
            HibernateApi.getInstance().flush();

            //Create two exchange areas - A1/T1 = RMG01, A2/T2 = RMG02
            String stowageBlockId1 = "A1";
            String exchAreaId1 = "T1";
            createTestTzAndExchangeArea(stowageBlockId1, exchAreaId1, RMG_NAME_1, CheKindEnum.RMG);
            ExchangeArea exchangeArea1 = ExchangeArea.findById(exchAreaId1);

            String stowageBlockId2 = "A2";
            String exchAreaId2 = "T2";
            createTestTzAndExchangeArea(stowageBlockId2, exchAreaId2, RMG_NAME_2, CheKindEnum.RMG);
            ExchangeArea exchangeArea2 = ExchangeArea.findById(exchAreaId2);

            // deliver to exchAreaId1 when truck is actually at exchAreaId1 -- should be OK
            dao1.getTran().setTranExchangeAreaId(exchAreaId1);
            dao1.setExchangeAreaId(exchAreaId1);
            // As in the twin receival test, only the transaction's area differs. The holder
            // reports T1, the same as the visit's expected area.
            dao2.getTran().setTranExchangeAreaId(exchAreaId2);
            dao2.setExchangeAreaId(exchAreaId1);
            tvdtls.setTvdtlsNextExchangeArea(exchangeArea1);

            new RejectWrongExchangeArea().execute(dao1);
            assertFalse("Transaction should NOT have been aborted", dao1.isAborted());

            // deliver to exchAreaId2 when truck is actually at exchAreaId1 -- should get trouble
            new RejectWrongExchangeArea().execute(dao2);
            assertTrue("Transaction should have been aborted", dao2.isAborted());
            assertTrue("Expected error message could not be located: " + RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                    RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA));
        });
    }


    /**
     * Creates a new visit on each call, while the gate and trucking company are found or created,
     * so repeated runs reuse them.
     */
    private static TruckVisitDetails createTruckVisitDetails() {
        Gate gt = ((RoadManager)Roastery.getBean("roadManager")).findOrCreateGate(GATE_ID);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRUCK_COMPANY_ID);
        return TruckVisitDetails.create(gt, trkc, TRUCK_LIC_NBR1);
    }


    /**
     * Returns the test container for the id, creating it if needed. First it purges any active
     * unit for that container in the thread's complex, so a unit left from an earlier run cannot
     * clash with the unit each test creates.
     */
    private Container purgeUnitFromPriorRun(final String inCntrId) {
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
        Container assignedCtr = findOrCreateTestCtr(inCntrId, "2200");
        Unit existingAssignedActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), assignedCtr);
        if (existingAssignedActiveUnit != null) {
            unitMgr.purgeUnit(existingAssignedActiveUnit);
        }
        return assignedCtr;
    }


    /**
     * Creates a transtainer transfer zone block linking the stowage block and exchange area id to
     * the named CHE of the given kind. It then flushes so those rows are written before the
     * ExchangeArea record is found or created for the tests to read back by id.
     */
    private static void createTestTzAndExchangeArea(@NotNull String inStowageBlockId,
                                                    @NotNull String inExchangeAreaId,
                                                    String inCheShortName,
                                                    CheKindEnum inCheKindEnum) throws BizViolation {
        getArgoYardTestUtils().createTestTranstainerTransferZoneBlock(inStowageBlockId, inExchangeAreaId, inCheShortName, inCheKindEnum);
        HibernateApi.getInstance().flush();
        ExchangeArea.findOrCreate(inExchangeAreaId);
    }


    /**
     * Looks up the control test utilities bean by name through Roastery.
     */
    private static IArgoControlTestUtils getArgoControlTestUtils() {
        return (IArgoControlTestUtils)Roastery.getBean("argoControlTestUtils");
    }


    /**
     * Looks up the yard test utilities bean by name; the cast fails if the bean has another type.
     */
    private static IArgoYardTestUtils getArgoYardTestUtils() {
        return (IArgoYardTestUtils)Roastery.getBean("argoYardTestUtils");
    }

}
