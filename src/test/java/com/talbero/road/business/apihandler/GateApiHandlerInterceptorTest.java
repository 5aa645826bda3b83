/*
 * Checks that a GATE_API_HANDLER_INTERCEPTOR extension, registered under the name
 * BaseGateApiHandler derives from CreateTruckVisitHandler, wraps that handler: a banned truck gets
 * a message and no visit, while any other truck gets its visit.
 */
package com.talbero.road.business.apihandler;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate API handler runs through the GATE_API_HANDLER_INTERCEPTOR extension named after it: the terminal's
 * RefuseBannedTrucksInterceptor, stored as CreateTruckVisitHandlerInterceptor, refuses a create-truck-visit for a
 * banned truck and hands the others to the built-in handler.
 */
public class GateApiHandlerInterceptorTest extends TestCase {

    public void testHandlerRunsThroughTheNamedExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The extension is imported as SNX before any request, so it is in place for both visits.
        gate.importSnx("<snx><extension name=\"" + BaseGateApiHandler.getInterceptorName(CreateTruckVisitHandler.class)
                + "\" type=\"GATE_API_HANDLER_INTERCEPTOR\" class=\"" + RefuseBannedTrucksInterceptor.class.getName() + "\"/></snx>");

        String banned = gate.createVisit("GATE1", "BANNED-1", "51");
        assertFalse(banned, banned.contains("<truck-visit "));
        assertTrue(gate.output(), gate.output().contains("SEVERE TERMINAL_TRUCK_BANNED [BANNED-1]"));
        // No visit is stored for the refused license.
        assertNull(GateTaskTestSupport.visit("BANNED-1"));

        // A license without the prefix passes through to the built-in handler.
        String other = gate.createVisit("GATE1", "TRK-5", "52");
        assertTrue(other, other.contains("license-nbr=\"TRK-5\""));
        assertNotNull(gate.output(), GateTaskTestSupport.visit("TRK-5"));
    }
}
