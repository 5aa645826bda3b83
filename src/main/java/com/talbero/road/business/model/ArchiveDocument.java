/*
 * Archived copy of a document. It keeps the live transaction and truck visit only as their
 * original gkeys, finds the transaction number through the archived truck transaction, and stamps
 * the archive date when archived.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.io.Serializable;
import java.util.Date;

/**
 * This is where the lifecycle logic goes that controls how this entity
 * gets archived.
 *
 */
@SuppressWarnings("unused")
public class ArchiveDocument
        extends ArchiveDocumentHbr
        implements IArchiveLifeCycle {

    /**
     * Stores only the live transaction's primary key, cast to Long; a null argument leaves the
     * stored gkey unchanged rather than clearing it.
     */
    public void setArDocTransaction(TruckTransaction inDocTransaction) {
        if(inDocTransaction != null) {
            super.setArDocArTransactionOriginalGkey((Long) inDocTransaction.getPrimaryKey());
        }
    }

    public void setArDocTruckVisit(TruckVisitDetails inDocTruckVisit) {
        if(inDocTruckVisit != null) {
            super.setArDocTruckVisitOriginalGkey((Long) inDocTruckVisit.getPrimaryKey());
        }
    }

    /**
     * Returns null when no transaction gkey is stored or when
     * ArchiveTruckTransaction.findArchiveTruckTrans finds no archived transaction for it;
     * otherwise it returns that transaction's number.
     */
    public Object getArDocTranNbr() {
        Serializable tranOriginalGkey = getArDocArTransactionOriginalGkey();
        if (tranOriginalGkey == null) {
            return null;
        }

        ArchiveTruckTransaction tran = ArchiveTruckTransaction.findArchiveTruckTrans(tranOriginalGkey);
        if(tran == null) {
            return null;
        }

        return tran.getArTranNbr();
    }

    public transient Document _originalEntity;

    @Override
    public void onArchive(HibernatingEntity inEntity) {
        // The archived entity passed in is not used; the only effect is setting the archive date
        // to the current time.
        setArDocArchiveDate(new Date());
    }
}
