/*
 * Checks that a document whose XML holds non-ASCII letters can be transformed for a PostScript
 * printer without throwing. The test opens a Hibernate session at a yard, finds or creates a
 * document type with its default layout, builds a document from inline XML with no truck visit,
 * and fails with the full stack trace if the transform throws.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckVisitDetails;

import org.apache.commons.lang.exception.ExceptionUtils;

public class PrintDocumentSaTestSuite extends BaseArgoTestCase {
    /**
     * @param s A string with the test suite name
     */
    public PrintDocumentSaTestSuite(String s) {
        super(s);
    }

    public void testWEUExtendedChars() throws Exception {
        startHibernateAtYard1111();

        DocumentType docType = DocumentType.findOrCreateDocumentType("DEFAULT", "Passthrough Test", DocTypeUsageEnum.ANY);
        docType.setDefaultLayout();

        // The license number carries two accented Latin capitals, written as Unicode escapes,
        // which the transform must handle.
        String ticketXml = "<argo:Document xmlns:argo=\"http://www.talbero.com/argo\"><argo:docBody><argo:truckVisit><tvdtlsLicNbr>DPW\u00C8\u00CAEDO</tvdtlsLicNbr></argo:truckVisit></argo:docBody><argo:Messages/></argo:Document>";

        Document doc = Document.createDocument(docType, null, null, (TruckVisitDetails)null, ticketXml);
        try {
            doc.transformData(PrinterDriverEnum.POSTSCRIPT);
        } catch (Exception e) {
            // The stack trace goes into the failure text, so the test report shows the cause of
            // the failure.
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }
}
