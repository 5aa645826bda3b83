/*
 * Starts a launcher with its output discarded and reads the yard-count gadget before any gate
 * request. It then replays the example visit and transaction requests and checks that the truck
 * counts once, under threshold, both in the one-transaction bucket and in the total.
 */
package com.talbero.road.business;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The launcher's statistics gadgets count the trucks in the yard and the truck turn times.
 */
public class RoadStatisticsTest extends TestCase {

    public void testATruckWithOneTransactionIsCountedInTheYard() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // The all-zero baseline shows that the started launcher has no truck in the yard, so the
        // later count of one comes from the two requests alone.
        String before = launcher.printStatistics().get("roadStatistics.getTrucksInYardGadget").toString();
        assertTrue(before, before.contains("Total={ExceedThreshold=0, ApproachThreshold=0, UnderThreshold=0}"));

        // The visit must exist before a transaction can be submitted for it, so the example files
        // run in this order.
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        Map<String, Object> statistics = launcher.printStatistics();

        String inYard = statistics.get("roadStatistics.getTrucksInYardGadget").toString();
        assertTrue(inYard, inYard.contains("OneTransaction={ExceedThreshold=0, ApproachThreshold=0, UnderThreshold=1}"));
        assertTrue(inYard, inYard.contains("Total={ExceedThreshold=0, ApproachThreshold=0, UnderThreshold=1}"));
        // Only the start of the turn-time text is pinned: the first bucket, 0-10, is zero. The
        // other buckets are left unchecked.
        assertTrue(statistics.toString(), statistics.get("roadFacade.calcStatisticTruckTurn").toString().startsWith("{0-10=0"));
    }
}
