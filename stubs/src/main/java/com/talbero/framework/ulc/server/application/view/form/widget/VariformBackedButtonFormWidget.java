// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.VariformBackedButtonFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A button opening a variform that edits the widget's value (value holders). */
public class VariformBackedButtonFormWidget extends AbstractFormWidget {

    public VariformBackedButtonFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        return new com.ulcjava.base.application.ULCButton();
    }

    private Object _value;

    protected Object internalGetValue() { return _value; }

    protected void internalSetValue(Object inValue) { _value = inValue; }

    /** Drops the variform command and controller made for the last value. */
    protected void resetVariformCommandAndController() {}
}
