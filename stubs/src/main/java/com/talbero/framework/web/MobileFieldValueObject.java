// Stand-in for the host platform's com.talbero.framework.web.MobileFieldValueObject: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

/** A field shown on a mobile page: its id, label and value. */
public class MobileFieldValueObject implements java.io.Serializable {

    public MobileFieldValueObject(com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.String inLabel, java.lang.Object inValue) {
        _fieldId = inFieldId;
        _label = inLabel;
        _value = inValue;
    }

    public com.talbero.framework.metafields.MetafieldId getFieldId() { return _fieldId; }

    public java.lang.String getLabel() { return _label; }

    public java.lang.Object getValue() { return _value; }

    public void setValue(java.lang.Object inValue) { _value = inValue; }

    private final com.talbero.framework.metafields.MetafieldId _fieldId;
    private final java.lang.String _label;
    private java.lang.Object _value;
}
