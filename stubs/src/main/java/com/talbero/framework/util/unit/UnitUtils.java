// Stand-in for the host platform's unit conversions: converts a value between two units of the same kind.
package com.talbero.framework.util.unit;

public final class UnitUtils {

    private UnitUtils() {
    }

    /**
     * @return inValue, given in inFromUnit, expressed in inToUnit
     * @throws UnknownUnitException when a unit is missing or the two units measure different things
     */
    public static double convertTo(double inValue, MeasurementUnit inFromUnit, MeasurementUnit inToUnit) {
        if (inFromUnit == null || inToUnit == null) {
            throw new UnknownUnitException("No unit to convert from " + inFromUnit + " to " + inToUnit);
        }
        if (!sameKind(inFromUnit, inToUnit)) {
            throw new UnknownUnitException("Cannot convert " + inFromUnit + " to " + inToUnit);
        }
        if (inFromUnit.equals(inToUnit)) {
            return inValue;
        }
        return inToUnit.fromBaseUnits(inFromUnit.toBaseUnits(inValue));
    }

    /**
     * Same as convertTo, null for a null value.
     */
    public static Double convertToValue(Double inValue, MeasurementUnit inFromUnit, MeasurementUnit inToUnit) {
        return inValue == null ? null : Double.valueOf(convertTo(inValue.doubleValue(), inFromUnit, inToUnit));
    }

    private static boolean sameKind(MeasurementUnit inUnit1, MeasurementUnit inUnit2) {
        if (inUnit1 instanceof MassUnit || inUnit2 instanceof MassUnit) {
            return inUnit1 instanceof MassUnit && inUnit2 instanceof MassUnit;
        }
        if (inUnit1 instanceof LengthUnit || inUnit2 instanceof LengthUnit) {
            return inUnit1 instanceof LengthUnit && inUnit2 instanceof LengthUnit;
        }
        return inUnit1.getClass() == inUnit2.getClass();
    }

    /**
     * A unit that is missing, unknown or of the wrong kind for the conversion asked for.
     */
    public static class UnknownUnitException extends RuntimeException {

        public UnknownUnitException(String inMessage) {
            super(inMessage);
        }
    }
}
