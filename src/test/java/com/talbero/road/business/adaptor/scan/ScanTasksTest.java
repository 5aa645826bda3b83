/*
 * One visit, TRK-S with key 51, first gets an RM transaction with container type 2200. scan() then
 * sends the same visit key twice more as create-truck-visit requests: once with the same truck and
 * the container scanned as 4500, and once under truck TRK-Z with no equipment. The transaction is
 * fetched once and read again after the rescan, so the check sees the change on that same
 * instance.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckTransaction;

import junit.framework.TestCase;

/**
 * A gate whose truck visits run RejectScannedTruckDetailsMismatch and ApplyScannedContainerDetails before the stage:
 * when the truck's visit is scanned again (create-truck-visit of the known visit with its scans), the scanned container
 * type is put on the transaction of that container; a scan of another truck license is rejected.
 */
public class ScanTasksTest extends TestCase {

    public void testScannedContainerIsAppliedAndAnotherTruckRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GSCAN", "RejectScannedTruckDetailsMismatch ApplyScannedContainerDetails", null,
                "RejectContainerRequired CreateNewContainer", null, null, null);
        gate.createVisit("GSCAN", "TRK-S", "51");
        gate.submit("GSCAN", "ingate", "TRK-S", "51",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"SCNU5000001\" type=\"2200\"/></truck-transaction>");
        TruckTransaction tran = GateTaskTestSupport.transaction("TRK-S", "SCNU5000001");
        assertEquals("2200", tran.getTranCtrTypeId());

        String scanned = gate.request(scan("TRK-S", "<container eqid=\"SCNU5000001\" type=\"4500\"/>"));
        assertFalse(scanned, scanned.contains("GATE__TRUCK_SCAN_MISMATCH"));
        // The type changes from 2200 to 4500 only because of the scan, as nothing else is
        // submitted in between.
        assertEquals("4500", tran.getTranCtrTypeId());

        // An empty equipment string sends an empty equipment element, so only the truck license
        // differs.
        String mismatch = gate.request(scan("TRK-Z", ""));
        assertTrue(gate.output(), mismatch.contains("message-id=\"GATE__TRUCK_SCAN_MISMATCH\""));
        // After the mismatch, the visit still carries its original license.
        assertEquals("TRK-S", GateTaskTestSupport.visit("TRK-S").getTvdtlsTruckLicenseNbr());
    }

    private static String scan(String inTruck, String inEquipment) {
        // The visit key 51 is fixed and matches the key given to createVisit. The gate, stage,
        // lane L1 and trucking company TRKC1 are also fixed, so only the truck and equipment vary.
        return "<gate validate=\"false\"><create-truck-visit><gate-id>GSCAN</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"" + inTruck + "\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"51\"/>"
                + "<equipment>" + inEquipment + "</equipment></create-truck-visit></gate>";
    }
}
