// Stand-in for the host platform's com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController: written by hand from the module's calls; plain, in memory.
package com.talbero.community.ulc.server.application.controller.tree;

/** The controller of an entity tree, whose node controllers reach it for the tree's selection. */
public interface IEntityTreeController {

    /** @return the selected node of the tree, or null when nothing is selected */
    EntityTreeNode getSelectedNode();
}
