/*
 * Persistent state of an archived document. It holds plain fields with getters and setters, and
 * its identity rests on the primary key arDocPk.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;

public abstract  class ArchiveDocumentHbr extends HibernatingEntity
        implements Serializable {
    /**
     * The primary key reported to the persistence layer is arDocPk.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getArDocPk();
    }

    /**
     * Two objects are equal when they are the same instance, or when both are ArchiveDocumentHbr
     * instances (of any subclass) with equal non-null arDocPk values. An unsaved instance with a
     * null key equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getArDocPk();
        if (id == null) {
            return false;
        }
        if (!(other instanceof ArchiveDocumentHbr)) {
            return false;
        }
        ArchiveDocumentHbr that = (ArchiveDocumentHbr) other;
        return id.equals(that.getArDocPk());
    }

    /**
     * Agrees with equals: it uses the key's hash when a key is set and the identity hash
     * otherwise, so the hash changes once the key is first assigned.
     */
    @Override
    public int hashCode() {
        Object id = getArDocPk();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long arDocPk;

    private String arDocData;

    /**
     * Subtype of the transaction the document belongs to, held as TranSubTypeEnum rather than a
     * plain string.
     */
    private TranSubTypeEnum arDocTranSubType;

    private String arDocCtrNbr;

    private String arDocChsNbr;

    private Date arDocCreated;

    private String arDocCreator;

    private String arDocStageId;

    private String arDocTypeId;

    /**
     * Set by ArchiveDocument.setArDocTransaction from the live transaction's primary key.
     * getArDocTranNbr uses it to look up the archived transaction.
     */
    private Long arDocArTransactionOriginalGkey;

    /**
     * Set by ArchiveDocument.setArDocTruckVisit from the live truck visit's primary key; only the
     * gkey is kept, not a reference.
     */
    private Long arDocTruckVisitOriginalGkey;

    private Long arDocBatchNbr;

    private Long arDocOriginalGkey;

    /**
     * Set to the current time by ArchiveDocument.onArchive.
     */
    private Date arDocArchiveDate;

    public Long getArDocPk() {
        return arDocPk;
    }

    public void setArDocPk(Long arDocPk) {
        this.arDocPk = arDocPk;
    }

    public String getArDocData() {
        return arDocData;
    }

    public void setArDocData(String arDocData) {
        this.arDocData = arDocData;
    }

    public TranSubTypeEnum getArDocTranSubType() {
        return arDocTranSubType;
    }

    public void setArDocTranSubType(TranSubTypeEnum arDocTranSubType) {
        this.arDocTranSubType = arDocTranSubType;
    }

    public String getArDocCtrNbr() {
        return arDocCtrNbr;
    }

    public void setArDocCtrNbr(String arDocCtrNbr) {
        this.arDocCtrNbr = arDocCtrNbr;
    }

    public String getArDocChsNbr() {
        return arDocChsNbr;
    }

    public void setArDocChsNbr(String arDocChsNbr) {
        this.arDocChsNbr = arDocChsNbr;
    }

    public Date getArDocCreated() {
        return arDocCreated;
    }

    public void setArDocCreated(Date arDocCreated) {
        this.arDocCreated = arDocCreated;
    }

    public String getArDocCreator() {
        return arDocCreator;
    }

    public void setArDocCreator(String arDocCreator) {
        this.arDocCreator = arDocCreator;
    }

    public String getArDocStageId() {
        return arDocStageId;
    }

    public void setArDocStageId(String arDocStageId) {
        this.arDocStageId = arDocStageId;
    }

    public String getArDocTypeId() {
        return arDocTypeId;
    }

    public void setArDocTypeId(String arDocTypeId) {
        this.arDocTypeId = arDocTypeId;
    }

    public Long getArDocArTransactionOriginalGkey() {
        return arDocArTransactionOriginalGkey;
    }

    public void setArDocArTransactionOriginalGkey(Long arDocArTransactionOriginalGkey) {
        this.arDocArTransactionOriginalGkey = arDocArTransactionOriginalGkey ;
    }

    public Long getArDocTruckVisitOriginalGkey() {
        return arDocTruckVisitOriginalGkey;
    }

    public void setArDocTruckVisitOriginalGkey(Long arDocTruckVisitOriginalGkey) {
        this.arDocTruckVisitOriginalGkey = arDocTruckVisitOriginalGkey ;
    }

    public Long getArDocBatchNbr() {
        return arDocBatchNbr;
    }

    public void setArDocBatchNbr(Long arDocBatchNbr) {
        this.arDocBatchNbr = arDocBatchNbr;
    }

    public Long getArDocOriginalGkey() {
        return arDocOriginalGkey;
    }

    public void setArDocOriginalGkey(Long arDocOriginalGkey) {
        this.arDocOriginalGkey = arDocOriginalGkey;
    }

    public Date getArDocArchiveDate() {
        return arDocArchiveDate;
    }

    public void setArDocArchiveDate(Date arDocArchiveDate) {
        this.arDocArchiveDate = arDocArchiveDate;
    }
}
