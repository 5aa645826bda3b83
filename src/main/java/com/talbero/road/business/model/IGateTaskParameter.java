/*
 * Exposes both id and value as strings, so callers convert values themselves.
 */
package com.talbero.road.business.model;

/**
 * A parameter of a gate task: its id (the key of the parameter, see GateConfigurationParameterConstants)
 * and its value.
 */
public interface IGateTaskParameter {

    String getId();

    String getValue();
}
