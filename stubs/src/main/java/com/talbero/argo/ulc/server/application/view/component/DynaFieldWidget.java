// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.DynaFieldWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

/** A combo box listing field ids, from a list of values that can be swapped. */
public class DynaFieldWidget extends com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget {

    private String _fieldLovKey;

    public DynaFieldWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    /** The id of the list of field ids. */
    public void setFieldLLovKey(String inLovKey) { _fieldLovKey = inLovKey; }

    public String getFieldLovKey() { return _fieldLovKey; }

    /** Lists the field ids of another list. */
    public void refreshFieldLov(com.talbero.framework.presentation.lovs.key.LovKey inLovKey) {
        setLovKey(inLovKey);
    }
}
