// Stand-in for the host platform's com.talbero.argo.zk.view.form.inspector.DefaultArgoZkInspectorVariformUiCommandLayoutStrategy: the layout of a ZK inspector form: its fields and its actions menu.
package com.talbero.argo.zk.view.form.inspector;

import com.talbero.framework.presentation.ui.ICarinaWidget;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

/**
 * An inspector shows the form's entity (its source): its fields, one a row (label, component), and the actions menu
 * ("actions"), whose items populateMenus sets up; enableAction enables or disables an action's item (adding it when
 * missing). Draws nothing.
 */
public class DefaultArgoZkInspectorVariformUiCommandLayoutStrategy extends com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy {

    @Override
    public java.lang.Object createComponent() {
        org.zkoss.zul.Vbox box = new org.zkoss.zul.Vbox();
        org.zkoss.zul.Rows rows = new org.zkoss.zul.Rows();
        if (getFormController() != null) {
            for (ICarinaWidget widget : getFormController().getFormWidgetsList()) {
                if (widget.getNativeComponent() instanceof Component && ((Component) widget.getNativeComponent()).getParent() == null) {
                    org.zkoss.zul.Row row = new org.zkoss.zul.Row();
                    if (widget.getWidgetLabel() instanceof Component) {
                        row.appendChild((Component) widget.getWidgetLabel());
                    }
                    row.appendChild((Component) widget.getNativeComponent());
                    rows.appendChild(row);
                }
            }
        }
        org.zkoss.zul.Grid grid = new org.zkoss.zul.Grid();
        grid.appendChild(rows);
        box.appendChild(grid);
        _actionsMenu.setId("actions");
        box.appendChild(_actionsMenu);
        populateMenus();
        return box;
    }

    /** The item of that action is enabled when the flag is true, else disabled. */
    public void enableAction(com.talbero.framework.presentation.util.UserAction a0, java.lang.Boolean a1) {
        Menuitem item = null;
        for (Component child : _actionsMenu.getChildren()) {
            if (a0.getName().equals(((Menuitem) child).getLabel())) {
                item = (Menuitem) child;
            }
        }
        if (item == null) {
            item = new Menuitem(a0.getName());
            _actionsMenu.appendChild(item);
        }
        item.setDisabled(!Boolean.TRUE.equals(a1));
    }

    /** @return the key of the entity the inspector shows */
    public java.io.Serializable getSource() { return getFormController() == null ? null : getFormController().getEntityGkey(); }

    /** Sets the actions menu up; none of its own here. */
    public void populateMenus() {}

    private final Menupopup _actionsMenu = new Menupopup();
}
