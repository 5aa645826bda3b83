package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The truck visit table's cancel and close actions run through the launcher ("--ui variform:CancelTruckVisit KEY"):
 * the command asks its question, the answer yes cancels (closes) the selected visit.
 */
public class TruckVisitCommandsTest extends TestCase {

    private HostLauncher _launcher;
    private TruckVisitDetails _tv;

    @Override
    protected void setUp() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        _tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
    }

    public void testCancelTruckVisitAsksThenCancels() throws Exception {
        List<String> shown = (List<String>) _launcher.runScreen("variform:CancelTruckVisit", Arrays.asList(_tv.getPrimaryKey().toString()));
        assertTrue(shown.toString(), shown.get(0).startsWith("dialog questionMessage \"GATE__CANCEL_TRUCK_VISIT TRK001"));
        assertEquals("answered YES", shown.get(1));
        assertEquals(TruckVisitStatusEnum.CANCEL, _tv.getTvdtlsStatus());
    }

    public void testCloseTruckVisitCloses() throws Exception {
        _launcher.runScreen("variform:CloseTruckVisit", Arrays.asList(_tv.getPrimaryKey().toString()));
        assertEquals(TruckVisitStatusEnum.CLOSED, _tv.getTvdtlsStatus());
    }

    /**
     * A visit with a transaction still open is neither canceled nor closed: each action answers with the module's
     * message and the visit keeps its status.
     */
    public void testAVisitWithAnOpenTransactionIsNotCanceledOrClosed() throws Exception {
        _launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckVisitStatusEnum status = _tv.getTvdtlsStatus();
        List<String> key = Arrays.asList(_tv.getPrimaryKey().toString());

        List<String> shown = (List<String>) _launcher.runScreen("variform:CancelTruckVisit", key);
        assertEquals(shown.toString(), "message SEVERE TRUCK_VISIT_HAS_TRANSACTIONS_CANNOT_CANCEL [null, null]", shown.get(2));
        shown = (List<String>) _launcher.runScreen("variform:CloseTruckVisit", key);
        assertEquals(shown.toString(), "message SEVERE GATE__TRUCK_VISIT_HAS_TRANSACTIONS_IN_PROGRESS_CANNOT_CLOSE [1]", shown.get(2));
        assertEquals(status, _tv.getTvdtlsStatus());
    }

    /**
     * A visit that has left the gate (COMPLETE) is neither canceled nor closed: each action answers with the
     * module's message and the visit stays complete.
     */
    public void testACompleteVisitIsNotCanceledOrClosed() throws Exception {
        _launcher.runRequestFile(new File("examples/gate/21-stage-done.xml"));
        assertEquals(TruckVisitStatusEnum.COMPLETE, _tv.getTvdtlsStatus());
        List<String> key = Arrays.asList(_tv.getPrimaryKey().toString());

        List<String> shown = (List<String>) _launcher.runScreen("variform:CancelTruckVisit", key);
        assertTrue(shown.toString(), shown.contains("message SEVERE GATE__TV_STATUS_ALREADY [" + _tv.getCvdGkey() + ", COMPLETE]"));
        shown = (List<String>) _launcher.runScreen("variform:CloseTruckVisit", key);
        assertTrue(shown.toString(), shown.toString().contains("GATE__TV_STATUS_ALREADY"));
        assertEquals(TruckVisitStatusEnum.COMPLETE, _tv.getTvdtlsStatus());
    }

    public void testEmptySelectionAnswersWithTheActionsMessage() throws Exception {
        List<String> shown = (List<String>) _launcher.runScreen("variform:CancelTruckVisit", Collections.<String>emptyList());
        assertEquals(Arrays.asList("message CANCEL_TRUCK_VISIT_FAILED"), shown);
        assertEquals(TruckVisitStatusEnum.OK, _tv.getTvdtlsStatus());
    }
}
