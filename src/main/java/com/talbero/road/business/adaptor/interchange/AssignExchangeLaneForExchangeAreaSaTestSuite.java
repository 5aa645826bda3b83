/*
 * A JUnit test case that drives the AssignExchangeLaneIfReady gate task through gate stages and
 * checks when a truck transaction gets an exchange lane. setUp stores a gate configuration from an
 * XML test file and finds or creates gate "XLANE" and the exchange areas and lanes. It also builds
 * a cached copy of that configuration and creates a task subclass whose last-stage-before-yard
 * lookup reads _lastGateStageMap. Each test builds a truck visit, adds transactions through
 * addTruckTransaction, sets holder parameters and the current stage, calls execute and checks each
 * transaction's exchange lane. clearAllLanes takes trucks off all lanes of the known areas, and
 * tearDown deletes the gate.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateConfigurationBuilder;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class AssignExchangeLaneForExchangeAreaSaTestSuite extends BaseArgoTestCase {
    /**
     * User context from getTestUserContextAtYrd1111, passed to every startHibernateWithUser call;
     * setUp and tearDown both set it.
     */
    private UserContext _user;
    private Gate _gate;
    /**
     * Cached configuration built from the same XML file as the stored GateConfiguration; tests
     * look up stages A to D in it by id.
     */
    private CachedGateConfiguration _gateConfig;
    /**
     * Task under test, an anonymous subclass built in setUp whose last stage before the yard comes
     * from _lastGateStageMap instead of the gate configuration.
     */
    private AssignExchangeLaneIfReady _testTask;
    /**
     * Holder passed to each execute call; tests replace its visit and gate and add the
     * "assignmentScheme" and "executeIf" parameters.
     */
    private TransactionAndVisitHolder _testHolder;

    public AssignExchangeLaneForExchangeAreaSaTestSuite(String inName) {
        super(inName);
    }

    //single RE run through stages B and D
    public void testSingleRETransaction() throws Exception {
        // The finally block closes the Hibernate session even when an assertion fails.
        try {
            startHibernateWithUser(_user);

            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "SingleRE");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // Stage D is recorded as this transaction's last stage before the yard, so the
            // overridden lookup returns D for it.
            TruckTransaction reTran = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            reTran.setTranExchangeAreaId(EXCHANGE_AREA_400);

            // With "IsLastBeforeYard" the test expects a lane only when the holder's stage equals
            // the transaction's recorded last stage, here D.
            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageB);
            // The next stage id is moved along with the holder stage so that both point at the
            // stage being processed.
            reTran.setTranNextStageId(stageB.getId());

            _testTask.execute(_testHolder, null);
            // Stage B is not the recorded last stage (D), so the lane stays null.
            assertNull("No exchange lanes should be assigned.", reTran.getTranExchangeLane());

            _testHolder.setStage(stageD);
            reTran.setTranNextStageId(stageD.getId());

            _testTask.execute(_testHolder, null);
            // Holder stage and next stage now both equal D, the recorded last stage, so a lane
            // from area 400 is expected.
            assertNotNull("An exchange lane should be assigned.", reTran.getTranExchangeLane());
        } finally {
            endHibernate();
        }
    }

    //single DI
    public void testSingleDITransaction() throws Exception {
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "SingleDI");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);

            // Stage A is both the current stage and the recorded last stage, so one execute call
            // at A is expected to assign a lane.
            TruckTransaction diTran = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 1, stageA);
            diTran.setTranExchangeAreaId(EXCHANGE_AREA_400);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);
            diTran.setTranNextStageId(stageA.getId());

            _testTask.execute(_testHolder, null);
            assertNotNull("An exchange lane should be assigned.", diTran.getTranExchangeLane());
        } finally {
            endHibernate();
        }
    }

    //multiple transactions, next transactions for stage A by exchange area
    //
    // job1: null, job2: null, job3: null, area null -> 3
    // job1: 400, job2: 400, job3: 400, area 400 -> 3
    // job1: 400, job2: null, job3: 400, area 400 -> 2
    // job1: 400, job2: null, job3: 400, area null -> 3
    // job1: 400, job2: 400, job3: 400, area 200 -> 0

    public void testMultiTransacationsToBeSubmitted() throws Exception {
        // Runs the body in a session for the yard; throwIfError rethrows any failure the body
        // raised so the test fails.
        sessionForYard1111().invokeRunnable(() -> {

            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "2RE1DI");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);

            TruckTransaction reTran1 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageA);
            TruckTransaction reTran2 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 2, stageA);
            TruckTransaction diTran1 = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 3, stageA);

            reTran1.setTranNextStageId(stageA.getId());
            reTran2.setTranNextStageId(stageA.getId());
            diTran1.setTranNextStageId(stageA.getId());

            reTran1.setTranExchangeAreaId(null);
            reTran2.setTranExchangeAreaId(null);
            diTran1.setTranExchangeAreaId(null);
            // An exchange area of null is expected to match every next transaction for stage A,
            // whatever area each has set.
            Set<TruckTransaction> trans = tvd.getNextTransactionsForStageAndExchangeArea(stageA, null);
            assertNotNull(trans);
            assertEquals(3, trans.size());

            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            reTran2.setTranExchangeAreaId(EXCHANGE_AREA_400);
            diTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            trans = tvd.getNextTransactionsForStageAndExchangeArea(stageA, EXCHANGE_AREA_400);
            assertNotNull(trans);
            assertEquals(3, trans.size());

            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            reTran2.setTranExchangeAreaId(null);
            diTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            // Only reTran1 and diTran1 carry area 400; reTran2 has none and is left out, giving 2.
            trans = tvd.getNextTransactionsForStageAndExchangeArea(stageA, EXCHANGE_AREA_400);
            assertNotNull(trans);
            assertEquals(2, trans.size());

            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            reTran2.setTranExchangeAreaId(null);
            diTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            // Same areas as the previous case, but querying with null matches all three.
            trans = tvd.getNextTransactionsForStageAndExchangeArea(stageA, null);
            assertNotNull(trans);
            assertEquals(3, trans.size());


            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            reTran2.setTranExchangeAreaId(EXCHANGE_AREA_400);
            diTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            // All three carry area 400 while the query asks for area 200, so the expected set is
            // empty but not null.
            trans = tvd.getNextTransactionsForStageAndExchangeArea(stageA, EXCHANGE_AREA_200);
            assertNotNull(trans);
            assertEquals(0, trans.size());

        }).throwIfError();
    }

    //RE, RE with same areaId
    public void testDualRETransactionsSameExchangeArea() throws Exception {
        // Trucks are cleared from all lanes first so that lanes left occupied by earlier tests do
        // not affect which lanes are free.
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "2RESameX");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // reTran1's last stage is B and reTran2's is D; only reTran1 has an area at the start.
            TruckTransaction reTran1 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageB);
            TruckTransaction reTran2 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 2, stageD);
            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);
            reTran1.setTranNextStageId(stageA.getId());
            reTran2.setTranNextStageId(stageA.getId());

            // Stage A is neither transaction's last stage, so neither should get a lane.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());

            _testHolder.setStage(stageB);
            reTran1.setTranNextStageId(stageB.getId());
            reTran2.setTranNextStageId(stageB.getId());

            // At B reTran1 reaches its last stage; reTran2 has no area yet and its last stage is
            // D, so it stays without a lane.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());
            // reTran2 now gets the same area 400 as reTran1 before the stage D run; that run
            // asserts nothing and only has to finish without an exception.
            reTran2.setTranExchangeAreaId(EXCHANGE_AREA_400);
            _testHolder.setStage(stageD);
            reTran1.setTranNextStageId(stageD.getId());
            reTran2.setTranNextStageId(stageD.getId());

            _testTask.execute(_testHolder, null);
        } finally {
            // endHibernate comes first because clearAllLanes opens and closes its own session.
            endHibernate();
            clearAllLanes();
        }
    }

    //RE, RE with different areaIds, 400 and 200
    public void testDualRETransactionsDifferentExchangeAreas() throws Exception {
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "2REDiffx");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // Both transactions have stage D as their last stage and no area until later steps.
            TruckTransaction reTran1 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            TruckTransaction reTran2 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 2, stageD);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);
            reTran1.setTranNextStageId(stageA.getId());
            reTran2.setTranNextStageId(stageA.getId());

            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());

            // Only reTran2 has an area before stage B; B is not the last stage for either, so both
            // stay without a lane.
            reTran2.setTranExchangeAreaId(EXCHANGE_AREA_400);
            _testHolder.setStage(stageB);
            reTran1.setTranNextStageId(stageB.getId());
            reTran2.setTranNextStageId(stageB.getId());

            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());

            // reTran1 gets area 200 while reTran2 keeps 400, so the stage D run handles two
            // transactions bound for different areas; no assertion follows it.
            reTran1.setTranExchangeAreaId("200");
            _testHolder.setStage(stageD);
            reTran1.setTranNextStageId(stageD.getId());
            reTran2.setTranNextStageId(stageD.getId());

            _testTask.execute(_testHolder, null);
        } finally {
            endHibernate();
            clearAllLanes();
        }
    }

    //RE, DI with same area ID 400
    public void testDualREAndDITransactionsSameExchangeArea() throws Exception {
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "REDISameX");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // The RE transaction's last stage is D and the DI's is A; only the DI has area 400 at
            // first.
            TruckTransaction reTran = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            TruckTransaction diTran = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 2, stageA);
            diTran.setTranExchangeAreaId(EXCHANGE_AREA_400);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);
            reTran.setTranNextStageId(stageA.getId());
            diTran.setTranNextStageId(stageA.getId());

            // At stage A only the DI is at its last stage; the check covers the RE, which has no
            // area and is not at D.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran.getTranExchangeLane());

            // The RE gets the same area as the DI before stage B, where it is still not at its
            // last stage.
            reTran.setTranExchangeAreaId(EXCHANGE_AREA_400);
            _testHolder.setStage(stageB);
            reTran.setTranNextStageId(stageB.getId());
            diTran.setTranNextStageId(stageB.getId());

            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran.getTranExchangeLane());

            _testHolder.setStage(stageD);
            reTran.setTranNextStageId(stageD.getId());
            diTran.setTranNextStageId(stageD.getId());

            _testTask.execute(_testHolder, null);
        } finally {
            endHibernate();
            clearAllLanes();
        }
    }

    //2 RE, 1 DI with different xchg areas
    public void testTwoREAndOneDITransactionsDifferentExchangeLanes() throws Exception {
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "2REDIDfX");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageC = _gateConfig.getStage(IN_STAGE_C);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // Last stages are C, D and A, one per transaction; the next stage ids below are set
            // once to those stages and not moved with the holder stage.
            TruckTransaction reTran1 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageC);
            TruckTransaction reTran2 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 2, stageD);
            TruckTransaction diTran = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 3, stageA);

            reTran1.setTranNextStageId(stageC.getId());
            reTran2.setTranNextStageId(stageD.getId());
            diTran.setTranNextStageId(stageA.getId());
            diTran.setTranExchangeAreaId(EXCHANGE_AREA_400);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);

            // At A only the DI is at its last stage, so both RE transactions should still have no
            // lane.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());

            reTran1.setTranExchangeAreaId(EXCHANGE_AREA_400);
            _testHolder.setStage(stageB);

            // reTran1 now has area 400 but stage B is no transaction's last stage.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());

            _testHolder.setStage(stageC);

            // At C reTran1 reaches its last stage; the check only covers reTran2, which still has
            // no area and whose last stage is D.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran2.getTranExchangeLane());
            // reTran2 is given area 200, different from the 400 of the other two, before the stage
            // D run, which asserts nothing.
            reTran2.setTranExchangeAreaId(EXCHANGE_AREA_200);
            _testHolder.setStage(stageD);
            _testTask.execute(_testHolder, null);
        } finally {
            endHibernate();
            clearAllLanes();
        }
    }

    //slot booth
    //RE,  DI
    public void testREAndDITransactionsWithSlotBooth() throws Exception {
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "REDISlot");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);
            _assignAllExchangeLanesBeforeYard = false;

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            // Both transactions end at stage D, but with different areas, 200 for the RE and 400
            // for the DI.
            TruckTransaction reTran1 = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            TruckTransaction diTran = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 2, stageD);

            reTran1.setTranNextStageId(stageD.getId());
            diTran.setTranNextStageId(stageD.getId());

            reTran1.setTranExchangeAreaId("200");
            diTran.setTranExchangeAreaId(EXCHANGE_AREA_400);
            // "AssignNext" replaces "AssignAll" in this test.
            _testHolder.put("assignmentScheme", "AssignNext");

            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageA);

            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", diTran.getTranExchangeLane());

            _testHolder.setStage(stageD);

            // At D the test expects only reTran1, sequence number 1, to get a lane, while the DI
            // with sequence number 2 stays without one.
            _testTask.execute(_testHolder, null);
            assertNotNull("An exchange lane should be assigned.", reTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", diTran.getTranExchangeLane());
        } finally {
            endHibernate();
        }
    }

    public void testRMAndDITransactionsWithSlotBooth() throws Exception {
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "RMDISlot");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);
            _assignAllExchangeLanesBeforeYard = false;

            CachedGateStage stageA = _gateConfig.getStage(IN_STAGE_A);
            CachedGateStage stageC = _gateConfig.getStage(IN_STAGE_C);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);
            // These setters change stage D inside _gateConfig, which setUp rebuilds from the XML
            // file, so the change stays with this configuration object.
            stageD.setAllowAnyStage(true);
            stageD.setExchangeLaneAssignmentBooth(true);

            _testHolder.put("assignmentScheme", "AssignNext");
            _testHolder.put("executeIf", "IsLastBeforeYard");

            // Both transactions have stage C as their last stage; the RM is never given an
            // exchange area in this test.
            TruckTransaction rmTran1 = addTruckTransaction(TranSubTypeEnum.RM, _testHolder, 1, stageC);
            TruckTransaction diTran = addTruckTransaction(TranSubTypeEnum.DI, _testHolder, 2, stageC);

            rmTran1.setTranNextStageId(stageC.getId());
            diTran.setTranNextStageId(stageC.getId());

            _testHolder.setStage(stageA);
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", rmTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", diTran.getTranExchangeLane());

            // Only the DI gets area 400; at stage C the test still expects neither transaction to
            // have a lane.
            diTran.setTranExchangeAreaId(EXCHANGE_AREA_400);
            _testHolder.setStage(stageC);
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lane should be assigned.", rmTran1.getTranExchangeLane());
            assertNull("No exchange lanes should be assigned.", diTran.getTranExchangeLane());

            _testHolder.setStage(stageD);
            // Stage D is set up as a lane assignment booth that allows any stage, yet the RM
            // without an area is still expected to get no lane.
            _testTask.execute(_testHolder, null);
            assertNull("No exchange lane should be assigned.", rmTran1.getTranExchangeLane());
        } finally {
            endHibernate();
            clearAllLanes();
        }
    }


    /**
     * Runs the single RE flow from B to D with lanes cleared before and after; the final stage D
     * run asserts nothing.
     */
    public void testGateLaneTruckStatusUpdate() throws Exception {
        clearAllLanes();
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "LaneStatus");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            TruckTransaction reTran = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            reTran.setTranExchangeAreaId(EXCHANGE_AREA_400);

            _testHolder.put("assignmentScheme", "AssignAll");
            _testHolder.put("executeIf", "IsLastBeforeYard");
            _testHolder.setStage(stageB);
            reTran.setTranNextStageId(stageB.getId());

            _testTask.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran.getTranExchangeLane());

            _testHolder.setStage(stageD);
            reTran.setTranNextStageId(stageD.getId());

            _testTask.execute(_testHolder, null);
        } finally {
            endHibernate();
            clearAllLanes();
        }
    }

    /**
     * Area "108A" has no exchange lanes (see createExchangeAreaAndLane), so this checks that
     * assignment yields no lane and reports no error.
     */
    public void testAreaNoExchangeLanes() throws Exception {
        try {
            startHibernateWithUser(_user);
            //Create TV and tran and add to holder
            TruckVisitDetails tvd = TruckVisitDetails.create(_gate, null, "AX-NoLanes");
            _testHolder.setTv(tvd);
            _testHolder.setGate(_gate);

            CachedGateStage stageB = _gateConfig.getStage(IN_STAGE_B);
            CachedGateStage stageD = _gateConfig.getStage(IN_STAGE_D);

            TruckTransaction reTran = addTruckTransaction(TranSubTypeEnum.RE, _testHolder, 1, stageD);
            // Uses a literal id equal to EXCHANGE_AREA_108A.
            reTran.setTranExchangeAreaId("108A");

            _testHolder.setStage(stageB);
            reTran.setTranNextStageId(stageB.getId());


            // Uses the adaptor registered as "assignExchangeLane" instead of _testTask, so
            // _lastGateStageMap is not consulted, and no "assignmentScheme" or "executeIf"
            // parameter is put on the holder.
            ICustomizableGateTaskAdaptor assignExchangeLane = BaseGateTaskAdaptor.getCustomizableAdaptor("assignExchangeLane");
            assignExchangeLane.execute(_testHolder, null);
            assertNull("No exchange lanes should be assigned.", reTran.getTranExchangeLane());
            assertFalse("Unexpected errors in MessageCollector", RoadBizUtil.getMessageCollector().hasError());
        } finally {
            endHibernate();
        }
    }


    /**
     * Areas and lanes are made with findOrCreate, so existing rows from earlier runs are reused.
     * Area 108A gets no lane, 200 and 300 one each, and 400 two. It needs an open session and is
     * called from inside setUp's.
     */
    private void createExchangeAreaAndLane() {
        // Area without any exchange lane
        ExchangeArea.findOrCreate("108A");


        ExchangeArea exchangeArea200 = ExchangeArea.findOrCreate(EXCHANGE_AREA_200);
        ExchangeLane.findOrCreate(EXCHANGE_LANE_200, exchangeArea200);

        ExchangeArea exchangeArea300 = ExchangeArea.findOrCreate(EXCHANGE_AREA_300);
        ExchangeLane.findOrCreate(EXCHANGE_LANE_300, exchangeArea300);

        ExchangeArea exchangeArea400 = ExchangeArea.findOrCreate(EXCHANGE_AREA_400);
        ExchangeLane.findOrCreate(EXCHANGE_LANE_400_1, exchangeArea400);
        ExchangeLane.findOrCreate(EXCHANGE_LANE_400_2, exchangeArea400);
    }

    @Override
    protected void setUp() throws Exception {
        // Opens a session for the persistent setup and closes it before the in-memory holder is
        // built.
        _user = getTestUserContextAtYrd1111();

        startHibernateWithUser(_user);

        // The XML file is read into a string and stored as the gate configuration that the gate
        // "XLANE" is tied to.
        GateConfiguration config = GateConfiguration.createOrUpdateGateConfiguration(RoadBizUtil.convertXMLFileToString(TEST_GATE_CONFIG_FILENAME));
        _gate = Gate.findOrCreateGateById("XLANE", "XLane Assign Test", config);
        createExchangeAreaAndLane();
        // The cached configuration is built separately from the same file and is what the tests'
        // stage lookups and the holder use.
        _gateConfig = getCachedGateConfiguration();
        // AssignExchangeLaneIfReady is not imported, so it shares this package, which lets the
        // subclass override the package-private getLastStageBeforeYard.
        _testTask = new AssignExchangeLaneIfReady() {

            @Override
            CachedGateStage getLastStageBeforeYard(TruckTransaction inTran, CachedGateConfiguration inGateConfig) {
                // Ignores inGateConfig and returns the stage recorded by addTruckTransaction, or
                // null for a transaction that was never recorded.
                return _lastGateStageMap.get(inTran);
            }

        };
        endHibernate();

        // The holder gets the cached configuration and a new visit tied to the gate; each test
        // then sets its own visit and gate on it.
        _testHolder = new TransactionAndVisitHolder();
        _testHolder.setConfig(_gateConfig);
        TruckVisitDetails _tv = new TruckVisitDetails();
        _testHolder.setTv(_tv);
        _tv.setTvdtlsGate(_gate);
    }

    /**
     * Creates a transaction on the holder's current visit, so setTv must come before this call. It
     * records inLastGateStage as that transaction's last stage before the yard; for example, stage
     * D makes the overridden lookup return D.
     */
    private TruckTransaction addTruckTransaction(TranSubTypeEnum inSubType, TransactionAndVisitHolder inHolder, int inSeqNum, CachedGateStage inLastGateStage) {
        TruckTransaction tran = TruckTransaction.create(inHolder.getTv(), inSubType);

        tran.setTranSeqNbr(inSeqNum);
        _lastGateStageMap.put(tran, inLastGateStage);
        return tran;
    }

    /**
     * Loads the XML test file with XmlUtil and builds the cached configuration from its root
     * element, separate from the stored GateConfiguration.
     */
    private CachedGateConfiguration getCachedGateConfiguration() throws Exception {
        Document configDoc = XmlUtil.load(TEST_GATE_CONFIG_FILENAME);
        Element configRoot = configDoc.getRootElement();
        return CachedGateConfigurationBuilder.build(configRoot);
    }

    @Override
    protected void tearDown() throws Exception {

        // tearDown opens a fresh session, finds or creates the gate "XLANE" again to get a current
        // instance, deletes it, then runs the base class tearDown last.
        _user = getTestUserContextAtYrd1111();

        startHibernateWithUser(_user);
        GateConfiguration config = GateConfiguration.createOrUpdateGateConfiguration(RoadBizUtil.convertXMLFileToString(TEST_GATE_CONFIG_FILENAME));
        _gate = Gate.findOrCreateGateById("XLANE", "XLane Assign Test", config);
        if (_gate != null) {
            ArgoUtils.carefulDelete(_gate);
        }
        endHibernate();

        super.tearDown();
    }

    /**
     * Opens and closes its own session, so callers must not already hold one. The literal ids
     * match the four areas made in createExchangeAreaAndLane.
     */
    private void clearAllLanes() {
        startHibernateWithUser(_user);
        clearAllLanes(ExchangeArea.findById("108A"));
        clearAllLanes(ExchangeArea.findById("200"));
        clearAllLanes(ExchangeArea.findById("300"));
        clearAllLanes(ExchangeArea.findById("400"));
        endHibernate();
    }

    /**
     * Skips areas that are not found and areas with no lane collection; 108A has no lanes, so its
     * loop body never runs.
     */
    private void clearAllLanes(ExchangeArea inXcharea) {
        if (inXcharea != null && inXcharea.getXchareaLanes() != null) {
            for (ExchangeLane xchln : inXcharea.getXchareaLanes()) {
                LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
                // Asks the "laneManager" bean to take any truck off the lane, one call per lane.
                laneMgr.clearAnyTruckFromLane(xchln);
            }
        }
    }

    /**
     * Maps each transaction made by addTruckTransaction to its last gate stage; the overridden
     * getLastStageBeforeYard reads it.
     */
    private Map<TruckTransaction, CachedGateStage> _lastGateStageMap = new HashMap<TruckTransaction, CachedGateStage>();
    private Map<String, GateLane> _exchangeLaneMap = new HashMap<String, GateLane>();

    private boolean _assignAllExchangeLanesBeforeYard = true;
    /**
     * Relative path of the gate configuration read by setUp, tearDown and
     * getCachedGateConfiguration.
     */
    private static final String TEST_GATE_CONFIG_FILENAME = "testdata/ExchangeLaneGateCfg.xml";
    private static final String IN_STAGE_IN = "In";
    /**
     * Stage ids passed to _gateConfig.getStage; they must match stage ids in the XML test file.
     */
    private static final String IN_STAGE_A = "A";
    private static final String IN_STAGE_B = "B";
    private static final String IN_STAGE_C = "C";
    private static final String IN_STAGE_D = "D";
    private static final String IN_STAGE_E = "E";
    private static final String OUT_STAGE_YARD = "yard";

    private static final String EXCHANGE_AREA_108A = "108A";
    /**
     * Area ids made in createExchangeAreaAndLane; some tests and clearAllLanes use the same values
     * as literals.
     */
    private static final String EXCHANGE_AREA_200 = "200";
    private static final String EXCHANGE_AREA_300 = "300";
    private static final String EXCHANGE_AREA_400 = "400";
    /**
     * Lane ids made in createExchangeAreaAndLane; area 400 is the only area with two lanes.
     */
    private static final String EXCHANGE_LANE_200 = "200.1";
    private static final String EXCHANGE_LANE_300 = "300.1";
    private static final String EXCHANGE_LANE_400_1 = "400.1";
    private static final String EXCHANGE_LANE_400_2 = "400.2";

    private static final String AGW_YARD_EXCHANGE_BLOCK = "PARK2";
    private static final String AGW_YARD_EXCHANGE_LANE_PARK2_01 = "P01.1";
    private static final String AGW_YARD_EXCHANGE_LANE_WITHOUT_TIER = "P01";
    private static final String AGW_YARD_NON_EXCHANGE_AREA_STACK = "W25A01.1";
}
