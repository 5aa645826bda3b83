// Stand-in for the host platform's com.talbero.framework.metafields.Measured: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class Measured {

    public com.talbero.framework.util.unit.MeasurementUnit getUserUnit() { return null; }

    public java.lang.Object longValue() { return null; }
}
