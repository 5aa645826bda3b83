// Stand-in for the host platform's com.talbero.argo.business.api.ArgoEdiUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoEdiUtils {

    public static java.util.Date convertLocalToUtcDate(java.lang.Object a0, java.util.TimeZone a1) { return null; }

    public static java.lang.Object getConfigValue(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.framework.configuration.BooleanConfig a1) { return null; }

    public static java.lang.Object getConfigValue(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.framework.configuration.CodedConfig a1) { return null; }

    public static boolean isNotEmpty(java.lang.String a0) { return false; }

    public static java.util.Calendar mergeDateAndTime(java.util.Date a0, java.util.Date a1) { return null; }

    /**
     * @return the value (text) in the unit of that key (one of the units), converted to the target unit; the default
     * (when a number) for an empty or unreadable value or an unknown unit, else null
     */
    public static java.lang.Double convertTo(java.lang.String a0, java.lang.String a1, java.util.List a2,
                                             com.talbero.framework.util.unit.MeasurementUnit a3, java.lang.Object a4) {
        java.lang.Double fallback = a4 instanceof java.lang.Number ? ((java.lang.Number) a4).doubleValue() : null;
        if (a0 == null || a0.trim().isEmpty() || a3 == null) {
            return fallback;
        }
        double value;
        try {
            value = java.lang.Double.parseDouble(a0.trim());
        } catch (java.lang.NumberFormatException e) {
            return fallback;
        }
        com.talbero.framework.util.unit.MeasurementUnit from = null;
        if (a2 != null) {
            for (java.lang.Object unit : a2) {
                if (unit instanceof com.talbero.framework.util.unit.MeasurementUnit
                        && (a1 == null || a1.equalsIgnoreCase(((com.talbero.framework.util.unit.MeasurementUnit) unit).getAbbrevation())
                            || (unit instanceof com.talbero.framework.util.AtomizedEnum && a1.equalsIgnoreCase(((com.talbero.framework.util.AtomizedEnum) unit).getKey())))) {
                    from = (com.talbero.framework.util.unit.MeasurementUnit) unit;
                    break;
                }
            }
        }
        if (from == null) {
            return a1 == null ? value : fallback;
        }
        return a3.fromBaseUnits(from.toBaseUnits(value));
    }
}
