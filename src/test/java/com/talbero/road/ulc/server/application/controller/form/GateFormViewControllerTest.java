/*
 * Drives the ULC gate form through HostLauncher scripts. Each test starts a launcher that prints
 * into a buffer, seeds the store from request files or SNX imports, then runs "ulc:gate" with a
 * gate id, a stage id, a truck license (an empty string means no truck) and a list of steps. The
 * tests check the printed panels and dialogs, and the TruckVisitDetails and TruckTransaction rows
 * stored. An "answer:" step replies to the dialog opened by the step before it, so it must follow
 * the click that raises that dialog. collectTables walks the component tree that runScreen returns
 * to reach the form's tables.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ULC gate form opened through the launcher ("--ui ulc:gate") on the truck visit of example 01: its truck
 * panel is filled from the stored visit, its proceed button finishes the visit, and its cancel button (once
 * confirmed) clears the form. On a receive-export form (examples/snx/gate-receive-export.xml), a booking number booked
 * for two lines (examples/snx/bookings.xml) opens the duplicate bookings dialog; the row chosen fills line and vessel visit.
 * A stored truck with no visit, entered by its license, brings its company and driver and its company's appointments.
 */
public class GateFormViewControllerTest extends TestCase {

    /**
     * Opens the visit stored by example 01 by its license, then proceeds it.
     */
    public void testGateFormLoadsTheVisitAndProceeds() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // The first three arguments pick gate, stage and truck license; the license loads the
        // stored visit into the truck panel.
        Object root = launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001", "click:info", "click:PROCEED_TO_NEXT_STAGE"));

        assertTrue(root instanceof ULCCardPane);
        // Line endings are normalised so the expectations written with "\n" match whatever
        // separator the dump printed.
        String printed = out.toString().replace("\r\n", "\n");
        // the stage's own truck visit form (gate-config.xml); its trucking company is chosen from a list
        assertTrue(printed, printed.contains("truck panel: tvdtlsTruckLicenseNbr=TRK001 tvdtlsDriverCardId=DRV001 tvdtlsTrkCompany=null"));
        // The label and the lookup field must follow each other with exactly this indentation, so
        // the dump's layout is part of what is matched.
        assertTrue(printed, printed.contains("ULCLabel \"tvdtlsTrkCompany\"\n                      ULCLookupTextField"));
        assertTrue(printed, printed.contains("== click:PROCEED_TO_NEXT_STAGE"));
        assertTrue(printed, printed.contains("text dialog: Gate Form Diagnostics for GATE1 - ingate"));
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        // After proceed the visit is COMPLETE and has no next stage.
        assertEquals(TruckVisitStatusEnum.COMPLETE, tv.getTvdtlsStatus());
        assertNull(tv.getTvdtlsNextStageId());
    }

    public void testCancelAnsweredYesClearsTheFormAndKeepsTheVisit() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // SUSPEND_STAGE asks for confirmation, and the YES answer is the step that clears the
        // form.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001", "click:SUSPEND_STAGE", "answer:YES"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("dialog: questionMessage GATE__CONFIRM_CANCEL (yesNo)"));
        // Only output from the YES answer on is searched, because the truck panel printed earlier
        // still shows TRK001.
        assertTrue(printed, printed.substring(printed.indexOf("== answer:YES")).contains("truck panel: tvdtlsTruckLicenseNbr=null"));
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        // The visit in the store is untouched: still OK and still waiting at ingate.
        assertEquals(TruckVisitStatusEnum.OK, tv.getTvdtlsStatus());
        assertEquals("ingate", tv.getTvdtlsNextStageId());
    }

    public void testDuplicateBookingIsChosenInItsDialog() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // line-operators, bookings and gate-receive-export are imported in this order; the last
        // sets up GATE2's receive-export form used below.
        for (String snx : new String[]{"line-operators", "bookings", "gate-receive-export"}) {
            launcher.importSnxFile(new File("examples/snx/" + snx + ".xml"));
        }
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // GATE2 has the receive-export form. Changing the booking number to one booked twice opens
        // the duplicate bookings dialog, and "select:2" picks its second row.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE2", "ingate", "TRK001", "select:transactionTypeDropdown=1",
                "change:tranEqoNbr=BKG-DUP", "select:2"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("  row 2 eqboNbr=BKG-DUP eqoLineId=LINE2 eqoVesselVisitId=VV-DUP2 eqoPod1Id=NLRTM"));
        // The row is chosen by SelectDuplicateBookingCommand, which also closes the dialog.
        assertTrue(printed, printed.contains("by SelectDuplicateBookingCommand\ndialog DUPLICATE_BOOKING_TABLE closed"));
        // get(1) takes the second booking found under the number, as the one matching the dialog's
        // row 2 (LINE2).
        Booking chosen = Booking.findBookingsByNbr("BKG-DUP").get(1);
        // The chosen row fills line and carrier visit; the carrier visit prints as its vessel
        // visit's primary key.
        assertTrue(printed, printed.contains("RE panel: tranEqoNbr=BKG-DUP tranLineId=LINE2 tranCarrierVisit=" + chosen.getEqoVesselVisit().getPrimaryKey()));
    }

    /** A transaction saved before any truck is entered is refused (GATE__REQUIRE_TRUCK_DRIVER_DETAILS): nothing is stored. */
    public void testTransactionWithoutATruckIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // The empty license argument opens the form with no truck, so saving goes straight to the
        // truck-required check.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "", "select:transactionTypeDropdown=1", "click:SAVE_TRANSACTION"));

        String printed = out.toString();
        assertTrue(printed, printed.substring(printed.indexOf("== click:SAVE_TRANSACTION")).contains("dialog: message GATE__REQUIRE_TRUCK_DRIVER_DETAILS (ok)"));
        // Neither a visit nor a transaction exists in the store after the refusal.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").isEmpty());
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckTransaction").isEmpty());
    }

    /**
     * A refused transaction (an RM without a container: GATE__CTR_REQUIRED) answered CANCEL stores nothing and keeps the
     * transaction on the form; saved again and answered TROUBLE, it is stored as a trouble transaction and the visit
     * goes to TROUBLE.
     */
    public void testRefusedTransactionAnsweredTroubleIsStoredAsTrouble() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // Type 1 is RM, saved with no container. The first refusal is answered CANCEL, then the
        // same transaction is saved again and the second refusal is answered TROUBLE.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001", "select:transactionTypeDropdown=1",
                "click:SAVE_TRANSACTION", "answer:CANCEL", "click:SAVE_TRANSACTION", "answer:TROUBLE"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("dialog: message GATE__CTR_REQUIRED (gateTranOverrideMessage)"));
        // The slice runs from the CANCEL answer to the second save marker; lastIndexOf is needed
        // because there are two such markers. The RM panel printed there shows the transaction
        // stayed on the form.
        String cancelled = printed.substring(printed.indexOf("== answer:CANCEL"), printed.lastIndexOf("== click:SAVE_TRANSACTION"));
        assertTrue(cancelled, cancelled.contains("  RM panel:"));
        List stored = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        // Exactly one row: the cancelled save stored nothing, and the TROUBLE answer stored one.
        assertEquals(1, stored.size());
        assertEquals(TranStatusEnum.TROUBLE, ((TruckTransaction) stored.get(0)).getTranStatus());
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        assertEquals(TruckVisitStatusEnum.TROUBLE, tv.getTvdtlsStatus());
    }

    /**
     * The transactions tab lists the visit's transactions with the values of its table variform's columns: the one the
     * gate API submitted, and the one the form then saved as trouble.
     */
    public void testTransactionsTabListsEachTransactionsValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // Example 10 submits an RM through the gate API onto the visit from 01; the form then adds
        // a DI saved as trouble.
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));

        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001", "select:transactionTypeDropdown=2",
                "click:SAVE_TRANSACTION", "answer:TROUBLE"));

        String printed = out.toString().replace("\r\n", "\n");
        String saved = printed.substring(printed.indexOf("== answer:TROUBLE"));
        // (?s) lets . span lines. The two rows must come one right after the other: RM number 1 in
        // OK, then DI number 2 in TROUBLE. \d+ accepts whatever number the first column holds.
        assertTrue(saved, saved.matches("(?s).*row \"\\d+ \\| 1 \\| RM \\| TCLU1000001 \\| ingate \\| OK\"\n"
                + " *row \"\\d+ \\| 2 \\| DI \\| null \\| ingate \\| TROUBLE\"\n.*"));
    }

    /**
     * The host starts the module's privilege loader, so the clerk may override the errors of the overridable (Reject...)
     * tasks: a refused RM without a container (RejectContainerRequired) answered OVERRIDE is stored when saved again.
     */
    public void testRefusedTransactionAnsweredOverrideIsStored() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // After OVERRIDE the second save goes through with no further answer, because the host's
        // privilege loader lets the clerk override the RejectContainerRequired error.
        launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "TRK001", "select:transactionTypeDropdown=1",
                "click:SAVE_TRANSACTION", "answer:OVERRIDE", "click:SAVE_TRANSACTION"));

        String printed = out.toString();
        assertTrue(printed, printed.contains("dialog: message GATE__CTR_REQUIRED (gateTranOverrideMessage)"));
        List stored = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        // The printed output is passed as the message, so a failure shows why nothing was stored.
        assertEquals(printed, 1, stored.size());
        assertEquals(TranStatusEnum.OK, ((TruckTransaction) stored.get(0)).getTranStatus());
        // The overridden transaction is stored OK and moves on to outgate.
        assertEquals("outgate", ((TruckTransaction) stored.get(0)).getTranNextStageId());
    }

    public void testStoredTruckWithNoVisitFillsItsCompanyDriverAndAppointments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // Trucking companies, drivers and trucks are stored from SNX, but no visit is created;
        // only an appointment, from example 01.
        for (String snx : new String[]{"trucking-companies", "truck-drivers", "trucks"}) {
            launcher.importSnxFile(new File("examples/snx/" + snx + ".xml"));
        }
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        // No license argument is passed; the license is entered with a change step, and that
        // change brings the stored truck's company and driver.
        Object root = launcher.runScreen("ulc:gate", Arrays.asList("GATE1", "ingate", "change:tvdtlsTruckLicenseNbr=TRK001"));

        String printed = out.toString();
        // The company prints as TRKC1's key. The trailing "\n" makes the match stop at the end of
        // the line, so a longer value doesn't match.
        assertTrue(printed, printed.contains("truck panel: tvdtlsTruckLicenseNbr=TRK001 tvdtlsDriverCardId=DRV001 tvdtlsTrkCompany="
                + TruckingCompany.findTruckingCompany("TRKC1").getBzuGkey() + "\n"));
        // the appointments tab is the first of the tab pane
        List<ULCMetafieldTable> tables = new ArrayList<ULCMetafieldTable>();
        collectTables((ULCComponent) root, tables);
        // One row: the example 01 appointment, listed for the truck's company.
        assertEquals(1, tables.get(0).getRowCount());
    }

    /**
     * Adds tables to inOutTables depth-first, in pre-order, so they come in the order of the
     * component tree. A table that is also a container has its children searched too. A null
     * component matches neither instanceof and adds nothing.
     */
    private static void collectTables(ULCComponent inComponent, List<ULCMetafieldTable> inOutTables) {
        if (inComponent instanceof ULCMetafieldTable) {
            inOutTables.add((ULCMetafieldTable) inComponent);
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                collectTables(child, inOutTables);
            }
        }
    }
}
