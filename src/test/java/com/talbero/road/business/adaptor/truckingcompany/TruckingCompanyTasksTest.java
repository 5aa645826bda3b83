/*
 * Checks the trucking-company tasks on the ingate stage done, using the company TRKC1 that the
 * test visits carry. The company is absent at first, then loaded from SNX as BANNED, then loaded
 * again as OK. Each visit is judged by the status in force when its stage is done, so the three
 * steps must stay in this order.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose truck visits run RejectTruckingCompanyUnknown and RejectTruckingCompanyBanned at ingate: a truck of an
 * unknown company is stopped, so is one of a banned company, and one of a company in good standing passes.
 */
public class TruckingCompanyTasksTest extends TestCase {

    public void testUnknownAndBannedCompaniesAreRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GTRKC", "RejectTruckingCompanyUnknown RejectTruckingCompanyBanned", null, null, null, null, null);

        gate.createVisit("GTRKC", "TRK-1", "91");
        String unknown = gate.stageDone("GTRKC", "ingate", "TRK-1", "91");
        // TRKC1 has not been loaded yet, so it is unknown.
        assertTrue(unknown, unknown.contains("GATE__TRUCKING_COMPANY_UNKNOWN"));

        gate.importSnx("<snx><trucking-company id=\"TRKC1\" name=\"First Trucking\" status=\"BANNED\"/></snx>");
        gate.createVisit("GTRKC", "TRK-2", "92");
        String banned = gate.stageDone("GTRKC", "ingate", "TRK-2", "92");
        assertTrue(gate.output(), banned.contains("GATE__TRKC_BANNED"));

        // Importing the same company id again replaces its status with OK.
        gate.importSnx("<snx><trucking-company id=\"TRKC1\" name=\"First Trucking\" status=\"OK\"/></snx>");
        gate.createVisit("GTRKC", "TRK-3", "93");
        String ok = gate.stageDone("GTRKC", "ingate", "TRK-3", "93");
        assertFalse(ok, ok.contains("GATE__TRKC_BANNED") || ok.contains("GATE__TRUCKING_COMPANY_UNKNOWN"));
        // The passing visit is linked to the company record.
        assertEquals("TRKC1", GateTaskTestSupport.visit("TRK-3").getTvdtlsTrkCompany().getBzuId());
    }
}
