/*
 * Sends road query GET requests through the launcher's REST entry and checks the ChassisDetails
 * beans that come back. setUp starts a fresh launcher whose output is kept in _out, because
 * failures are only visible there. tearDown stops the launcher's services after each test. Every
 * query gets the same operator, complex, facility and yard scope unless a test is probing a bad
 * scope. One test builds a real gate visit from example imports and requests; the others use keys
 * that match no stored row.
 */
package com.talbero.road.rest.resources;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.rest.beans.ChassisDetails;
import com.talbero.road.rest.beans.ReturnCodeType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * The road query's GET paths, sent through the launcher's "--rest" entry over HTTP to its Jersey server; the answers
 * are read from the XML that came back.
 */
public class RoadQueryResourceTest extends TestCase {

    /**
     * The four scope parameters appended to each path; a missing or unknown part makes the whole
     * answer INVALID_REQUEST.
     */
    private static final String SCOPE = "operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=YRD";

    private HostLauncher _launcher;
    /**
     * Captures everything the launcher prints, including the XML of each answer and the HTTP error
     * lines that the asserts search.
     */
    private ByteArrayOutputStream _out;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches _out before a test reads it.
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    @Override
    protected void tearDown() throws Exception {
        _launcher.stopServices();
    }

    public void testChassisPathsAnswerWithTheChassisAndProfileOfAGateVisit() throws Exception {
        // Imports run in list order: companies, drivers, trucks and company lines come first, then
        // the chassis gate and chassis types used by the requests.
        for (String name : new String[]{"snx/trucking-companies", "snx/truck-drivers", "snx/trucks", "snx/trucking-company-lines",
                "rest/chassis-gate", "rest/chassis-types"}) {
            _launcher.importSnxFile(new File("examples/" + name + ".xml"));
        }
        _launcher.runRequestFile(new File("examples/rest/create-chassis-truck-visit.xml"));
        _launcher.runRequestFile(new File("examples/rest/submit-chassis-transaction.xml"));
        // The stage-done reply carries the keys of the visit and the transaction as tv-key and
        // tran-key attributes.
        String stageDone = _launcher.runRequestFile(new File("examples/rest/chassis-stage-done.xml"));
        String tvGkey = attribute(stageDone, "tv-key");
        String tranGkey = attribute(stageDone, "tran-key");

        // The profile of the visit is 40, with a first chassis of 2 TEU and a second one with no
        // TEU.
        ChassisDetails profile = rest("/roadQuery/chassisProfile?tvGkey=" + tvGkey + "&" + SCOPE);
        assertNull(profile.getChassisProfile().getDisplayMsg());
        assertEquals("40", profile.getChassisProfile().getId());
        assertEquals("2", profile.getChassisProfile().getChassis().get(0).getTeu());
        assertNull(profile.getChassisProfile().getChassis().get(1).getTeu());

        ChassisDetails chassis = rest("/roadQuery/chassis?chsNbr=CHS0001&" + SCOPE);
        assertNull(chassis.getChassis().get(0).getDisplayMsg());
        assertEquals("CHS0001", chassis.getChassis().get(0).getId());
        // the sizes its type CH40 was stored with, in mm
        assertEquals("12500", chassis.getChassis().get(0).getLength());
        assertEquals("1450", chassis.getChassis().get(0).getHeight());

        // chsNbr may repeat; each value gets its own chassis entry, in order, and the unknown
        // CHS9999 is marked not found.
        ChassisDetails details = rest("/roadQuery/chassisDetails?tranGkey=" + tranGkey + "&chsNbr=CHS0001&chsNbr=CHS9999&" + SCOPE);
        assertEquals("40", details.getChassisProfile().getId());
        assertEquals(tranGkey, details.getChassisProfile().getTranGkey());
        assertEquals("CHS0001", details.getChassis().get(0).getId());
        assertEquals(ReturnCodeType.CHASSIS_NOT_FOUND, details.getChassis().get(1).getDisplayMsg().getMsgID());
    }

    public void testChassisPathsAnswerUnknownKeysAndScopes() throws Exception {
        // The empty chsNbr is dropped, leaving one entry, while the unknown CH1 is answered per
        // chassis rather than for the whole call.
        ChassisDetails chassis = rest("/roadQuery/chassis?chsNbr=CH1&chsNbr=&" + SCOPE);
        assertNull(chassis.getDisplayMsg());
        assertEquals(1, chassis.getChassis().size());
        assertEquals("CH1", chassis.getChassis().get(0).getId());
        assertEquals(ReturnCodeType.CHASSIS_NOT_FOUND, chassis.getChassis().get(0).getDisplayMsg().getMsgID());

        // The visit key 99 matches nothing, so it is echoed back with PROFILE_NOT_FOUND.
        ChassisDetails profile = rest("/roadQuery/chassisProfile?tvGkey=99&" + SCOPE);
        assertEquals("99", profile.getChassisProfile().getTvGkey());
        assertEquals(ReturnCodeType.PROFILE_NOT_FOUND, profile.getChassisProfile().getDisplayMsg().getMsgID());

        ChassisDetails details = rest("/roadQuery/chassisDetails?tranGkey=7&chsNbr=CH1&" + SCOPE);
        assertEquals(ReturnCodeType.PROFILE_NOT_FOUND, details.getChassisProfile().getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.CHASSIS_NOT_FOUND, details.getChassis().get(0).getDisplayMsg().getMsgID());

        // With yard NOPE the request as a whole is refused, not the chassis inside it.
        ChassisDetails otherYard = rest("/roadQuery/chassis?chsNbr=CH1&operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=NOPE");
        assertEquals(ReturnCodeType.INVALID_REQUEST, otherYard.getDisplayMsg().getMsgID());
        // An unmapped path yields null, and the 404 line is printed to _out.
        assertNull(rest("/roadQuery/unknown"));
        assertTrue(_out.toString(), _out.toString().contains("404 Not Found: no GET resource at /roadQuery/unknown"));
    }

    public void testChassisPathsRefuseMissingOrInvalidParameters() throws Exception {
        // An empty tvGkey and a missing chsNbr are both refused at the top level.
        assertEquals(ReturnCodeType.INVALID_REQUEST, rest("/roadQuery/chassisProfile?tvGkey=&" + SCOPE).getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.INVALID_REQUEST, rest("/roadQuery/chassis?" + SCOPE).getDisplayMsg().getMsgID());
        assertTrue(_out.toString(), _out.toString().contains("<displayMsg msgID=\"InvalidRequest\">chsNbr parameter is null in request.</displayMsg>"));
        assertEquals(ReturnCodeType.INVALID_REQUEST, rest("/roadQuery/chassisDetails?" + SCOPE).getDisplayMsg().getMsgID());
        // A scope missing complex, facility and yard is refused even when the key is valid.
        assertEquals(ReturnCodeType.INVALID_REQUEST, rest("/roadQuery/chassisProfile?tvGkey=1&operatorId=OPR").getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.INVALID_REQUEST, rest("/roadQuery/chassisDetails?tvGkey=1&operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=NOPE")
                .getDisplayMsg().getMsgID());

        // A blank chsNbr without truck keys leaves the top level clear and puts a separate message
        // on the profile and on the chassis.
        ChassisDetails blank = rest("/roadQuery/chassisDetails?chsNbr=&" + SCOPE);
        assertNull(blank.getDisplayMsg());
        assertEquals(ReturnCodeType.TRUCK_KEYS_NOT_PROVIDED, blank.getChassisProfile().getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.CHASSIS_NUMBER_NOT_PROVIDED, blank.getChassis().get(0).getDisplayMsg().getMsgID());

        // A non-numeric tranGkey fails inside the server, so the call returns null and a 500 line
        // naming NumberFormatException is printed.
        assertNull(rest("/roadQuery/chassisProfile?tranGkey=x&" + SCOPE));
        assertTrue(_out.toString(), _out.toString().contains("500 Internal Server Error: java.lang.NumberFormatException"));
    }

    /**
     * Returns the first quoted value of the attribute; with ` tv-key="15"` the result is "15". The
     * assert fails when the attribute is absent, and the leading space keeps names that merely end
     * the same from matching.
     */
    private static String attribute(String inXml, String inName) {
        Matcher matcher = Pattern.compile(" " + inName + "=\"([^\"]*)\"").matcher(inXml);
        assertTrue(inXml, matcher.find());
        return matcher.group(1);
    }

    /**
     * Sends the path and query through the launcher's REST entry and casts the answer; it is null
     * when the server reports an error.
     */
    private ChassisDetails rest(String inPathAndQuery) {
        return (ChassisDetails) _launcher.runServiceCall("--rest", Arrays.asList(inPathAndQuery));
    }
}
