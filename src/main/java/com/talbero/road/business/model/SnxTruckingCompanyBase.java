package com.talbero.road.business.model;

/**
 * Common type of the SNX importer and exporters of trucking companies and their priority groups.
 */
public interface SnxTruckingCompanyBase {
}
