// Stand-in for the host platform's com.talbero.framework.mobile.layout.MobilePanel: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout;

/** The laid-out fields of a mobile form: rows of fields; draws nothing. */
public class MobilePanel implements java.io.Serializable {

    public void addRow(java.util.List<com.talbero.framework.web.MobileFieldValueObject> inRow) { _rows.add(inRow); }

    public java.util.List<java.util.List<com.talbero.framework.web.MobileFieldValueObject>> getRows() { return _rows; }

    private final java.util.List<java.util.List<com.talbero.framework.web.MobileFieldValueObject>> _rows =
            new java.util.ArrayList<java.util.List<com.talbero.framework.web.MobileFieldValueObject>>();
}
