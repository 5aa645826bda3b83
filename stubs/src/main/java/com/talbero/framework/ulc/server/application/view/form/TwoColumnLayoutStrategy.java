// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.TwoColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;

import java.util.Map;

/** Labelled fields in two columns, filled left then right, in form order. */
public class TwoColumnLayoutStrategy extends GenericLayoutStrategy {

    protected com.ulcjava.base.application.ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
        boolean left = true;
        for (Object widget : inOrderedFormWidgets.values()) {
            if (left) {
                panel.addLeftFieldAndLabel(((IFormWidget) widget).getMetafieldId());
            } else {
                panel.addRightFieldAndLabel(((IFormWidget) widget).getMetafieldId());
            }
            left = !left;
        }
        return panel.getComponent();
    }
}
