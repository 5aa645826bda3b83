// Stand-in for the host platform's com.talbero.framework.mobile.bean.UserEntryModel: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.bean;

/** What the user entered in the current mobile program: its forms' field changes and extra named values. */
public class UserEntryModel implements java.io.Serializable {

    public java.lang.Object getUserEntryExtraProgramMap(java.lang.String a0) { return _extra.get(a0); }

    public void setUserEntryExtraProgramMap(java.lang.String a0, java.lang.Object a1) { _extra.put(a0, a1); }

    public java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> getUserEntryProgramData() { return _programData; }

    public void setUserEntryProgramData(java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a0) {
        _programData = a0 == null ? new java.util.HashMap<java.lang.String, com.talbero.framework.portal.FieldChanges>()
                : new java.util.HashMap<java.lang.String, com.talbero.framework.portal.FieldChanges>(a0);
    }

    private final java.util.Map<java.lang.String, java.lang.Object> _extra = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> _programData =
            new java.util.HashMap<java.lang.String, com.talbero.framework.portal.FieldChanges>();
}
