// Stand-in for the host platform's com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode: written by hand from the module's calls; plain, in memory.
package com.talbero.community.ulc.server.application.controller.tree;

import java.io.Serializable;

/** One entity shown in an entity tree: its primary key, its display name and the node controller that made it. */
public class EntityTreeNode {

    private final EntityTreeNodeController _nodeController;
    private final Serializable _primaryKey;
    private String _nodeName;

    public EntityTreeNode(EntityTreeNodeController inNodeController, Serializable inPrimaryKey, String inNodeName) {
        _nodeController = inNodeController;
        _primaryKey = inPrimaryKey;
        _nodeName = inNodeName;
    }

    public EntityTreeNodeController getNodeController() { return _nodeController; }

    public Serializable getPrimaryKey() { return _primaryKey; }

    public String getNodeName() { return _nodeName; }

    public void setNodeName(String inNodeName) { _nodeName = inNodeName; }

    public String toString() { return _nodeName; }
}
