/*
 * Exercises SelectGate against gates bound to the thread yard, and checks that a gate-yard holding
 * block records cannot be deleted. The first test builds three gates that share one configuration
 * and gives each yard binding a block mask, using separate Hibernate sessions. It then runs the
 * adaptor with a gate ID filter and expects exactly one gate. The second test runs three
 * PersistenceTemplate transactions in order: an unblocked gate-yard is created and deleted, then a
 * block is attached and its gkey kept, then deleting that gate-yard is expected to fail with a
 * BizFailure carrying the matching key.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateYard;
import com.talbero.road.business.model.GateYardBlock;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.apache.log4j.Logger;

/**
 * The purpose of this test is to verify that the SelectGate performs correctly with various gate and yard configurations.
 *
 */
public class SelectGateSaTestSuite extends BaseArgoTestCase implements GateConfigurationParameterConstants{

    /**
     * Gate ID used by the delete test; createGate finds or creates it, and the third transaction
     * reuses the gate that the second one stored.
     */
    private static final String GATE_ID = "MG";
    /**
     * Configuration file handed to findOrCreateGateWithDefaultStages for GATE1; GATE2 and GATE3
     * then reuse whatever configuration GATE1 ends up with.
     */
    private static final String AGW_GATE_CONFIG = "AGW-M.xml";

    public SelectGateSaTestSuite(String inName) {
        super(inName);
    }

    public void testSelectGateByBlock() throws Exception {

        // One block mask per gate, chosen so the test position's block is expected to satisfy only
        // gate3's mask; the final assertion depends on that.
        String gate1BlockMask = "A.*";
        String gate2BlockMask = "[^(A|R)].*";
        String gate3BlockMask = "R.*";

        startHibernateAtYard1131();

        // Create Gates with same configuration
        Gate gate1 =
                RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages("GATE1", AGW_GATE_CONFIG);
        Gate gate2 = Gate.findOrCreateGateById("GATE2", "Gate 2", gate1.getGateConfig());
        Gate gate3 = Gate.findOrCreateGateById("GATE3", "Gate 3", gate1.getGateConfig());

        // Bind gates to the defined yard
        GateYard gate1Yard = GateYard.findOrCreateGateYard(gate1, ContextHelper.getThreadYard());
        GateYard gate2Yard = GateYard.findOrCreateGateYard(gate2, ContextHelper.getThreadYard());
        GateYard gate3Yard = GateYard.findOrCreateGateYard(gate3, ContextHelper.getThreadYard());

        // Clean up any AGW data left ...
        if (gate1Yard.getGateyardBlocks() != null) {
            // Blocks left from earlier runs are deleted unless they carry the mask this test is
            // about to assign, so a leftover mask cannot add a second matching gate and trigger
            // the more-than-one-gate error.
            for (Object oYrdBlk : gate1Yard.getGateyardBlocks()) {
                GateYardBlock yrdblk = (GateYardBlock) oYrdBlk;
                if (!"A.*".equals(yrdblk.getGateblkMask())) {
                    Roastery.getHibernateApi().delete(yrdblk);
                }
            }
        }

        if (gate2Yard.getGateyardBlocks() != null) {
            for (Object oYrdBlk : gate2Yard.getGateyardBlocks()) {
                GateYardBlock yrdblk = (GateYardBlock) oYrdBlk;
                if (!"[^(A|R)].*".equals(yrdblk.getGateblkMask())) {
                    Roastery.getHibernateApi().delete(yrdblk);
                }
            }
        }

        if (gate3Yard.getGateyardBlocks() != null) {
            for (Object oYrdBlk : gate3Yard.getGateyardBlocks()) {
                GateYardBlock yrdblk = (GateYardBlock) oYrdBlk;
                if (!"R.*".equals(yrdblk.getGateblkMask())) {
                    Roastery.getHibernateApi().delete(yrdblk);
                }
            }
        }

        // Slot
        String slot = "207RG01.A";

        // A yard position in the thread yard, so SelectGate takes its gate-yard branch instead of
        // falling back to gates that specify no yards.
        LocPosition pos =
                LocPosition.createYardPosition(ContextHelper.getThreadYard(), slot, null, EquipBasicLengthEnum.BASIC20, true);

        // Flushing before the session ends writes the deletions and the new position before the
        // next session adds block records.
        Roastery.getHibernateApi().flush();
        endHibernate();

        startHibernateAtYard1131();

        // Now define different blocks for gates
        GateYardBlock.createGateYardBlock(gate1Yard, gate1BlockMask);
        // Each gate-yard now declares blocks, so SelectGate puts a gate only in its block-matching
        // set, and only when isBlockServicedByGate accepts the position.
        GateYardBlock.createGateYardBlock(gate2Yard, gate2BlockMask);
        GateYardBlock.createGateYardBlock(gate3Yard, gate3BlockMask);
        endHibernate();

        startHibernateAtYard1131();

        // Now execute the SelectGate
        TruckVisitDetails tvdtls = TruckVisitDetails.create(gate1, null, "SG01");
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        tran.updateCtrPosition(pos);
        TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(gate1, "pregate", tvdtls, tran);
        // Keys follow SelectGate's gate{0}Id pattern with a two-digit index, e.g. index 1 gives
        // gate01Id; only indexes 1 to 5 are read, and this filter keeps any other facility gate
        // out of the candidate sets.
        tvTran.put("gate01Id", gate1.getGateId());
        tvTran.put("gate02Id", gate2.getGateId());
        tvTran.put("gate03Id", gate3.getGateId());

        MessageCollector mc = RoadBizUtil.getMessageCollector();
        new SelectGate().execute(tvTran, null);
        // SelectGate reports zero or several candidate gates as SEVERE messages rather than
        // exceptions, so the collector is checked and its first localized text is shown in the
        // failure.
        if (mc.hasError()) {
            UserMessage msg = RoadBizUtil.getFirstErrorMessage(mc);
            fail("Unexpected Error in SelectGate: " + RoadBizUtil.getMessageLocalizations(msg).values().iterator().next());
        }
        assertNotNull("Gate is not set", tran.getTranNextGateId());
        // GATE3 is expected because its mask is the only one meant to match the slot's block;
        // SelectGate stores the chosen gate through setTranNextGate.
        assertEquals("Selected gate", "GATE3", tran.getTranNextGateId());

        endHibernate();
    }

    /**
     * Trying to delete GateYard if yard blocks exist should throw an exception.
     */
    public void testDeleteGateYardWithYardBlocks() {
        // One-element arrays let the anonymous callbacks, which may only capture final locals,
        // pass the gate, gate-yard and block gkey from one transaction to the next.
        final Long[] gateYardBlockGkey = {null};
        final Gate[] gate = {null};
        final GateYard[] gateYard = {null};
        final GateYardBlock[] gateYardBlock = {null};

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                gate[0] = createGate(GATE_ID, GATE_ID);
                assertNotNull(gate[0]);

                GateYard gateYard = createGateYard(gate[0], ContextHelper.getThreadYard());
                assertNotNull(gateYard);

                // A gate-yard with no blocks is deleted here, and the test expects this to go
                // through inside the transaction.
                HibernateApi.getInstance().delete(gateYard);
            }
        });



        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                gate[0] = createGate(GATE_ID, GATE_ID);
                assertNotNull(gate[0]);

                gateYard[0] = createGateYard(gate[0], ContextHelper.getThreadYard());
                assertNotNull(gateYard[0]);

                // The block is what should make the gate-yard undeletable; its gkey is kept
                // because the third transaction must reload it in a new session.
                GateYardBlock gateYardBlock = createGateYardBlock(gateYard[0], "ABC");
                gateYardBlockGkey[0] = gateYardBlock.getGateblkGkey();
            }
        });

        pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Looked up again for the same gate and yard in this session, so that the delete
                // below targets the binding the block was attached to.
                gateYard[0] = createGateYard(gate[0], ContextHelper.getThreadYard());

                gateYardBlock[0] = (GateYardBlock) HibernateApi.getInstance().load(GateYardBlock.class, gateYardBlockGkey[0]);

                // The delete should throw a BizFailure whose message contains the
                // cannot-delete-with-blocks key; the finally block removes the loaded block
                // whether or not the delete throws, so later runs start without it.
                try {
                    HibernateApi.getInstance().delete(gateYard[0]);
                } catch (Exception e) {
                    // MUST MATCH KEY
                    assertTrue((((BizFailure) e).getMessage()).contains(RoadPropertyKeys.GATE__CANNOT_DELETE_GATE_YARD_WITH_YARD_BLOCKS.getKey()));
                    return;
                } finally {
                    // Always delete the block ...
                    HibernateApi.getInstance().delete(gateYardBlock[0]);
                }
            }
        });
    }


    /**
     * Create a test gate. The gate returned might already exist; if not, a new gate with the specified ID is created.
     *
     * @param inGateId - The Gate ID.
     * @param inGateDescription - The Gate description (not used).
     *
     * @return The Gate.
     */
    protected Gate createGate (String inGateId, String inGateDescription) {
        LOGGER.info("Create Gate");

        // Gates are looked up or created through the roadManager bean taken from the application
        // context.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        Gate gate = roadManager.findOrCreateGate(inGateId);

        return gate;
    }

    protected GateYard createGateYard(Gate inGate, Yard inYard) {
        LOGGER.info("Create Gate Yard");
        return GateYard.findOrCreateGateYard(inGate, inYard);
    }

    protected GateYardBlock createGateYardBlock(GateYard inGateYard, String inMask) {
        LOGGER.info("Create Gate Yard Block");
        return GateYardBlock.createGateYardBlock(inGateYard, inMask);
    }

    /**
     * Used by the three helper methods to log each creation step.
     */
    private static final Logger LOGGER = Logger.getLogger(SelectGateSaTestSuite.class);
}
