/*
 * Re-runs yard planning and three related receival checks for each in-progress transaction of a
 * truck visit that sits at the holder's current stage. Transactions are taken in descending
 * sequence number. For each one, the shared holder is pointed at it, the stage's configured
 * parameters for these tasks are loaded, and then the planning adaptor runs, followed by whichever
 * of the three rejection adaptors the stage lists under ON_SUBMIT. BizViolations are appended to
 * the message chain instead of propagating, so one failure does not stop later transactions. The
 * holder's transaction is cleared after every element.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Class for XPS interface of units into yard.
 */
public class ReplanUnitsIntoYardForXps extends XpsAdaptor implements GateConfigurationParameterConstants {

    private static final Logger LOGGER = Logger.getLogger(ReplanUnitsIntoYardForXps.class);

    public static final String      BEAN_ID   = "replanUnitsIntoYard";

    public void execute(TransactionAndVisitHolder inOutDao) {
        TruckVisitDetails tv = inOutDao.getTv();

        CachedGateConfiguration gateConfig = tv.getGateConfiguration();
        // Only transactions whose own stage id matches this stage, ignoring case, are replanned.
        String currentStageId = inOutDao.getStage().getId();

        // Adaptors are looked up once by bean id and reused for every transaction; each reads its
        // transaction and parameters from the holder.
        IGateTaskAdaptor planUnitIntoYard = CachedGateTask.getAdaptor("planUnitIntoYard"); // planUnitIntoYard adaptor
        IGateTaskAdaptor rejectUnitFailedToDeck = CachedGateTask.getAdaptor("rejectUnitFailedToDeck"); // rejectUnitFailedToDeck adaptor
        IGateTaskAdaptor rejectNoExchangeArea = CachedGateTask.getAdaptor("rejectNoExchangeArea"); // rejectNoExchangeArea adaptor
        IGateTaskAdaptor rejectChassisProfileNotSupportedAtExchangeArea = CachedGateTask.getAdaptor("rejectChassisProfileNotSupportedAtExchangeArea"); // rejectChassisProfileNotSupportedAtExchangeArea adaptor

        // Orders transactions by descending sequence number, so sequences 1, 2, 3 are processed as
        // 3, 2, 1.
        Set<TruckTransaction> orderedTrans = new TreeSet<TruckTransaction>(
                new Comparator<TruckTransaction>() {
                    @Override
                    public int compare(TruckTransaction inTT1, TruckTransaction inTT2) {
                        Integer tt1SeqNum = inTT1.getTranSeqNbr();
                        Integer tt2SeqNum = inTT2.getTranSeqNbr();
                        if(tt1SeqNum != null && tt2SeqNum != null) {
                            // Reversed arguments give the descending order.
                            return tt2SeqNum.compareTo(tt1SeqNum); // Descending order of transaction sequence number.
                        } else {
                            // When either sequence is null, the comparator returns 1, which places
                            // the element being inserted after the one it is compared with.
                            return 1;
                        }
                    }
                });
        // Only transactions still in progress on the visit are considered.
        orderedTrans.addAll(tv.getTransactionsInProgress());

        for (TruckTransaction tran : orderedTrans) {
            // process only receival transactions
            if (tran != null && tran.isReceival()) {
                String tranStageId = tran.getTranStageId();
                // process only receival transactions those match with current stage
                if (tranStageId.equalsIgnoreCase(currentStageId)) {
                    // Set Stage information in-out data access object
                    inOutDao.setTran(tran);
                    // The stage and subtype configuration drives which ON_SUBMIT tasks run below;
                    // the helper repeats this lookup for itself.
                    CachedGateStageTranTypeConfiguration stageTranTypeConfig = gateConfig.getSubTypeStage(inOutDao.getTran().getTranSubType().getKey(), tranStageId);

                    // Add task parameters to transaction and visit holder.
                    setStageTranBizTaskParams(gateConfig, tranStageId, inOutDao);

                    // Set Transaction parameters for task
                    inOutDao.getTran().setBizTaskParms(inOutDao);

                    // Execute planUnitIntoYard Task
                    try {
                        // Planning always runs first, whatever its position in the configured
                        // list; only BizViolation is caught, and other exceptions escape the loop.
                        planUnitIntoYard.execute(inOutDao);
                    } catch (BizViolation bv) {
                        RoadBizUtil.appendExceptionChain(bv);
                    }

                    // Execute other ON_SUBMIT tasks
                    List tranStageBizValidations = stageTranTypeConfig.getAllTasks(GateTaskTimingEnum.ON_SUBMIT);
                    // Only the three known bean ids are acted on, in configured order; other tasks
                    // are ignored, and an id listed twice runs twice.
                    for (Iterator bizValidationsItr = tranStageBizValidations.iterator(); bizValidationsItr.hasNext(); ) {
                        CachedGateTask task = (CachedGateTask) bizValidationsItr.next();
                        if ("rejectUnitFailedToDeck".equalsIgnoreCase(task.getBeanId())) {
                            try {
                                rejectUnitFailedToDeck.execute(inOutDao);
                            } catch (BizViolation bv) {
                                RoadBizUtil.appendExceptionChain(bv);
                            }
                        }
                        if ("rejectNoExchangeArea".equalsIgnoreCase(task.getBeanId())) {
                            try {
                                rejectNoExchangeArea.execute(inOutDao);
                            } catch (BizViolation bv) {
                                RoadBizUtil.appendExceptionChain(bv);
                            }
                        }
                        if ("rejectChassisProfileNotSupportedAtExchangeArea".equalsIgnoreCase(task.getBeanId())) {
                            try {
                                rejectChassisProfileNotSupportedAtExchangeArea.execute(inOutDao);
                            } catch (BizViolation bv) {
                                RoadBizUtil.appendExceptionChain(bv);
                            }
                        }

                    }
                }
            }
            // This runs for every element, including skipped ones, so the holder never carries the
            // last transaction out of the loop.
            inOutDao.setTran(null);
        }
    }

    /*
     * Method to Add task parameters to transaction and visit holder.
     */
    private void setStageTranBizTaskParams(CachedGateConfiguration inGateConfig, String inCurrentStageId, TransactionAndVisitHolder inOutDao) {
        // Set Stage information in-out data access object
        CachedGateStageTranTypeConfiguration stageTranTypeConfig = inGateConfig.getSubTypeStage(inOutDao.getTran().getTranSubType().getKey(), inCurrentStageId);


        // Parameters are added only for the four tasks this adaptor runs itself, so each adaptor
        // finds its own configured values on the holder.
        List tranStageBizValidations = stageTranTypeConfig.getAllTasks(GateTaskTimingEnum.ON_SUBMIT);
        for (Iterator bizValidationsItr = tranStageBizValidations.iterator(); bizValidationsItr.hasNext(); ) {
            CachedGateTask task = (CachedGateTask) bizValidationsItr.next();
            if ("planUnitIntoYard".equalsIgnoreCase(task.getBeanId())) {
                inOutDao.addTaskParameters(task);
            }
            if ("rejectUnitFailedToDeck".equalsIgnoreCase(task.getBeanId())) {
                inOutDao.addTaskParameters(task);
            }
            if ("rejectNoExchangeArea".equalsIgnoreCase(task.getBeanId())) {
                inOutDao.addTaskParameters(task);
            }
            if ("rejectChassisProfileNotSupportedAtExchangeArea".equalsIgnoreCase(task.getBeanId())) {
                inOutDao.addTaskParameters(task);
            }
        }
    }
}
