package com.talbero.road.business.model;

/**
 * Common type of the SNX importer and exporter of truck drivers.
 */
public interface SnxTruckDriverBase {
}
