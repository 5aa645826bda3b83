/*
 * Stores the link between a truck transaction and a placard, and marks each record as archivable
 * into ArchiveTransactionPlacard.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.inventory.business.imdg.Placard;

public class TransactionPlacard extends TransactionPlacardHbr implements IArchiveable {

    /**
     * The new record is passed to save before it is returned.
     */
    public static TransactionPlacard create(TruckTransaction inTran, Placard inPlacard) {
        TransactionPlacard tranPlacard = new TransactionPlacard();
        tranPlacard.setTranplacardTran(inTran);
        tranPlacard.setTranplacardPlacard(inPlacard);
        Roastery.getHibernateApi().save(tranPlacard);
        return tranPlacard;
    }

    public Class getArchiveClass() {
        return ArchiveTransactionPlacard.class;
    }

    /**
     * Always true, so every record is eligible for archiving.
     */
    public boolean doArchive() {
        return true;
    }
}
