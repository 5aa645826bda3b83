package com.talbero.road.business.model;

/**
 * Common type of the SNX parser and exporter of trucking company lines.
 */
public interface SnxTruckingCompanyLineBase {
}
