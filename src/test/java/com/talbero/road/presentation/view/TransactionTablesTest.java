/*
 * Opens the tables of one truck transaction through a started HostLauncher and checks their
 * printed rows. Two gate requests create a visit and submit a transaction, which stops in trouble
 * at ingate. The transaction's key is then passed to each table screen.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The transaction's tables opened through the launcher ("--ui variform:table:TABLE_ID [TruckTransaction] KEY") on a
 * transaction gone to trouble at ingate: its trouble messages, its documents and its stages (the trouble stages dialog).
 */
public class TransactionTablesTest extends TestCase {

    /**
     * Each table prints exactly one row, so the asserts compare the whole result list.
     */
    public void testTheTransactionsTablesShowItsRows() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        // The submitted transaction ends up in trouble at ingate with an unknown line, and that
        // state feeds all three tables.
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        Document doc = (Document) HibernateApi.getInstance().findEntitiesByName("Document").get(0);
        String key = tran.getPrimaryKey().toString();

        // ROD068 takes the owner's entity name before the key, and lists the trouble message with
        // its text and stage.
        assertEquals(Arrays.asList("row docmsgMsgId=GATE__LINE_UNKNOWN docmsgSeverity=SEVERE docmsgMsgText=GATE__LINE_UNKNOWN LINE1 docmsgStageId=ingate"),
                launcher.runScreen("variform:table:ROD068", Arrays.asList("TruckTransaction", key)));
        // ROD051 takes only the key, and shows the trouble document by its type, transaction
        // number and stage.
        assertEquals(Arrays.asList("row docPk=" + doc.getPrimaryKey() + " docDocType.doctypeId=TROUBLE docTransaction.tranNbr=1 docStageId=ingate"),
                launcher.runScreen("variform:table:ROD051", Arrays.asList(key)));
        // The stage table has one row, the ingate stage in TROUBLE, which is the first stage of
        // the transaction.
        assertEquals(Arrays.asList("row ttstageSeq=1 ttstageId=ingate ttstageStatus=TROUBLE"),
                launcher.runScreen("variform:table:TABLE_TROUBLE_TRAN_STAGES", Arrays.asList(key)));
    }
}
