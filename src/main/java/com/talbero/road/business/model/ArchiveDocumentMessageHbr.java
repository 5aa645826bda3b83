/*
 * Persistent state of an archived document message. It holds plain fields with getters and
 * setters, and its identity rests on the primary key arDocmsgGkey.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract  class ArchiveDocumentMessageHbr extends HibernatingEntity
        implements Serializable {
    /**
     * The primary key reported to the persistence layer is arDocmsgGkey.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getArDocmsgGkey();
    }

    /**
     * Two objects are equal when they are the same instance, or when both are
     * ArchiveDocumentMessageHbr instances (of any subclass) with equal non-null gkeys. An instance
     * with a null gkey equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getArDocmsgGkey();
        if (id == null) {
            return false;
        }
        if (!(other instanceof ArchiveDocumentMessageHbr)) {
            return false;
        }
        ArchiveDocumentMessageHbr that = (ArchiveDocumentMessageHbr) other;
        return id.equals(that.getArDocmsgGkey());
    }

    /**
     * Matches equals: it uses the gkey's hash once set and the identity hash before that, so the
     * value changes when the gkey is first assigned.
     */
    @Override
    public int hashCode() {
        Object id = getArDocmsgGkey();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    private Long arDocmsgGkey;

    private String arDocmsgMsgId;

    private String arDocmsgMsgText;

    private String arDocmsgSeverity;

    private String arDocmsgStageId;

    private Date arDocmsgCreated;

    private String arDocmsgCreator;

    /**
     * Set by ArchiveDocumentMessage.setArDocmsgTransaction from the live transaction's primary
     * key; only the gkey is kept, not a reference.
     */
    private Long arDocmsgArTransactionOriginalGkey;

    private Long arDocmsgOriginalGkey;

    /**
     * Stamped with the current time by ArchiveDocumentMessage.onArchive.
     */
    private Date arDocmsgArchiveDate;

    public Long getArDocmsgGkey() {
        return arDocmsgGkey;
    }

    public void setArDocmsgGkey(Long arDocmsgGkey) {
        this.arDocmsgGkey = arDocmsgGkey;
    }

    public String getArDocmsgMsgId() {
        return arDocmsgMsgId;
    }

    public void setArDocmsgMsgId(String arDocmsgMsgId) {
        this.arDocmsgMsgId = arDocmsgMsgId;
    }

    public String getArDocmsgMsgText() {
        return arDocmsgMsgText;
    }

    public void setArDocmsgMsgText(String arDocmsgMsgText) {
        this.arDocmsgMsgText = arDocmsgMsgText;
    }

    public String getArDocmsgSeverity() {
        return arDocmsgSeverity;
    }

    public void setArDocmsgSeverity(String arDocmsgSeverity) {
        this.arDocmsgSeverity = arDocmsgSeverity;
    }

    public String getArDocmsgStageId() {
        return arDocmsgStageId;
    }

    public void setArDocmsgStageId(String arDocmsgStageId) {
        this.arDocmsgStageId = arDocmsgStageId;
    }

    public Date getArDocmsgCreated() {
        return arDocmsgCreated;
    }

    public void setArDocmsgCreated(Date arDocmsgCreated) {
        this.arDocmsgCreated = arDocmsgCreated;
    }

    public String getArDocmsgCreator() {
        return arDocmsgCreator;
    }

    public void setArDocmsgCreator(String arDocmsgCreator) {
        this.arDocmsgCreator = arDocmsgCreator;
    }

    public Long getArDocmsgArTransactionOriginalGkey() {
        return arDocmsgArTransactionOriginalGkey;
    }

    /**
     * Called through ArchiveDocumentMessage.setArDocmsgTransaction, but it can also be set
     * directly; neither path checks that the gkey exists.
     */
    public void setArDocmsgArTransactionOriginalGkey(Long arDocmsgArTransactionOriginalGkey) {
        this.arDocmsgArTransactionOriginalGkey = arDocmsgArTransactionOriginalGkey;
    }

    public Long getArDocmsgOriginalGkey() {
        return arDocmsgOriginalGkey;
    }

    public void setArDocmsgOriginalGkey(Long arDocmsgOriginalGkey) {
        this.arDocmsgOriginalGkey = arDocmsgOriginalGkey;
    }

    public Date getArDocmsgArchiveDate() {
        return arDocmsgArchiveDate;
    }

    public void setArDocmsgArchiveDate(Date arDocmsgArchiveDate) {
        this.arDocmsgArchiveDate = arDocmsgArchiveDate;
    }
}
