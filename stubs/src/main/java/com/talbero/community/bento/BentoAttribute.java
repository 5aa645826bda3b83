// Stand-in for the host platform's com.talbero.community.bento.BentoAttribute: one named, typed attribute of a bento node.
package com.talbero.community.bento;

public class BentoAttribute {

    private final java.lang.String _name;
    private final java.lang.Object _value;

    public BentoAttribute(java.lang.String inName, java.lang.Object inValue) {
        _name = inName;
        _value = inValue;
    }

    public java.lang.String getName() { return _name; }

    /**
     * @return the value as written (String, Integer, Long, Boolean or Date)
     */
    public java.lang.Object getValueAsObject() { return _value; }
}
