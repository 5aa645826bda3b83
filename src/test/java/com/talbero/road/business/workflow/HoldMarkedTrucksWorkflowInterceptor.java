/*
 * Inspects the visit before a workflow's tasks run and sets the context's aborted flag when the
 * license starts with HOLD-; postWorkflow does nothing.
 */
package com.talbero.road.business.workflow;

import com.talbero.external.road.AbstractGateWorkflowInterceptor;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.List;

/**
 * A terminal's gate workflow interceptor (named GateWorkflowGATE1ingateOnSubmit: the truck visit's tasks at the
 * ingate of gate GATE1): the workflow of a truck whose license starts with "HOLD-" is aborted before its tasks run.
 */
public class HoldMarkedTrucksWorkflowInterceptor extends AbstractGateWorkflowInterceptor {

    @Override
    public void preWorkflow(TransactionAndVisitHolder inWfCtx, List<CachedGateTask> inTaskList) {
        // A context without a visit, or a visit without a license, leaves the workflow running.
        String license = inWfCtx.getTv() == null ? null : inWfCtx.getTv().getTvdtlsTruckLicenseNbr();
        if (license != null && license.startsWith("HOLD-")) {
            inWfCtx.setAborted(true);
        }
    }

    @Override
    public void postWorkflow(TransactionAndVisitHolder inWfCtx) {
    }
}
