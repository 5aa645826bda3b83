/*
 * Archived copy of a document message. It keeps its live transaction only as an original gkey and
 * sets the archive date when archived.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

/**
 * This is where the lifecycle logic goes that controls how this entity
 * gets archived.
 *
 */
@SuppressWarnings("unused")
public class ArchiveDocumentMessage
        extends ArchiveDocumentMessageHbr
        implements IArchiveLifeCycle {

    /**
     * Stores only the transaction's primary key, cast to Long; a null transaction leaves the
     * stored gkey as it is.
     */
    public void setArDocmsgTransaction(TruckTransaction inDocmsgTransaction) {
        if(inDocmsgTransaction != null) {
            super.setArDocmsgArTransactionOriginalGkey((Long) inDocmsgTransaction.getPrimaryKey());
        }
    }

    public transient DocumentMessage _originalEntity;

    @Override
    public void onArchive(HibernatingEntity inEntity) {
        setArDocmsgArchiveDate(new Date());
    }
}
