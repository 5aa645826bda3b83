// Stand-in for the host platform's com.talbero.argo.variform.DynaForm: a stored dynamic form (id, description, fields, primary key field) holding only the members the module calls.
package com.talbero.argo.variform;

public class DynaForm extends com.talbero.framework.presentation.variforms.Form implements com.talbero.framework.persistence.Entity {

    private java.lang.Long _dformGkey;
    private java.lang.String _dformId;
    private java.lang.String _dformDescription;
    private java.util.Set _dformFields;
    private com.talbero.framework.business.atoms.LifeCycleStateEnum _dformLifeCycleState;
    private java.lang.String _dformPrimaryKeyField;
    private com.talbero.framework.util.ValueHolder[] _dynaFieldVao;

    public java.util.Set getDformFields() { return _dformFields; }

    public java.io.Serializable getDformGkey() { return _dformGkey; }

    public void setDformGkey(java.lang.Long a0) { _dformGkey = a0; }

    /** A stored form is an entity, keyed by its gkey. */
    public java.io.Serializable getPrimaryKey() { return _dformGkey; }

    public java.lang.String getEntityName() { return "DynaForm"; }

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) {
        return com.talbero.framework.persistence.EntityProperties.readProperty(this, a0.getFieldId());
    }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {
        com.talbero.framework.persistence.EntityProperties.writeProperty(this, a0.getFieldId(), a1);
    }

    public java.lang.String getDformId() { return _dformId; }

    public java.lang.String getDformDescription() { return _dformDescription; }

    public java.lang.String getDformPrimaryKeyField() { return _dformPrimaryKeyField; }

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getDformLifeCycleState() { return _dformLifeCycleState; }

    /** The form's fields as value holders (one per field, as the configuration screens edit them). */
    public com.talbero.framework.util.ValueHolder[] getDynaFieldVao() { return _dynaFieldVao; }

    public java.lang.String getId() { return _dformId; }

    public boolean hasFields() {
        return _dformFields != null && !_dformFields.isEmpty() || _dynaFieldVao != null && _dynaFieldVao.length > 0;
    }

    public void setDformDescription(java.lang.String a0) { _dformDescription = a0; }

    public void setDformFields(java.util.Set a0) { _dformFields = a0; }

    public void setDformId(java.lang.String a0) { _dformId = a0; }

    public void setDformLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { _dformLifeCycleState = a0; }

    public void setDformPrimaryKeyField(java.lang.String a0) { _dformPrimaryKeyField = a0; }

    /** The configuration screens' field value holders: the form's fields become one of each (id, mode, required). */
    public void setDynaFieldVao(com.talbero.framework.util.ValueHolder[] a0) {
        _dynaFieldVao = a0;
        if (a0 != null) {
            _dformFields = new java.util.LinkedHashSet();
            getFormContent(com.talbero.framework.presentation.variforms.FormAction.CREATE).getItems().clear();
            for (com.talbero.framework.util.ValueHolder vao : a0) {
                DynaFormField field = new DynaFormField();
                field.setDfieldId((java.lang.String) vao.getFieldValue(com.talbero.argo.ArgoFormsField.DFIELD_ID));
                field.setDfieldMode((com.talbero.argo.business.atoms.DisplayModeEnum) vao.getFieldValue(com.talbero.argo.ArgoFormsField.DFIELD_MODE));
                field.setDfieldRequired((java.lang.Boolean) vao.getFieldValue(com.talbero.argo.ArgoFormsField.DFIELD_REQUIRED));
                field.setDfieldForm(this);
                _dformFields.add(field);
                // the form shows its fields in that mode when it creates or edits
                getFormContent(com.talbero.framework.presentation.variforms.FormAction.CREATE).getItems().add(
                        new com.talbero.framework.presentation.variforms.api.FormFieldItem(
                                com.talbero.framework.metafields.MetafieldIdFactory.valueOf(field.getDfieldId()), null,
                                com.talbero.framework.presentation.util.DisplayMode.findDisplayMode(
                                        field.getDfieldMode() == null ? null : field.getDfieldMode().getKey())));
            }
        }
    }

    public void setDynaFieldVao(java.lang.Object a0) {
        if (a0 == null || a0 instanceof com.talbero.framework.util.ValueHolder[]) {
            setDynaFieldVao((com.talbero.framework.util.ValueHolder[]) a0);
        }
    }
}
