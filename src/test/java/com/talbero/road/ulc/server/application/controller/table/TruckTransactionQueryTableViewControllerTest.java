/*
 * Checks the truck transaction tables and the visit and transaction inspectors against the text
 * the launcher prints for them. Each test first imports line operators and runs the same three
 * gate requests, which leave one visit with one transaction. The keys of those two entities are
 * read from the store and built into the expected lines, so the assertions do not depend on how
 * keys are assigned. The second test drives the close action and then checks both the printed
 * table and the stored status.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The truck transaction tables and the truck visit and transaction inspectors opened through the launcher
 * ("--ui ulc:table", "--ui ulc:inspect") on the visit and transaction of the gate examples 01, 02 and 10.
 */
public class TruckTransactionQueryTableViewControllerTest extends TestCase {

    public void testTablesListTheTransactionAndInspectorsShowTheVisit() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        for (String request : new String[]{"01-create-truck-visit", "02-update-truck-visit", "10-submit-transaction"}) {
            launcher.runRequestFile(new File("examples/gate/" + request + ".xml"));
        }
        // get(0) takes the only visit and the only transaction; the "1 rows" assertions below
        // confirm there is just one.
        Object tvKey = ((TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0)).getPrimaryKey();
        Object tranKey = ((TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0)).getPrimaryKey();

        // the transactions table; its inspect action on the row opens the transaction inspector
        launcher.runScreen("ulc:table", Arrays.asList("ROD037", "select:1", "click:ROD_INSPECT_TRUCK_TRANSACTION"));
        // the visit's transactions (the child table of the visit inspector) and the visit inspector
        launcher.runScreen("ulc:table", Arrays.asList("ROD_TABLE_TRUCK_VISIT_TRANSACTIONS", String.valueOf(tvKey)));
        launcher.runScreen("ulc:inspect", Arrays.asList("TruckVisitDetails", String.valueOf(tvKey)));

        String printed = out.toString();
        assertFalse(printed, printed.contains("SEVERE"));
        // Both tables print this row text; the transactions table adds the stage and visit columns
        // after it, while the visit's child table ends the line there.
        String row = "1. key=" + tranKey + " tranGkey=" + tranKey + " tranNbr=1 tranSubType=RM tranStatus=OK tranCtrNbr=TCLU1000001";
        // The header names the table id and its controller class, followed by the row count and
        // then the rows on indented lines.
        assertTrue(printed, printed.contains("table ROD037 (TruckTransactionQueryTableViewController): 1 rows\n  " + row + " tranStageId=ingate tranTruckVisit=" + tvKey));
        assertTrue(printed, printed.contains("inspector TruckTransactionInspectorViewController of TruckTransaction " + tranKey));
        assertTrue(printed, printed.contains("FIELD_GROUP_TRANSACTION: tranStatus=OK tranStageId=ingate tranNextStageId=outgate"));
        assertTrue(printed, printed.contains("ttstageId=ingate ttstageStatus=COMPLETE"));
        assertTrue(printed, printed.contains("table ROD_TABLE_TRUCK_VISIT_TRANSACTIONS (TruckVisitTransactionChildTableViewController): 1 rows\n  " + row + "\n"));
        // The empty value after bzuId= is part of the expected text and must match exactly.
        assertTrue(printed, printed.contains("TVD_VISIT: tvdtlsGate.gateId=GATE1 tvdtlsTrkCompany.bzuId= tvdtlsTruckLicenseNbr=TRK001"));
        assertTrue(printed, printed.contains("TVD_LANES: tvdtlsEntryLane.laneId=L1"));
        assertTrue(printed, printed.contains("tvstageId=ingate"));
    }

    /** The visit's transactions table: its close action (the host's command for it) closes the selected transaction. */
    public void testCloseActionClosesTheSelectedTransaction() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        for (String request : new String[]{"01-create-truck-visit", "02-update-truck-visit", "10-submit-transaction"}) {
            launcher.runRequestFile(new File("examples/gate/" + request + ".xml"));
        }
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);

        // The child table is opened for the transaction's own visit, its first row is selected and
        // the close action is pressed.
        launcher.runScreen("ulc:table", Arrays.asList("ROD_TABLE_TRUCK_VISIT_TRANSACTIONS",
                String.valueOf(tran.getTranTruckVisit().getPrimaryKey()), "select:1", "click:ROD_CLOSE_TRANSACTION"));

        String printed = out.toString();
        // The close asks a yes/no warning that names the transaction number and container, and the
        // output shows it answered YES.
        assertTrue(printed, printed.contains("dialog warningMessage \"GATE__CLOSE_TRUCK_TRANSACTION 1 TCLU1000001\" [yesNo]\n  answered YES"));
        assertTrue(printed, printed.contains("tranNbr=1 tranSubType=RM tranStatus=CLOSED"));
        // The transaction read before the screen ran reports the CLOSED key afterwards.
        assertEquals("CLOSED", tran.getTranStatus().getKey());
    }
}
