/*
 * Checks that one truck visit is routed between two gates, MULTIGATE1 and MULTIGATE2, each built
 * from its own config file in createGate. The test creates a truck visit and two yard units under
 * one line operator: an empty and an import. It feeds transactions and stage-done messages in
 * order, and between steps reads the visit's next gate/stage, stage count and stage list in
 * separate sessionForYard1111 transactions. Values read inside those callbacks leave through final
 * arrays and lists, since the anonymous classes can only capture final locals. Units and
 * transactions are cleared before the visit is created and again in finally.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MultiGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Returned by getPrefix.
     */
    private static final String PREFIX = "MUL";

    public MultiGateSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(MultiGateSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    @Override
    protected void configSettings() {
        startHibernateWithUser(getUserContext());
        // Both settings are scoped to operator getOpr1().
        _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 180,
                ArgoScope.OPERATOR, getOpr1().getOprGkey());
        _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false,
                ArgoScope.OPERATOR, getOpr1().getOprGkey());
        endHibernate();
    }

    public void testTruckVisitStages() {

        // Two container ids: index 0 becomes the empty and index 1 the import.
        final Long testKey = getTestKey(1);
        final String[] ctrIds = getCtrIds(testKey, 2);
        // The return value is not used.
        getTruckLicenseNbr(testKey);
        clearTransactionsAndUnits(testKey, ctrIds);

        // Final so the callbacks below can hydrate the visit by this gkey.
        final Long tvGkey = createTruckVisit(testKey, "create-truck-visit");
        try {

            // Both units are created in one transaction; a BizViolation fails the test through
            // failOnException.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
                        UnitFacilityVisit mtyUfv = createYardEmpty(ctrIds[0], "2200", "EH2");
                        // Both units get the line from getLineId(testKey), the same line used by
                        // the test's messages.
                        mtyUfv.getUfvUnit().updateLineOperator(line);

                        UnitFacilityVisit impUfv = createYardImport(ctrIds[1], "2200", "EH1");
                        impUfv.getUfvUnit().updateLineOperator(line);

                    } catch (BizViolation bve) {
                        failOnException("", bve);
                    }
                }
            });

            // Both transactions are submitted at precheck; their gkeys are passed to later
            // submitTransaction calls for the same transactions.
            final Long mtyTranGkey = submitTransaction(getMessageXml(testKey, "submit-empty@precheck"));
            final Long impTranGkey = submitTransaction(getMessageXml(testKey, "submit-import@precheck"));
            stageDoneOK(getMessageXml(testKey, "stage-done@precheck"));

            // Single-element holder that the callback writes and the assertion after it reads.
            final String[] gateStageId = new String[1];
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(tvGkey);
                    // Built as gate id + "/" + next stage id, e.g. "MULTIGATE2/in".
                    gateStageId[0] = tvdtls.getTvdtlsGate().getGateId() + "/" + tvdtls.getTvdtlsNextStageId();
                }
            });
            assertEquals("Truck Next Gate/Stage", "MULTIGATE2/in", gateStageId[0]);

            // Only the empty transaction goes through in, yard and out on MULTIGATE2; the import
            // waits until MULTIGATE1/in.
            submitTransaction(getMessageXml(testKey, "submit-empty@in"), mtyTranGkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@in"));

            submitTransaction(getMessageXml(testKey, "submit-empty@yard"), mtyTranGkey);
            // Only this call, at the out stage, passes true as the third argument.
            submitTransaction(getMessageXml(testKey, "submit-empty@out"), mtyTranGkey, true);
            stageDoneOK(getMessageXml(testKey, "stage-done@out"));

            // Index 0 is filled after the out stage and index 1 after MULTIGATE1/in; tranStatus
            // only uses index 0.
            final int truckVisitStageCount[] = new int[2];
            final TranStatusEnum tranStatus[] = new TranStatusEnum[2];
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckTransaction tranEmpty = TruckTransaction.hydrate(mtyTranGkey);
                    tranStatus[0] = tranEmpty.getTranStatus();

                    TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(tvGkey);
                    gateStageId[0] = tvdtls.getTvdtlsGate().getGateId() + "/" + tvdtls.getTvdtlsNextStageId();
                    Set<TruckVisitStage> tvStages = tvdtls.ensureStats().getTvstatStages();
                    truckVisitStageCount[0] = tvStages.size();
                }
            });
            // After out the empty is COMPLETE, the truck is sent back to MULTIGATE1/in, and four
            // stages are recorded: precheck, in, yard and out.
            assertEquals("Empty Transaction Status", TranStatusEnum.COMPLETE, tranStatus[0]);
            assertEquals("Truck Next Gate/Stage", "MULTIGATE1/in", gateStageId[0]);
            assertEquals("Truck Visit Stages", 4, truckVisitStageCount[0]);

            // The import is processed at MULTIGATE1's in stage, which adds a fifth stage to the
            // visit.
            submitTransaction(getMessageXml(testKey, "submit-import@MULTIGATE1/in"), impTranGkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@MULTIGATE1/in"));

            final List<String> tvStageGateIds = new ArrayList<String>();
            final List<String> tvStageIds = new ArrayList<String>();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(tvGkey);
                    Set<TruckVisitStage> tvStages = tvdtls.ensureStats().getTvstatStages();
                    truckVisitStageCount[1] = tvStages.size();

                    // The TreeMap keyed by stage start time puts the stages in time order for the
                    // position checks below.
                    Map<Date,TruckVisitStage> orderedStages = new TreeMap<Date, TruckVisitStage>();
                    for (TruckVisitStage tvStage : tvStages) {
                        orderedStages.put(tvStage.getTvstageStart(), tvStage);
                    }

                    for (TruckVisitStage tvStage : orderedStages.values()) {
                        tvStageGateIds.add(
                            tvStage.getTvstageGate() != null ? tvStage.getTvstageGate().getGateId() : null);
                        tvStageIds.add(tvStage.getTvstageId());
                    }
                }
            });
            // Expected order: precheck at MULTIGATE1, then in, yard and out at MULTIGATE2, then in
            // again at MULTIGATE1.
            assertEquals("Truck Visit Stages", 5, truckVisitStageCount[1]);
            assertEquals("Stage #1 ID", "precheck", tvStageIds.get(0));
            assertEquals("Stage #2 ID", "in", tvStageIds.get(1));
            assertEquals("Stage #3 ID", "yard", tvStageIds.get(2));
            assertEquals("Stage #4 ID", "out", tvStageIds.get(3));
            assertEquals("Stage #5 ID", "in", tvStageIds.get(4));

            assertNotNull("Gate for Stage #1 is not set", tvStageGateIds.get(0));
            assertNotNull("Gate for Stage #2 is not set", tvStageGateIds.get(1));
            assertNotNull("Gate for Stage #3 is not set", tvStageGateIds.get(2));
            assertNotNull("Gate for Stage #4 is not set", tvStageGateIds.get(3));
            assertNotNull("Gate for Stage #5 is not set", tvStageGateIds.get(4));

            assertEquals("Stage #1 Gate ID", "MULTIGATE1", tvStageGateIds.get(0));
            assertEquals("Stage #2 Gate ID", "MULTIGATE2", tvStageGateIds.get(1));
            assertEquals("Stage #3 Gate ID", "MULTIGATE2", tvStageGateIds.get(2));
            assertEquals("Stage #4 Gate ID", "MULTIGATE2", tvStageGateIds.get(3));
            assertEquals("Stage #5 Gate ID", "MULTIGATE1", tvStageGateIds.get(4));

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    @Override
    @Nullable
    protected List<String> getExpectedStageIds() {
        // Returns null rather than a list, hence @Nullable.
        return null;
    }

    /**
     * Hold the gkeys of the two gates, set in createGate.
     */
    private Long _multiGate1Gkey;
    private Long _multiGate2Gkey;

    private static final String MULTI_GATE_1_ID = "MULTIGATE1";
    private static final String MULTI_GATE_2_ID = "MULTIGATE2";

    @Override
    public void createGate() throws BizViolation {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // Each gate gets its own config file; findOrCreate reuses a gate that already exists.
        Gate multiGate1 = rtm.findOrCreateGateWithDefaultStages(MULTI_GATE_1_ID, "MultiGate1.xml");
        Gate multiGate2 = rtm.findOrCreateGateWithDefaultStages(MULTI_GATE_2_ID, "MultiGate2.xml");
        _multiGate1Gkey = multiGate1.getGateGkey();
        _multiGate2Gkey = multiGate2.getGateGkey();
    }

    /**
     * No-op, since this suite uses no appointment time slots.
     */
    @Override
    protected void createAppointmentTimeSlots() {
        // do nothing - no appointments
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    private static final Logger LOGGER = Logger.getLogger(MultiGateSaTestSuite.class);
}
