package com.talbero.road.business.adaptor;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * The code of a gate business task. Each task is a bean whose name is the task's bean id; the gate
 * workflow runs it on the truck visit and transaction being processed.
 *
 * @see BaseGateTaskAdaptor
 */
public interface IGateTaskAdaptor {

    /**
     * Runs the task on the truck visit and transaction held by the given holder.
     *
     * @param inOutDao the truck visit and transaction being processed; the task may change them
     * @throws BizViolation when the task rejects the transaction or fails
     */
    void execute(TransactionAndVisitHolder inOutDao) throws BizViolation;

    /**
     * @return the fields that must be on the gate form for this task to run, never null
     */
    MetafieldId[] getMandatoryFields();

    /**
     * @return the ids of the tasks that must run before this one, never null
     */
    String[] getDependentTasks();

    /**
     * @return the truck action to take when the task fails, or null for the configured one
     */
    TruckAction getDefaultAction();
}
