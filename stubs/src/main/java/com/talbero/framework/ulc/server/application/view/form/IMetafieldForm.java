// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.IMetafieldForm: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueHolder;

/** A form: one widget per field, laid out by a layout strategy. */
public interface IMetafieldForm {

    void addFormWidgetFactory(com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory inFactory);

    IFormWidget getFormWidget(MetafieldId inFieldId);

    IFormWidget[] getFormWidgets();

    com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel();

    ILayoutStrategy getLayout();

    void setLayout(ILayoutStrategy inLayout);

    /** The widgets laid out. */
    com.ulcjava.base.application.ULCComponent getComponent();

    ValueHolder getValues();

    /** Sets every widget's value from the holder; null clears them. */
    void setValues(ValueHolder inValues);

    /** The widgets' values that differ from those last set. */
    FieldChanges getFieldChanges();

    void validate() throws com.talbero.framework.util.BizViolation;

    void dispose();
}
