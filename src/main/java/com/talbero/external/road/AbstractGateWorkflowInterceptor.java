/*
 * Leaves both workflow hooks abstract, so each subclass must supply preWorkflow, which also
 * receives the task list, and postWorkflow, which gets only the context holder.
 */
package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.List;

public abstract class AbstractGateWorkflowInterceptor extends AbstractExtensionCallback  implements EGateWorkflowInterceptor {

  public abstract void preWorkflow(TransactionAndVisitHolder inWfCtx, List<CachedGateTask> inTaskList);

  public abstract void postWorkflow(TransactionAndVisitHolder inWfCtx);
}
