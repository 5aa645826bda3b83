package com.talbero.road.business.adaptor.interchange;

import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Gate task bean whose execution changes nothing.
 */
public class StopOnBadPositionMessage extends BaseGateTaskAdaptor {

    // Spring constants
    /**
     * Spring bean identifier to use for this template.
     */
    public static final String BEAN_ID = "stopOnBadPositionMessage";

    /**
     * Leaves the holder and its transaction untouched.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        // empty method.
    }
}
