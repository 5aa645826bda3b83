/*
 * Runs a gate task's Groovy code with the same two objects that IGroovyRoadInterceptor.intercept
 * receives.
 */
package com.talbero.road.business.workflow;

/**
 * Runs the custom (Groovy) code of a gate task.
 */
public interface IGroovyRoadHandler {

    void invoke(String inGroovyCode, TransactionAndVisitHolder inDao, IUnitBean inUnitBean);

    Class validateGroovyActionCode(String inGroovyCode);
}
