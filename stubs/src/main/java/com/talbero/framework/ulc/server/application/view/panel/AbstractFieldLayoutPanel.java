// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.AbstractFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;

import java.util.Map;

/** A layout panel placing the widgets of a form's fields, with their labels. */
public abstract class AbstractFieldLayoutPanel extends AbstractLayoutPanel {

    private final Map _widgets;

    protected AbstractFieldLayoutPanel(Map inWidgets) {
        _widgets = inWidgets == null ? java.util.Collections.emptyMap() : inWidgets;
    }

    /** The widget of a field, or null when the form has none. */
    protected IFormWidget getWidget(MetafieldId inFieldId) {
        return (IFormWidget) _widgets.get(inFieldId);
    }

    /** A label naming the field. */
    protected com.ulcjava.base.application.ULCLabel createLabel(MetafieldId inFieldId) {
        return new com.ulcjava.base.application.ULCLabel(inFieldId.getFieldId());
    }
}
