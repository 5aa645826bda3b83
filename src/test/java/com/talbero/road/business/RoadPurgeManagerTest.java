package com.talbero.road.business;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * The launcher's purge runs the road purge manager's queries: a truck visit past its days to retain is
 * archived, then purged.
 */
public class RoadPurgeManagerTest extends TestCase {

    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
    }

    @Override
    protected void tearDown() {
        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", null);
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", null);
    }

    public void testAVisitPastItsDaysToRetainIsArchivedAndPurged() throws Exception {
        assertFalse(_launcher.runPurge().toString().contains("TruckVisitDetails"));

        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", "0");
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", "true");
        String changes = _launcher.runPurge().toString();

        assertTrue(changes, changes.matches(".*deleted TruckVisitDetails \\d+ \\(.*tvdtlsTruckLicenseNbr=TRK001.*"));
        assertTrue(changes, changes.matches(".*created ArchiveTruckVisitDetails \\d+ \\(.*arTvdtlsGateId=GATE1.*"));
    }
}
