// Stand-in for the host platform's com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController: written by hand from the module's calls; plain, in memory.
package com.talbero.community.ulc.server.application.controller.tree;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateEntityNodeFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One level of an entity tree: the entities of one variform (table and form ids), named by the id field,
 * ordered by the sort field and hung below the parent level's entity through the parent field.
 * A node controller registers with its parent controller when made; it keeps the nodes it shows.
 */
public class EntityTreeNodeController {

    private final IEntityTreeController _treeController;
    private final EntityTreeNodeController _parentController;
    private final MetafieldId _nodeIdField;
    private final MetafieldId _nodeSortField;
    private final MetafieldId _nodeParentField;
    private final String _nodeTableId;
    private final String _nodeFormId;
    private final List<EntityTreeNodeController> _childControllers = new ArrayList<EntityTreeNodeController>();
    private final List<EntityTreeNode> _nodes = new ArrayList<EntityTreeNode>();
    private EntityId _entityId;

    public EntityTreeNodeController(IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent,
                                    MetafieldId inNodeIdField, MetafieldId inNodeSortField, MetafieldId inNodeParentField,
                                    String inNodeTableId, String inNodeFormId) {
        _treeController = inTreeController;
        _parentController = inNodeParent;
        _nodeIdField = inNodeIdField;
        _nodeSortField = inNodeSortField;
        _nodeParentField = inNodeParentField;
        _nodeTableId = inNodeTableId;
        _nodeFormId = inNodeFormId;
        if (inNodeParent != null) {
            inNodeParent._childControllers.add(this);
        }
    }

    public IEntityTreeController getEntityTreeController() { return _treeController; }

    public EntityTreeNodeController getParentController() { return _parentController; }

    public List<EntityTreeNodeController> getChildControllers() { return _childControllers; }

    public List<EntityTreeNode> getNodes() { return _nodes; }

    public MetafieldId getNodeIdField() { return _nodeIdField; }

    public MetafieldId getNodeParentField() { return _nodeParentField; }

    public String getNodeTableId() { return _nodeTableId; }

    public String getNodeFormId() { return _nodeFormId; }

    public UserContext getUserContext() {
        return UlcRequestContextFactory.currentUlcRequestContext() == null ? null
                : UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    }

    /** The entity of the node form, read from the form on first use. */
    public EntityId getEntityId() {
        if (_entityId == null && _nodeFormId != null) {
            Form form = ViewHelper.findForm(_nodeFormId);
            if (form != null) {
                _entityId = form.getEntityId();
            }
        }
        return _entityId;
    }

    /** Lists all entities of this level: their id field, in sort field order. */
    protected DomainQuery createQueryForAllEntities() {
        EntityId entityId = getEntityId();
        DomainQuery dq = QueryUtils.createDomainQuery(entityId == null ? null : entityId.getEntityName());
        if (_nodeIdField != null) {
            dq.addDqField(_nodeIdField);
        }
        if (_nodeSortField != null) {
            dq.addDqOrdering(Ordering.asc(_nodeSortField));
        }
        return dq;
    }

    /** Whether a changed entity is shown by this level. */
    protected boolean doesEntityBelong(EntityId inEntityId, Serializable inPrimaryKey) {
        return inEntityId != null && inEntityId.equals(getEntityId());
    }

    public IEntityCommand getCreateCommand(Serializable inParentPrimaryKey) {
        return createCreateCommand(_nodeFormId, inParentPrimaryKey, _nodeParentField);
    }

    public IEntityCommand getUpdateCommand() {
        return createUpdateCommand(_nodeFormId);
    }

    public IEntityCommand getDeleteCommand() {
        return createDeleteCommand(_nodeFormId);
    }

    protected IEntityCommand createCreateCommand(String inFormId, Serializable inParentPrimaryKey, MetafieldId inPathToParent) {
        return inFormId != null ? new ShowCreateEntityNodeFormCommand(inFormId, inParentPrimaryKey, inPathToParent) : null;
    }

    protected IEntityCommand createUpdateCommand(String inFormId) {
        return inFormId != null ? new ShowUpdateFormCommand(inFormId) : null;
    }

    protected IEntityCommand createDeleteCommand(String inFormId) {
        return inFormId != null ? new ShowDeleteFormCommand(inFormId) : null;
    }

    /** Adds a node for a created entity of this level. */
    public EntityTreeNode addEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
        EntityTreeNode node = new EntityTreeNode(this, inPrimaryKey, readNodeName(inPrimaryKey));
        _nodes.add(node);
        return node;
    }

    /** Renames the node of an updated entity of this level, or adds it when it is not shown yet. */
    public void updateEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
        EntityTreeNode node = findNode(inPrimaryKey);
        if (node == null) {
            addEntityNodeInResponseToUiEvent(inPrimaryKey);
        } else {
            node.setNodeName(readNodeName(inPrimaryKey));
        }
    }

    /** Removes the node of a deleted entity of this level. */
    public void deleteEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
        for (Iterator<EntityTreeNode> it = _nodes.iterator(); it.hasNext();) {
            EntityTreeNode node = it.next();
            if (node.getPrimaryKey() != null && node.getPrimaryKey().equals(inPrimaryKey)) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Loads the nodes of this level below a node of the parent level (all of the level's entities at the top level),
     * as the tree does when it shows the parent node's children.
     *
     * @return the nodes, in the level's order
     */
    public List<EntityTreeNode> loadNodes(Serializable inParentPrimaryKey) {
        DomainQuery dq = createQueryForAllEntities();
        if (_nodeParentField != null && inParentPrimaryKey != null) {
            dq.addDqPredicate(com.talbero.framework.portal.query.PredicateFactory.eq(_nodeParentField, inParentPrimaryKey));
        }
        List<EntityTreeNode> loaded = new ArrayList<EntityTreeNode>();
        for (Serializable key : com.talbero.framework.persistence.HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)) {
            EntityTreeNode node = findNode(key);
            if (node == null) {
                node = new EntityTreeNode(this, key, readNodeName(key));
                _nodes.add(node);
            }
            loaded.add(node);
        }
        return loaded;
    }

    public EntityTreeNode findNode(Serializable inPrimaryKey) {
        for (EntityTreeNode node : _nodes) {
            if (node.getPrimaryKey() != null && node.getPrimaryKey().equals(inPrimaryKey)) {
                return node;
            }
        }
        return null;
    }

    private String readNodeName(Serializable inPrimaryKey) {
        EntityId entityId = getEntityId();
        Object name = entityId == null || _nodeIdField == null ? null
                : ViewHelper.getEntityFieldValue(entityId.getEntityName(), inPrimaryKey, _nodeIdField);
        return name == null ? String.valueOf(inPrimaryKey) : name.toString();
    }
}
