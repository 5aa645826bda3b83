/*
 * Moves a truck visit, and optionally its transactions, from one of a listed set of stages on to
 * the task's stage. The visit's next stage id must appear in the advanceFromStages parameter. If
 * advanceTransactions is set, qualifying receivals and deliveries at that stage are each submitted
 * through RoadManager, and then the visit itself is marked done at the from-stage. Each submit
 * runs under its own message collector bound in TransactionParms, and its errors are copied to the
 * original collector, which is bound again afterwards.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class AdvanceTruckToStage extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "advanceTruckToStage";

    /**
     * Task parameter holding a comma-separated list of stage ids; matching ignores case and
     * whitespace.
     */
    public static final String TASK_PARAMETER_ADVANCE_FROM_STAGES = "advanceFromStages";
    /**
     * Task parameter that, when true, also submits the visit's in-progress transactions before the
     * visit itself.
     */
    public static final String TASK_PARAMETER_ADVANCE_TRANSACTIONS = "advanceTransactions";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckVisitDetails tvdtls = inOutDao.getTv();

        String advanceFromStageList = (String)inOutDao.get(TASK_PARAMETER_ADVANCE_FROM_STAGES);
        // Wrapping the normalized list in commas lets a contains test match whole ids only: "
        // gate, Yard " becomes ",gate,yard,", so stage "yard" matches through ",yard," but "ya"
        // does not. A missing or empty parameter gives null, which skips the whole task.
        final String advanceFromStageListCommaDelim =
                StringUtils.hasLength(advanceFromStageList) ? "," + StringUtils.trimAllWhitespace(advanceFromStageList).toLowerCase() + ","
                        : null;
        // The stage this task runs at is the destination; its out-stage flag decides whether
        // receivals qualify.
        CachedGateStage toStage = inOutDao.getStage();
        // When true, transactions in yard block positions qualify too, not only wheeled ones.
        Boolean advanceTranFromYardBlock = inOutDao.isTrue("advanceTranFromYardBlock");

        // The truck visit must be currently at certain stage
        if (advanceFromStageListCommaDelim != null
                && tvdtls.getTvdtlsNextStageId() != null
                && advanceFromStageListCommaDelim.contains("," + tvdtls.getTvdtlsNextStageId().toLowerCase() + ",")) {

            boolean advanceTransactions = inOutDao.isTrue(TASK_PARAMETER_ADVANCE_TRANSACTIONS);

            Gate gate = tvdtls.getTvdtlsGate();
            CachedGateStage fromStage = inOutDao.getConfig().getStage(tvdtls.getTvdtlsNextStageId());

            // The collector bound now is kept so it can be rebound after each nested submit
            // replaces it.
            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();

            // First do the transactions, if requested
            if (advanceTransactions) {
                // Candidates are gathered in a separate list, and submission happens only after
                // the scan of the visit's transactions ends.
                List<TruckTransaction> transactionsToAdvance = new ArrayList<TruckTransaction>();
                for (TruckTransaction tran : tvdtls.getTransactionsInProgress()) {
                    // Only consider transactions at the from-stage
                    if (!fromStage.getId().equals(tran.getTranNextStageId())) {
                        // Transactions whose next stage is not the from-stage are left alone.
                        continue;
                    }

                    if (tran.isReceival()) {
                        // Receivals are advanced only when the destination is an out-stage.
                        if (toStage.isOutStage()) {
                            // Advance receivals whose unit was last seen in the yard, or bare chassis
                            if (tran.getTranUfv() != null) {
                                LocPosition pos = tran.getTranUfv().getUfvLastKnownPosition();
                                if (pos != null && pos.isYardPosition()) {
                                    transactionsToAdvance.add(tran);
                                }
                            } else if (tran.isBareChassis()) {
                                transactionsToAdvance.add(tran);
                            }

                            // Check the planned position of the container
                            // Advance transactions when it is wheeled, or when advancing from yard blocks is allowed
                            LocPosition plannedPosition = tran.getEqPosition();
                            // The contains test stops a receival that was already added by the
                            // last-known-position check from being added twice. A planned wheeled
                            // or wheeled-heap position qualifies, and so does any planned position
                            // when advanceTranFromYardBlock is set.
                            if (plannedPosition != null && !transactionsToAdvance.contains(tran)
                                    && (advanceTranFromYardBlock || plannedPosition.isWheeled() || plannedPosition.isWheeledHeap())){
                                transactionsToAdvance.add(tran);
                            }
                        }
                    } else if (tran.isDelivery()) {
                        // Deliveries are advanced only when leaving a yard stage; the destination
                        // stage is not checked for them.
                        if (fromStage.isYard()) {
                            // Advance delivery transactions whose container was last in a wheeled yard position,
                            // or in any yard position when advancing from yard blocks is allowed
                            if (tran.getTranUfv() != null) {
                                LocPosition lastYardPos = tran.getTranUfv().getLastYardPosition();
                                // The last yard position must be wheeled unless advancing from
                                // yard blocks is allowed; a bare chassis with no tranUfv qualifies
                                // without a position check.
                                if (lastYardPos != null && (advanceTranFromYardBlock || lastYardPos.isWheeled())) {
                                    transactionsToAdvance.add(tran);
                                }
                            } else if (tran.isBareChassis() ) {
                                transactionsToAdvance.add(tran);
                            }
                        }
                    }
                }

                // Now advance the transactions
                for (TruckTransaction tran : transactionsToAdvance) {
                    // Each transaction gets a fresh collector, so its errors are reported under
                    // its own transaction number and do not stop the remaining transactions.
                    MessageCollector mcTransaction = MessageCollectorFactory.createMessageCollector();
                    try {
                        // Create new message collector for the submit
                        TransactionParms.getBoundParms().setMessageCollector(mcTransaction);

                        FieldChanges tranChanges = new FieldChanges();
                        // The submit carries the from-stage as the transaction's stage id.
                        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, fromStage.getId());

                        // The submit uses its own PrintRequestList and not the holder's, and
                        // passes no second set of field changes.
                        getRoadManager().submitTransaction(tran,
                                tranChanges, (FieldChanges) null, tran.getNextGate(), inOutDao.getGateClientType(),
                                new PrintRequestList(), inOutDao.getExtensionData()
                        );
                    } catch (BizViolation bve) {
                        // A thrown violation is reported with the transaction number and its
                        // exception chain, and the loop continues with the next transaction.
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_ADVANCE_TRANSACTION, tran.getTranNbr());
                        RoadBizUtil.appendExceptionChain(bve);
                    } finally {
                        // Copy relevant messages from the task execution
                        if (mcTransaction.hasError()) {
                            // When the nested collector holds an error, a SEVERE line naming the
                            // transaction is added and all of its messages are copied to the
                            // original collector; if it holds no error, its messages are dropped.
                            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_ADVANCE_TRANSACTION, tran.getTranNbr());

                            for (UserMessage msg : mcTransaction.getMessages()) {
                                mc.appendMessage(msg);
                            }
                        }

                        // Rebinding in finally keeps the original collector bound even when the
                        // submit throws.
                        TransactionParms.getBoundParms().setMessageCollector(mc);
                    }
                }

            }

            // Advance the truck
            String fromStageId = tvdtls.getNextStageIdFromTransactions(fromStage);
            // The visit is advanced only if the stage derived from its transactions comes after
            // the visit's next stage in the gate configuration, and the visit is still at the
            // from-stage.
            if (fromStage != null
                    && fromStageId != null
                    && inOutDao.getConfig().isStageAfter(fromStageId, tvdtls.getTvdtlsNextStageId())
                    && fromStage.getId().equals(tvdtls.getTvdtlsNextStageId())) {

                // This follows the same isolation pattern as the transaction submits: a nested
                // collector that is copied back only on error and unbound in finally.
                MessageCollector mcTruckVisit = MessageCollectorFactory.createMessageCollector();
                try {
                    // Create new message collector for the submit
                    TransactionParms.getBoundParms().setMessageCollector(mcTruckVisit);

                    // Marks the from-stage done for the visit at its gate.
                    getRoadManager().submitStageDone(tvdtls, gate, fromStage.getId(), null,
                            false, inOutDao.getGateClientType(),
                            new PrintRequestList(), inOutDao.getExtensionData());
                } catch (BizViolation bve) {
                    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_ADVANCE_TRUCK);
                    RoadBizUtil.appendExceptionChain(bve);
                } finally {
                    // Copy relevant messages from the task execution
                    if (mcTruckVisit.hasError()) {
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_ADVANCE_TRUCK);

                        for (UserMessage msg : mcTruckVisit.getMessages()) {
                            mc.appendMessage(msg);
                        }
                    }

                    TransactionParms.getBoundParms().setMessageCollector(mc);
                }
            }
        }
    }

    /**
     * Looks up the RoadManager bean by name on each call.
     */
    private RoadManager getRoadManager() {
        return (RoadManager)Roastery.getBean("roadManager");
    }
}
