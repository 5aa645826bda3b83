// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.ulcjava.base.application.ULCComponent;

/** The widget editing one field of a form. */
public interface IFormWidget {

    MetafieldId getMetafieldId();

    FieldUsage getFieldUsage();

    ULCComponent getComponent();

    /** The label naming the field. */
    ULCComponent getLabel();

    Object getValue();

    void setValue(Object inValue);

    /** Sets the value; the listeners hear of it when asked to. */
    void setValue(Object inValue, boolean inFireEvent);

    /** The value as the user sees it. */
    String getUiValue();

    void setEnabled(boolean inEnabled);

    boolean isEnabled();

    void setVisible(boolean inVisible);

    void setRequired(boolean inRequired);

    boolean isRequired();

    void requestFocus();

    void addFormValueListener(IFormValueListener inListener);

    void removeFormValueListener(IFormValueListener inListener);

    /** Tells the listeners the value changed. */
    void fireEvent();

    void accept(IFormWidgetVisitor inVisitor);

    /** The enabler hears of every change of this widget's value. */
    void attachHasChangedSource(com.ulcjava.base.application.enabler.ULCHasChangedEnabler inHasChangedEnabler);

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    void dispose();
}
