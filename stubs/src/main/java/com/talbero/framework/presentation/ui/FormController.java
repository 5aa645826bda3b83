// Stand-in for the host platform's com.talbero.framework.presentation.ui.FormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class FormController extends com.talbero.framework.presentation.ui.BatchValueHolderFormController implements com.talbero.framework.presentation.ui.IFormController {

    public void afterValuesAssigned() {}

    public void beforeRender() {}

    public void configure() {}

    protected void configureButtonPane() {}

    public java.lang.String createFormViewTitle() { return null; }

    protected com.talbero.framework.presentation.ui.ICarinaWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }

    public java.lang.Object createFormWidget(com.talbero.framework.presentation.metafields.FieldUsageImp a0) { return null; }

    public void dispose() {}

    public void enableDefaultButtonEnablers() {}

    public java.lang.Object getApplicationErrorPropertyKey() { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.presentation.ui.CarinaButton getButton(java.lang.Object a0) { return null; }

    public java.util.List<com.talbero.framework.util.ValueHolder> getCurrentSelection() { return null; }

    public java.io.Serializable getEntityGkey() { return null; }

    public java.lang.String getEntityName() { return null; }

    public com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) { return null; }

    public java.lang.Object getFormAction() { return null; }

    public java.lang.Object getFormButtonView() { return null; }

    public boolean getFormUiProcessor() { return false; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget[] getFormWidgets() { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch() { return null; }

    public com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() { return null; }

    public java.lang.Object getParentWindow() { return null; }

    public java.io.Serializable[] getPrimaryKeys() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.talbero.framework.util.ValueHolder getValues() { return null; }

    public java.lang.Object getVariform() { return null; }

    protected boolean includeField(com.talbero.framework.presentation.metafields.FieldUsage a0) { return false; }

    public boolean initForm() { return false; }

    public void onCtrlKeyPressed(int a0) {}

    public void onTabActivation(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    public void onTabDeactivation(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    public void populateData(java.io.Serializable a0) {}

    protected void reassignValuesAndRedrawFormIfNeeded() {}

    public void setAttribute(java.lang.String a0, boolean a1) {}

    public void setAttribute(java.lang.String a0, java.io.Serializable a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Boolean a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    public void setAttribute(java.lang.String a0, java.lang.String a1) {}

    public void setAttribute(java.lang.String a0, java.util.List<java.io.Serializable> a1) {}

    public void setAttribute(java.lang.String a0, java.util.Map<com.talbero.framework.metafields.MetafieldId,java.lang.Object> a1) {}

    public void setFieldsToIgnore(com.talbero.framework.metafields.MetafieldIdList a0) {}

    public void setValues(java.lang.Object a0) {}

    public void setVariform(com.talbero.framework.presentation.variforms.Form a0) {}

    public void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaLovWidget a0, java.lang.Long a1) {}

    public void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaLovWidget a0, java.lang.Object a1) {}

    public void validate() {}
}
