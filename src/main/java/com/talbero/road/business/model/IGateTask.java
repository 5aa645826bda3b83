/*
 * Lets stage code treat a task the same way whichever source it came from. It exposes the id,
 * custom code, failure action, filter, parameters keyed by id, and inclusion flags. The filter is
 * given twice, by gkey and by id. The order depends on which occurrence of the id in the stage is
 * asked for.
 */
package com.talbero.road.business.model;

import com.talbero.framework.util.ValueObject;

import java.util.Map;

/**
 * A gate task as configured for a stage: either saved in a gate configuration (GateBizTask) or read
 * from the master task configuration (CachedGateTask).
 */
public interface IGateTask {

    /**
     * @return the task id
     */
    String getId();

    /**
     * @return the custom code configured on the task, or null
     */
    String getCustomCode();

    /**
     * @return the id of the truck action taken when the task fails, or null
     */
    String getTruckActionId();

    /**
     * @return the gkey of the saved filter that decides whether the task runs, or null
     */
    Long getFilter();

    /**
     * @return the id of the saved filter that decides whether the task runs, or null
     */
    String getFilterId();

    /**
     * @return the task's parameters keyed by parameter id
     */
    Map<String, IGateTaskParameter> getIParameterValues();

    /**
     * @param inOccurrence which occurrence of the task id in the stage, from 0
     * @return the display order of the task in its stage, or null if unknown
     */
    Integer getOrder(int inOccurrence);

    /**
     * @return the task's fields as a value object
     */
    ValueObject getValueObject();

    /**
     * These are three separate flags, and each implementation answers them from its own source.
     */
    boolean isIncluded();

    boolean isIncludedDispatch();

    boolean isSystemTask();
}
