// Stand-in for the host platform's unit of mass (base unit: kilogram).
package com.talbero.framework.util.unit;

import com.talbero.framework.business.atoms.MassUnitEnum;

public interface MassUnit extends MeasurementUnit {

    MassUnit KILOGRAMS = MassUnitEnum.KILOGRAMS;
}
