/*
 * Registers KeepMarkedVisitsInterceptor as the truck visit cancel extension, creates two visits on
 * GATE1 with keys 61 and 62, and cancels each one by its key. The KEEP-1 visit stays OK and the
 * veto message appears in the output, while TRK-6 is cancelled. This shows that the extension
 * refuses by license rather than blocking every cancel.
 */
package com.talbero.road.business.model;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import junit.framework.TestCase;

/**
 * Cancelling a truck visit (gate API cancel-truck-visit) first runs the TRUCK_VISIT_ACTION_INTERCEPTOR extension named
 * TruckVisitCancelInterceptor: the terminal's KeepMarkedVisitsInterceptor vetoes the cancel of a KEEP- truck's visit.
 */
public class TruckVisitCancelInterceptorTest extends TestCase {

    public void testCancelRunsTheNamedExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><extension name=\"TruckVisitCancelInterceptor\" type=\"TRUCK_VISIT_ACTION_INTERCEPTOR\" class=\""
                + KeepMarkedVisitsInterceptor.class.getName() + "\"/></snx>");
        gate.createVisit("GATE1", "KEEP-1", "61");
        gate.createVisit("GATE1", "TRK-6", "62");

        // Visits are addressed by the gos-tv-key given at creation, while the veto message names
        // the license.
        gate.request("<gate validate=\"false\"><cancel-truck-visit><truck-visit gos-tv-key=\"61\"/></cancel-truck-visit></gate>");
        assertTrue(gate.output(), gate.output().contains("TERMINAL_VISIT_MAY_NOT_BE_CANCELLED [KEEP-1]"));
        assertEquals(TruckVisitStatusEnum.OK, GateTaskTestSupport.visit("KEEP-1").getTvdtlsStatus());

        gate.request("<gate validate=\"false\"><cancel-truck-visit><truck-visit gos-tv-key=\"62\"/></cancel-truck-visit></gate>");
        assertEquals(gate.output(), TruckVisitStatusEnum.CANCEL, GateTaskTestSupport.visit("TRK-6").getTvdtlsStatus());
    }
}
