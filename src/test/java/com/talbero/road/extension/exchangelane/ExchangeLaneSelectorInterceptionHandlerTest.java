/*
 * Imports gate GXL from the examples, then submits receive-empty transactions whose notes set the
 * planned slot in TZ1, and reads back the exchange lane each transaction got. With no selector
 * registered the lane is null. After the selector file is imported, a slot in row 02 gets TZ1-L02,
 * and a slot in row 07 gets the far lane TZ1-L03.
 */
package com.talbero.road.extension.exchangelane;

import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import java.io.File;

import junit.framework.TestCase;

/**
 * The receival task PlanUnitIntoYard asks XPS for the container's position (test mode: the transaction's notes give
 * the position and exchange area TZ1, which the test EC handler answers with); the exchange lane of that position is
 * the one the stored TRANSACTION_EXCHANGE_LANE_SELECTOR_INTERCEPTOR extension selects. Without it no lane is found
 * (the stand-in yard has no bins to match a lane's row); the terminal's RowOrFarLaneSelector gives the lane of the
 * container's row, else the area's far lane.
 */
public class ExchangeLaneSelectorInterceptionHandlerTest extends TestCase {

    public void testTheExtensionSelectsTheExchangeLane() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        launcher(gate).importSnxFile(new File("examples/extensions/exchange-lane-gate.xml"));

        // Checked before the selector is imported; the same launcher is reused for every call, so
        // each call needs its own truck and visit key.
        assertNull(lane(gate, "TRK-1", "TCLU2000001", "TZ1.02.1"));
        launcher(gate).importSnxFile(new File("examples/extensions/exchange-lane-selector.xml"));
        assertEquals("TZ1-L02", lane(gate, "TRK-2", "TCLU2000002", "TZ1.02.1").getLaneId());
        assertEquals("TZ1-L03", lane(gate, "TRK-3", "TCLU2000003", "TZ1.07.1").getLaneId());
    }

    /** @return the exchange lane of the receival of that container, planned by XPS at that slot of TZ1 */
    private static ExchangeLane lane(GateTaskTestSupport inGate, String inTruck, String inCtr, String inSlot) throws Exception {
        // The last two digits of the container number become the visit key: TCLU2000002 gives 02.
        String key = inCtr.substring(inCtr.length() - 2);
        inGate.createVisit("GXL", inTruck, key);
        inGate.submit("GXL", "ingate", inTruck, key, "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\" notes=\"QAPOS#"
                + inSlot + ";QAXAREA#TZ1\"><container eqid=\"" + inCtr + "\" type=\"2200\"/></truck-transaction>");
        // The area is checked before the lane, so a failed plan is reported separately from a
        // missing lane.
        assertEquals(inGate.output(), "TZ1", GateTaskTestSupport.transaction(inTruck, inCtr).getTranExchangeAreaId());
        return GateTaskTestSupport.transaction(inTruck, inCtr).getTranExchangeLane();
    }

    /**
     * Reads the private _launcher field by reflection, as GateTaskTestSupport offers no accessor
     * for it.
     */
    private static com.talbero.framework.launch.HostLauncher launcher(GateTaskTestSupport inGate) throws Exception {
        java.lang.reflect.Field field = GateTaskTestSupport.class.getDeclaredField("_launcher");
        field.setAccessible(true);
        return (com.talbero.framework.launch.HostLauncher) field.get(inGate);
    }
}
