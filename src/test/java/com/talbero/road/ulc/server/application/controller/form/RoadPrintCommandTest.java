/*
 * Drives one scripted screen session through a launcher that writes what it shows to a captured
 * stream, then searches that text for the print dialog and the printed document. The steps must
 * run in order: start the launcher, clear the console from its user context, import the printer
 * configuration, then run the two gate requests, because the reprint needs a stored transaction
 * and a printer for its document type.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The print dialog (form ROD032) through the launcher: the transactions table's reprint action on the transaction
 * that example 10 sent to trouble (its line unknown) opens it on the trouble ticket, with the printer the console's
 * configuration (examples/snx/consoles-printers.xml) gives that document type; its print button sends the laid-out
 * document to that printer.
 */
public class RoadPrintCommandTest extends TestCase {

    public void testReprintOpensThePrintDialogAndPrintsTheTicket() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so whatever the launcher prints is in the buffer when toString reads it
        // at the end.
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // the user is at no console yet (the reprint gives the stored one)
        ((com.talbero.argo.portal.context.ArgoUserContext) launcher.getUserContext()).setConsoleGkey(null);
        launcher.importSnxFile(new File("examples/snx/consoles-printers.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));

        // The script opens table ROD037, selects its first row, presses the reprint action and
        // then presses print in the dialog it opened; each step depends on the state left by the
        // one before.
        launcher.runScreen("ulc:table", Arrays.asList("ROD037", "select:1", "click:LABEL_REPRINT_MOST_RECENT_DOCUMENT", "click:LABEL_ACTION_PRINT"));

        String printed = out.toString();
        assertFalse(printed, printed.contains("SEVERE FAILURE"));
        assertTrue(printed, printed.contains("dialog \"Print Document\" (printDialog):"));
        assertTrue(printed, printed.contains("ULCTextField \"TROUBLE\"") && printed.contains("ULCTextField \"Print the TROUBLE ticket\""));
        // The closed line is followed directly by the print report, so the document went out as
        // the dialog closed, with one copy on host localhost.
        assertTrue(printed, printed.contains("dialog \"Print Document\" closed\n  printed on host localhost queue null, 1 copies: "));
        // (?s) lets .* cross the newlines of the captured output; the document type may be any
        // number, and only the name is fixed.
        assertTrue(printed, printed.matches("(?s).*<docDescription docType=\"\\d+\" docName=\"TROUBLE\"/>.*"));
    }
}
