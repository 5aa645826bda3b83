package com.talbero.road.business.adaptor;

import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * A gate task whose behaviour can be changed by custom code configured on the task.
 */
public interface ICustomizableGateTaskAdaptor extends IGateTaskAdaptor {

    /**
     * Runs the task with the given custom code.
     *
     * @param inDao        the truck visit and transaction being processed
     * @param inCustomCode the custom code configured on the task, or null for the built-in behaviour
     */
    void execute(TransactionAndVisitHolder inDao, String inCustomCode);
}
