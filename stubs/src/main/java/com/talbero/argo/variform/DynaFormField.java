// Stand-in for the host platform's com.talbero.argo.variform.DynaFormField: one field of a stored dynamic form (field id, display mode, required), holding only the members the module calls.
package com.talbero.argo.variform;

public class DynaFormField {

    private java.lang.String _dfieldId;
    private com.talbero.argo.business.atoms.DisplayModeEnum _dfieldMode;
    private java.lang.Boolean _dfieldRequired;
    private com.talbero.argo.variform.DynaForm _dfieldForm;

    public java.lang.String getDfieldId() { return _dfieldId; }

    public com.talbero.argo.business.atoms.DisplayModeEnum getDfieldMode() { return _dfieldMode; }

    public java.lang.Boolean getDfieldRequired() { return _dfieldRequired; }

    public com.talbero.argo.variform.DynaForm getDfieldForm() { return _dfieldForm; }

    public void setDfieldId(java.lang.String a0) { _dfieldId = a0; }

    /** Sets the field's property of that metafield id from its text (a display mode by its key). */
    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {
        if ("dfieldMode".equals(a0.getFieldId())) {
            _dfieldMode = com.talbero.argo.business.atoms.DisplayModeEnum.getEnum(a1);
        } else if ("dfieldRequired".equals(a0.getFieldId())) {
            _dfieldRequired = a1 == null ? null : java.lang.Boolean.valueOf(a1);
        } else {
            com.talbero.framework.persistence.EntityProperties.writeProperty(this, a0.getFieldId(), a1);
        }
    }

    public void setDfieldMode(com.talbero.argo.business.atoms.DisplayModeEnum a0) { _dfieldMode = a0; }

    public void setDfieldRequired(java.lang.Boolean a0) { _dfieldRequired = a0; }

    public void setDfieldForm(com.talbero.argo.variform.DynaForm a0) { _dfieldForm = a0; }
}
