/*
 * Drives a gate through the gate-operating-system calls made when a truck's ingate stage is done.
 * The test turns on two settings and brings a truck into lane L1 with arrive. It then finishes the
 * stage and checks the visit's wait status and the lane. Next it sets a web-service address and
 * repeats with a second truck to exercise the failure path. The order is import gate, set
 * settings, arrive, stage done, and tearDown clears the settings afterwards.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.GateLane;

import junit.framework.TestCase;

/**
 * With the outbound GOS calls and the gate arm on, a gate whose truck visits run NotifyResumeOnSuccess and OpenGateArm
 * at ingate tells the gate operating system (GOS) to resume the visit and to open the arm of the lane the truck waits
 * in: with no GOS address set the calls are answered in test mode, the visit is resumed and the lane emptied; with an
 * address that is no URL the call fails and the visit is stopped with the error.
 */
public class GosTasksTest extends TestCase {

    /**
     * Held in a field rather than a local so tearDown can reach it to clear the settings.
     */
    private GateTaskTestSupport _gate;

    public void testVisitIsResumedAndLetOutOrStoppedAtTheBarrier() throws Exception {
        _gate = new GateTaskTestSupport();
        _gate.importGate("GGOS", "NotifyResumeOnSuccess OpenGateArm", null, null, null, null, null);
        _gate.setSetting("GOS_OUTBOUND_ENABLED", "true");
        _gate.setSetting("GOS_OUTBOUND_GATE_ARM", "true");

        GateLane lane = arrive("TRK-G", "101");
        assertEquals(LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
        // No GATE__GOS_ message in the response means both GOS calls succeeded; with no address
        // set they are answered without a real call.
        String resumed = _gate.stageDone("GGOS", "ingate", "TRK-G", "101");
        assertFalse(resumed, resumed.contains("GATE__GOS_"));
        assertEquals(_gate.output(), "RESUMED", GateTaskTestSupport.visit("TRK-G").getTvdtlsWaitStatus());
        // An emptied lane shows the arm was opened and the truck let through.
        assertEquals(LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());

        // Set only now, so the first truck ran with no address; a value that is not a URL makes
        // the call fail.
        _gate.setSetting("GOS_WS_URL", "no address");
        arrive("TRK-F", "102");
        String failed = _gate.stageDone("GGOS", "ingate", "TRK-F", "102");
        assertTrue(_gate.output(), failed.contains("GATE__GOS_URL_ERROR"));
        // The failed call leaves the wait status at NOTIFIED instead of RESUMED.
        assertEquals("NOTIFIED", GateTaskTestSupport.visit("TRK-F").getTvdtlsWaitStatus());
    }

    /**
     * The truck's visit is made, it drops an empty and arrives in lane L1.
     *
     * @return the lane
     */
    private GateLane arrive(String inTruck, String inGosTvKey) throws Exception {
        _gate.createVisit("GGOS", inTruck, inGosTvKey);
        // The container number is built from the GOS key, so key 101 gives GOSU1010001 and each
        // truck brings its own empty.
        _gate.submit("GGOS", "ingate", inTruck, inGosTvKey, "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"GOSU"
                + inGosTvKey + "0001\" type=\"2200\"/></truck-transaction>");
        // Sent as raw gate XML with validate="false"; it places the truck in lane L1 of the ingate
        // stage, which is the lane read back below.
        _gate.request("<gate validate=\"false\"><notify-arrival><gate-id>GGOS</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"" + inTruck + "\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"" + inGosTvKey
                + "\"/></notify-arrival></gate>");
        return GateTaskTestSupport.visit(inTruck).getTvdtlsEntryLane();
    }

    @Override
    protected void tearDown() {
        // _gate is null if the test failed before making it; the guard keeps tearDown from
        // throwing over that.
        if (_gate != null) {
            // Nulling each setting keeps later tests from running with the GOS calls or the bad
            // address switched on.
            _gate.setSetting("GOS_OUTBOUND_ENABLED", null);
            _gate.setSetting("GOS_OUTBOUND_GATE_ARM", null);
            _gate.setSetting("GOS_WS_URL", null);
        }
    }
}
