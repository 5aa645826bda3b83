/*
 * Holds one gate task parameter as an id and value pair, fixed at construction and returned
 * unchanged by the interface getters.
 */
package com.talbero.road.portal.configuration;

import com.talbero.road.business.model.IGateTaskParameter;

public class CachedGateTaskParameter implements IGateTaskParameter {
    private String _id;
    private String _value;

    /**
     * Either argument may be null; it is stored as given.
     */
    public CachedGateTaskParameter(String inId, String inValue) {
        _id = inId;
        _value = inValue;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getValue() {
        return _value;
    }
}
