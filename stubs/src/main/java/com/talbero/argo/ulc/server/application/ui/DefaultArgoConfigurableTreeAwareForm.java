// Stand-in for the host platform's com.talbero.argo.ulc.server.application.ui.DefaultArgoConfigurableTreeAwareForm: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.ui;

import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.extension.ULCDropDownButton;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCMenu;
import com.ulcjava.base.application.ULCMenuItem;

/** A tree of entities with add, edit and delete buttons, an actions menu and a display menu. */
public class DefaultArgoConfigurableTreeAwareForm {

    protected ULCDropDownButton _addButton;
    protected ULCButton _editButton;
    protected ULCButton _deleteButton;
    protected ULCMenu _subcontrollerMenu;
    private final ULCMenu _actionsMenu = new ULCMenu();
    private final ULCMenu _displayMenu = new ULCMenu();
    private final ULCButton _helpButton = com.talbero.framework.ulc.server.application.view.ViewHelper.createHelpButton();
    private com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController _treeFormController =
            new com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController();
    private IDefaultArgoTreeAwareNode _selectedNode;

    /** Makes the buttons and menus, then the actions (see {@link #configureTableView()}). */
    public void initComponents() {
        _addButton = new ULCDropDownButton();
        _editButton = new ULCButton();
        _deleteButton = new ULCButton();
        _subcontrollerMenu = new ULCMenu();
        configureTableView();
    }

    protected void configureTableView() {}

    /** Enables the add button for the selected node. */
    protected void enableAddButton() {
        _addButton.setEnabled(true);
    }

    public IDefaultArgoTreeAwareNode getSelectedNode() { return _selectedNode; }

    public void setSelectedNode(IDefaultArgoTreeAwareNode inNode) { _selectedNode = inNode; }

    public com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController getTreeFormController() { return _treeFormController; }

    public void setTreeFormController(com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController inController) { _treeFormController = inController; }

    /** Builds the tree again. */
    protected void repaintTreeComponent() {}

    public ULCButton getTreeControllerHelpButton() { return _helpButton; }

    /** A menu item running the command. */
    protected ULCMenuItem configureMenuItem(final VariformUiCommand inCommand) {
        ULCMenuItem item = new ULCMenuItem(inCommand.toString());
        item.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                inCommand.execute();
            }
        });
        return item;
    }

    /** Adds an item running the command to the actions menu. */
    protected void addToActionsMenu(UserAction inAction, final AbstractBaseCommand inCommand) {
        ULCMenuItem item = new ULCMenuItem(inAction.getName());
        item.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                inCommand.execute();
            }
        });
        _actionsMenu.add(item);
    }

    /** Adds an item running the registered command of the action to the display menu. */
    protected void addToDisplayMenu(final UserAction inAction) {
        ULCMenuItem item = new ULCMenuItem(inAction.getName());
        item.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                com.talbero.framework.ulc.server.application.controller.IUiEntityCommand command =
                        com.talbero.framework.ulc.server.application.controller.ControllerHelper.getUiEntityCommandRegistry().get(inAction);
                if (command != null) {
                    command.execute(null, null);
                }
            }
        });
        _displayMenu.add(item);
    }

    public ULCMenu getActionsMenu() { return _actionsMenu; }

    public ULCMenu getDisplayMenu() { return _displayMenu; }
}
