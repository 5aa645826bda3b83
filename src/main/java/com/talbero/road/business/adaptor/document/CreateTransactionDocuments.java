/*
 * Runs the configured createDocument gate tasks once for each active transaction of a truck visit.
 * The visit status picks the timing: ON_TROUBLE tasks when the visit is in TROUBLE, otherwise
 * ON_SUBMIT. Each transaction gets its own holder and its sub-type's stage configuration. Each
 * task either goes to its extension through the interception handler, or to the shared
 * createDocument bean followed by the task's custom code. An exception in one task is swallowed,
 * so the remaining tasks and transactions still run.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.ContextHelper;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.task.GateTaskExtensionContext;
import com.talbero.road.extension.task.GateTaskExtensionResponse;
import com.talbero.road.extension.task.GateTaskInterceptionHandler;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.List;
import java.util.Set;

public class CreateTransactionDocuments extends CreateDocument {

    public static final String BEAN_ID = "createTransactionDocuments";

    public CreateTransactionDocuments() {
        super(Boolean.TRUE);
    }

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        CachedGateConfiguration config = inOutDao.getConfig();
        TruckVisitDetails truckVisitDetails = inOutDao.getTv();
        TruckVisitStatusEnum tvStatus = truckVisitDetails.getTvdtlsStatus();
        Set<TruckTransaction> truckTransactions = truckVisitDetails.getActiveTransactions();

        // The visit-level stage config only acts as a gate here: if the stage has none, no
        // documents are created. Inside the loop this variable is replaced by each sub-type's
        // config.
        CachedGateStageBaseConfiguration stageTvConfig = config.getStageTruckVisitConfig(inOutDao.getStage().getId());
        if (stageTvConfig == null) return;

        GateTaskTimingEnum timingEnum = GateTaskTimingEnum.ON_SUBMIT;
        if (TruckVisitStatusEnum.TROUBLE.equals(tvStatus)) {
            timingEnum = GateTaskTimingEnum.ON_TROUBLE;
        }

        for (TruckTransaction tran : truckTransactions) {
            TranSubTypeEnum subType = tran.getTranSubType();
            // A new holder per transaction means task parameters added for one transaction do not
            // carry into the next.
            TransactionAndVisitHolder tranDao = new TransactionAndVisitHolder(tran.getGate(), tran.getTranStageId(), truckVisitDetails, tran);
            tranDao.setTran(tran);
            // A transaction whose sub-type has no configuration for this stage is skipped.
            stageTvConfig = config.getSubTypeStage(subType.getKey(), inOutDao.getStage().getId());
            if(stageTvConfig == null) continue;

            List<CachedGateTask> bizTasks = stageTvConfig.getTasks("createDocument", timingEnum);
            if (bizTasks == null || bizTasks.isEmpty()) continue;

            // The bean is looked up once per transaction and reused for every task in its list.
            final CreateDocument createDocument = (CreateDocument) Roastery.getBean("createDocument");
            for (Object bizTask1 : bizTasks) {
                CachedGateTask task = (CachedGateTask) bizTask1;
                // Each task's parameters are added onto the same holder used for all tasks of this
                // transaction, before either the extension or createDocument sees it.
                tranDao.addTaskParameters(task);
                IExtension extension = task.getExtension();
                try {
                    if (extension != null) {

                        GateTaskExtensionContext extCtx = GateTaskExtensionContext.createExtensionContext(ContextHelper.getThreadUserContext(), extension, task.getBeanId(), tranDao);
                        GateTaskExtensionResponse response = (GateTaskExtensionResponse) GateTaskInterceptionHandler.getGateTaskInterceptionHandler().invoke(extCtx);
                        // When the handler reports NO_EXTENSION, a SEVERE message naming the
                        // extension, task id and status is recorded. The createDocument path is
                        // not run for that task.
                        if (ExtensionResponseStatus.NO_EXTENSION.equals(response.getStatus())) {
                            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TASK_EXTENSION_STATUS,
                                    extension.getExtensionName(), task.getId(), response.getStatus().toString());
                        }
                    } else {
                        // Custom code runs only after createDocument returns. If createDocument
                        // throws, the catch below skips the custom code for that task.
                        createDocument.execute(tranDao);

                        executeTvTranTaskCustomCode(tranDao, task);
                    }
                } catch (Exception e) {
                    //Do not worry if one document failed and gate can still go through.
                }
            }

        }
    }

    private void executeTvTranTaskCustomCode(TransactionAndVisitHolder inOutDao, CachedGateTask inTask) {
        RoadBizUtil.callCustomCode(inOutDao, inTask.getCustomCode(), inTask.getId());
    }
}
