// Stand-in for the host platform's com.talbero.framework.presentation.ui.FormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/**
 * Holds the form's model (variform, widgets by field, buttons, attributes, values); draws nothing.
 */
public class FormController implements com.talbero.framework.presentation.ui.IFormController {

    protected void afterValuesAssigned() {}

    public void beforeRender() {}

    protected void configure() {}

    /** The form's standard buttons: Execute, Cancel and Help. */
    protected void configureButtonPane() {
        _formButtonView.addButton(com.talbero.framework.presentation.util.FrameworkUserActions.EXECUTE, new com.talbero.framework.presentation.ui.CarinaButton("Execute"));
        _formButtonView.addButton(com.talbero.framework.presentation.util.FrameworkUserActions.CANCEL, new com.talbero.framework.presentation.ui.CarinaButton("Cancel"));
        _formButtonView.addButton(com.talbero.framework.presentation.util.FrameworkUserActions.HELP, new com.talbero.framework.presentation.ui.CarinaButton("Help"));
    }

    public java.lang.String createFormViewTitle() { return _variform == null ? null : _variform.getTitle(); }

    public com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener createSubmitFormListener() {
        return new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    }

    /** @return a new widget of that field usage, registered as the form's widget of its field */
    protected com.talbero.framework.presentation.ui.ICarinaWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) {
        com.talbero.framework.presentation.ui.ICarinaWidget widget = new com.talbero.framework.presentation.ui.CarinaWidget(a0);
        if (a0 != null && a0.getMetafieldId() != null) {
            _formWidgets.put(a0.getMetafieldId(), widget);
        }
        return widget;
    }

    public void dispose() {}

    public void enableDefaultButtonEnablers() {}

    public com.talbero.framework.util.internationalization.PropertyKey getApplicationErrorPropertyKey() { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public com.talbero.framework.presentation.ui.CarinaButton getButton(com.talbero.framework.presentation.util.UserAction a0) { return _formButtonView.getButton(a0); }

    public java.util.List<com.talbero.framework.util.ValueHolder> getCurrentSelection() { return null; }

    public java.io.Serializable getEntityGkey() { return _entityGkey; }

    /** The entity the form is to show (its values are assigned when the form is set up, see initForm). */
    public void setEntityGkey(java.io.Serializable inEntityGkey) { _entityGkey = inEntityGkey; }

    /** @return the "entityName" attribute, else the entity of the form's variform */
    public java.lang.String getEntityName() {
        if (_attributes.get("entityName") instanceof java.lang.String) {
            return (java.lang.String) _attributes.get("entityName");
        }
        return _variform == null || _variform.getEntityId() == null ? null : _variform.getEntityId().getEntityName();
    }

    /** @return the fields whose widget holds another value than the form was given (hidden widgets only when included) */
    public com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) throws com.talbero.framework.util.BizViolation {
        com.talbero.framework.portal.FieldChanges changes = new com.talbero.framework.portal.FieldChanges();
        for (java.util.Map.Entry<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.presentation.ui.ICarinaWidget> entry : _formWidgets.entrySet()) {
            com.talbero.framework.presentation.ui.ICarinaWidget widget = entry.getValue();
            java.lang.Object prior = _values == null ? null : _values.getFieldValue(entry.getKey());
            java.lang.Object value = widget == null ? null : widget.getValue();
            if (widget != null && (widget.isVisible() || includeNonVisibleWidgetsInFieldChanges())
                    && (value == null ? prior != null : !value.equals(prior))) {
                changes.setFieldChange(entry.getKey(), prior, value);
            }
        }
        return changes;
    }

    public com.talbero.framework.presentation.ui.command.ISubmitFormCommand getCreateUpdateDataCommand() {
        return new com.talbero.framework.presentation.ui.command.SubmitFormCommand(this, createSubmitFormListener());
    }

    /** @return the controller's class, variform and the values of its widgets, one a line */
    public java.lang.String getDetailedDiagnostics() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        sb.append("Form controller: ").append(getClass().getName()).append('\n');
        sb.append("Variform: ").append(_variform == null ? null : _variform.getId()).append('\n');
        for (java.util.Map.Entry<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.presentation.ui.ICarinaWidget> entry : _formWidgets.entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue() == null ? null : entry.getValue().getValue()).append('\n');
        }
        return sb.toString();
    }

    public com.talbero.framework.presentation.variforms.FormAction getFormAction() { return _formAction; }

    public com.talbero.framework.presentation.ui.FormButtonView getFormButtonView() { return _formButtonView; }

    public com.talbero.framework.presentation.ui.IFormUiProcessor getFormUiProcessor() { return _formUiProcessor; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return _formWidgets.get(a0); }

    public com.talbero.framework.presentation.ui.ICarinaWidget[] getFormWidgets() {
        java.util.List<com.talbero.framework.presentation.ui.ICarinaWidget> widgets = getFormWidgetsList();
        return widgets.toArray(new com.talbero.framework.presentation.ui.ICarinaWidget[widgets.size()]);
    }

    /** @return the form's widgets, but those its controller keeps apart (field usage attribute "nonFormWidget") */
    public java.util.List<com.talbero.framework.presentation.ui.ICarinaWidget> getFormWidgetsList() {
        java.util.List<com.talbero.framework.presentation.ui.ICarinaWidget> widgets = new java.util.ArrayList<com.talbero.framework.presentation.ui.ICarinaWidget>();
        for (com.talbero.framework.presentation.ui.ICarinaWidget widget : _formWidgets.values()) {
            com.talbero.framework.presentation.metafields.FieldUsage usage = widget instanceof CarinaWidget ? ((CarinaWidget) widget).getFieldUsage() : null;
            if (usage == null || !Boolean.TRUE.equals(usage.getAttribute("nonFormWidget"))) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    public com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch() {
        com.talbero.framework.metafields.MetafieldIdList fields = new com.talbero.framework.metafields.MetafieldIdList();
        fields.addAll(_formWidgets.keySet());
        return fields;
    }

    /** @return the form's model: the field usages the form shows (set by the controller while it configures) */
    public com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() { return _model; }

    public java.lang.Object getParentWindow() { return null; }

    /** @return the keys of the entities the form was opened on (its "source" attribute, e.g. a table's selected rows) */
    public java.io.Serializable[] getPrimaryKeys() {
        java.lang.Object source = _attributes.get("source");
        return source instanceof java.util.List ? ((java.util.List<?>) source).toArray(new java.io.Serializable[((java.util.List<?>) source).size()]) : null;
    }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return _requestContext; }

    public com.talbero.framework.util.ValueHolder getValues() { return _values; }

    public com.talbero.framework.presentation.variforms.Form getVariform() { return _variform; }

    /** @return whether widgets that are not visible count toward the field changes; no */
    protected boolean includeNonVisibleWidgetsInFieldChanges() { return false; }

    protected boolean includeField(com.talbero.framework.presentation.metafields.FieldUsage a0) { return true; }

    /** The host shows the form once it is set up (initForm answered true): its values are now assigned. */
    public void showValues() { afterValuesAssigned(); }

    /** Sets the form up (its button pane, configure) and loads its entity's values; the host then shows it (showValues); false would mean the form is not to be opened. */
    public boolean initForm() {
        configureButtonPane();
        configure();
        if (_model.getFields().isEmpty() && _variform != null) {
            // no field usages set while configuring: the variform's fields of the form's action (attribute "formAction", else CREATE)
            com.talbero.framework.presentation.variforms.FormAction action = _attributes.get("formAction") instanceof com.talbero.framework.presentation.variforms.FormAction
                    ? (com.talbero.framework.presentation.variforms.FormAction) _attributes.get("formAction")
                    : _formAction != null ? _formAction : com.talbero.framework.presentation.variforms.FormAction.CREATE;
            java.util.List<com.talbero.framework.presentation.variforms.api.FormFieldItem> items = _variform.getFormContent(action).getItems();
            _model.setFieldUsages(items.toArray(new com.talbero.framework.presentation.metafields.FieldUsage[items.size()]));
        }
        if (_entityGkey != null && _values == null) {
            // the form shows that entity: its values are assigned once the form is set up (its listeners see them)
            try {
                populateData(_entityGkey);
            } catch (com.talbero.framework.util.BizViolation bv) {
                throw com.talbero.framework.util.BizFailure.wrap(bv);
            }
        }
        return true;
    }

    public void onCtrlKeyPressed(int a0) {}

    public void onTabActivation(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    public void onTabDeactivation(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    /** Shows that entity: its values of the form's fields go into the widgets. */
    public void populateData(java.io.Serializable a0) throws com.talbero.framework.util.BizViolation {
        _entityGkey = a0;
        java.lang.String entityName = getEntityName();
        if (a0 != null && entityName != null) {
            com.talbero.framework.metafields.MetafieldIdList fields = new com.talbero.framework.metafields.MetafieldIdList();
            fields.addAll(_formWidgets.keySet());
            com.talbero.framework.util.ValueObject values =
                    com.talbero.framework.presentation.FrameworkPresentationUtils.getEntityFieldValues(entityName, a0, fields, false);
            if (values != null) {
                setValues(values);
                for (java.util.Map.Entry<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.presentation.ui.ICarinaWidget> entry : _formWidgets.entrySet()) {
                    java.lang.Object value = values.getFieldValue(entry.getKey());
                    // a date widget holds a date (the database's timestamp is shown as a date)
                    setWidgetValue(entry.getValue(), value instanceof java.sql.Timestamp ? new java.util.Date(((java.util.Date) value).getTime()) : value);
                }
            }
        }
    }

    protected void reassignValuesAndRedrawFormIfNeeded() {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    public com.talbero.framework.metafields.MetafieldIdList getFieldsToIgnore() { return _fieldsToIgnore; }

    public void setFieldsToIgnore(com.talbero.framework.metafields.MetafieldIdList a0) { _fieldsToIgnore = a0; }

    public void setFormAction(com.talbero.framework.presentation.variforms.FormAction inFormAction) { _formAction = inFormAction; }

    public void setFormUiProcessor(com.talbero.framework.presentation.ui.IFormUiProcessor inFormUiProcessor) { _formUiProcessor = inFormUiProcessor; }

    public void setFormWidget(com.talbero.framework.metafields.MetafieldId inFieldId, com.talbero.framework.presentation.ui.ICarinaWidget inWidget) { _formWidgets.put(inFieldId, inWidget); }

    public void setRequestContext(com.talbero.framework.presentation.context.RequestContext inRequestContext) { _requestContext = inRequestContext; }

    public void setValues(com.talbero.framework.util.ValueHolder a0) { _values = a0; }

    public void setVariform(com.talbero.framework.presentation.variforms.Form a0) { _variform = a0; }

    public void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaWidget a0, java.lang.Object a1) {
        if (a0 != null) {
            a0.setValue(a1);
        }
    }

    /** Validates every widget whose field is not ignored. */
    public void validate() throws com.talbero.framework.util.BizViolation {
        for (com.talbero.framework.presentation.ui.ICarinaWidget widget : getFormWidgetsList()) {
            if (_fieldsToIgnore == null || !_fieldsToIgnore.contains(widget.getMetafieldId())) {
                widget.validate();
            }
        }
    }

    /** The form makes a widget for each field usage of its model that it includes and has none for yet. */
    private void createModelWidgets() {
        for (com.talbero.framework.presentation.metafields.FieldUsage usage : _model.getFields()) {
            if (usage.getMetafieldId() != null && !_formWidgets.containsKey(usage.getMetafieldId()) && includeField(usage)) {
                createFormWidget(usage);
            }
        }
    }

    private final com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel _model =
            new com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel() {
                private final java.util.List<com.talbero.framework.presentation.metafields.FieldUsage> _fields =
                        new java.util.ArrayList<com.talbero.framework.presentation.metafields.FieldUsage>();

                public void addFieldUsage(com.talbero.framework.presentation.variforms.api.FormFieldItem a0) {
                    _fields.add(a0);
                    createModelWidgets();
                }

                public java.util.List<com.talbero.framework.presentation.metafields.FieldUsage> getFields() { return _fields; }

                public void removeFieldUsage(com.talbero.framework.presentation.metafields.FieldUsage a0) {
                    _fields.remove(a0);
                    if (a0 != null) {
                        _formWidgets.remove(a0.getMetafieldId());
                    }
                }

                public void setFieldUsages(com.talbero.framework.presentation.metafields.FieldUsage[] a0) {
                    _fields.clear();
                    _fields.addAll(java.util.Arrays.asList(a0));
                    createModelWidgets();
                }

                public void setFields(com.talbero.framework.presentation.metafields.FieldUsage[] a0) { setFieldUsages(a0); }
            };
    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.presentation.ui.ICarinaWidget> _formWidgets =
            new java.util.LinkedHashMap<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.presentation.ui.ICarinaWidget>();
    private final com.talbero.framework.presentation.ui.FormButtonView _formButtonView = new com.talbero.framework.presentation.ui.FormButtonView();
    private com.talbero.framework.presentation.ui.IFormUiProcessor _formUiProcessor;
    private com.talbero.framework.presentation.context.RequestContext _requestContext;
    private com.talbero.framework.presentation.variforms.Form _variform;
    private com.talbero.framework.presentation.variforms.FormAction _formAction;
    private com.talbero.framework.util.ValueHolder _values;
    private java.io.Serializable _entityGkey;
    private com.talbero.framework.metafields.MetafieldIdList _fieldsToIgnore;
}
