// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

/** An inspector panel whose component is made on first use and made again on refresh. */
public abstract class AbstractInspectorPanel implements IInspectorPanel {

    private com.ulcjava.base.application.ULCComponent _component;
    private java.io.Serializable _primaryKey;
    private com.talbero.framework.util.ValueHolder _flexFields;

    protected abstract com.ulcjava.base.application.ULCComponent createComponent();

    public abstract String getInspectorName();

    public com.ulcjava.base.application.ULCComponent getComponent() {
        if (_component == null) {
            _component = createComponent();
        }
        return _component;
    }

    public java.io.Serializable getPrimaryKey() { return _primaryKey; }

    public void setPrimaryKey(java.io.Serializable inPrimaryKey) { _primaryKey = inPrimaryKey; }

    public void refresh() { _component = null; }

    /** The flex field values of the inspected entity. */
    public void refreshFlexFields(com.talbero.framework.util.ValueHolder inFlexFields) { _flexFields = inFlexFields; }

    public com.talbero.framework.util.ValueHolder getFlexFields() { return _flexFields; }

    public void dispose() { _component = null; }
}
