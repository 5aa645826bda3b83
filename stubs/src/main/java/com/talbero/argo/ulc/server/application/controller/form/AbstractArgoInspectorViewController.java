// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.ulcjava.base.application.ULCMenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An inspector of one entity: {@link #refresh()} defines the fields, reads their values, fills the
 * panes, makes the sub panels and the actions menu.
 */
public abstract class AbstractArgoInspectorViewController {

    protected ArgoInspectorView _view;
    protected final List<IInspectorPanel> _subPanels = new ArrayList<IInspectorPanel>();
    private String _clipboardCopyString;

    public void refresh() {
        defineFields();
        obtainFreshValues();
        _view.clearPanes();
        fillPanes();
        configureInspectorView();
        if (_subPanels.isEmpty()) {
            createSubPanels();
        } else {
            for (IInspectorPanel panel : _subPanels) {
                panel.refresh();
            }
        }
        _view.getActionsButton().getDropDownMenu().removeAll();
        createActionsMenuItems();
    }

    protected abstract void defineFields();

    protected abstract void obtainFreshValues();

    protected abstract void fillPanes();

    protected void configureInspectorView() {}

    protected void createSubPanels() {}

    protected void createActionsMenuItems() {}

    protected abstract String getTitle();

    public com.ulcjava.base.application.ULCComponent getComponent() {
        if (_subPanels.isEmpty() && _view != null) {
            refresh();
        }
        return _view.getComponent();
    }

    public void addSubPanel(IInspectorPanel inPanel) {
        _subPanels.add(inPanel);
        _view.addSubPanel(inPanel.getComponent());
    }

    public String getClipboardCopyString() { return _clipboardCopyString; }

    public void setClipboardCopyString(String inText) { _clipboardCopyString = inText; }

    protected boolean isGrantedBySecurity(UserAction inAction) { return true; }

    /** Whether the user holds the privilege for the action on the entities. */
    protected boolean isActionAllowed(Object inPrivilege, UserAction inAction, String inEntityName, Serializable[] inPrimaryKeys) {
        return isGrantedBySecurity(inAction);
    }

    /** Adds a menu item running the registered command of the action on the entity. */
    protected void addToActionsMenu(Object inSource, final UserAction inAction, final String inEntityName, final Serializable inPrimaryKey) {
        final com.talbero.framework.ulc.server.application.controller.IUiEntityCommand command =
                com.talbero.framework.ulc.server.application.controller.ControllerHelper.getUiEntityCommandRegistry().get(inAction);
        ULCMenuItem item = new ULCMenuItem(command == null ? inAction.getName()
                : com.talbero.framework.ulc.server.application.view.ViewHelper.getTranslation(command.getText()));
        item.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                if (command != null) {
                    command.execute(inEntityName, new Serializable[]{inPrimaryKey});
                }
            }
        });
        _view.getActionsButton().getDropDownMenu().add(item);
    }

    /** The flex field values of the entity, for the table's flex field groups. */
    public com.talbero.framework.util.ValueObject getFlexFields(String inTableId, String inEntityName, Serializable inPrimaryKey) {
        return com.talbero.framework.ulc.server.application.view.ViewHelper.getEntityFieldValues(inEntityName, inPrimaryKey, new com.talbero.framework.metafields.MetafieldIdList(), false);
    }
}
