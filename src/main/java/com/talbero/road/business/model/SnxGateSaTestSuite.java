/*
 * Integration tests that import gate SNX XML files and check which lanes, consoles and yard blocks
 * the stored gate holds after each import. setUp creates a minimal gate configuration in a
 * yard-1111 transaction, and the lane and console tests assert that it exists before doing
 * anything else. Most steps call importSnxFromFile and then open a new startHibernateAtYard1111
 * session to look the gate up by id. The lane and console tests switch on obsoletable delete and
 * restore the earlier value in finally. The two helpers at the end keep only ACTIVE lanes or
 * consoles, because removed members can stay in a gate's collections as OBSOLETE.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.reference.Console;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public class SnxGateSaTestSuite extends BaseArgoTestCase{

      /**
       * The four console ids are created in testSnxGateImportWithGateConsoles, and each one is
       * also stored as its own external id.
       */
      private static final String   SNX_CONSOLE_1 = "SNXC1";
      private static final String   SNX_CONSOLE_2 = "SNXC2";
      private static final String   SNX_CONSOLE_3 = "SNXC3";
      private static final String   SNX_CONSOLE_4 = "SNXC4";
      /**
       * Stays null until setUp's transaction assigns it; the lane and console tests stop early if
       * it is still null.
       */
      private GateConfiguration _gateConfig;
      /**
       * Gate id used for every lookup in the lane and console tests, so the XML files those tests
       * import must refer to this gate.
       */
      private static final String SNX_GATE_ID            = "PSK-R";
      /**
       * Minimal configuration with empty stages, stage subtypes and truck-visit sections, passed
       * to createOrUpdateGateConfiguration in setUp.
       */
      private static final String SNX_GATE_CONFIGURATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<gateConfiguration name=\"AGW-T\" description=\"AGW-T\">\n" +
            "    <gateStages/>\n" +
            "    <gateStageSubTypes/>\n" +
            "    <gateStageTruckVisit/>\n" +
            "</gateConfiguration>\n";

    public SnxGateSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Skips the transaction when this instance already holds a configuration.
        if (_gateConfig == null) {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Runs inside the yard-1111 transaction opened by invoke; the next assert
                    // checks the outcome through the returned MessageCollector.
                    _gateConfig = GateConfiguration.createOrUpdateGateConfiguration(SNX_GATE_CONFIGURATION);
                }
            });
            assertTrueResponseSuccess(mc);
        }
    }

    public void testSnxGateImportWithLanes() {

        assertNotNull("Setup is not configured properly. Test will abort!!!", _gateConfig);
        String gateWithNoLanes = "SnxGateWithNoLanes.xml";
        String gateWithEmptyLanes = "SnxGateWithEmptyLanes.xml";
        String gateWith2Lanes = "SnxGateWith2Lanes.xml";
        String gateWithLanesMergeMode = "SnxGateWithLanesMergeMode.xml";
        String gateWithLanesReplaceMode = "SnxGateWithLanesReplaceMode.xml";

        // The flag is global to _hibernateApi, so it is saved here and restored in finally for the
        // tests that run later.
        boolean prevObsoletableSetting = _hibernateApi.getObsoletableDeleteEnabled();
        try {
            _hibernateApi.setObsoletableDeleteEnabled(true);

            // The import runs outside any session, and a new session is opened afterwards to read
            // what it stored.
            importSnxFromFile(gateWithNoLanes, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            Gate gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            // A file with no lanes may leave the collection either null or empty, and both count
            // as a pass.
            assertTrue(gate.getGateLanes() == null || gate.getGateLanes().isEmpty());
            endHibernate();

            importSnxFromFile(gateWith2Lanes, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            Set gateLanes = gate.getGateLanes();
            assertNotNull(gateLanes);
            // The raw set is counted here because no lane has been removed yet.
            assertEquals(2, gateLanes.size());
            endHibernate();

            // Merge mode adds to the two existing lanes: 2 before, 3 ACTIVE after, and lane
            // 1PK2022 becomes CLOSED.
            importSnxFromFile(gateWithLanesMergeMode, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();

            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);
            Set<GateLane> gateLanes1 = getActiveGateLanes(gate);
            assertEquals(3, gateLanes1.size());

            GateLane gateLane = GateLane.findLaneByIdAndClass("1PK2022", GateLaneClassEnum.INOUT, gate);
            assertNotNull(gateLane);
            assertEquals(LaneStatusEnum.CLOSED, gateLane.getLaneStatus());

            importSnxFromFile(gateWithLanesReplaceMode, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            gateLane = GateLane.findLaneByIdAndClass("1PK2022", GateLaneClassEnum.INOUT, gate);
            assertNotNull(gateLane);
            // Replace mode sets 1PK2022 to OPEN and drops the ACTIVE count from 3 to 2, so lanes
            // missing from the replace file are no longer active.
            assertEquals(LaneStatusEnum.OPEN, gateLane.getLaneStatus());
            Set<GateLane> gateLanes2 = getActiveGateLanes(gate);
            assertNotNull(gateLanes2);

            assertEquals(2, gateLanes2.size());

            // An empty lanes element must leave no ACTIVE lanes, though OBSOLETE ones may still be
            // in the set.
            importSnxFromFile(gateWithEmptyLanes, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            Set<GateLane> gateLanes3 = getActiveGateLanes(gate);
            assertTrue("Unexpectedly active gate lanes are found!!", gateLanes3.isEmpty());
            endHibernate();
        } finally {
            // Runs even when an assertion fails, so later tests see the original flag.
            _hibernateApi.setObsoletableDeleteEnabled(prevObsoletableSetting);
        }
    }

    public void testSnxGateImportWithGateConsoles() {

        assertNotNull("Setup is not configured properly. Test will abort!!!", _gateConfig);
        String gateWithNoConsoles = "SnxGateWithNoConsoles.xml";
        String gateWithEmptyConsoles = "SnxGateWithEmptyConsoles.xml";
        String gateWith2Consoles = "SnxGateWith2Consoles.xml";
        String gateWithConsolesMergeMode = "SnxGateWithConsolesMergeMode.xml";
        String gateWithConsolesReplaceMode = "SnxGateWithConsolesReplaceMode.xml";

        boolean prevObsoletableSetting = _hibernateApi.getObsoletableDeleteEnabled();
        try {
            _hibernateApi.setObsoletableDeleteEnabled(true);
            // The consoles are created and committed in their own session before any import, so
            // every import file can refer to them.
            startHibernateAtYard1111();
            Console cons = Console.findOrCreateConsole(SNX_CONSOLE_1);
            cons.setFieldValue(ArgoField.HWCONSOLE_ID_EXTERNAL, SNX_CONSOLE_1);
            cons = Console.findOrCreateConsole(SNX_CONSOLE_2);
            cons.setFieldValue(ArgoField.HWCONSOLE_ID_EXTERNAL, SNX_CONSOLE_2);
            cons = Console.findOrCreateConsole(SNX_CONSOLE_3);
            cons.setFieldValue(ArgoField.HWCONSOLE_ID_EXTERNAL, SNX_CONSOLE_3);
            cons = Console.findOrCreateConsole(SNX_CONSOLE_4);
            cons.setFieldValue(ArgoField.HWCONSOLE_ID_EXTERNAL, SNX_CONSOLE_4);
            endHibernate();
            importSnxFromFile(gateWithNoConsoles, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            Gate gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            assertTrue(gate.getGateConsoles() == null || gate.getGateConsoles().isEmpty());
            endHibernate();

            importSnxFromFile(gateWith2Consoles, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            Set gateGateConsoles = gate.getGateConsoles();
            assertNotNull(gateGateConsoles);
            assertEquals(2, gateGateConsoles.size());
            endHibernate();

            importSnxFromFile(gateWithConsolesMergeMode, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();

            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);
            Set<GateConsole> gateGateConsoles1 = getActiveGateGateConsoles(gate);
            // Merge mode takes the console count from 2 to 3 ACTIVE.
            assertEquals(3, gateGateConsoles1.size());

            importSnxFromFile(gateWithConsolesReplaceMode, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            Set<GateConsole> gateGateConsoles2 = getActiveGateGateConsoles(gate);
            assertNotNull(gateGateConsoles2);

            // Replace mode leaves a single ACTIVE console, the one listed in the replace file.
            assertEquals(1, gateGateConsoles2.size());

            importSnxFromFile(gateWithEmptyConsoles, getTestUserContextAtYrd1111());
            startHibernateAtYard1111();
            gate = Gate.findGateById(SNX_GATE_ID);
            assertNotNull(gate);

            Set<GateConsole> gateLanes = getActiveGateGateConsoles(gate);
            assertTrue("Unexpectedly active gate consoles are found!!", gateLanes.isEmpty());
            endHibernate();
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(prevObsoletableSetting);
        }
    }

    /**
     * Verify that gate-lane in active state is imported only when it is either new or if the gate-lane was in obsolete
     * state.
     */
    public void testSnxGateImportWithObsoleteLane() {
        // This gate id differs from SNX_GATE_ID, so this test does not depend on the state left by
        // the lane and console tests.
        String gateId = "PSK-OR";
        String gateWith1Lane = "SnxGateWith1Lane.xml";

        _hibernateApi.setObsoletableDeleteEnabled(true);
        importSnxFromFile(gateWith1Lane, getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        Gate gate = Gate.findGateById(gateId);
        assertNotNull(gate);

        Set<GateLane> gateLanes = gate.getGateLanes();
        assertNotNull(gateLanes);
        assertEquals(1, gateLanes.size());

        GateLane lane = gateLanes.iterator().next();
        // The key is kept so the same row can be loaded again after this session ends.
        Serializable laneGkey = lane.getLaneGkey();

        // With obsoletable delete on, the lane row is kept and marked OBSOLETE, as the assertion
        // after the reload checks.
        ArgoUtils.carefulDelete(lane);
        endHibernate();

        startHibernateAtYard1111();
        lane = (GateLane) _hibernateApi.load(GateLane.class, laneGkey);
        assertNotNull(lane);
        assertEquals(LifeCycleStateEnum.OBSOLETE, lane.getLifeCycleState());
        endHibernate();

        // Importing the same file again must bring back the same row (same gkey) as ACTIVE rather
        // than add a new lane.
        importSnxFromFile(gateWith1Lane, getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        lane = (GateLane) _hibernateApi.load(GateLane.class, laneGkey);
        assertNotNull(lane);
        assertEquals(LifeCycleStateEnum.ACTIVE, lane.getLifeCycleState());
        endHibernate();

    }
    /**
     * Verify that gate-yardBlock in active state is imported.
     *
     */
    public void testSnxImportWithGateYardBlock() {
        String gateId = "PSK-OR";
        String gateWithYB = "SnxGateWithYardBlock.xml";

        importSnxFromFile(gateWithYB, getTestUserContextAtYrd1111());

        // Export, re-import and recheck all run in one yard-1111 session.
        sessionForYard1111().invokeRunnable(() -> {
            Gate gate = Gate.findGateById(gateId);
            assertNotNull(gate);

            Set<GateYard> gateYards = gate.getGateYards();
            assertNotNull(gateYards);
            assertEquals(1, gateYards.size());

            GateYard gateYard = gateYards.iterator().next();
            gateYard.getGateyardGkey();
            Set<GateYard> gateYardSet = gateYard.getGateyardBlocks();
            assertNotNull(gateYardSet);
            // The block count before the round trip, compared with the count after the import.
            int yardSetSize = gateYardSet.size();

            // Export the expected Gate
            Element exportData = exportEntityViaSnx("Gate", new Serializable[]{gate.getPrimaryKey()});

            exportData.getNamespace();

            String gateAsStr = XmlUtil.toString(exportData, true);

            // Importing the exported text back into the same gate must keep the yard-block count
            // unchanged.
            importSnxAsString(gateAsStr);

            gate = Gate.findGateById(gateId);
            assertNotNull(gate);
            gateYards = gate.getGateYards();
            assertNotNull(gateYards);
            assertEquals(1, gateYards.size());

            GateYard importGateYard = gateYards.iterator().next();
            gateYard.getGateyardGkey();
            Set<GateYard> gateYardBlkSet = importGateYard.getGateyardBlocks();
            assertNotNull(gateYardBlkSet);
            int importdeBlkSetSize = gateYardBlkSet.size();
            assertEquals("Yard Block Masks are not imported", yardSetSize, importdeBlkSetSize);
        });
    }

    /**
     * Always returns a new set, empty rather than null when the gate has no lanes, so callers can
     * call size() on it directly.
     */
    public Set<GateLane> getActiveGateLanes(Gate inGate) {
        Set<GateLane> activeGateLanes = new HashSet<>();
        Set<GateLane> allGateLanes = inGate.getGateLanes();
        if (allGateLanes == null || allGateLanes.isEmpty()) {
            return activeGateLanes;
        }

        for (GateLane gl : allGateLanes) {
            if (LifeCycleStateEnum.ACTIVE.equals(gl.getLifeCycleState())) {
                activeGateLanes.add(gl);
            }
        }

        return activeGateLanes;
    }

    /**
     * Same filter as getActiveGateLanes, applied to the gate's consoles.
     */
    public Set<GateConsole> getActiveGateGateConsoles(Gate inGate) {
        Set<GateConsole> activeGateLanes = new HashSet<>();
        Set<GateConsole> allGateGateConsole = inGate.getGateConsoles();
        if (allGateGateConsole == null || allGateGateConsole.isEmpty()) {
            return activeGateLanes;
        }

        for (GateConsole gc : allGateGateConsole) {
            if (LifeCycleStateEnum.ACTIVE.equals(gc.getLifeCycleState())) {
                activeGateLanes.add(gc);
            }
        }

        return activeGateLanes;
    }
}
