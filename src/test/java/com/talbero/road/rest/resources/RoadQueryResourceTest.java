package com.talbero.road.rest.resources;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.rest.beans.ChassisDetails;
import com.talbero.road.rest.beans.ReturnCodeType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The road query's GET paths, sent through the launcher's "--rest" entry.
 */
public class RoadQueryResourceTest extends TestCase {

    private static final String SCOPE = "operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=YRD";

    private HostLauncher _launcher;
    private ByteArrayOutputStream _out;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
    }

    public void testChassisPathsAnswerFromTheStoredData() throws Exception {
        ChassisDetails chassis = rest("/roadQuery/chassis?chsNbr=CH1&chsNbr=&" + SCOPE);
        assertNull(chassis.getDisplayMsg());
        assertEquals(1, chassis.getChassis().size());
        assertEquals("CH1", chassis.getChassis().get(0).getId());
        assertEquals(ReturnCodeType.CHASSIS_NOT_FOUND, chassis.getChassis().get(0).getDisplayMsg().getMsgID());

        ChassisDetails profile = rest("/roadQuery/chassisProfile?tvGkey=99&" + SCOPE);
        assertEquals("99", profile.getChassisProfile().getTvGkey());
        assertEquals(ReturnCodeType.PROFILE_NOT_FOUND, profile.getChassisProfile().getDisplayMsg().getMsgID());

        ChassisDetails details = rest("/roadQuery/chassisDetails?tranGkey=7&chsNbr=CH1&" + SCOPE);
        assertEquals(ReturnCodeType.PROFILE_NOT_FOUND, details.getChassisProfile().getDisplayMsg().getMsgID());
        assertEquals(ReturnCodeType.CHASSIS_NOT_FOUND, details.getChassis().get(0).getDisplayMsg().getMsgID());

        ChassisDetails otherYard = rest("/roadQuery/chassis?chsNbr=CH1&operatorId=OPR&complexId=CPX&facilityId=FCY&yardId=NOPE");
        assertEquals(ReturnCodeType.INVALID_REQUEST, otherYard.getDisplayMsg().getMsgID());
        assertNull(rest("/roadQuery/unknown"));
        assertTrue(_out.toString(), _out.toString().contains("404 Not Found: no GET resource at /roadQuery/unknown"));
    }

    private ChassisDetails rest(String inPathAndQuery) {
        return (ChassisDetails) _launcher.runServiceCall("--rest", Arrays.asList(inPathAndQuery));
    }
}
