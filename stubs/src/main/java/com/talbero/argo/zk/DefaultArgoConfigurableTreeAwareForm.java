// Stand-in for the host platform's com.talbero.argo.zk.DefaultArgoConfigurableTreeAwareForm: a plain shell holding only the members the module calls.
package com.talbero.argo.zk;

import com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController;
import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupMenuButton;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

/** A ZK tree form of entities with add and edit buttons, an actions menu and a display menu. */
public class DefaultArgoConfigurableTreeAwareForm extends com.talbero.framework.zk.view.ZForm {

    public DefaultArgoConfigurableTreeAwareForm() {
        appendChild(_addButton);
        appendChild(_editButton);
        appendChild(_actionsMenu);
        appendChild(_displayMenu);
    }

    /**
     * The controller is the tree form controller given as the "controller" argument, if any: its tree, built from the
     * stored entities, is drawn (a zul tree "tree", an item per node); selecting an item selects its node and
     * reconfigures the add button.
     */
    @Override
    public void doPostCompose() throws com.talbero.framework.util.BizViolation {
        super.doPostCompose();
        if (getFormController() instanceof AbstractArgoTreeAwareFormController) {
            _treeFormController = (AbstractArgoTreeAwareFormController) getFormController();
            final org.zkoss.zul.Tree tree = new org.zkoss.zul.Tree();
            tree.setId("tree");
            com.talbero.framework.presentation.ui.ITreeNode root = _treeFormController.buildTree();
            if (root != null) {
                tree.appendChild(new org.zkoss.zul.Treechildren());
                addTreeItem(tree.getTreechildren(), root);
            }
            tree.addEventListener(Events.ON_SELECT, new EventListener<Event>() {
                public void onEvent(Event inEvent) {
                    org.zkoss.zul.Treeitem item = tree.getSelectedItem();
                    _treeFormController.setSelectedNode(item == null ? null : (IDefaultArgoTreeAwareNode) item.getValue());
                    reconfigureAddButton();
                }
            });
            appendChild(tree);
        }
    }

    private static void addTreeItem(org.zkoss.zul.Treechildren inParent, com.talbero.framework.presentation.ui.ITreeNode inNode) {
        org.zkoss.zul.Treeitem item = new org.zkoss.zul.Treeitem(inNode.getLabel(), inNode);
        inParent.appendChild(item);
        if (inNode.getChildren() != null && !inNode.getChildren().isEmpty()) {
            item.appendChild(new org.zkoss.zul.Treechildren());
            for (com.talbero.framework.presentation.ui.ITreeNode child : inNode.getChildren()) {
                addTreeItem(item.getTreechildren(), child);
            }
        }
    }

    /** Adds an item running the command to the actions menu. */
    protected void addToActionsMenu(UserAction inAction, IBaseCommand inCommand) {
        _actionsMenu.appendChild(createMenuItem(inAction, inCommand));
    }

    /** Adds an item running the command to the display menu. */
    protected void addToDisplayMenu(UserAction inAction, IBaseCommand inCommand) {
        _displayMenu.appendChild(createMenuItem(inAction, inCommand));
    }

    public Menupopup getActionsMenu() { return _actionsMenu; }

    public Menupopup getDisplayMenu() { return _displayMenu; }

    public ZPopupMenuButton getAddButton() { return _addButton; }

    public ZButton getEditButton() { return _editButton; }

    public IDefaultArgoTreeAwareNode getSelectedNode() { return _treeFormController.getSelectedNode(); }

    public AbstractArgoTreeAwareFormController getTreeFormController() { return _treeFormController; }

    /** Sets up the add button for the selected node: enabled when it has commands. */
    public void reconfigureAddButton() {
        _addButton.setDisabled(_addButton.isDisabled() || _addButton.getCommandMap().isEmpty());
    }

    /** Builds the tree again from the stored entities and draws it anew (no item selected). */
    protected void repaintTreeComponent() {
        com.talbero.framework.presentation.ui.ITreeNode root = _treeFormController.buildTree();
        org.zkoss.zul.Tree tree = (org.zkoss.zul.Tree) getFellowIfAny("tree");
        if (tree != null) {
            if (tree.getTreechildren() != null) {
                tree.getTreechildren().detach();
            }
            if (root != null) {
                tree.appendChild(new org.zkoss.zul.Treechildren());
                addTreeItem(tree.getTreechildren(), root);
            }
        }
    }

    private static Menuitem createMenuItem(UserAction inAction, final IBaseCommand inCommand) {
        Object label = inCommand.getAttribute("label");
        Menuitem item = new Menuitem(label == null ? inAction.getName() : label.toString());
        item.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
            public void onEvent(Event inEvent) {
                inCommand.execute();
            }
        });
        return item;
    }

    private final ZPopupMenuButton _addButton = new ZPopupMenuButton();
    private final ZButton _editButton = new ZButton();
    private final Menupopup _actionsMenu = new Menupopup();
    private final Menupopup _displayMenu = new Menupopup();
    private AbstractArgoTreeAwareFormController _treeFormController = new AbstractArgoTreeAwareFormController();
}
