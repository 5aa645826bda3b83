// Stand-in for the host platform's com.talbero.argo.variform.DynaFormField: a plain shell holding only the members the module calls.
package com.talbero.argo.variform;

public class DynaFormField {

    public java.lang.String getDfieldId() { return null; }

    public com.talbero.argo.business.atoms.DisplayModeEnum getDfieldMode() { return null; }

    public java.lang.Boolean getDfieldRequired() { return null; }

    public void setDfieldId(java.lang.String a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}

    public void setDfieldMode(com.talbero.argo.business.atoms.DisplayModeEnum a0) {}

    public void setDfieldRequired(java.lang.Boolean a0) {}

    public void setDfieldForm(com.talbero.argo.variform.DynaForm a0) {}
}
