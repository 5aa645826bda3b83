// Stand-in for the host platform's com.talbero.framework.zk.view.AbstractZkFormPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import org.zkoss.zk.ui.Component;

/**
 * A panel of form widgets: initComponents() makes its content (createContentComponent), layoutComponents() places
 * the content; buttons added go to a bar below it.
 */
public abstract class AbstractZkFormPanel extends org.zkoss.zul.Div {

    protected abstract Component createContentComponent();

    public void initComponents() {
        _content = createContentComponent();
    }

    public void layoutComponents() {
        if (_content != null && _content.getParent() != this) {
            insertBefore(_content, _buttons.getParent() == this ? _buttons : null);
        }
    }

    /** Adds that button (a ZK component) to the panel's button bar. */
    public void addButton(com.talbero.framework.presentation.util.UserAction a0, java.lang.Object a1, java.lang.Object a2) {
        if (a1 instanceof Component) {
            _buttons.getRightCellDiv().appendChild((Component) a1);
            if (_buttons.getParent() == null) {
                appendChild(_buttons);
            }
        }
    }

    public Component getContentComponent() { return _content; }

    private Component _content;
    private final ZFormButtons _buttons = new ZFormButtons();
}
