/*
 * Adds a SEVERE gate message when the container entered on a delivery transaction differs from the
 * container assigned to it and the entered container's latest delivery work instruction is flagged
 * not swappable. execute compares the two numbers, and deliveryCtrNotSwappable then finds the
 * newest active delivery transaction assigned to the entered container and takes that
 * transaction's newest delivery work instruction. When that transaction has no delivery
 * instruction, it falls back to a lookup by yard visit, reached through the current transaction's
 * own unit. Each finder runs a domain query ordered newest first and keeps only the first row, or
 * null when there are no rows.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Rejects a delivery when the container was swapped for one whose latest delivery work instruction is not swappable.
 */
public class RejectContainerNotSwappableForWorkInstruction extends XpsAdaptor {

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        TruckTransaction tran = inDao.getTran();
        // With no transaction in the holder nothing is checked and no message is added.
        if (tran != null) {
            String ctrNbrRequested = tran.getTranCtrNbrAssigned();    //Container originally requested
            String ctrNbr = tran.getTranCtrNbr();    //Same container or another that was discovered on OCR or manual entry
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("RejectContainerNotSwappableForWorkInstruction got called for original container transaction: " + tran.getTranGkey());
                LOGGER.debug("Container nbr assigned is: " + ctrNbrRequested);
                LOGGER.debug("Container nbr swapped is: " + ctrNbr);
            }
            // The check runs only when both numbers are present and differ by a case-sensitive
            // equals, e.g. assigned "A1" and entered "A1" skips it, as does a null on either side.
            if (ctrNbrRequested != null && ctrNbr != null && !ctrNbrRequested.equals(ctrNbr)) {
                if (deliveryCtrNotSwappable(tran, ctrNbr)) {
                    // Only the DI subtype gets the import message; every other subtype, including
                    // a null one, gets the empty-container message.
                    if (TranSubTypeEnum.DI.equals(tran.getTranSubType())) {
                        // The outcome is a SEVERE entry in the shared message collector; the
                        // method itself returns normally either way.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__IMPORT_CTR_NOT_SWAPPABLE, null, null);
                    } else {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EMPTY_CTR_NOT_SWAPPABLE, null, null);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the latest delivery work instruction found for the swapped container is marked as not swappable.
     */
    private boolean deliveryCtrNotSwappable(TruckTransaction inTruckTransaction, String inCtrNbr) {

        WorkInstruction delCtrLatestWi = null;
        TruckTransaction swappedCtrTran = null;
        Long tranGkey = null;
        // The search is keyed by the entered (swapped) number, so it finds some other delivery
        // that currently has this container assigned.
        swappedCtrTran = findLatestDelTransactionByCtrNbr(inCtrNbr);

        if (LOGGER.isDebugEnabled()){LOGGER.debug("DeliveryCtrNotSwappable got called and evaluating non-swappable wi");}

        if (swappedCtrTran != null) {
            tranGkey = swappedCtrTran.getTranGkey();

            if(LOGGER.isDebugEnabled()){LOGGER.debug("Found Transaction for swapped ctr " + tranGkey);}

            // Only the newest delivery work instruction tied to that transaction decides the
            // result.
            delCtrLatestWi = findLatestDelCtrWiByTranGkey(tranGkey);
            if (delCtrLatestWi != null) {
                Boolean swappable = delCtrLatestWi.getWiIsSwappableDelivery();

                if (LOGGER.isDebugEnabled()) {LOGGER.debug("Found WorkInstruction by tran key " + delCtrLatestWi);}
                if (LOGGER.isDebugEnabled()) {LOGGER.debug("Work Instruction is swappable " + swappable);}

                // A missing flag counts as swappable, so null yields false.
                if (swappable != null) {
                    return !swappable;
                }
                return false;
            } else {
                // This fallback reads the unit of the transaction being checked, not the swapped
                // transaction, and follows its active facility visit to the yard visit for the
                // thread's yard; any missing link ends at the final return false.
                Unit tranUnit = inTruckTransaction.getTranUnit();
                if (tranUnit != null) {
                    UnitFacilityVisit tranUnitUfv = tranUnit.getUnitActiveUfvNowActive();
                    if (tranUnitUfv != null) {
                        UnitYardVisit tranUnitUyv = tranUnitUfv.getUyvForYard(ContextHelper.getThreadYard());
                        if (tranUnitUyv != null) {
                            delCtrLatestWi = findLatestDelCtrWiByUyvGkey(tranUnitUyv.getUyvGkey());
                            if (delCtrLatestWi != null) {
                                Boolean swappable = delCtrLatestWi.getWiIsSwappableDelivery();

                                if (LOGGER.isDebugEnabled()) {LOGGER.debug("Found WorkInstruction by UYV key " + delCtrLatestWi);}
                                if (LOGGER.isDebugEnabled()) {LOGGER.debug("Work Instruction is swappable " + swappable);}

                                if (swappable != null) {
                                    return !swappable;
                                }
                                return false;
                            }
                        }
                    }
                }

            }
        }
        // Reached both when no swapped transaction exists and when the fallback finds no
        // instruction; in either case the container is treated as swappable.
        if (LOGGER.isDebugEnabled()) {LOGGER.debug("No Transaction found for swapped ctr. Container is swappable");}
        return false;
    }

    //Find an active transaction
    private TruckTransaction findLatestDelTransactionByCtrNbr(String inCtrNbr) {

        TruckTransaction activeTran = null;
        // OK, TROUBLE and INCOMPLETE count as active; DE, DI and DM are the delivery subtypes
        // searched.
        TranStatusEnum[] active = new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE};
        TranSubTypeEnum[] tranSubType = new TranSubTypeEnum[] {TranSubTypeEnum.DE, TranSubTypeEnum.DI, TranSubTypeEnum.DM};
        // Matches on the assigned-container field and sorts by creation time descending, so the
        // first row is the most recently created match.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, active))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, tranSubType))
                .addDqOrdering(Ordering.desc(RoadField.TRAN_CREATED));

        List trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // An empty result leaves activeTran null, which the caller treats as swappable.
        if (!trans.isEmpty()) {
            activeTran = (TruckTransaction)trans.get(0);
        }
        return activeTran;
    }


    private WorkInstruction findLatestDelCtrWiByTranGkey(Serializable inTranGkey) {
        // Filtering by transaction key and Delivery move kind, sorted by gkey descending, makes
        // the highest gkey count as the latest instruction.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_TRAN_GKEY, inTranGkey))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Delivery))
                .addDqOrdering(Ordering.desc(MovesField.WI_GKEY));

        List wis = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        WorkInstruction latestDelWi = null;
        if (!wis.isEmpty()) {
            latestDelWi = (WorkInstruction)wis.get(0);
        }
        return latestDelWi;
    }

    private WorkInstruction findLatestDelCtrWiByUyvGkey(Serializable inUyvGkey) {
        // Same selection as the transaction-key finder, but filtered by the yard-visit key.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_UYV, inUyvGkey))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Delivery))
                .addDqOrdering(Ordering.desc(MovesField.WI_GKEY));

        List wis = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        WorkInstruction latestDelWi = null;
        if (!wis.isEmpty()) {
            latestDelWi = (WorkInstruction)wis.get(0);
        }
        return latestDelWi;
    }




    /**
     * Equals the bean name callTask derives by uncapitalizing the class name, e.g.
     * "RejectContainerNotSwappableForWorkInstruction" becomes
     * "rejectContainerNotSwappableForWorkInstruction".
     */
    public static final String BEAN_ID = "rejectContainerNotSwappableForWorkInstruction";

    private static final Logger LOGGER = Logger.getLogger(RejectContainerNotSwappableForWorkInstruction.class);


}
