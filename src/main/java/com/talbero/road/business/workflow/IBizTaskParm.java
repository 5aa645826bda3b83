package com.talbero.road.business.workflow;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/**
 * The parameters handed to a gate business task besides the transaction: task parameters and other
 * values, by key or by field id.
 */
public interface IBizTaskParm {

    /**
     * put the other fields needed for the task.
     *
     * @param inKey      The key for the field to be added
     * @param inObj  The field value
     */
    void put(String inKey, Object inObj);

    /**
     * put the other fields needed for the task.
     *
     * @param inFieldId MetafieldId
     * @param inObj Value of the Metafield.
     */
    void put(MetafieldId inFieldId, Object inObj);

    /**
     * Get the other fields stored for the task.
     *
     * @param inKey      The key for the field of which the value is to be retrieved.
     * @return the stored value
     */
    Object get(String inKey);

    /**
     * Get the other fields stored for the task.
     *
     * @param inFieldId MetafieldId
     * @return the stored value
     */
    Object get(MetafieldId inFieldId);

    /**
     * Returns all parameters
     *
     * @return Map
     */
    Map<String, Object> getParameters();

    /**
     * Tests if the key value exists and is one of "y", "yes", or "true" ignoring case.
     *
     * @param inKey
     * @return
     */
    boolean isTrue(String inKey);
}
