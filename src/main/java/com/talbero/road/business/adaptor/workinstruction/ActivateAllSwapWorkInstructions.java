/*
 * Sends an "activate" work-instruction update for each PLANNED WI tied to a delivery transaction
 * of the truck visit whose status is OK or COMPLETE. execute walks the visit's truck transactions
 * and skips those that XpsAdaptor says to ignore, those that are not deliveries and those with no
 * assigned container number. For each remaining transaction it loads the PLANNED WIs through
 * findAllPlannedSwappedWorkInstructions. Each message carries the transaction key, the holder's
 * "truckPosition" value and, when it can be reached, the unit's primary equipment id. A
 * BizViolation ends the whole loop and is appended to the exception chain.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/* Activates the PLANNED WIs associated with the delivery transactions of the visit. */
public class ActivateAllSwapWorkInstructions extends
        XpsAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "activateAllSwapWorkInstructions";

    @SuppressWarnings("unchecked")
    public void execute(TransactionAndVisitHolder inOutDao) {
        try {
            // The cast assumes every element of the visit's transaction set is a TruckTransaction,
            // which is why the unchecked warning is suppressed on the method.
            Set<TruckTransaction> pendingJobs = (Set<TruckTransaction>)inOutDao.getTv().getTvdtlsTruckTrans();
            for (TruckTransaction tran : pendingJobs) {
                if (xpsIgnoreTransactionType(tran)) {
                    continue;
                }

                if (!tran.isDelivery()) {
                    continue;
                }

                String tranCtrNbr = tran.getTranCtrNbr();
                String tranCtrNbrAssigned = tran.getTranCtrNbrAssigned();
                // A delivery with no assigned container number is passed over before any handler
                // lookup or WI query.
                if (tranCtrNbrAssigned == null) {
                    continue;
                }

                // The handler is looked up once per transaction and reused for all of that
                // transaction's WIs.
                IEcHandler ec = getEcHandler(tran);

                //Updates the WI from planned to activated
                if (TranStatusEnum.OK.equals(tran.getTranStatus()) || TranStatusEnum.COMPLETE.equals(tran.getTranStatus())) {
                    // Only OK or COMPLETE transactions are queried, so WIs of transactions in any
                    // other status remain PLANNED.
                    List plannedSwapWorkInstructions = findAllPlannedSwappedWorkInstructions(tran.getTranGkey());

                    Iterator wiItr = plannedSwapWorkInstructions.iterator();
                    while (wiItr.hasNext()) {
                        // eqId stays null when the WI has no yard visit or the yard visit has no
                        // facility visit, and the update is then sent without an equipment id.
                        String eqId = null;
                        WorkInstruction wi = (WorkInstruction) wiItr.next();
                        UnitYardVisit uyv = wi.getWiUyv();
                        if (uyv != null) {
                            UnitFacilityVisit ufv = uyv.getUyvUfv();
                            if (ufv != null) {
                                eqId = ufv.getPrimaryEqId();
                            }
                        }
                        Message msg = XpsMsgFactory.workInstructionUpdateRequest(tran.getTranGkey(), "activate",
                                                                                 (String)inOutDao.get("truckPosition"),
                                                                                 eqId);
                        // Every update goes to the gate's default yard, whatever the yard of the
                        // WI.
                        ec.workInstructionUpdate(msg, inOutDao.getGate().getDefaultYard());
                        // This runs once per WI, so a transaction with no PLANNED WIs keeps its
                        // operational position unchanged.
                        GateTaskHelper.updateOperationalPosId(tran, (String)inOutDao.get("truckPosition"));
                    }
                }
            }
        } catch (BizViolation bv) {
            // The first failure stops this transaction and all later ones, and WIs already sent
            // before it are not undone here.
            RoadBizUtil.appendExceptionChain(bv);
        }
    }

    /* Returns planned Swap WorkInstructions.. */
    private List findAllPlannedSwappedWorkInstructions(Serializable inTranGkey) {
        // Both predicates must hold, so only WIs of this transaction key in the PLANNED move stage
        // are returned. No ordering is set.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eq(MovesField.WI_TRAN_GKEY, inTranGkey)).addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }
}
