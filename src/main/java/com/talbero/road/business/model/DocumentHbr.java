package com.talbero.road.business.model;

import com.talbero.argo.business.model.DocumentType;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.hibernate.bytecode.javassist.FieldHandled;
import org.hibernate.bytecode.javassist.FieldHandler;

/**
 * DocumentHbr is a Hibernate persistence bean representation of a document. This extends the HibernatingEntity class.
 *  
 */
@SuppressWarnings("serial")
public abstract class DocumentHbr extends HibernatingEntity implements java.io.Serializable, FieldHandled
{

    /**
     * The generated docPk is the identity the persistence layer uses for this entity.
     */
    @Override
    public Serializable getPrimaryKey() {
        return this.getDocPk();
    }

    /**
     * Before docPk is assigned, an instance equals only itself. Afterwards, any DocumentHbr with
     * the same key is equal, whatever its concrete class.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getDocPk();
        if (id == null) {
            return false;
        }
        if (!(other instanceof DocumentHbr)) {
            return false;
        }
        DocumentHbr that = (DocumentHbr)other;
        return id.equals(that.getDocPk());
    }

    /**
     * The hash switches from the identity hash to the key's hash once docPk is set. An unsaved
     * instance placed in a hash-based set may not be found there after saving.
     */
    public int hashCode() {
        Object id = getDocPk();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Hibernate's javassist instrumentation installs this handler to intercept field access on
     * lazily loaded properties. It is null on plain instances.
     */
    public FieldHandler getFieldHandler() {
        return _fieldHandler;
    }

    public void setFieldHandler(FieldHandler inFieldHandler) {
        _fieldHandler = inFieldHandler;
    }

    private transient FieldHandler _fieldHandler;

    private Long docPk;

    /**
      * Get the docPk
     * @return Long
     */
    public Long getDocPk() {
        return docPk;
    }

    /**
      * Sets the docPk
     * @param docPk the value to set.
     */
    protected void setDocPk(Long docPk) {
        this.docPk = docPk;
    }

    private String docData;

    /**
      * Get the docData
     * @return String
     */
    public String getDocData() {
        // When instrumented, the read goes through the handler so the lazily loaded data is
        // fetched on first access. Without a handler, the raw field is returned.
        if (getFieldHandler() == null)
            return docData;
        return (String) getFieldHandler().readObject(this, "docData", docData);
    }

    /**
      * Sets the docData
     * @param docData the value to set.
     */
    protected void setDocData(String docData) {
        if (getFieldHandler() == null) {
            this.docData = docData;
            return;
        }
        // The write also goes through the handler so the change is tracked. The handler gets both
        // the old and new value.
        this.docData = (String) getFieldHandler().writeObject(this, "docData", this.docData, docData);
    }

    private TranSubTypeEnum docTranSubType;

    /**
      * Get the docTranSubType
     * @return TranSubTypeEnum
     */
    public TranSubTypeEnum getDocTranSubType() {
        return docTranSubType;
    }

    /**
      * Sets the docTranSubType
     * @param docTranSubType the value to set.
     */
    protected void setDocTranSubType(TranSubTypeEnum docTranSubType) {
        this.docTranSubType = docTranSubType;
    }

    private String docCtrNbr;

    /**
      * Get the docCtrNbr
     * @return String
     */
    public String getDocCtrNbr() {
        return docCtrNbr;
    }

    /**
      * Sets the docCtrNbr
     * @param docCtrNbr the value to set.
     */
    protected void setDocCtrNbr(String docCtrNbr) {
        this.docCtrNbr = docCtrNbr;
    }

    private String docChsNbr;

    /**
      * Get the docChsNbr
     * @return String
     */
    public String getDocChsNbr() {
        return docChsNbr;
    }

    /**
      * Sets the docChsNbr
     * @param docChsNbr the value to set.
     */
    protected void setDocChsNbr(String docChsNbr) {
        this.docChsNbr = docChsNbr;
    }

    /**
     * Second sort key after batch number in every "latest document" query.
     */
    private Date docCreated;

    /**
      * Get the docCreated
     * @return Date
     */
    public Date getDocCreated() {
        return docCreated;
    }

    /**
      * Sets the docCreated
     * @param docCreated the value to set.
     */
    protected void setDocCreated(Date docCreated) {
        this.docCreated = docCreated;
    }

    private String docCreator;

    /**
      * Get the docCreator
     * @return String
     */
    public String getDocCreator() {
        return docCreator;
    }

    /**
      * Sets the docCreator
     * @param docCreator the value to set.
     */
    protected void setDocCreator(String docCreator) {
        this.docCreator = docCreator;
    }

    private String docStageId;

    /**
      * Get the docStageId
     * @return String
     */
    public String getDocStageId() {
        return docStageId;
    }

    /**
      * Sets the docStageId
     * @param docStageId the value to set.
     */
    protected void setDocStageId(String docStageId) {
        this.docStageId = docStageId;
    }
    
    /**
     * Primary sort key, descending, for deciding which document is latest.
     */
    private Long docBatchNbr;

    /**
      * Get the docBatchNbr
     * @return Long
     */
    public Long getDocBatchNbr() {
        return docBatchNbr;
    }

    /**
      * Sets the docBatchNbr
     * @param docBatchNbr the value to set.
     */
    protected void setDocBatchNbr(Long docBatchNbr) {
        this.docBatchNbr = docBatchNbr;
    }

    /**
     * Null for documents tied only to a truck visit. The visit-only queries depend on that.
     */
    private TruckTransaction docTransaction;

    /**
      * Get the docTransaction
     * @return TruckTransaction
     */
    public TruckTransaction getDocTransaction() {
        return docTransaction;
    }

    /**
      * Sets the docTransaction
     * @param docTransaction the value to set.
     */
    protected void setDocTransaction(TruckTransaction docTransaction) {
        this.docTransaction = docTransaction;
    }

    private TruckVisitDetails docTruckVisit;

    /**
      * Get the docTruckVisit
     * @return TruckVisitDetails
     */
    public TruckVisitDetails getDocTruckVisit() {
        return docTruckVisit;
    }

    /**
      *  Sets the docTruckVisit
     * @param docTruckVisit the value to set.
     */
    protected void setDocTruckVisit (TruckVisitDetails docTruckVisit) {
        this.docTruckVisit = docTruckVisit;
    }

    private DocumentType docDocType;

    /**
      * Get the docDocType
     * @return DocumentType
     */
    public DocumentType getDocDocType() {
        return docDocType;
    }

    /**
      * Sets the docDocType
     * @param docDocType the value to set.
     */
    protected void setDocDocType(DocumentType docDocType) {
        this.docDocType = docDocType;
    }
    
    /**
     * Holds DocumentMessage entries. Stays null until a message is first added.
     */
    private Set docMessages;

    /**
      * Get the docMessages
     * @return Set
     */
    public Set getDocMessages() {
        return docMessages;
    }

    /**
      * Sets the docMessages
     * @param inDocMessages the value to set.
     */
    protected void setDocMessages(Set inDocMessages) {
        docMessages = inDocMessages;
    }


}
