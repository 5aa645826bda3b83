/*
 * Runs background jobs by name through the launcher, each on the truck visit that the example gate
 * request makes in setUp, and checks the change lines the job returns. Some tests first import SNX
 * or run more example requests to set up what the job acts on. The job parameters are a map, empty
 * except for the work instruction job. The auto close tests change ACTIVE_TRUCK_VISIT, and
 * tearDown clears it so it does not reach other tests.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Background jobs run by name through the launcher's scheduler, on a truck visit the gate API made.
 */
public class BackgroundJobsTest extends TestCase {

    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
    }

    @Override
    protected void tearDown() {
        _launcher.setSetting("ACTIVE_TRUCK_VISIT", null);
    }

    public void testAutoCloseClosesAVisitPastItsActiveTime() throws Exception {
        Map<String, Object> none = Collections.emptyMap();
        // With the setting as the host starts, the newly made visit is not yet past its active
        // time and stays open.
        assertFalse(_launcher.runJob("AutoCloseTruckVisitJob", none).toString().contains("CLOSED"));

        // An active time of 0 puts the visit past it at once.
        _launcher.setSetting("ACTIVE_TRUCK_VISIT", "0");
        List<String> changes = _launcher.runJob("AutoCloseTruckVisitJob", none);

        assertTrue(changes.toString(), changes.toString().matches(".*changed TruckVisitDetails \\d+ tvdtlsStatus: OK -> CLOSED.*"));
        // Besides the status change, the job marks the visit as auto closed.
        assertTrue(changes.toString(), changes.toString().matches(".*changed TruckVisitDetails \\d+ tvdtlsWasAutoClosed: null -> true.*"));
    }

    /**
     * A visit past its active time with a transaction still open: the auto close ends the transaction first, then
     * closes the visit.
     */
    public void testAutoCloseEndsTheOpenTransactionFirst() throws Exception {
        // Submitting a transaction leaves one open on the visit for the job to end.
        _launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        _launcher.setSetting("ACTIVE_TRUCK_VISIT", "0");

        String changes = _launcher.runJob("AutoCloseTruckVisitJob", Collections.<String, Object>emptyMap()).toString();

        assertTrue(changes, changes.matches(".*changed TruckTransaction \\d+ tranStatus: \\w+ -> CANCEL.*"));
        // The visit reaches CLOSED from TROUBLE here, not from OK as in the plain case.
        assertTrue(changes, changes.matches(".*changed TruckVisitDetails \\d+ tvdtlsStatus: TROUBLE -> CLOSED.*"));
    }

    public void testTimingCheckRunsTheTerminalsGroovyCheck() throws Exception {
        // The import brings in the terminal's Groovy timing check that the job runs.
        _launcher.importSnxFile(new File("examples/groovy/truck-visit-timing-check.xml"));

        List<String> changes = _launcher.runJob("TruckVisitTimingCheckJob", Collections.<String, Object>emptyMap());

        assertTrue(changes.toString(), changes.toString().matches(".*changed TruckVisitDetails \\d+ tvdtlsHasVisitTrouble: false -> true.*"));
    }

    public void testCustomCodeRunsOnTheIftValidationFailureItWasFiredFor() throws Exception {
        _launcher.importSnxFile(new File("examples/groovy/ift-failure-custom-code.xml"));
        // the IFT form's validation of an unknown container fails and fires the job with the container's id
        _launcher.runScreen("ulc:ift", java.util.Arrays.asList("GATE1", "ift", "IFT", "select:transactionTypeDropdown=1",
                "set:unitId=TCLU1234567", "click:VALIDATE_UNIT"));

        // The job acts on the failure the screen's validation fired, so it must run after the
        // screen.
        List<String> changes = _launcher.runJob("ExecuteCustomCodeOnIFTBizTasksFailureJob", Collections.<String, Object>emptyMap());

        assertTrue(changes.toString(), changes.toString().matches(".*created Container \\d+.*"));
        // Beyond the change line, the created container must be findable by its id.
        assertNotNull(com.talbero.argo.business.reference.Container.findContainer("TCLU1234567"));
    }

    public void testCallupReleasesTheVisitWaitingAtTheCallupStage() throws Exception {
        // Line operators and the call-up gate configuration must be in place before the call-up
        // example requests that rely on them.
        _launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        _launcher.importSnxFile(new File("examples/callup/callup-gate.xml"));
        _launcher.runRequestFile(new File("examples/callup/01-create-truck-visit.xml"));
        _launcher.runRequestFile(new File("examples/callup/02-submit-transaction.xml"));

        List<String> changes = _launcher.runJob("StraddleLaneAssignmentJob", Collections.<String, Object>emptyMap());

        // The visit waiting at the holding stage moves on to yard and gets a call-up time.
        assertTrue(changes.toString(), changes.toString().matches(".*changed TruckVisitDetails \\d+ tvdtlsNextStageId: holding -> yard.*"));
        assertTrue(changes.toString(), changes.toString().matches(".*changed TruckVisitDetails \\d+ tvdtlsCallUpTime: null -> .*"));
    }

    public void testActivateWorkInstructionSendsTheUpdateToXps() throws Exception {
        _launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        Facility facility = (Facility) HibernateApi.getInstance().findEntitiesByName("Facility").get(0);
        Map<String, Object> parms = new LinkedHashMap<String, Object>();
        // The job is given the gkeys of the first stored facility and transaction, plus the action
        // and the truck position, under the job's own keys.
        parms.put(ActivateWorkInstructionJob.FACILITY_KEY, facility.getFcyGkey());
        parms.put(ActivateWorkInstructionJob.TRAN_GKEY, tran.getTranGkey());
        parms.put(ActivateWorkInstructionJob.W_I_ACTION, "activate");
        parms.put(ActivateWorkInstructionJob.TRUCK_POSITION, "A1");

        List<String> changes = _launcher.runJob("ActivateWorkInstructionJob", parms);

        // The truck position A1 goes out as yardBlockId and the gkey is printed with an L suffix;
        // contains is used because the sent text goes on after these fields.
        String sent = "sent to XPS 20005: Work Instruction Update Request{tranGkey=" + tran.getTranGkey() + "L;wiAction=\"activate\";yardBlockId=\"A1\"";
        assertTrue(changes.toString(), changes.toString().contains(sent));
    }
}
