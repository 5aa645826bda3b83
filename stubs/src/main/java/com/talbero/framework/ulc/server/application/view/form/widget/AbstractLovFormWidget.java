// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class AbstractLovFormWidget {

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    public com.talbero.framework.presentation.lovs.Lov getLov() { return null; }

    public java.lang.Object getLovKey() { return null; }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    public java.lang.String getUiValue() { return null; }

    public java.lang.Object getValue() { return null; }

    public void selectSingleChoiceElement() {}

    public void setLovExtraEntry(java.lang.Object a0) {}

    public void setLovKey(com.talbero.argo.presentation.ItineraryLovKey a0) {}

    public void setLovKey(com.talbero.argo.presentation.ParentDependentLovKey a0) {}

    public void setLovKey(com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey a0) {}

    public void setLovKey(com.talbero.framework.presentation.lovs.key.DynamicLovKey a0) {}

    public void setLovKey(com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey a0) {}

    public void setLovKey(com.talbero.framework.presentation.lovs.key.LovKey a0) {}

    public void setLovKey(com.talbero.orders.presentation.EqOrderLovKey a0) {}

    public void setLovKey(java.lang.Object a0) {}

    public void setValue(java.io.Serializable a0) {}

    public void setValue(java.lang.Object a0) {}

    public void setValue(java.lang.Object a0, boolean a1) {}

    public void setValue(java.lang.String a0) {}
}
