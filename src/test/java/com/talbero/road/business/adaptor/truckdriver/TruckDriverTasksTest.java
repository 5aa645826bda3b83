/*
 * Checks the driver tasks on a truck visit's ingate stage done, looking drivers up by card id. As
 * the lookups show, the visit made by createVisit carries the card id DRV- followed by the
 * license. Order matters: TRK-Z passes the rejecting gate only because GDRVN stored its driver
 * first.
 */
package com.talbero.road.business.adaptor.truckdriver;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckDriver;

import junit.framework.TestCase;

/**
 * Truck visit tasks at ingate: a gate running ReadDriver and RejectDriverUnknown stops a driver nobody knows; a gate
 * running ReadDriver and CreateNewDriver stores the driver, who then passes the first gate.
 */
public class TruckDriverTasksTest extends TestCase {

    public void testUnknownDriverIsRejectedUntilCreated() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GDRV", "ReadDriver RejectDriverUnknown", null, null, null, null, null);
        // Both gates are imported up front; they differ only in the task that follows ReadDriver.
        gate.importGate("GDRVN", "ReadDriver CreateNewDriver", null, null, null, null, null);

        gate.createVisit("GDRV", "TRK-Y", "71");
        String rejected = gate.stageDone("GDRV", "ingate", "TRK-Y", "71");
        assertTrue(rejected, rejected.contains("GATE__DRIVER_UNKNOWN_CARD_ID"));
        // A rejection stores no driver.
        assertNull(TruckDriver.findDriverByCardId("DRV-TRK-Y"));

        gate.createVisit("GDRVN", "TRK-Z", "72");
        gate.stageDone("GDRVN", "ingate", "TRK-Z", "72");
        TruckDriver driver = TruckDriver.findDriverByCardId("DRV-TRK-Z");
        assertNotNull(gate.output(), driver);
        assertSame(driver, GateTaskTestSupport.visit("TRK-Z").getTvdtlsDriver());

        // A new visit, key 73, for the same truck at the rejecting gate: the driver stored by
        // GDRVN is now found.
        gate.createVisit("GDRV", "TRK-Z", "73");
        String known = gate.stageDone("GDRV", "ingate", "TRK-Z", "73");
        assertFalse(known, known.contains("GATE__DRIVER_UNKNOWN"));
    }
}
