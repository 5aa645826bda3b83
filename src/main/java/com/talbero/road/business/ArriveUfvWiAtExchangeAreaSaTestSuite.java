/*
 * Tests that ArriveUfvWiAtExchangeArea places a delivery work instruction, or a receival unit
 * facility visit, in exchange area slot "T2" only when the sequencer transfer-zone arrival flag is
 * on. Each public test passes RTG or RMG equipment to one of four helpers, and each helper runs
 * inside a yard 1111 session. A helper builds a truck visit at gate SLG and purges any active unit
 * left on the shared container. It then creates a yard unit, sets up the work instruction or the
 * unit position, and creates transfer zone block "A2" with exchange area "T2" before running the
 * action. The flag is shared configuration that every helper leaves on, so tearDown turns it off
 * again.
 */
package com.talbero.road.business;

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
import com.talbero.road.business.adaptor.interchange.ArriveUfvWiAtExchangeArea;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

public class ArriveUfvWiAtExchangeAreaSaTestSuite extends BaseArgoTestCase {

    private static final Logger LOGGER = Logger.getLogger(ArriveUfvWiAtExchangeAreaSaTestSuite.class);

    private static final String TRUCK_ID1 = "TRUCKX";
    /**
     * License number given to every truck visit built by createTruckVisitDetails.
     */
    private static final String TRUCK_LIC_NBR1 = "NBR45";
    /**
     * Trucking company id that is found or created for every truck visit.
     */
    private static final String TRKC_ID = "ACV";
    /**
     * Container number reused by every test, which is why each helper purges any active unit on it
     * before creating a new one.
     */
    private static final String CTR_NBR_ASSIGNED = "MSKU05100110";
    /**
     * Gate id used both to find or create the gate and to look up the gate configuration whose
     * "yard" stage the visit-level helpers set on the holder.
     */
    private static final String GATE_ID = "SLG";
    /**
     * Equipment short name paired with CheKindEnum.RTG when the test transfer zone block is
     * created.
     */
    private static final String RTG_NAME = "RTG01";
    private static final String RMG_NAME = "RMG01";

    public ArriveUfvWiAtExchangeAreaSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(ArriveUfvWiAtExchangeAreaSaTestSuite.class);
    }

    /**
     * Resets the sequencer flag inside a yard 1111 session, because every helper ends with the
     * flag on and a later test would otherwise start with arrival enabled.
     */
    @Override
    public void tearDown() throws Exception {
        sessionForYard1111().invokeRunnable(() ->
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(false)
        );
        super.tearDown();
    }

    public void testRtgDeliveryTransaction() {
        initiateDeliveryTransaction(RTG_NAME, CheKindEnum.RTG);
    }

    public void testRmgDeliveryTransaction() {
        initiateDeliveryTransaction(RMG_NAME, CheKindEnum.RMG);
    }

    /**
     * Runs a DM transaction through the action twice on the same holder: first with the flag off,
     * asserting the work instruction slot is not "T2", then with it on, asserting the slot is
     * "T2". The flag must be switched between the two executes, since the second run depends on
     * the first leaving the position unchanged.
     */
    private void initiateDeliveryTransaction(String inCheName, CheKindEnum inCheKindEnum) {
        sessionForYard1111().invokeRunnable(() -> {
            final TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            // Purging must happen before createYardUnit, so the new unit is not created for a
            // container that still has an active unit.
            Container cntr = purgeUnitFromPriorRun(CTR_NBR_ASSIGNED);

            HibernateApi.getInstance().flush();

            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(),
                    tvdtls.getCvdCv());
            // Takes index 0 of the visit set as an array, so it relies on that set holding the
            // visit for this yard as its first element.
            UnitFacilityVisit ufv = (UnitFacilityVisit) unit.getUnitUfvSet().toArray()[0];
            // Starts the work instruction on the generic truck visit with no slot, so its slot
            // differs from "T2" before the action runs.
            LocPosition ctrPos =
                    LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            null, null);
            WorkInstruction wi = WorkInstruction.createWorkInstruction(ufv.getUyvForYard(getYrd1111()),
                    Double.valueOf(1.0), null, 1, ctrPos);

            // Ties the work instruction to this truck visit gkey and transaction gkey as a
            // delivery gate move, the link the transaction-level action works from.
            InventoryTestUtils.setupTestDeliveryGateMove(wi, tvdtls.getCvdGkey(), tran.getTranGkey(), ctrPos, null,
                    WiMoveKindEnum.Delivery);
            // Saves and then flushes, so the work instruction is persisted before the exchange
            // area setup and the action run.
            HibernateApi.getInstance().save(wi);
            HibernateApi.getInstance().flush();

            String stowageBlockId = "A2";
            String exchAreaId = "T2";
            createTestTzAndExchangeArea(stowageBlockId, exchAreaId, inCheName, inCheKindEnum);

            //Sequencer transfer zone arrival disabled
            dao.getTran().setTranExchangeAreaId(exchAreaId);
            // With the flag off, the action is expected to leave the work instruction position as
            // it was.
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(false);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            Assert.assertNotEquals(exchAreaId, wi.getWiPosition().getPosSlot());

            //enabled sequencer
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(true);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            assertEquals(exchAreaId, wi.getWiPosition().getPosSlot());
        }).throwIfError();
    }

    public void testRtgReceivalTransaction() {
        initiateReceivalTransaction(RTG_NAME, CheKindEnum.RTG);
    }

    public void testRmgReceivalTransaction() {
        initiateReceivalTransaction(RMG_NAME, CheKindEnum.RMG);
    }

    /**
     * Mirrors the delivery case for an RM transaction, but the action's effect is read from the
     * unit facility visit's last known position instead of a work instruction.
     */
    private void initiateReceivalTransaction(String inCheName, CheKindEnum inCheKindEnum) {
        sessionForYard1111().invokeRunnable(() -> {
            final TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

            Container cntr = purgeUnitFromPriorRun(CTR_NBR_ASSIGNED);

            // Records the full container id on the transaction as the assigned container before
            // the unit itself is attached.
            dao.getTran().setTranCtrNbrAssigned(cntr.getEqIdFull());

            HibernateApi.getInstance().flush();

            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(),
                    tvdtls.getCvdCv());
            // Attaches the unit to the transaction so the action can find the unit facility visit
            // it must move.
            dao.getTran().setTranUnit(unit);
            UnitFacilityVisit ufv = (UnitFacilityVisit) unit.getUnitUfvSet().toArray()[0];
            // Puts the visit on a truck position of this truck visit's carrier, giving it a slot
            // other than "T2" before the action.
            LocPosition ufvPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "1", null, "TIP");
            // Correcting the position is what sets the last known position that both assertions
            // read.
            ufv.correctPosition(ufvPos, false);
            HibernateApi.getInstance().flush();

            String stowageBlockId = "A2";
            String exchAreaId = "T2";
            createTestTzAndExchangeArea(stowageBlockId, exchAreaId, inCheName, inCheKindEnum);

            //Sequencer transfer zone arrival disabled
            dao.getTran().setTranExchangeAreaId(exchAreaId);
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(false);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            // With the flag off, the last known slot must still not be "T2".
            Assert.assertNotEquals(exchAreaId, ufv.getUfvLastKnownPosition().getPosSlot());

            //enabled sequencer
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(true);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            assertEquals(exchAreaId, ufv.getUfvLastKnownPosition().getPosSlot());
        }).throwIfError();
    }

    public void testRtgDeliveryVisit() {
        initiateDeliveryVisit(RTG_NAME, CheKindEnum.RTG);
    }

    public void testRmgDeliveryVisit() {
        initiateDeliveryVisit(RMG_NAME, CheKindEnum.RMG);
    }

    /**
     * Exercises the visit-level path: the holder gets a null transaction, a "yard" stage and
     * exchange area "T2", and the truck visit sits at yard slot "T2". Only the enabled case is
     * run, asserting the work instruction moves from "A200101" to "T2".
     */
    private void initiateDeliveryVisit(String inCheName, CheKindEnum inCheKindEnum) {
        sessionForYard1111().invokeRunnable(() -> {
            String stowageBlockId = "A2";
            String exchAreaId = "T2";
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
                // Sets the next stage to "yard", sequence number 1 and exchange area "T2" on the
                // transaction, which reaches the action only through the unit and the truck visit,
                // not through the holder.
                tran.setTranNextStageId("yard");
                tran.setTranSeqNbr(1);
                tran.setTranExchangeAreaId("T2");
                // The holder carries no transaction here, so the action has to work from the
                // visit, the stage and the holder's exchange area id.
                TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, null);
                dao.setStage(GateConfigFactory.getGateConfiguration(GATE_ID).getStage("yard"));

                Container cntr = purgeUnitFromPriorRun(CTR_NBR_ASSIGNED);
                HibernateApi.getInstance().flush();
            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(),
                    tvdtls.getCvdCv());
            UnitFacilityVisit ufv = (UnitFacilityVisit) unit.getUnitUfvSet().toArray()[0];

                createTestTzAndExchangeArea(stowageBlockId, exchAreaId, inCheName, inCheKindEnum);
                // Starts the work instruction at a 20-foot yard slot "A200101", so the later
                // equality with "T2" shows the action moved it.
                LocPosition wiPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A200101", null, EquipBasicLengthEnum.BASIC20, false);
                WorkInstruction wi = WorkInstruction.createWorkInstruction(ufv.getUyvForYard(getYrd1111()),
                        Double.valueOf(1.0), null, 1, wiPos);

                InventoryTestUtils.setupTestDeliveryGateMove(wi, tvdtls.getCvdGkey(), tran.getTranGkey(), wiPos, null,
                        WiMoveKindEnum.Delivery);

                tran.setTranUnit(unit);
                dao.setExchangeAreaId("T2");

                // Gives the truck visit a yard position at slot "T2", passing true as the final
                // flag, unlike the work instruction position, which passes false.
                LocPosition tvPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "T2", null, EquipBasicLengthEnum.BASIC20, true);
                tvdtls.setTvdtlsPosition(tvPos);
            // Flushes all the setup before the flag is switched and the action runs.
            HibernateApi.getInstance().flush();

            //enabled sequencer
                getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(true);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            assertEquals(exchAreaId, wi.getWiPosition().getPosSlot());

        }).throwIfError();
    }


    public void testRtgReceivalVisit() {
        initiateReceivalVisit(RTG_NAME, CheKindEnum.RTG);
    }

    public void testRmgReceivalVisit() {
        initiateReceivalVisit(RMG_NAME, CheKindEnum.RMG);
    }

    /**
     * Visit-level receival case: the unit facility visit starts at yard slot "A200101" and the
     * action runs first with the flag off and then on. The assertions check that the last known
     * slot is not "T2", then that it is "T2".
     */
    private void initiateReceivalVisit(String inCheName, CheKindEnum inCheKindEnum) {
        sessionForYard1111().invokeRunnable(() -> {
            String stowageBlockId = "A2";
            String exchAreaId = "T2";
            TruckVisitDetails tvdtls = createTruckVisitDetails();
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
                tran.setTranNextStageId("yard");
                tran.setTranSeqNbr(1);
                tran.setTranExchangeAreaId("T2");
                TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, null);
                dao.setStage(GateConfigFactory.getGateConfiguration(GATE_ID).getStage("yard"));

                Container cntr = purgeUnitFromPriorRun(CTR_NBR_ASSIGNED);

                HibernateApi.getInstance().flush();
            Unit unit = InventoryTestUtils.createYardUnit(cntr, ContextHelper.getThreadYard(), "TIP", tvdtls.getCvdCv(),
                    tvdtls.getCvdCv());
            UnitFacilityVisit ufv = (UnitFacilityVisit) unit.getUnitUfvSet().toArray()[0];

                LocPosition ufvPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A200101", null, EquipBasicLengthEnum.BASIC20, false);
                // Moves the unit facility visit into the yard so its last known slot starts at
                // "A200101", not "T2".
                ufv.correctPosition(ufvPos, false);

                tran.setTranUnit(unit);
                createTestTzAndExchangeArea(stowageBlockId, exchAreaId, inCheName, inCheKindEnum);
                // Holder exchange area id must match the id created just before it, or the two
                // assertions would compare against an area the action was not given.
                dao.setExchangeAreaId("T2");

                LocPosition tvPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "T2", null, EquipBasicLengthEnum.BASIC20, true);
                tvdtls.setTvdtlsPosition(tvPos);
            HibernateApi.getInstance().flush();
            //Sequencer transfer zone arrival disabled
            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(false);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            // Same holder is reused for both executes, so this check confirms the disabled run
            // changed nothing the enabled run depends on.
            Assert.assertNotEquals(exchAreaId, ufv.getUfvLastKnownPosition().getPosSlot());

            getArgoControlTestUtils().updateTransferZoneArrivalEnabledForSequencer(true);
            new ArriveUfvWiAtExchangeArea().execute(dao);
            assertEquals(exchAreaId, ufv.getUfvLastKnownPosition().getPosSlot());
        }).throwIfError();
    }

    /**
     * Finds or creates the SLG gate through the "roadManager" bean and the ACV trucking company,
     * then creates a fresh truck visit on them with the fixed license number.
     */
    private static TruckVisitDetails createTruckVisitDetails() {
        final Gate gt = ((RoadManager) Roastery.getBean("roadManager")).findOrCreateGate(GATE_ID);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
        return TruckVisitDetails.create(gt, trkc, TRUCK_LIC_NBR1);

    }

    /**
     * Finds or creates the container with type "2200", then looks up its active unit in the
     * thread's complex. A null lookup result purges nothing; in both cases the container is
     * returned for the caller to build a new unit on.
     */
    private Container purgeUnitFromPriorRun(String inCntrId) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

        Container assignedCtr = findOrCreateTestCtr(inCntrId, "2200");
        Unit existingAssignedActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), assignedCtr);

        if (existingAssignedActiveUnit != null) {
            unitMgr.purgeUnit(existingAssignedActiveUnit);
        }
        return assignedCtr;
    }

    /**
     * Creates the transfer zone block that links the stowage block to the exchange area for the
     * given equipment. It flushes that block before the exchange area find-or-create runs.
     */
    private static void createTestTzAndExchangeArea(@NotNull String inStowageBlockId, @NotNull String inExchangeAreaId,
                                                    String inCheShortName, CheKindEnum inCheKindEnum) throws BizViolation {
        // Add test transtainer transfer zone block
        getArgoYardTestUtils().createTestTranstainerTransferZoneBlock(inStowageBlockId, inExchangeAreaId,
                inCheShortName, inCheKindEnum);
        HibernateApi.getInstance().flush();
        ExchangeArea.findOrCreate(inExchangeAreaId);
    }

    /**
     * Fetched from the "argoControlTestUtils" bean on every call; the helpers and tearDown use it
     * to switch the sequencer flag.
     */
    private static IArgoControlTestUtils getArgoControlTestUtils() {
        return (IArgoControlTestUtils) Roastery.getBean("argoControlTestUtils");
    }

    /**
     * Fetched from the "argoYardTestUtils" bean on every call; used only to create the test
     * transfer zone block.
     */
    private static IArgoYardTestUtils getArgoYardTestUtils() {
        return (IArgoYardTestUtils) Roastery.getBean("argoYardTestUtils");
    }

}
