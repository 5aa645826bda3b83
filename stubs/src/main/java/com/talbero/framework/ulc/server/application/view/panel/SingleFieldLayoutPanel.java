// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;

import java.util.Map;

/** One field's widget filling the panel, with or without its label. */
public class SingleFieldLayoutPanel extends AbstractFieldLayoutPanel {

    private MetafieldId _field;
    private boolean _withLabel;

    public SingleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void setFieldWithoutLabel(MetafieldId inFieldId) {
        _field = inFieldId;
        _withLabel = false;
    }

    public void setFieldAndLabel(MetafieldId inFieldId) {
        _field = inFieldId;
        _withLabel = true;
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        com.ulcjava.base.application.ULCBorderLayoutPane pane = new com.ulcjava.base.application.ULCBorderLayoutPane();
        IFormWidget widget = _field == null ? null : getWidget(_field);
        if (widget != null) {
            if (_withLabel) {
                pane.add(createLabel(_field), com.ulcjava.base.application.ULCBorderLayoutPane.WEST);
            }
            pane.add(widget.getComponent(), com.ulcjava.base.application.ULCBorderLayoutPane.CENTER);
        }
        return pane;
    }
}
