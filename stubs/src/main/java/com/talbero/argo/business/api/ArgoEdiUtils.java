// Stand-in for the host platform's com.talbero.argo.business.api.ArgoEdiUtils: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoEdiUtils {

    public static java.util.Date convertLocalToUtcDate(java.lang.Object a0, java.util.TimeZone a1) { return null; }

    public java.lang.Double convertTo(java.lang.String a0, java.lang.String a1, java.util.List a2, com.talbero.framework.business.atoms.LengthUnitEnum a3, java.lang.Object a4) { return null; }

    public java.lang.Double convertTo(java.lang.String a0, java.lang.String a1, java.util.List a2, com.talbero.framework.business.atoms.MassUnitEnum a3, java.lang.Object a4) { return null; }

    public java.lang.Double convertTo(java.lang.String a0, java.lang.String a1, java.util.List a2, com.talbero.framework.business.atoms.TemperatureUnitEnum a3, java.lang.Object a4) { return null; }

    public static java.lang.Object getConfigValue(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.framework.configuration.BooleanConfig a1) { return null; }

    public static java.lang.Object getConfigValue(com.talbero.argo.business.model.EdiPostingContext a0, com.talbero.framework.configuration.CodedConfig a1) { return null; }

    public static boolean isNotEmpty(java.lang.String a0) { return false; }

    public static java.util.Calendar mergeDateAndTime(java.util.Date a0, java.util.Date a1) { return null; }
}
