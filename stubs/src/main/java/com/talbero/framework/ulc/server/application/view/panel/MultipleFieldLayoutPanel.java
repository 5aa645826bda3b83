// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.ulcjava.base.application.ULCBoxPane;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Fields one under the other, each with its label on the left; fields without a widget are left out. */
public class MultipleFieldLayoutPanel extends AbstractFieldLayoutPanel {

    private final List<MetafieldId> _fields = new ArrayList<MetafieldId>();

    public MultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addFieldAndLabel(MetafieldId inFieldId) {
        if (getWidget(inFieldId) != null) {
            _fields.add(inFieldId);
        }
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        ULCBoxPane pane = new ULCBoxPane(2, 0);
        for (MetafieldId field : _fields) {
            IFormWidget widget = getWidget(field);
            pane.add(ULCBoxPane.BOX_LEFT_CENTER, createLabel(field));
            pane.add(ULCBoxPane.BOX_EXPAND_CENTER, widget.getComponent());
        }
        return pane;
    }
}
