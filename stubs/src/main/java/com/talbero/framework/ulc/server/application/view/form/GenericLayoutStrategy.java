// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;

import java.util.Map;

/** One column of labelled fields, in form order. */
public class GenericLayoutStrategy extends NullSafeLayoutStrategy {

    protected com.ulcjava.base.application.ULCComponent safeLayout(Map inOrderedFormWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
        for (Object widget : inOrderedFormWidgets.values()) {
            panel.addFieldAndLabel(((IFormWidget) widget).getMetafieldId());
        }
        return panel.getComponent();
    }
}
