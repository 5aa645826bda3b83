// Stand-in for the host platform's com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder: a plain shell holding only the members the module calls.
package com.talbero.community.ulc.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;

/** Builds an inspector pane: rows of a field's label and its value, read only. */
public class SimpleInspectorPaneBuilder {

    private final String _title;
    private final boolean _withBorder;
    private final ULCBoxPane _pane = new ULCBoxPane(2, 0);

    public SimpleInspectorPaneBuilder(String inTitle, boolean inWithBorder) {
        _title = inTitle;
        _withBorder = inWithBorder;
    }

    public void addFieldToPane(MetafieldId inFieldId, ValueHolder inValues) {
        Object value = inValues == null ? null : inValues.getFieldValue(inFieldId);
        _pane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inFieldId.getFieldId()));
        _pane.add(ULCBoxPane.BOX_EXPAND_TOP, new ULCLabel(value == null ? "" : value.toString()));
    }

    /** Adds a row of the field; the two flags only concern how the row is drawn. */
    public void addFieldToPane(MetafieldId inFieldId, ValueHolder inValues, boolean inFlag1, boolean inFlag2) {
        addFieldToPane(inFieldId, inValues);
    }

    public void addFillerRow() {
        _pane.add(2, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
    }

    public com.ulcjava.base.application.ULCComponent getComponent() {
        return _withBorder ? com.talbero.framework.ulc.server.application.view.ViewHelper.createTitledBorderPane(_pane, _title) : _pane;
    }
}
