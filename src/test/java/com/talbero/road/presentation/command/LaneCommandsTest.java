/*
 * Three tests start a launcher, create a truck visit from the example requests and read the first
 * stored visit and lane. They then drive lane actions through runScreen with primary-key
 * selections. Printed lines and the lane's and visit's states are checked after each step, and
 * each step relies on the state the previous one left: trouble before clearing, clearing before
 * the refresh, the retry only on a cleared lane. The last test checks that a scan of the
 * transaction's own container updates that transaction instead of adding another.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.input.SAXBuilder;

/**
 * The lane and trouble actions run through the launcher: "--ui variform:ResolveTrouble TV" opens the gate form of the
 * visit's next stage (its navigation node) with the visit loaded, "--ui variform:SendToTrouble LANE" sends the lane's
 * truck to trouble through the gate API's process-truck, "--ui variform:ClearLane LANE" clears the lane and
 * "--ui variform:LaneRefresh LANE set:..." submits a lane's change, after which the lanes table shows it.
 */
public class LaneCommandsTest extends TestCase {

    public void testResolveTroubleSendToTroubleClearAndRefreshLane() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        // The first stored visit and lane are the ones the example request created.
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        // The lane's key as a string, the form in which runScreen takes selections.
        String laneKey = lane.getPrimaryKey().toString();

        // The title shows the gate and the stage description, and the visit's license and next
        // stage are loaded into the form's fields.
        List<String> shown = (List<String>) launcher.runScreen("variform:ResolveTrouble", Arrays.asList(tv.getPrimaryKey().toString()));
        assertEquals("form FORM_TRUCK_VISIT \"GATE1: In Gate\" CREATE (GateFormController)", shown.get(0));
        assertTrue(shown.toString(), shown.contains("  tvdtlsTruckLicenseNbr = TRK001"));
        assertTrue(shown.toString(), shown.contains("  tvdtlsNextStageId = ingate"));
        // An empty selection answers with the action's label message only.
        assertEquals(Arrays.asList("message LABEL_ACTION_TROUBLE"),
                launcher.runScreen("variform:ResolveTrouble", Collections.<String>emptyList()));

        // SendToTrouble goes through the gate API, and its info message carries no parameters.
        shown = (List<String>) launcher.runScreen("variform:SendToTrouble", Arrays.asList(laneKey));
        assertEquals(Arrays.asList("message INFO TRUCK_SENT_TO_TROUBLE []"), shown);
        assertEquals(TruckVisitStatusEnum.TROUBLE, tv.getTvdtlsStatus());
        // the truck leaves the lane for the trouble desk
        assertEquals(LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());

        launcher.runScreen("variform:ClearLane", Arrays.asList(laneKey));
        // Clearing the lane that is already empty keeps it EMPTY.
        assertEquals(LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());

        shown = (List<String>) launcher.runScreen("variform:LaneRefresh", Arrays.asList(laneKey, "set:laneTruckStatus=WAITING"));
        // The refresh prints the lanes table row: the new truck status and no visit, since the
        // truck went to trouble.
        assertEquals(Arrays.asList("row laneId=L1 laneTruckStatus=WAITING gatelnTruckVisit=null"), shown);
        assertEquals(LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
        // the lane's status goes through the module's lane request (rodUpdateLaneStatus)
        launcher.runScreen("variform:LaneRefresh", Arrays.asList(laneKey, "set:laneStatus=CLOSED"));
        assertEquals(LaneStatusEnum.CLOSED, lane.getLaneStatus());
    }

    /**
     * The lanes table's scan actions: "--ui variform:FixScanSet LANE" opens the fix scans form on the lane's scan set,
     * ShowTruckVisitErrors shows the messages of the lane's visit, OpenGateStage opens the lane's stage form with the
     * scanned truck, ResetPedestal sends the reset (to the GOS), PullTruckForward ends the truck's stage (the truck, in
     * trouble, stays in the lane), and RetryAutoGate on the cleared lane says it has no truck.
     */
    public void testScanSetErrorsStagePedestalPullForwardAndRetry() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        // No line operators are imported here, so the submitted transaction's line LINE1 is
        // unknown; the errors, the pull forward and the lane's TROUBLE state below all follow from
        // that.
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        List<String> laneKey = Arrays.asList(lane.getPrimaryKey().toString());

        List<String> shown = (List<String>) launcher.runScreen("variform:FixScanSet", laneKey);
        // The fix scans form opens in update mode on the lane's scan set, whose key ends the title
        // line.
        assertEquals("form ROD_FORM_FIX_SCANS UPDATE (FixScansFormController) on [" + lane.getLaneScanSet().getPrimaryKey() + "]", shown.get(0));
        assertTrue(shown.toString(), shown.contains("  scanTruckLicenseNbr = TRK001"));
        shown = (List<String>) launcher.runScreen("variform:ShowTruckVisitErrors", laneKey);
        // The error line starts with its severity and key, then the unknown line id.
        assertTrue(shown.toString(), shown.get(0).startsWith("message SEVERE GATE__LINE_UNKNOWN [LINE1"));
        shown = (List<String>) launcher.runScreen("variform:OpenGateStage", laneKey);
        assertEquals("form FORM_TRUCK_VISIT \"GATE1: In Gate\" CREATE (GateFormController)", shown.get(0));
        assertTrue(shown.toString(), shown.contains("  tvdtlsTruckLicenseNbr = TRK001"));
        // The pedestal reset prints nothing.
        assertEquals(Collections.emptyList(), launcher.runScreen("variform:ResetPedestal", laneKey));

        // the stage is done with its transaction's trouble: the truck stays in the lane, in trouble
        assertEquals(Arrays.asList("message WARNING GATE__LINE_UNKNOWN LINE1"), launcher.runScreen("variform:PullTruckForward", laneKey));
        // The truck status is TROUBLE, not EMPTY as after SendToTrouble in the first test.
        assertEquals(LaneTruckStatusEnum.TROUBLE, lane.getLaneTruckStatus());
        launcher.runScreen("variform:ClearLane", laneKey);
        // Once cleared, the lane has no truck, so the retry reports a severe error naming lane L1.
        assertEquals(Arrays.asList("message SEVERE GATE__NO_TRUCK_IN_LANE [L1]"), launcher.runScreen("variform:RetryAutoGate", laneKey));
        // With nothing selected, pull forward answers with its label message.
        assertEquals(Arrays.asList("message LABEL_PULL_FORWARD"), launcher.runScreen("variform:PullTruckForward", Collections.<String>emptyList()));
    }

    /**
     * OpenGateStage on a lane whose scanned container, with a gross weight, is that of the visit's transaction builds
     * no second transaction: the scan's values go to the visit's transaction, which the visit holds once.
     */
    public void testOpenGateStageUpdatesTheTransactionOfAScannedContainerWithAWeight() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Unlike the test above, the line operators are imported first.
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        // A scan of the same gate, stage, lane and truck, with validate set to false, whose
        // container carries truck position 1 and a gross weight.
        launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><record-scan><gate-id>GATE1</gate-id>"
                + "<stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK001\" trucking-co-id=\"TRKC1\"/>"
                + "<truck-visit gos-tv-key=\"1001\"/><equipment><container eqid=\"TCLU1000001\" type=\"2200\" truck-position=\"1\""
                + " gross-weight=\"12000\"/></equipment></record-scan></gate>")).getRootElement());
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);

        launcher.runScreen("variform:OpenGateStage", Arrays.asList(lane.getPrimaryKey().toString()));
        List<Object> trans = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        // Exactly one transaction exists, so the scan updated the visit's transaction rather than
        // building a second one.
        assertEquals(trans.toString(), 1, trans.size());
        // Its truck position is 1, taken from the scan's container.
        assertEquals(Integer.valueOf(1), ((TruckTransaction) trans.get(0)).getTranCtrTruckPosition());
        // the visit's set holds it once, though it was put in the set before its save gave it its key
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        assertEquals(trans, new ArrayList<Object>(tv.getTvdtlsTruckTrans()));
    }
}
