// Stand-in for the host platform's unit of measure: a named unit that converts to and from its kind's base unit.
package com.talbero.framework.util.unit;

import com.talbero.framework.util.internationalization.PropertyKey;

public interface MeasurementUnit {

    PropertyKey getUnitName();

    /**
     * @return the unit's short form, e.g. "kg"
     */
    String getAbbrevation();

    /**
     * @return inValue (in this unit) expressed in the base unit of this unit's kind
     */
    double toBaseUnits(double inValue);

    /**
     * @return inValue (in the base unit of this unit's kind) expressed in this unit
     */
    double fromBaseUnits(double inValue);
}
