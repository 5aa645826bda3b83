package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Base class for GosAdaptors that support Document printing
 */
public abstract class GosPrintAdaptor extends GosAdaptor {

  /**
   * Prints a document
   *
   * @param inDocument A reference to a Document to print
   * @param inConsole  A reference to a Console that was processing a transaction
   */
  protected void printDocument(Document inDocument, Console inConsole) {
    // Wraps the single document in a one-element list so all Console printing goes through
    // printDocuments.
    List<Document> documents = new ArrayList<Document>();
    documents.add(inDocument);
    printDocuments(documents, inConsole);
  }

  /**
   * Sends one print ticket with the latest document of each type for every non-cancelled
   * transaction of the visit. The GOS-enabled check is made only in this method; the other print
   * methods call GOS regardless.
   */
  protected void printAllDocumentsToGos(TruckVisitDetails inTvdtls, Console inConsole) {
    if (gosIsEnabled()) {
      Set<TruckTransaction> transactions = inTvdtls.getTvdtlsTruckTrans();
      if (transactions != null) {
        List<Document> docs = new ArrayList<Document>();
        List<Document> documents = new ArrayList<Document>();
        for (TruckTransaction tran : transactions) {
          if (!tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
            docs = Document.findLatestEachTypeByTransaction(tran.getTranGkey(),
                                                            Document.ALL_STAGES);
            Iterator docIterator = docs.iterator();
            while (docIterator.hasNext()) {
              Document doc = (Document) docIterator.next();
              // Trouble documents are kept only for transactions that are themselves in TROUBLE
              // status.
              boolean isTroubleDoc = DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage());
              boolean isTroubleTran = TranStatusEnum.TROUBLE.equals(tran.getTranStatus());
              if (isTroubleDoc && !isTroubleTran) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over docs.
                docIterator.remove();
              }
            }
            documents.addAll(docs);
          }
        }
        // This runs even when no documents remain, in which case an empty "documents" element is
        // sent.
        printDocuments(documents, inConsole);
      }
    }
  }

  /**
   * Prints a documents for a transaction
   *
   * @param inTran    A reference to a TruckTransaction that was processing a transaction
   * @param inConsole A reference to the Console
   */
  protected void printTransactionDocuments(TruckTransaction inTran, Console inConsole) {
    printDocuments(Document.findLatestEachTypeByTransaction(inTran.getTranGkey(), Document.ALL_STAGES), inConsole);
  }

  /**
   * Prints a list of one or more documents at a Console
   *
   * @param inDocuments A List of one or more Documents to print
   * @param inConsole   A reference to the Console from which they are to be printed
   */
  protected void printDocuments(List<Document> inDocuments, Console inConsole) {
    Element ePrintTicket = new Element("print-ticket");
    Element eDocuments = new Element("documents");
    ePrintTicket.addContent(eDocuments);

    for (Document doc : inDocuments) {
      // The printer may be null and is passed on as is. The lane-aware overload falls back to the
      // lane printer instead.
      Printer printer = Document.selectPrinter(doc.getDocDocType(), inConsole);
      // Each document is requested as a single copy.
      Element eDocument = GateApiXmlUtil.createDocumentElement(doc, new Long(1), printer, null, false);
      eDocuments.addContent(eDocument);
    }

    String xmlResponse = callGos(ePrintTicket);
    if (hasErrors(xmlResponse)) {
      logGosError(RoadPropertyKeys.GATE__GOS_RESPONSE_ERROR, xmlResponse);
    }
  }

  /**
   * Prints a document on a printer
   *
   * @param inDocument A reference to a Document to print
   * @param inPrinter  A reference to a Printer to print the Document
   */
  protected void printDocument(Document inDocument, Printer inPrinter) {
    Element ePrintTicket = new Element("print-ticket");
    Element eDocuments = new Element("documents");
    ePrintTicket.addContent(eDocuments);

    Element eDocument = GateApiXmlUtil.createDocumentElement(inDocument, new Long(1), inPrinter, null, false);
    eDocuments.addContent(eDocument);

    String xmlResponse = callGos(ePrintTicket);
    if (hasErrors(xmlResponse)) {
      logGosError(RoadPropertyKeys.GATE__GOS_RESPONSE_ERROR, xmlResponse);
    }
  }

  /**
   * Prints a document at a Console
   *
   * @param inDocument A reference to a Document to print
   * @param inConsole  A reference to the Console from which it is to be printed
   * @param inGateLane Specific lane
   */
  protected void printDocument(Document inDocument, Console inConsole, GateLane inGateLane) {
    List<Document> documents = new ArrayList<Document>();
    documents.add(inDocument);
    printDocuments(documents, inConsole, inGateLane);
  }


  /**
   * Prints a list of one or more documents at a Console
   *
   * @param inDocuments A List of one or more Documents to print
   * @param inConsole   A reference to the Console from which they are to be printed
   * @param inLane      A reference to the lane from which they are to be printed if no printer defined at console.
   */
  protected void printDocuments(List<Document> inDocuments, Console inConsole, GateLane inLane) {
    Element ePrintTicket = new Element("print-ticket");
    Element eDocuments = new Element("documents");
    ePrintTicket.addContent(eDocuments);

    for (Document doc : inDocuments) {
      Printer printer = Document.selectPrinter(doc.getDocDocType(), inConsole);
      // The console printer is preferred, and the lane printer is used only when the console has
      // none for this document type.
      if (printer == null) {
        printer = Document.selectPrinter(doc.getDocDocType(), null, inLane);
      }
      Element eDocument = GateApiXmlUtil.createDocumentElement(doc, new Long(1), printer, null, false);
      eDocuments.addContent(eDocument);
    }

    String xmlResponse = callGos(ePrintTicket);
    if (hasErrors(xmlResponse)) {
      logGosError(RoadPropertyKeys.GATE__GOS_RESPONSE_ERROR, xmlResponse);
    }
  }
}
