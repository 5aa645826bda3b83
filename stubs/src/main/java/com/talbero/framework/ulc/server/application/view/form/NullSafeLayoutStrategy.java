// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;

import java.util.Collections;
import java.util.Map;

/** A layout strategy that gets an empty map rather than null; the layout is done in safeLayout. */
public abstract class NullSafeLayoutStrategy implements ILayoutStrategy {

    private Map _formWidgets = Collections.emptyMap();

    @SuppressWarnings("unchecked")
    public com.ulcjava.base.application.ULCComponent layout(Map inOrderedFormWidgets) {
        _formWidgets = inOrderedFormWidgets == null ? Collections.emptyMap() : inOrderedFormWidgets;
        return safeLayout(_formWidgets);
    }

    protected abstract com.ulcjava.base.application.ULCComponent safeLayout(Map inOrderedFormWidgets);

    /** The widget of a field in the map being laid out, or null. */
    protected IFormWidget getFormWidget(MetafieldId inFieldId) {
        return (IFormWidget) _formWidgets.get(inFieldId);
    }
}
