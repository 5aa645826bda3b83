/*
 * Runs the gate API's lane requests through a HostLauncher and checks the state of lane L1 between
 * steps. setUp starts a new launcher for each test, keeps its output in _out, and creates the
 * truck visit from example 01. The tests then send arrival, scan, assistance and truck-event
 * requests and read the GateLane entity again after each one. The lane object is fetched once and
 * checked after each request.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import junit.framework.TestCase;
import org.jdom.input.SAXBuilder;

/**
 * The lane requests through the launcher: the truck's arrival and scan put it in lane L1 with its scan
 * set, the scans expected list it, a call for assistance marks the lane, and the loop exit empties it.
 */
public class LaneRequestsTest extends TestCase {

    /**
     * Holds the launcher's log so a test can assert that no SEVERE line was written.
     */
    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    /**
     * Each test starts with one truck visit already created, which is the entity the lane is
     * checked against.
     */
    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
        run("01-create-truck-visit.xml");
    }

    public void testArrivalScanAssistanceAndLoopExit() throws Exception {
        // setUp made one visit, so the first entity is that visit.
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);

        String arrival = run("03-notify-arrival.xml");
        assertTrue(arrival, arrival.contains("<notify-arrival-response>") && arrival.contains("gos-tv-key=\"1001\""));
        // After the arrival, the lane holds the visit's carrier visit and waits.
        assertEquals(tv.getCvdCv(), lane.getLaneCarrierVisit());
        assertEquals(LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

        run("04-record-scan.xml");
        // The scan set hangs on the lane with the scanned truck and container.
        ScanSet scan = (ScanSet) lane.getLaneScanSet();
        assertEquals("TRK001", scan.getScanTruckLicenseNbr());
        assertEquals("TCLU1000001", ((ScanContainer) scan.getScanContainers().iterator().next()).getScanctrId());

        String expected = run("05-request-scans-expected.xml");
        assertTrue(expected, expected.contains("<scans-expected stage-id=\"ingate\">") && expected.contains("<truck license-nbr=\"TRK001\" />"));

        run("18-need-assistance.xml");
        // The call for assistance sets the lane status to ASSIST.
        assertEquals(LaneTruckStatusEnum.ASSIST, lane.getLaneTruckStatus());

        run("25-record-truck-event.xml");
        // The loop exit clears the carrier visit and the scan set and marks the lane EMPTY.
        assertNull(lane.getLaneCarrierVisit());
        assertNull(lane.getLaneScanSet());
        assertEquals(LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
        assertFalse(_out.toString(), _out.toString().contains("SEVERE"));
    }

    public void testALoopExitInARequestNamespaceEmptiesTheLane() throws Exception {
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        run("03-notify-arrival.xml");
        assertEquals(LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

        // The same loop exit is sent in the urn:road:test namespace and must still empty the lane.
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\">"
                + "<record-truck-event xmlns=\"urn:road:test\"><gate-id>GATE1</gate-id><stage-id>outgate</stage-id>"
                + "<lane-id>L1</lane-id><truck-event type=\"LOOP-EXIT\"/></record-truck-event></gate>")).getRootElement());
        assertNull(lane.getLaneCarrierVisit());
        assertEquals(LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
    }

    public void testARecordedScanKeepsTheTimeOfItsMessage() throws Exception {
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        run("03-notify-arrival.xml");

        // The scan carries its own timestamp of 2020-03-04T05:06:07.
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><record-scan>"
                + "<gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<timestamp>2020-03-04T05:06:07</timestamp><truck license-nbr=\"TRK001\"/></record-scan></gate>")).getRootElement());
        ScanSet scan = (ScanSet) lane.getLaneScanSet();
        // The date is formatted in the thread user's time zone, so the stored instant reads back
        // as the message's wall-clock time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(ContextHelper.getThreadUserTimezone());
        assertEquals("2020-03-04T05:06:07", format.format(scan.getScanCreated()));
    }

    /**
     * Runs an example file from examples/gate and returns the response text.
     */
    private String run(String inExample) throws Exception {
        return _launcher.runRequestFile(new File("examples/gate/" + inExample));
    }
}
