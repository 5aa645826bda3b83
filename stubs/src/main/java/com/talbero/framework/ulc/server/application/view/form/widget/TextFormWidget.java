// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.TextFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A text field. */
public class TextFormWidget extends AbstractFormWidget {

    public TextFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public TextFormWidget(com.talbero.framework.metafields.MetafieldId inMetafieldId) {
        super(inMetafieldId);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.ulcjava.base.application.ULCTextField();
    }

    protected void internalSetValue(Object inValue) throws com.talbero.framework.util.BizViolation {
        super.internalSetValue(inValue);
        ((com.ulcjava.base.application.ULCTextField) getComponent()).setText(inValue == null ? null : inValue.toString());
    }
}
