/*
 * Runs the configured print-document tasks once for each active transaction of a truck visit, so
 * each transaction can add its own documents. execute reads the visit's stage configuration and
 * picks submit or trouble timing from the visit status. For each transaction it builds a
 * per-transaction holder, looks up the stage for that transaction's subtype, and runs each
 * matching print task followed by that task's custom code. Print requests pass through a shared
 * list: they are copied into the transaction holder before each task and copied back after it
 * succeeds, so they build up across tasks and transactions.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.List;
import java.util.Set;

public class PrintTransactionDocuments extends PrintDocument {
    public static final String BEAN_ID = "printTransactionDocuments";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        CachedGateConfiguration config = inOutDao.getConfig();
        TruckVisitDetails truckVisitDetails = inOutDao.getTv();
        TruckVisitStatusEnum tvStatus = truckVisitDetails.getTvdtlsStatus();
        Set<TruckTransaction> truckTransactions = truckVisitDetails.getActiveTransactions();

        CachedGateStageBaseConfiguration stageTvConfig = config.getStageTruckVisitConfig(inOutDao.getStage().getId());
        // With no truck-visit configuration for the current stage nothing is printed at all; the
        // variable is reused further down for the subtype stage lookup.
        if (stageTvConfig == null) {
            return;
        }

        GateTaskTimingEnum timingEnum = GateTaskTimingEnum.ON_SUBMIT;
        // A visit in TROUBLE status runs the tasks set for trouble timing; any other status, null
        // included, uses submit timing.
        if (TruckVisitStatusEnum.TROUBLE.equals(tvStatus)) {
            timingEnum = GateTaskTimingEnum.ON_TROUBLE;
        }

        for (TruckTransaction tran : truckTransactions) {
            TranSubTypeEnum subType = tran.getTranSubType();
            TransactionAndVisitHolder tranDao = new TransactionAndVisitHolder(tran.getGate(),
                            tran.getTranStageId(),
                            truckVisitDetails,
                            tran);
            tranDao.setTran(tran);
            tranDao.setGateClientType(inOutDao.getGateClientType());
            // The subtype stage replaces the visit-level configuration here; a transaction whose
            // subtype has no stage for the current stage id is skipped.
            stageTvConfig = config.getSubTypeStage(subType.getKey(), inOutDao.getStage().getId());
            if (stageTvConfig != null) {
                List<CachedGateTask> bizTasks = stageTvConfig.getTasks("printDocument", timingEnum);

                if (bizTasks != null && !bizTasks.isEmpty()) {
                    IGateTaskAdaptor printDocument = CachedGateTask.getAdaptor("printDocument");
                    for (Object bizTask : bizTasks) {
                        CachedGateTask task = (CachedGateTask) bizTask;
                        tranDao.addTaskParameters(task);
                        // Loading the requests gathered so far before each run lets a task see
                        // requests added by earlier tasks and earlier transactions.
                        tranDao.setPrintRequests(inOutDao.getPrintRequests());
                        try {
                            printDocument.execute(tranDao);
                            executeTvTranTaskCustomCode(tranDao, task);
                            inOutDao.setPrintRequests(tranDao.getPrintRequests());
                        } catch (BizViolation bv) {
                            // A violation is appended to the exception chain instead of being
                            // thrown, so the remaining tasks and transactions still run; that
                            // task's requests are not copied back to the visit holder.
                            RoadBizUtil.appendExceptionChain(bv);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the task's custom code against the per-transaction holder, passing the task id along
     * with the code.
     */
    private void executeTvTranTaskCustomCode(TransactionAndVisitHolder inOutDao, CachedGateTask inTask) {
        RoadBizUtil.callCustomCode(inOutDao,
                        inTask.getCustomCode(),
                        inTask.getId());
    }
}
