// Stand-in for the host platform's com.talbero.framework.presentation.lovs.value.LocalizedLovValue: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.value;

/** An entry whose label is already translated. */
public class LocalizedLovValue extends com.talbero.framework.presentation.lovs.LovValue {

    public LocalizedLovValue(java.lang.String inLabel, java.lang.Object inValue) {
        _label = inLabel;
        _value = inValue == null ? null : inValue.toString();
    }

    public java.lang.String getLabel(com.talbero.framework.presentation.context.RequestContext a0) { return _label; }

    public java.lang.String getSortString() { return _label == null ? "" : _label.toUpperCase(); }

    public java.lang.String getValue() { return _value; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return inOther instanceof LocalizedLovValue && java.util.Objects.equals(_value, ((LocalizedLovValue) inOther)._value)
                && java.util.Objects.equals(_label, ((LocalizedLovValue) inOther)._label);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(_label, _value); }

    private final java.lang.String _label;
    private final java.lang.String _value;
}
