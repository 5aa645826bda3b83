package com.talbero.road.business.reference;

/**
 * Common type of the SNX importer and exporter of gate consoles.
 */
public interface SnxConsoleBase {
}
