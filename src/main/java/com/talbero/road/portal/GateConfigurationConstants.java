package com.talbero.road.portal;

/**
 * Constants of gate configurations (gates, stages, tasks). Its implementors spell their names out where they use them, so it declares none; task parameter keys are in GateConfigurationParameterConstants.
 */
public interface GateConfigurationConstants {
}
