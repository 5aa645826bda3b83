// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.MetafieldForm: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A form over the widgets it is given. */
public class MetafieldForm implements IMetafieldForm {

    private final Map<MetafieldId, IFormWidget> _widgets = new LinkedHashMap<MetafieldId, IFormWidget>();
    private final List<com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory> _factories =
            new ArrayList<com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory>();
    private ILayoutStrategy _layout = new GenericLayoutStrategy();
    private ValueHolder _values;
    private com.ulcjava.base.application.ULCComponent _component;

    public void addFormWidget(IFormWidget inWidget) { _widgets.put(inWidget.getMetafieldId(), inWidget); }

    public void addFormWidgetFactory(com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory inFactory) {
        _factories.add(inFactory);
    }

    public IFormWidget getFormWidget(MetafieldId inFieldId) { return _widgets.get(inFieldId); }

    public IFormWidget[] getFormWidgets() { return _widgets.values().toArray(new IFormWidget[_widgets.size()]); }

    /** The form's model: the usages of its widgets' fields. */
    public com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() {
        return new com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel() {
            public List<com.talbero.framework.presentation.metafields.FieldUsage> getFields() {
                List<com.talbero.framework.presentation.metafields.FieldUsage> fields = new ArrayList<com.talbero.framework.presentation.metafields.FieldUsage>();
                for (IFormWidget widget : _widgets.values()) {
                    fields.add(widget.getFieldUsage() != null ? widget.getFieldUsage()
                            : new com.talbero.framework.presentation.metafields.FieldUsage(widget.getMetafieldId(), null));
                }
                return fields;
            }
        };
    }

    public ILayoutStrategy getLayout() { return _layout; }

    public void setLayout(ILayoutStrategy inLayout) {
        _layout = inLayout;
        _component = null;
    }

    public com.ulcjava.base.application.ULCComponent getComponent() {
        if (_component == null) {
            _component = _layout.layout(_widgets);
        }
        return _component;
    }

    public ValueHolder getValues() {
        ValueObject values = new ValueObject(null);
        for (Map.Entry<MetafieldId, IFormWidget> entry : _widgets.entrySet()) {
            values.setFieldValue(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }

    public void setValues(ValueHolder inValues) {
        _values = inValues;
        for (Map.Entry<MetafieldId, IFormWidget> entry : _widgets.entrySet()) {
            entry.getValue().setValue(inValues == null ? null : inValues.getFieldValue(entry.getKey()));
        }
    }

    public FieldChanges getFieldChanges() {
        FieldChanges changes = new FieldChanges();
        for (Map.Entry<MetafieldId, IFormWidget> entry : _widgets.entrySet()) {
            Object value = entry.getValue().getValue();
            Object before = _values == null ? null : _values.getFieldValue(entry.getKey());
            if (value == null ? before != null : !value.equals(before)) {
                changes.setFieldChange(entry.getKey(), value);
            }
        }
        return changes;
    }

    /** A required widget without a value answers the host's required-field message naming its field. */
    public void validate() throws com.talbero.framework.util.BizViolation {
        for (IFormWidget widget : _widgets.values()) {
            Object value = widget.getValue();
            if (widget.isRequired() && (value == null || value.toString().trim().isEmpty())) {
                throw com.talbero.framework.util.BizViolation.createFieldViolation(com.talbero.framework.FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null,
                        widget.getMetafieldId(), widget.getMetafieldId().getFieldId());
            }
        }
    }

    public void dispose() {
        for (IFormWidget widget : _widgets.values()) {
            widget.dispose();
        }
    }
}
