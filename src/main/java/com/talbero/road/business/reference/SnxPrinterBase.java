package com.talbero.road.business.reference;

/**
 * Common type of the SNX importer and exporter of printers.
 */
public interface SnxPrinterBase {
}
