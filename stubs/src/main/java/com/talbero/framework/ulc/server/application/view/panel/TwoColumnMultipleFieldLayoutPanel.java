// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCFiller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Labelled fields in a left and a right column, and fields spanning both below them. */
public class TwoColumnMultipleFieldLayoutPanel extends AbstractFieldLayoutPanel {

    private final List<MetafieldId> _left = new ArrayList<MetafieldId>();
    private final List<MetafieldId> _right = new ArrayList<MetafieldId>();
    private final List<MetafieldId> _spanning = new ArrayList<MetafieldId>();
    private final java.util.Set<MetafieldId> _withoutLabel = new java.util.HashSet<MetafieldId>();
    private final Map<MetafieldId, String> _labels = new java.util.HashMap<MetafieldId, String>();

    public TwoColumnMultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addLeftFieldAndLabel(MetafieldId inFieldId) {
        if (getWidget(inFieldId) != null) {
            _left.add(inFieldId);
        }
    }

    public void addRightFieldAndLabel(MetafieldId inFieldId) {
        if (getWidget(inFieldId) != null) {
            _right.add(inFieldId);
        }
    }

    /** Adds a field to the left column, under the given label text instead of the field's label when one is given. */
    public void addLeftFieldAndLabel(MetafieldId inFieldId, String inLabel) {
        addLeftFieldAndLabel(inFieldId);
        if (inLabel != null) {
            _labels.put(inFieldId, inLabel);
        }
    }

    /** Adds a field to the right column, under the given label text instead of the field's label when one is given. */
    public void addRightFieldAndLabel(MetafieldId inFieldId, String inLabel) {
        addRightFieldAndLabel(inFieldId);
        if (inLabel != null) {
            _labels.put(inFieldId, inLabel);
        }
    }

    public void addLeftFieldWithoutLabel(MetafieldId inFieldId) {
        addLeftFieldAndLabel(inFieldId);
        _withoutLabel.add(inFieldId);
    }

    public void addRightFieldWithoutLabel(MetafieldId inFieldId) {
        addRightFieldAndLabel(inFieldId);
        _withoutLabel.add(inFieldId);
    }

    public void addSpanBothColumnsFieldAndLabel(MetafieldId inFieldId) {
        if (getWidget(inFieldId) != null) {
            _spanning.add(inFieldId);
        }
    }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        ULCBoxPane pane = new ULCBoxPane(4, 0);
        int rows = Math.max(_left.size(), _right.size());
        for (int i = 0; i < rows; i++) {
            addCell(pane, i < _left.size() ? _left.get(i) : null);
            addCell(pane, i < _right.size() ? _right.get(i) : null);
        }
        for (MetafieldId field : _spanning) {
            pane.add(ULCBoxPane.BOX_LEFT_CENTER, createLabel(field));
            pane.add(3, ULCBoxPane.BOX_EXPAND_CENTER, getWidget(field).getComponent());
        }
        return pane;
    }

    private void addCell(ULCBoxPane inPane, MetafieldId inField) {
        if (inField == null) {
            inPane.add(new ULCFiller());
            inPane.add(new ULCFiller());
        } else {
            if (_withoutLabel.contains(inField)) {
                inPane.add(new ULCFiller());
            } else if (_labels.containsKey(inField)) {
                inPane.add(ULCBoxPane.BOX_LEFT_CENTER, new com.ulcjava.base.application.ULCLabel(_labels.get(inField)));
            } else {
                inPane.add(ULCBoxPane.BOX_LEFT_CENTER, createLabel(inField));
            }
            inPane.add(ULCBoxPane.BOX_EXPAND_CENTER, getWidget(inField).getComponent());
        }
    }
}
