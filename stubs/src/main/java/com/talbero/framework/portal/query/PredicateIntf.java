// Stand-in for the host platform's query predicate interface: a condition on an entity's field values, tested in memory.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.KeyValuePair;

public interface PredicateIntf {

    /**
     * @return whether the values (an entity, or any other value source) meet the condition
     */
    boolean isSatisfiedBy(ValueSource inValues);

    /**
     * @return the fields the condition compares and the values it compares them with
     */
    KeyValuePair[] getFieldValues();
}
