// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.CheckBoxFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A check box. */
public class CheckBoxFormWidget extends AbstractFormWidget {

    public CheckBoxFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.ulcjava.base.application.ULCCheckBox();
    }

    protected void internalSetValue(Object inValue) throws com.talbero.framework.util.BizViolation {
        super.internalSetValue(inValue);
        ((com.ulcjava.base.application.ULCCheckBox) getComponent()).setSelected(Boolean.TRUE.equals(inValue));
    }
}
