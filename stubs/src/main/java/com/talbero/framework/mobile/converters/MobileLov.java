// Stand-in for the host platform's com.talbero.framework.mobile.converters.MobileLov: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.converters;

/** A value chosen from a list on a mobile page: the value (a key or gkey, as text) and its label. */
public class MobileLov implements java.io.Serializable {

    public MobileLov(java.lang.String inValue, java.lang.String inLabel) {
        _value = inValue;
        _label = inLabel;
    }

    /** @return the value as a gkey (Long) when it is a number, else the value itself */
    public java.io.Serializable getGkey() {
        if (_value == null) {
            return null;
        }
        try {
            return java.lang.Long.valueOf(_value.trim());
        } catch (java.lang.NumberFormatException e) {
            return _value;
        }
    }

    public java.lang.String getLabel() { return _label; }

    public java.lang.String getTrimmedLabel() { return _label == null ? null : _label.trim(); }

    public java.lang.String getValue() { return _value; }

    @Override
    public java.lang.String toString() { return _label; }

    private final java.lang.String _value;
    private final java.lang.String _label;
}
