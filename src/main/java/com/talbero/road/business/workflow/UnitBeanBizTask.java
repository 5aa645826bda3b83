/*
 * Wraps preadvise parameters as a gate task and hands them to the cached gate task's unit bean
 * entry point when the template runs it.
 */
package com.talbero.road.business.workflow;

import com.talbero.road.portal.configuration.CachedGateTask;

public class UnitBeanBizTask extends AbstractBizTaskTemplate {
 
    public UnitBeanBizTask(PreadviseParms inPreadviseParms) {
        super(inPreadviseParms);
        _preadviseParms = inPreadviseParms;
    }
 
    @Override
    protected void execute(CachedGateTask inTask) {
        inTask.executeUnitBeanTask(_preadviseParms);
    }
 
    private PreadviseParms _preadviseParms;
}
