// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;

import java.util.ArrayList;
import java.util.List;

/** An inspector: numbered panes of read-only field rows, an actions button, and sub panels below. */
public class ArgoInspectorView {

    private final String _viewId;
    private final List<ULCBoxPane> _panes = new ArrayList<ULCBoxPane>();
    private final List<String> _titles = new ArrayList<String>();
    private final com.talbero.framework.ulc.server.extension.ULCDropDownButton _actionsButton = new com.talbero.framework.ulc.server.extension.ULCDropDownButton();
    private final ULCBoxPane _subPanelPane = new ULCBoxPane(true);

    public ArgoInspectorView(String inViewId) {
        _viewId = inViewId;
    }

    public String getViewId() { return _viewId; }

    public com.talbero.framework.ulc.server.extension.ULCDropDownButton getActionsButton() { return _actionsButton; }

    public void clearPanes() {
        _panes.clear();
        _titles.clear();
    }

    private ULCBoxPane getPane(int inPane) {
        while (_panes.size() <= inPane) {
            _panes.add(new ULCBoxPane(2, 0));
            _titles.add(null);
        }
        return _panes.get(inPane);
    }

    public void setPaneTitle(int inPane, PropertyKey inTitle) {
        getPane(inPane);
        _titles.set(inPane, com.talbero.framework.ulc.server.application.view.ViewHelper.getTranslation(inTitle));
    }

    public String getPaneTitle(int inPane) { return inPane < _titles.size() ? _titles.get(inPane) : null; }

    /** Adds a row: the field's label and its value. */
    public ULCLabel addFieldToPane(int inPane, MetafieldId inFieldId, ValueHolder inValues, boolean inShowIfNull) {
        Object value = inValues == null ? null : inValues.getFieldValue(inFieldId);
        if (value == null && !inShowIfNull) {
            return null;
        }
        ULCLabel valueLabel = new ULCLabel(value == null ? "" : value.toString());
        getPane(inPane).add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inFieldId.getFieldId()));
        getPane(inPane).add(ULCBoxPane.BOX_EXPAND_TOP, valueLabel);
        return valueLabel;
    }

    /** Adds a row whose value is a link. */
    public ULCLinkLabel addLinkedFieldToPane(int inPane, MetafieldId inFieldId, ValueHolder inValues, boolean inShowIfNull) {
        Object value = inValues == null ? null : inValues.getFieldValue(inFieldId);
        ULCLinkLabel link = new ULCLinkLabel(value == null ? "" : value.toString());
        getPane(inPane).add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inFieldId.getFieldId()));
        getPane(inPane).add(ULCBoxPane.BOX_EXPAND_TOP, link);
        return link;
    }

    /** Adds rows for the flex fields of a group of a table, with a title. */
    public void addFlexFieldsByGroup(String inTableId, String inEntityName, java.io.Serializable inPrimaryKey, int inPane, PropertyKey inTitle) {
        setPaneTitle(inPane, inTitle);
    }

    public void addComponent(int inPane, int inSpan, String inAlignment, ULCComponent inComponent) {
        getPane(inPane).add(inSpan, inAlignment, inComponent);
    }

    public void addFillerRow(int inPane) {
        getPane(inPane).add(2, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
    }

    public void addSubPanel(ULCComponent inComponent) { _subPanelPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, inComponent); }

    public void clearSubPanels() { _subPanelPane.removeAll(); }

    public ULCComponent getComponent() {
        ULCBoxPane top = new ULCBoxPane(_panes.size() + 1, 1);
        for (int i = 0; i < _panes.size(); i++) {
            top.add(ULCBoxPane.BOX_EXPAND_TOP, _titles.get(i) == null ? _panes.get(i)
                    : com.talbero.framework.ulc.server.application.view.ViewHelper.createTitledBorderPane(_panes.get(i), _titles.get(i)));
        }
        top.add(ULCBoxPane.BOX_RIGHT_TOP, _actionsButton);
        ULCBoxPane pane = new ULCBoxPane(true);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, top);
        pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, _subPanelPane);
        return pane;
    }
}
