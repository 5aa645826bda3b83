/*
 * Fills an archive placard row from live data: the two setters turn a transaction and a placard
 * into a key and a text, and onArchive stamps the archive time.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.imdg.Placard;

import java.util.Date;

/**
 * Archive copy of a TransactionPlacard. The transaction is kept by its primary key and the placard by
 * its text, so the row stays readable after the live entities are purged. A null argument leaves the
 * field unchanged.
 */
public class ArchiveTransactionPlacard extends ArchiveTransactionPlacardHbr implements IArchiveLifeCycle {

    public transient TransactionPlacard _originalEntity;

    public void setArTranplacardTran(TruckTransaction inTranplacardTran) {
        if (inTranplacardTran != null) {
            // The cast throws ClassCastException if the transaction's primary key is not a Long.
            super.setArTranplacardTranOriginalGkey((Long) inTranplacardTran.getPrimaryKey());
        }
    }

    public void setArTranplacardPlacard(Placard inTranplacardPlacard) {
        if (inTranplacardPlacard != null) {
            super.setArTranplacardPlacardText(inTranplacardPlacard.getPlacardText());
        }
    }

    /**
     * Keeps the archive time.
     */
    @Override
    public void onArchive(HibernatingEntity inEntity) {
        // Ignores its argument and overwrites any earlier archive date, so a second call moves the
        // time.
        setArTranplacardArchiveDate(new Date());
    }
}
