/*
 * Hooks run around a gate workflow: the pre hook also gets the list of cached gate tasks, the post
 * hook only the transaction and visit holder.
 */
package com.talbero.external.road;

import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.List;

public interface EGateWorkflowInterceptor {

    public void preWorkflow(final TransactionAndVisitHolder inTranAndVisit, final List<CachedGateTask> inCachedGateTaskList);

    public void postWorkflow(final TransactionAndVisitHolder inTranAndVisit);
}
