package com.talbero.road.business.adaptor;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.workflow.IUnitBean;

/**
 * A gate task that can also run on a unit bean alone (a truck transaction or the parameters of a
 * preadvise or inter-facility transfer), outside the truck visit workflow.
 */
public interface IGateTaskUnitAdaptor extends IGateTaskAdaptor {

    /**
     * Runs the task on the given unit bean.
     *
     * @param inTran the transaction or unit parameters to check or change
     * @throws BizViolation when the task rejects the unit or fails
     */
    void execute(IUnitBean inTran) throws BizViolation;
}
