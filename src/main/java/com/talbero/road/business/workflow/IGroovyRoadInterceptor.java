package com.talbero.road.business.workflow;

import com.talbero.road.business.api.GroovyRoadApi;

/**
 * The class that GroovyRoadHandler wraps around a gate task's custom code: the code is the body of
 * intercept.
 */
public interface IGroovyRoadInterceptor {

    /**
     * @param inDao      the truck visit and transaction being processed, or null
     * @param inUnitBean the unit bean the task runs on, or null
     * @param api        helper methods for the custom code
     */
    void intercept(TransactionAndVisitHolder inDao, IUnitBean inUnitBean, GroovyRoadApi api);
}
