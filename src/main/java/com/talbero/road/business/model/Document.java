package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.printing.PrintRequest;
import com.talbero.framework.printing.PrintServiceManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.io.ResourceUtils;
import com.talbero.road.RoadField;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.hibernate.bytecode.javassist.FieldHandled;
import org.hibernate.bytecode.javassist.FieldHandler;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

/**
 * Document class represents a document.
 * 
 */
@SuppressWarnings("serial")
public class Document extends DocumentHbr implements IArchiveable, FieldHandled {

    /**
     * Archived copies of this entity are stored as ArchiveDocument rows.
     */
    @Override
    public Class getArchiveClass() {
        return ArchiveDocument.class;
    }

    @Override
    public boolean doArchive() {
        return true;
    }

    /**
     * This is a convenience method to load the Document based on primary key
     * 
     * @param inDocGkey
     *            IN: The Document Primary Key
     * @return Document
     */
    public static Document loadDocByPrimaryKey(Serializable inDocGkey) {
        // Matches on the primary key, so the query yields at most one Document.
        DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_PK, inDocGkey));
        return (Document) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Select a printer based on a document type and console.
     * 
     * @param inDocType IN - Document type whose default printer to select.
     * @param inConsole IN - Console at which we're printing.
     * @return Printer - The printer which is the winner based on precedence.
     */
    @Nullable
    public static Printer selectPrinter(DocumentType inDocType, Console inConsole) {
        // Without a lane, the choice is the console's printer for this type, else the console's
        // default printer, else null.
        return selectPrinter(inDocType, inConsole, null);
    }

    /**
     * Select a printer based on a document type, lane, console.
     * 
     * @param inDocType IN - Document type whose default printer to select.
     * @param inConsole IN - Console at which we're printing.
     * @param inGateLane IN - GateLane at which we're printing.
     * @return Printer - The printer which is the winner based on precedence.
     */
    @Nullable
    public static Printer selectPrinter(DocumentType inDocType, Console inConsole, GateLane inGateLane) {
        // Precedence: lane printer for the type, then console printer for the type, then lane
        // default, then console default. Null if nothing matches or both lane and console are
        // null.
        Printer printer = null;
        Printer specifiedPrinter = null;
        Printer defaultPrinter = null;
        // A lane printer for this type wins outright, and the console is then not consulted at
        // all.
        if (inGateLane != null) {
            specifiedPrinter = inGateLane.pickPrinter(inDocType);
            if (specifiedPrinter == null) {
                // The lane default is only a fallback. A printer the console assigns to this type
                // still overrides it below.
                defaultPrinter = inGateLane.pickDefaultPrinter();
            }
        }
        if (inConsole != null && specifiedPrinter == null) {
            specifiedPrinter = inConsole.pickPrinter(inDocType);
            // The console default is taken only when the lane gave no default, so the lane default
            // outranks the console default.
            if (specifiedPrinter == null && defaultPrinter == null) {
                defaultPrinter = inConsole.pickDefaultPrinter();
            }
        }
        if (specifiedPrinter != null) {
            printer = specifiedPrinter;
        }
        else {
            printer = defaultPrinter;
        }
        return printer;
    }

    /**
     * This is a creation of a new Document for a DocumentType and a TruckTransaction (trkTran).
     * 
     * @param inDocType
     *            IN: Document Type to use
     * @param inBatchNbr
     *            IN: Batch number for this document
     * @param inStageId
     *            IN: Stage ID this document originated at
     * @param inTrkTran
     *            IN: The TruckTransaction to bring document information over from.
     * @param inDocData
     *            IN: The document's data, as xml
     * @return Document
     */
    public static Document createDocument(DocumentType inDocType, Long inBatchNbr, String inStageId, TruckTransaction inTrkTran, String inDocData) {
        // Both the type and the transaction are required, because the transaction's fields are
        // copied onto the document below.
        if (inDocType == null) {
            throw new java.lang.IllegalArgumentException("Exception occured in createDocument with null DocumentType");
        }

        if (inTrkTran == null) {
            throw new java.lang.IllegalArgumentException("Exception occured in createDocument with null TruckTransaction");
        }

        Document doc = createDocument(inDocType, inBatchNbr, inStageId, inDocData);
        // Container, chassis, sub-type and visit are copied at creation time and do not track
        // later changes to the transaction.
        doc.setDocTransaction(inTrkTran);
        doc.setDocTranSubType(inTrkTran.getTranSubType());
        doc.setDocCtrNbr(inTrkTran.getTranCtrNbr());
        doc.setDocChsNbr(inTrkTran.getTranChsNbr());
        doc.setDocTruckVisit(inTrkTran.getTranTruckVisit());
        doc.setDocData(inDocData);
        // Saved here, so callers get a persistent Document.
        HibernateApi.getInstance().save(doc);
        return doc;
    }

    /**
     * This is a creation of a new Document for a DocumentType and a TruckVisitDetails (tvdtls).
     *
     * @param inDocType
     *            IN: Document Type to use
     * @param inBatchNbr
     *            IN: Batch number for this document
     * @param inStageId
     *            IN: Stage ID this document originated at
     * @param inTvdtls
     *            IN: The TruckVisitDetails to associate with the document.
     * @param inDocData
     *            IN: The document's data, as xml
     * @return Document
     */
    public static Document createDocument(DocumentType inDocType, Long inBatchNbr, String inStageId, TruckVisitDetails inTvdtls, String inDocData) {
        // Only the type is checked. The visit is stored as given.
        if (inDocType == null) {
            throw new java.lang.IllegalArgumentException("Exception occured in createDocument with null DocumentType");
        }

        Document doc = createDocument(inDocType, inBatchNbr, inStageId, inDocData);
        // No transaction is set, so this document counts as visit-only for the queries that filter
        // on a null transaction.
        doc.setDocTruckVisit(inTvdtls);
        HibernateApi.getInstance().save(doc);
        return doc;
    }

    /**
     * Builds an unsaved Document with the common fields set.
     */
    private static Document createDocument(DocumentType inDocType, Long inBatchNbr, String inStageId, String inDocData) {
        // Not saved here. Each public creator saves after adding its own associations.
        Document doc = new Document();
        doc.setDocDocType(inDocType);
        doc.setDocBatchNbr(inBatchNbr);
        doc.setDocStageId(inStageId);
        doc.setDocData(inDocData);
        return doc;
    }

    /**
     * This finds the most recent Document for the given TruckTransaction and DocumentType only. Ignores stage id completely.
     * 
     * @param inTran
     *            TruckTransaction the document is a part of
     * @param inDocType
     *            DocumentType of the document we want
     * @return Document or null if none exists
     */
    @Nullable
    public static Document findLatestDocByType(TruckTransaction inTran, DocumentType inDocType) {
        return findLatestDocByType(null, inTran, inDocType);
    }

    /**
     * This finds the most recent Document for the given TruckVisitDetails and DocumentType only.
     *
     * @param inTvdtls
     *          The TruckVisitDetails of the document
     * @param inDocType
     *          The DocumentType of the document we want
     * @return Document or null if none exists
     */
    @Nullable
    public static Document findLatestDocByType(TruckVisitDetails inTvdtls, DocumentType inDocType) {
        return findLatestDocByType(inTvdtls, null, inDocType);
    }

    /**
     * The transaction takes precedence when both arguments are given. With only a visit, documents
     * tied to any transaction are excluded. If neither has a gkey, for example because it is
     * unsaved, null is returned without querying. A null type means any type.
     */
    @Nullable
    private static Document findLatestDocByType(TruckVisitDetails inTvdtls, TruckTransaction inTran, DocumentType inDocType) {
        Document doc = null;
        Long tranGkey = null;
        if (inTran != null) {
            tranGkey = inTran.getTranGkey();
        }
        Long tvGkey = null;
        if (inTvdtls != null) {
            tvGkey = inTvdtls.getCvdGkey();
        }
        if (tranGkey != null || tvGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("Document");
            if (inDocType != null) {
                dq.addDqPredicate(PredicateFactory.eq(RoadField.DOC_DOC_TYPE, inDocType.getDoctypePk()));
            }
            if (tranGkey != null) {
                dq.addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, tranGkey));
            }
            else {
                dq.addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, tvGkey));
                dq.addDqPredicate(PredicateFactory.isNull(RoadField.DOC_TRANSACTION));
            }
            // The highest batch number wins, and creation time breaks ties within a batch.
            dq.addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR));
            dq.addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
            // Only keys are fetched here, and just the first one is loaded.
            Serializable[] docs = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            if (docs.length > 0) {
                doc = loadDocByPrimaryKey(docs[0]);
            }
        }
        return doc;
    }

    /**
     * This finds the most recent Document for the given TruckVisitDetails and DocumentType only.
     *
     * @param inTvdtls
     *          The TruckVisitDetails of the document
     * @param inDocType
     *          The DocumentType of the document we want
     * @param inIgnoreCancelled
     *          if true, a latest document whose transaction is not active is not returned
     * @return Document or null if none exists
     */
    @Nullable
    public static Document findLatestDocByType(TruckVisitDetails inTvdtls, DocumentType inDocType, boolean inIgnoreCancelled) {
        // The type must be non-null, since its key is read directly. Unlike the private variant,
        // this one also matches documents tied to a transaction.
        Document latestDoc = null;
        if (inTvdtls != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("Document")
                    .addDqPredicate(PredicateFactory.eq(RoadField.DOC_DOC_TYPE, inDocType.getDoctypePk()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inTvdtls.getCvdGkey()))
                    .addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR))
                    .addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
            List<Document> docs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (!docs.isEmpty()) {
                Document doc = docs.get(0);
                // Only the newest document is checked. If it is rejected as cancelled, null is
                // returned rather than an older document.
                if (doc.getDocTransaction() == null || doc.getDocTransaction().isActive() || !inIgnoreCancelled) {
                    latestDoc = doc;
                }
            }
        }
        return latestDoc;
    }

    /**
     * This finds the most recent Document for the given TruckTransaction
     * 
     * @param inTran
     *            TruckTransaction the document is a part of
     * @return Document or null if none exists
     */
    @Nullable
    public static Document findLatestDocumentForTransaction(TruckTransaction inTran) {
        Document doc = null;
        Long tranGkey = null;
        if (inTran != null) {
            tranGkey = inTran.getTranGkey();
        }
        // Null or unsaved transactions yield null without querying.
        if (tranGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, inTran.getTranGkey()))
                    .addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR)).addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
            Serializable[] docs = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            if (docs.length > 0) {
                doc = loadDocByPrimaryKey(docs[0]);
            }
        }
        return doc;
    }

    /**
     * This finds all Documents for the given TruckTransaction, most recent first
     *
     * @param inTranGkey
     *            Long - the GKey of the TruckTransaction the documents are a part of
     * @return List of Documents, or null if no gkey is given
     */
    @Nullable
    public static List findByTransaction(Long inTranGkey) {
        // A null gkey yields null, not an empty list.
        List<Document> docList = null;
        if (inTranGkey != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, inTranGkey))
                    .addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR)).addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
            docList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        }
        return docList;
    }

    /**
     * This finds the most recent document for each document type for a transaction. An empty string for StageId means that all stages are to be counted
     * 
     * @param inTranGkey
     *            The pk of the transaction for which documents should be returned.
     * @param inStageId
     *            The stage ID for which the documents must have been created.
     * @return A List with 0 or more Document entries. Note that we deliberately don't return a map of Document types. Most clients just want a list.
     */
    public static List<Document> findLatestEachTypeByTransaction(Long inTranGkey, String inStageId) {
        return findLatestEachTypeByPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, inTranGkey), inStageId, null);
    }
    
    /**
     * This finds the most recent document for required document type for a transaction. An empty string for StageId means that all stages are to be counted
     * 
     * @param inTranGkey
     *            The pk of the transaction for which documents should be returned.
     * @param inStageId
     *            The stage ID for which the documents must have been created.
     * @param inDocTypeGkey
     *            The document type for which documents should be returned.                    
     * @return A List with 0 or more Document entries. Note that we deliberately don't return a map of Document types. Most clients just want a list.
     */
    public static List<Document> findLatestEachTypeByTransaction(Long inTranGkey, String inStageId, Long inDocTypeGkey) {
    	// A null, zero or negative type key applies no type filter.
    	return findLatestEachTypeByPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, inTranGkey), inStageId, inDocTypeGkey);
    }

    /**
     * This finds the most recent document for each document type for a truck visit, but only non-transactional documents. An empty string for StageId means that all stages are to be counted.
     *
     * @param inTvGkey
     *            The pk of the truck visit details for which documents should be returned.
     * @param inStageId
     *            The stage ID for which the documents must have been created.
     * @param inBaseBatchNbr
     *            find docs with a batch number greater than this, such as the next batch nbr to be assigned
     * @return A List with 0 or more Document entries. Note that we deliberately don't return a map of Document types. Most clients just want a list.
     */
    public static List<Document> findLatestEachTypeForTruckVisitOnly(Long inTvGkey, String inStageId, Long inBaseBatchNbr) {
        // Excludes transactional documents, so only documents tied to the visit alone are
        // considered.
        Conjunction tvOnly = PredicateFactory.conjunction();
        tvOnly.add(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inTvGkey));
        tvOnly.add(PredicateFactory.isNull(RoadField.DOC_TRANSACTION));
        if (inBaseBatchNbr != null) {
            // Strictly greater: a document carrying exactly the base batch number is excluded.
            tvOnly.add(PredicateFactory.gt(RoadField.DOC_BATCH_NBR, inBaseBatchNbr));
        }
        return findLatestEachTypeByPredicate(tvOnly, inStageId, null);
    }

    /**
     * Returns the newest document per type. For example, rows (A, batch 2), (A, batch 1), (B,
     * batch 3) give [A batch 2, B batch 3].
     */
    private static List<Document> findLatestEachTypeByPredicate(PredicateIntf inPredicate, String inStageId, Long inDocTypeGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(inPredicate);
        // A null or empty stage id, including ALL_STAGES, applies no stage filter.
        if (StringUtils.hasLength(inStageId)) {
            dq.addDqPredicate(PredicateFactory.eq(RoadField.DOC_STAGE_ID, inStageId));
        }
        
        if(inDocTypeGkey != null && inDocTypeGkey > 0) {
            dq.addDqPredicate(PredicateFactory.eq(RoadField.DOC_DOC_TYPE, inDocTypeGkey));
        }

        // Sorting by type first keeps each type's documents adjacent. The batch and creation
        // ordering then puts the newest document at the head of each group. The loop below depends
        // on this order.
        Ordering[] orderByTypeAndCreatedDesc = { Ordering.asc(RoadField.DOC_DOC_TYPE), 
                                                 Ordering.desc(RoadField.DOC_BATCH_NBR),
                                                 Ordering.desc(RoadField.DOC_CREATED) };
        dq.addDqOrderings(orderByTypeAndCreatedDesc);

        List<Document> docs = new ArrayList<Document>();
        DocumentType lastDocType = null;
        List<Document> allDocs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Document doc : allDocs) {
            // The first document always differs from the initial null type, so each group
            // contributes exactly its first row.
            if (!doc.getDocDocType().equals(lastDocType)) {
                docs.add(doc);
                lastDocType = doc.getDocDocType();
            }
        }
        return docs;
    }

    /**
     * This tries to use a DocumentType's layout. It defaults to the default xsl file.
     * 
     * @return byte[]
     */
    @Nullable
    public byte[] transformData(PrinterDriverEnum inPrinterDriverEnum) {
        return transformData(inPrinterDriverEnum, getDocDocType());
    }

    /**
     * This tries to use a DocumentType's layout. It defaults to the default xsl file.
     * 
     * @return byte[]
     */
    @Nullable
    @SuppressWarnings("unused")
    public byte[] transformData(PrinterDriverEnum inPrinterDriverEnum, DocumentType inDocType) {
        // Get the printer driver.
        PrinterDriverEnum driver = inPrinterDriverEnum != null ? inPrinterDriverEnum : DEFAULT_PRINTER_DRIVER;

        PrintRequest printRequest = new PrintRequest();
        // A null type argument falls back to this document's own type.
        DocumentType docType = inDocType != null ? inDocType : this.getDocDocType();
        String xslLayout = null;
        byte[] xslTransform = null;
        ByteArrayInputStream byteStream = null;
        try {
            // The type's own layout wins over DefaultLayout.xsl.
            if (docType.getDoctypeLayout() != null) {
                xslTransform = docType.getDoctypeLayout().getBytes(Charset.forName("UTF-8"));
                byteStream = new ByteArrayInputStream(xslTransform);
            }
            else {
                xslLayout = RoadBizUtil.convertXMLFileToString(DEFAULT_XSL_FILE);
                if (xslLayout != null) {
                    xslTransform = xslLayout.getBytes(Charset.forName("UTF-8"));
                    byteStream = new ByteArrayInputStream(xslTransform);
                }
            }

            // Null is returned when there is neither a type layout nor a readable default layout.
            if (byteStream == null) {
                return null;
            }

            Resource resource = ResourceUtils.loadSerializableInputStreamResource(byteStream);
            // The document data is sent as UTF-8, the same charset used for the layout bytes.
            printRequest.setSource(this.getDocData().getBytes("UTF8"));
            printRequest.setPrintDriverFormat(driver);
            printRequest.setPrintDriverResource(resource);
        }
        catch (IOException ioe) {
            // I/O failures surface as BizFailure rather than checked exceptions.
            throw BizFailure.wrap(ioe);
        }

        PrintServiceManager manager = new PrintServiceManager();
        return manager.convertToDriverFormat(printRequest);
    }

    public void addDocumentMessage(DocumentMessage inDocMsg) {
        // The message set is created on first use, so documents without messages may hold a null
        // set.
        if (getDocMessages() == null) {
            setDocMessages(new HashSet());
        }
        // Each message is stamped with this document's transaction, which is null for visit-only
        // documents.
        inDocMsg.setDocmsgTransaction(this.getDocTransaction());
        getDocMessages().add(inDocMsg);
    }

    public static List<Document> findByTruckVisit(Long inTvGkey) {
        // Matches every document for the visit, with or without a transaction, newest batch first.
        DomainQuery dq = QueryUtils.createDomainQuery("Document").
                addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inTvGkey)).
                addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR)).
                addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    public static List<Document> findTruckVisitDocByTvGkey(Long inTvGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("Document").
                addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inTvGkey)).
                addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, null)).
                addDqOrdering(Ordering.desc(RoadField.DOC_BATCH_NBR)).
                addDqOrdering(Ordering.desc(RoadField.DOC_CREATED));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Returns at most one document per trouble type, in the order findTroubleTypes gives. Types
     * with no document are skipped, and a null or unsaved transaction gives an empty list.
     */
    public static List<Document> findTroubleDocumentsByTransaction(TruckTransaction inTran) {
        List<Document> troubleDocs = new ArrayList<Document>();
        List<DocumentType> troubleTypes = DocumentType.findTroubleTypes();
        for (DocumentType troubleType : troubleTypes) {
            Document troubleDoc = findLatestDocByType(inTran, troubleType);
            if (troubleDoc != null) {
                troubleDocs.add(troubleDoc);
            }
        }
        return troubleDocs;
    }

    public static List<Document> findTroubleDocumentsByTruckVisit(TruckVisitDetails inTvdtls) {
        List<Document> troubleDocs = new ArrayList<Document>();
        List<DocumentType> troubleTypes = DocumentType.findTroubleTypes();
        for (DocumentType troubleType : troubleTypes) {
            // Only documents with no transaction are considered, so trouble documents of the
            // visit's transactions are not returned here.
            Document troubleDoc = findLatestDocByType(inTvdtls, troubleType);
            if (troubleDoc != null) {
                troubleDocs.add(troubleDoc);
            }
        }
        return troubleDocs;
    }

    /**
     * The inherited getters call getFieldHandler() virtually, so instrumented access on a Document
     * uses this field.
     */
    private transient FieldHandler _fieldHandler;

    @Override
    public FieldHandler getFieldHandler() {
        return _fieldHandler;
    }

    @Override
    public void setFieldHandler(FieldHandler inFieldHandler) {
        _fieldHandler = inFieldHandler;
    }

    /**
     * Used when transformData is given no driver.
     */
    private final static PrinterDriverEnum DEFAULT_PRINTER_DRIVER = PrinterDriverEnum.POSTSCRIPT;
    /**
     * Loaded by RoadBizUtil when the document type has no layout of its own.
     */
    private final static String            DEFAULT_XSL_FILE       = "DefaultLayout.xsl";

    /** Indicate that we want documents at all stages */
    public static final String             ALL_STAGES             = null;
}
