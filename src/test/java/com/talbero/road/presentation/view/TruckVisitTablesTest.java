/*
 * Opens the truck visit inspector's tables through a started HostLauncher and checks their rows
 * for one visit. Two gate requests create a visit with a transaction in trouble. A persistence
 * callback then adds a document owned only by the visit, with one message, plus one image. Each
 * table screen gets the visit's key, and ROD068 also gets the entity name.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * The truck visit inspector's tables opened through the launcher ("--ui variform:table:TABLE_ID KEY") on a visit:
 * its transactions, stages, documents, document messages and images, each read by the table's manager.
 */
public class TruckVisitTablesTest extends TestCase {

    /**
     * The visit, transaction and trouble document are the first rows of their entities, and they
     * come from the two requests.
     */
    public void testTheVisitsTablesShowItsRows() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        final TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        final TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        final Document tranDoc = (Document) HibernateApi.getInstance().findEntitiesByName("Document").get(0);
        // a document of the visit alone (of the type of the transaction's trouble document), with a message, and an image
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The new document reuses the trouble document's type and is attached to the visit
                // directly, with the arguments as they stand.
                Document doc = Document.createDocument(tranDoc.getDocDocType(), 2L, "ingate", tv, "ticket");
                // Only the message id, severity, text and stage are given; every later argument is
                // null.
                doc.addDocumentMessage(DocumentMessage.createDocumentMessage("GATE__TRUCK_LATE", "WARNING", "late", "ingate",
                        null, null, null, null, null, null, null, null, null));
                // The image gets no stage, gate or lane, so those columns print null.
                TruckVisitImage.findOrCreate("IMG1", "http://camera/1.jpg", new Date(), tv);
            }
        });
        String key = tv.getPrimaryKey().toString();

        // The only transaction row is the RM transaction left in TROUBLE by the submit request.
        assertEquals(Arrays.asList("row tranGkey=" + tran.getPrimaryKey() + " tranNbr=1 tranSubType=RM tranStatus=TROUBLE tranCtrNbr=TCLU1000001"),
                launcher.runScreen("variform:table:ROD_TABLE_TRUCK_VISIT_TRANSACTIONS", Arrays.asList(key)));
        List<String> stages = (List<String>) launcher.runScreen("variform:table:ROD_TABLE_TRUCK_VISIT_STAGES", Arrays.asList(key));
        // The end time is null because the visit is still at its ingate stage.
        assertTrue(stages.toString(), stages.size() == 1 && stages.get(0).matches("row tvstageGkey=\\d+ tvstageId=ingate tvstageStart=.* tvstageEnd=null"));
        List<String> docs = (List<String>) launcher.runScreen("variform:table:ROD080", Arrays.asList(key));
        // Two documents now exist, yet the visit's document table prints one row.
        assertEquals(1, docs.size());
        assertTrue(docs.get(0), docs.get(0).matches("row docPk=\\d+ docDocType.doctypeId=TROUBLE docStageId=ingate docCreated=.*"));
        // The message table asked for the visit shows only the message added in the callback, not
        // the transaction's trouble message.
        assertEquals(Arrays.asList("row docmsgMsgId=GATE__TRUCK_LATE docmsgSeverity=WARNING docmsgMsgText=late docmsgStageId=ingate"),
                launcher.runScreen("variform:table:ROD068", Arrays.asList("TruckVisitDetails", key)));
        // The image's unset stage, gate and lane print as null, including the nested gate and lane
        // ids.
        assertEquals(Arrays.asList("row tvimgId=IMG1 tvimgUrl=http://camera/1.jpg tvimgStageId=null tvimgGate.gateId=null tvimgLane.laneId=null"),
                launcher.runScreen("variform:table:ROD106", Arrays.asList(key)));
    }
}
