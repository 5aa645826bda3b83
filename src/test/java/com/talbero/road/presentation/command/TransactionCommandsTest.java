package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.model.TruckTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The transaction table's cancel action run through the launcher ("--ui variform:CancelTransaction KEY"): the command
 * opens the cancel form, whose controller submits the cancel of the selected transaction.
 */
public class TransactionCommandsTest extends TestCase {

    public void testCancelTransactionCancelsTheSelected() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        assertFalse(TranStatusEnum.CANCEL.equals(tran.getTranStatus()));

        List<String> shown = (List<String>) launcher.runScreen("variform:CancelTransaction", Arrays.asList(tran.getPrimaryKey().toString()));
        assertEquals(Arrays.asList("form ROD_TRAN_CANCEL_FORM", "form ROD_TRAN_CANCEL_FORM submitted"), shown);
        assertEquals(TranStatusEnum.CANCEL, tran.getTranStatus());
    }

    /**
     * The transaction's close action asks, then closes it; the document table's export offers the document's data as
     * XML and its reprint sends it for the user's console; an empty selection answers with the action's message.
     */
    public void testCloseTransactionExportAndReprintItsDocument() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        List<String> doc = Arrays.asList(((Document) HibernateApi.getInstance().findEntitiesByName("Document").get(0)).getPrimaryKey().toString());

        List<String> shown = (List<String>) launcher.runScreen("variform:ExportTranDocumentXml", doc);
        assertTrue(shown.toString(), shown.get(0).startsWith("xml exported <?xml version=\"1.0\" encoding=\"UTF-8\"?><document>"));
        assertTrue(shown.toString(), shown.get(0).contains("<trkTransaction tranNbr=\"1\""));
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Console.createConsole("CONSOLE1");
            }
        });
        // the reprinted document goes to the print dialog, filled from its print request
        shown = (List<String>) launcher.runScreen("variform:ReprintTranDocument", doc);
        assertEquals(shown.toString(), "form ROD032 CREATE (RoadPrintCommandFormController)", shown.get(0));
        assertTrue(shown.toString(), shown.contains("  docType = TROUBLE") && shown.contains("  docMessage = Print the TROUBLE ticket"));

        shown = (List<String>) launcher.runScreen("variform:CloseTransaction", Arrays.asList(tran.getPrimaryKey().toString()));
        assertEquals(Arrays.asList("dialog warningMessage \"GATE__CLOSE_TRUCK_TRANSACTION 1 TCLU1000001\" [yesNo]", "answered YES"), shown);
        assertEquals(TranStatusEnum.CLOSED, tran.getTranStatus());
        assertEquals(Arrays.asList("message CLOSE_TRANSACTION_FAILED"), launcher.runScreen("variform:CloseTransaction", Arrays.<String>asList()));
    }
}
