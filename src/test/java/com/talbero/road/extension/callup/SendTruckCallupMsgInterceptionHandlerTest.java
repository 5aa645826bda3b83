/*
 * Imports gate GSCM, whose ingate runs SendCallupMessage, and finishes the ingate for one truck
 * before AnnounceCallupInterceptor is registered and for another truck after it. Only the second
 * stage-done response contains the announcement.
 */
package com.talbero.road.extension.callup;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * The gate task SendCallupMessage hands the sending to the stored SEND_TRUCK_CALLUP_MSG_INTERCEPTOR extension: the
 * terminal's AnnounceCallupInterceptor announces the truck in the ingate's stage-done response
 * (without it, GOS being off, nothing is sent).
 */
public class SendTruckCallupMsgInterceptionHandlerTest extends TestCase {

    public void testCallupMessageGoesThroughTheStoredExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Only the task name is given; the other gate parameters are left null.
        gate.importGate("GSCM", "SendCallupMessage", null, null, null, null, null);
        gate.createVisit("GSCM", "TRK-8", "81");
        String before = gate.stageDone("GSCM", "ingate", "TRK-8", "81");
        assertFalse(before, before.contains("TERMINAL_TRUCK_CALLED_UP"));

        // The extension is registered on the running launcher, and the next stage-done already
        // uses it without a restart.
        gate.importSnx("<snx><extension name=\"AnnounceCallup\" type=\"SEND_TRUCK_CALLUP_MSG_INTERCEPTOR\" class=\""
                + AnnounceCallupInterceptor.class.getName() + "\"/></snx>");
        gate.createVisit("GSCM", "TRK-9", "82");
        String after = gate.stageDone("GSCM", "ingate", "TRK-9", "82");
        assertTrue(after, after.contains("message-text=\"TERMINAL_TRUCK_CALLED_UP TRK-9\""));
    }
}
