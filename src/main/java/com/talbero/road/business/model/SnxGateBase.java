package com.talbero.road.business.model;

/**
 * Common type of the SNX importer and exporters of gates and gate configurations.
 */
public interface SnxGateBase {
}
