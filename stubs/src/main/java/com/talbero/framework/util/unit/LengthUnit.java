// Stand-in for the host platform's unit of length (base unit: millimetre).
package com.talbero.framework.util.unit;

public interface LengthUnit extends MeasurementUnit {
}
