/*
 * Sends gos requests through a launcher that setUp starts fresh, checking each response's empty
 * reply element and the messages written to the shared output buffer.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import junit.framework.TestCase;
import org.jdom.input.SAXBuilder;

/**
 * The gate operating system's requests (root gos) run through the launcher to the mock handlers: arm,
 * ticket printer, truck call-up and resume, each checking the request against the values it knows.
 */
public class GosMockRequestsTest extends TestCase {

    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    /**
     * Runs before every test: a new buffer and launcher, then the truck visit of example 01, so
     * requests that name a visit have one to find.
     */
    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
    }

    public void testKnownValuesAreAcceptedAndUnknownOnesReported() throws Exception {
        String arm = run("19-open-gate-arm.xml");
        assertTrue(arm, arm.contains("<argo:gos-response") && arm.contains("<open-gate-arm-response />"));
        assertTrue(run("20-print-ticket.xml").contains("<print-ticket-response />"));
        assertTrue(run("24-notify-resume.xml").contains("<notify-resume-response />"));
        // Up to here no request has reported an error, so the arm, printer and resume requests
        // accepted the example values.
        assertFalse(_out.toString(), _out.toString().contains("SEVERE"));

        assertTrue(run("22-truck-callup.xml").contains("<truck-callup-response />"));
        // The call-up is written as an INFO message with the truck's license and the value 100.
        assertTrue(_out.toString(), _out.toString().contains("INFO GATE__TRUCK_CALLUP_MESSAGE [TRK001, 100]"));

        // For lane L3 the arm reports a failure that names the lane instead of throwing; the
        // response itself is not checked.
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gos><open-gate-arm><gate-id>MG</gate-id>"
                + "<stage-id>office</stage-id><lane-id>L3</lane-id></open-gate-arm></gos>")).getRootElement());
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__ARM_FAILED_TO_OPEN [L3]"));
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gos><notify-resume><truck-visit gos-tv-key=\"999\"/>"
                + "</notify-resume></gos>")).getRootElement());
        // Key 999 matches no active visit, and the message names both the key's element and its
        // value.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY [<gos-tv-key>, 999]"));
    }

    private String run(String inExample) throws Exception {
        return _launcher.runRequestFile(new File("examples/gate/" + inExample));
    }
}
