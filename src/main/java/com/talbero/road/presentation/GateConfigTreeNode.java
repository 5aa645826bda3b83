package com.talbero.road.presentation;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController;
import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.table.DefaultTableDefinition;
import com.talbero.framework.presentation.ui.BaseTreeNode;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ITreeObject;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.controller.GateConfigTreeFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Node in the gate configuration tree, representing one entity shown through a form variform.
 */
public class GateConfigTreeNode
        extends BaseTreeNode
        implements ITreeObject, Comparable, IDefaultArgoTreeAwareNode {
    //~ Static fields/initializers ---------------------------------------------------------------

    /**
     * Map form variform to table variform.
     *
     */
    private static Map<String, String> getFormVariformTableVariformMap() {
        // Builds a new mutable map holding the same form-to-table variform pairs as
        // FORM_VARIFORM_TABLE_VARIFORM_MAP.
        Map<String, String> variMap = new HashMap<String, String>();
        variMap.put("ARG049", "ARG048");
        variMap.put("ROD054", "ROD053");
        variMap.put("APT002", "APT001");
        variMap.put("APT004", "APT003");
        variMap.put("PRE002", "PRE001");
        variMap.put("PRE004", "PRE003");
        variMap.put("PRE006", "PRE005");
        variMap.put("IFT002", "IFT001");
        variMap.put("IFT004", "IFT003");
        variMap.put("ROD046", "ROD045");
        variMap.put("FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE", "PRE005");
        variMap.put("FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE", "PRE005");
        variMap.put("ROD056", "ROD055");
        variMap.put("ROD044", "ROD043");
        variMap.put("FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE", "ROD055");
        return variMap;
    }

    /**
     * Keys are form variform ids and values are the table variforms whose visible columns become
     * this node's property fields. Several forms share one table, e.g. both PADV stage forms map
     * to PRE005. The builder rejects duplicate keys, so a repeated key fails when the class loads.
     */
    private static Map<String, String> FORM_VARIFORM_TABLE_VARIFORM_MAP = new ImmutableMap.Builder<String, String>().
            put("ARG049", "ARG048").put("ROD054", "ROD053").put("APT002", "APT001").put("APT004", "APT003")
            .put("PRE002", "PRE001").put("PRE004", "PRE003").put("PRE006", "PRE005")
            .put("FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE", "PRE005").put("FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE",
            "PRE005")
            .put("IFT002", "IFT001").put("IFT004", "IFT003").put("ROD046", "ROD045").put("ROD056", "ROD055")
            .put("ROD044", "ROD043")
            .put("FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE", "ROD055").build();
    /**
     * Entity names shown before the id of a node of a gate stage type, keyed by the stage type's key. Stage types
     * missing here (IN, OUT, or no type) use the translated title of the node's form instead.
     */
    protected static final Map<String, String> STAGE_TYPE_ENTITY_NAME_MAP = new ImmutableMap.Builder<String, String>()
            .put(GateStageTypeEnum.APPT.getKey(), "Appt")
            .put(GateStageTypeEnum.PREADVRAIL.getKey(), "Pre-advise")
            .put(GateStageTypeEnum.PREADVVES.getKey(), "Pre-advise")
            .put(GateStageTypeEnum.IFT.getKey(), "IFT").build();
    /**
     * Entity names of the transaction type nodes below a stage, keyed by the stage type's key: the same names.
     */
    protected static final Map<String, String> STAGE_TRAN_TYPE_ENTITY_NAME_MAP = STAGE_TYPE_ENTITY_NAME_MAP;
    /**
     * A search value containing this character takes the special-character branch in find.
     */
    private static final String BRACE = "[";
    //~ Instance fields --------------------------------------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(GateConfigTreeNode.class);
    private GateStageTypeEnum _gateStageTypeEnum;
    private IFormController _formController;
    private UserAction _userAction;
    private ValueHolder _nodeProperties;
    private final MetafieldIdList _propertyFields;
    private MetafieldId _sortField;
    private boolean _doesShowAll;
    private MetafieldId _naturalKeyFieldId;
    private MetafieldId _pathToParentMetafieldId;

    private Serializable _entityGkey;
    private EntityId _entityId;
    private String _variformId;
    private String _viewVariformId;
    private String _childVariformId;
    private String _childViewVariformId;
    private MetafieldId _parentMetafieldId;
    private Serializable _parentPrimaryKey;
    private Serializable _rootNodePrimaryKey;

    protected String _nodeName;
    private String _nodeDescription; // string to use in the tree to describe the node

    private final Long _orderWithinParent; // used to order nodes (e.g. summary before buckets)
    private Comparable _nodeSortValue; // used to order nodes (e.g. summary before buckets)

    //~ Constructor ------------------------------------------------------------------------------

    /**
     * @param inEntityGkey  the primary key of the entity this node represents
     * @param inLabel       string to display in the tree
     * @param inParentNode  the parent of this node
     * @param inVariformId  a resource file id
     */
    public GateConfigTreeNode(Serializable inEntityGkey,
                              String inLabel,
                              ITreeNode inParentNode,
                              @Nullable String inVariformId,
                              @Nullable String inViewVariformId,
                              String inChildVariformId,
                              String inChildViewVariformid,
                              @Nullable MetafieldId inParentMetafieldId,
                              @Nullable MetafieldId inPathToParentMetafieldId,
                              MetafieldId inNaturalKeyFieldId,
                              MetafieldId inSortFieldId
    ) {
        this(inEntityGkey, inLabel, inParentNode, inVariformId, inViewVariformId,
                inChildVariformId, inChildViewVariformid, inParentMetafieldId, inPathToParentMetafieldId,
                inNaturalKeyFieldId, inSortFieldId, null);
    }

    /**
     * @param inEntityGkey        the primary key of the entity this node represents
     * @param inLabel             string to display in the tree
     * @param inParentNode        the parent of this node
     * @param inVariformId        a resource file id
     * @param inGateStageTypeEnum the gate stage type of this node
     */
    public GateConfigTreeNode(Serializable inEntityGkey,
                              String inLabel,
                              ITreeNode inParentNode,
                              @Nullable String inVariformId,
                              @Nullable String inViewVariformId,
                              String inChildVariformId,
                              String inChildViewVariformid,
                              @Nullable MetafieldId inParentMetafieldId,
                              @Nullable MetafieldId inPathToParentMetafieldId,
                              MetafieldId inNaturalKeyFieldId,
                              MetafieldId inSortFieldId,
                              GateStageTypeEnum inGateStageTypeEnum

    ) {
        // The root is level 0 and every other node sits one level below its parent.
        super(inEntityGkey, inLabel, inParentNode == null ? 0 : inParentNode.getNodeLevel() + 1, inParentNode);

        //  add the new node to its parent, if there is one
        if (inParentNode != null) {
            // The node is added before counting, so its order is its 1-based position among
            // siblings when built. For example, the third child built gets 3 and the root gets 0.
            inParentNode.addChild(this);
            _orderWithinParent = (long)inParentNode.getChildren().size();
        } else { // zero for the root node
            _orderWithinParent = 0L;
        }

        _variformId = inVariformId;
        _viewVariformId = inViewVariformId;
        _parentMetafieldId = inParentMetafieldId;
        _childVariformId = inChildVariformId;
        _childViewVariformId = inChildViewVariformid;
        _pathToParentMetafieldId = inPathToParentMetafieldId;

        _entityGkey = inEntityGkey;
        _naturalKeyFieldId = inNaturalKeyFieldId;
        _sortField = inSortFieldId;
        // The parent must itself be a GateConfigTreeNode, or this cast fails.
        _parentPrimaryKey = (inParentNode == null) ? null : ((GateConfigTreeNode)inParentNode).getEntityGkey();
        // The tree description is the translated title of this node's form, so the variform id has
        // to resolve to a form.
        _nodeDescription = FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm(_variformId)
                                                                                               .getTitle());
        _gateStageTypeEnum = inGateStageTypeEnum;
        _nodeSortValue = _sortField;
        // There is a mapping between form variform and table variform. We need form id to get list of columns for table variform
        if (FORM_VARIFORM_TABLE_VARIFORM_MAP.get(_variformId) != null) {
            TableVariform tableVariform = FrameworkPresentationUtils.findTable(
                    FORM_VARIFORM_TABLE_VARIFORM_MAP.get(_variformId));
            DefaultTableDefinition definition = new DefaultTableDefinition(tableVariform);
            _propertyFields = definition.getVisibleFields(PresentationContextUtils.getRequestContext());
        } else {
            LOGGER.error(String.format("Form variform '%s' is not mapped with table variform", _variformId));
            _propertyFields = new MetafieldIdList();
        }


    }

    public void updateEntityNodeInResponseToUiEvent(Serializable inPrimaryKey,
                                                    String inEntityName) {
        try {
            // The search starts at the root, so any node in the tree can be refreshed from here.
            GateConfigTreeNode node = findNode(getEntityId(), inPrimaryKey);
            if (node == null) {
                LOGGER.error("updateEntityNodeInResponseToUiEvent: could not find node of type " + getEntityId() + " with key " + inPrimaryKey);
                // An unknown key is handed to the add handler, which does nothing unless a
                // subclass overrides it.
                this.addEntityNodeInResponseToUiEvent(inPrimaryKey, inEntityName);
            } else {
                // refresh node info in the node (ValueHolder)
                ValueHolder vh = getNodeValues(inPrimaryKey);
                // Setting the properties also rebuilds the node name from the new values.
                node.setNodeProperties(vh);
                // refresh its display in the tree
                ((GateConfigTreeFormController)getFormController()).resetVariformAndRedraw();
            }
        } catch (BizViolation inBizViolation) {
            MessageDialog.showMessageDialog(
                    inBizViolation,
                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        }

    }

    /*
     Visible fields of the table variform mapped to this node's form variform.
    */
    public MetafieldIdList getPropertyFields() {
        return _propertyFields;
    }

    public String getTableVariformId() {
        return FORM_VARIFORM_TABLE_VARIFORM_MAP.get(_variformId);
    }

    public RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }


    public DomainQuery createQueryForAllEntities() {
        // The entity comes from the child variform, so this query lists the children of this node,
        // not the node's own entity.
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityNameForDq());

        if (getSortFieldId() != null) {
            dq.addDqOrdering(Ordering.asc(getSortFieldId()));
        }

        // Only when a path to the parent is set are the rows limited to children of this node and
        // the natural key field added; otherwise every row of the entity is returned.
        if (null != getPathToParentMetafieldId()) {
            dq.addDqPredicate(PredicateFactory.eq(getPathToParentMetafieldId(), getEntityGkey()))
              .addDqField(getNaturalKeyFieldId())
            ;
        }

        //  some entities' DQs must append an extra "type" field
        if (null != getTypeFieldId()) {
            // Stage entities also need their stage type in the result.
            dq.addDqField(getTypeFieldId());
        }
        // By default only active rows are listed; setDoesShowAll(true) includes obsolete ones as
        // well.
        if (!_doesShowAll) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        dq.setFullLeftOuterJoin(true);

        return dq;
    }

    public VariformUiCommand createUpdateCommand() {
        VariformUiCommand updateCmd =
                new VariformUiCommand(getVariformId()) {

                    public List<Serializable> getSource() {
                        // The command always works on this node's own entity, as a one-element
                        // source list.
                        Serializable parentKey = GateConfigTreeNode.this.getEntityGkey();
                        List<Serializable> source = new ArrayList<Serializable>();
                        source.add(parentKey);
                        return source;
                    }

                    public Map<String, Object> getAttributes() {
                        Map<String, Object> attributes = super.getAttributes();
                        attributes.put("userAction", FrameworkUserActions.UPDATE);
                        attributes.put("iconId", FrameworkIcons.UPDATE_16x16_NORMAL.getName());
                        attributes.put("label", FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_EDIT));
                        return attributes;
                    }

                    public Object execute(@Nullable Map<String, Object> inArguments) {
                        ((AbstractArgoTreeAwareFormController)GateConfigTreeNode.this.getFormController()).handleEditButtonClicked();
                        return null;
                    }
                };
        return updateCmd;
    }

    /**
     * @return String variform to use when this node is updated
     */
    protected String configureVariformForUpdate() {
        return getVariformId();
    }


    public IEntityCommand createDeleteCommand() {
        return new ShowDeleteFormCommand(getVariformId());
    }

    /**
     * @param inValue an object containing a string or object identifying this object
     * @return ITreeNode null if this node does not match, otherwise pointer this this node.
     */
    @Nullable
    public ITreeNode find(Object inValue) {
        // A null search value never matches.
        if (inValue == null) return null;

        // if they have identical comparables, return this node
        if (inValue instanceof Comparable) {
            Comparable comparableSearchValue = (Comparable)inValue;
            if (comparableSearchValue.compareTo(this.getNodeName()) == 0) {
                return this;
            }
        }

        // if their names identical, return this node
        final String treeNodeName = getNodeName();
        if (inValue.equals(treeNodeName)) {
            return this;
        }

        // Handling special characters
        String regex = (String)inValue;
        if (inValue.toString().contains(BRACE)) {
            // Only the pattern takes the quoted form; the plain-text test below and the search of
            // the children keep the value as given.
            regex = Pattern.quote((String)inValue);
            String literal = "\\Q[\\E";
            Pattern p = Pattern.compile(regex);

            Matcher m = p.matcher(literal);
            if (m.find()) {
                // When the quoted pattern matches, any node whose name contains "[" counts as a
                // match.
                if (treeNodeName.toUpperCase().contains(BRACE)) {
                    return this;
                }
            }
        }

        // The search value is compiled as a regular expression, so it must be a String. The test
        // below matches it either as case-insensitive plain text or as a pattern; a value that is
        // no valid pattern is matched as plain text only.
        Matcher m = null;
        try {
            Pattern p = Pattern.compile(regex);
            m = p.matcher(treeNodeName);
        } catch (PatternSyntaxException e) {
            // not a pattern: the plain-text test below decides
        }
        // if found in its name, e.g. "brown" value found in "brown" node, otherwise ignoring case
        if (treeNodeName.toUpperCase().contains(((String)inValue).toUpperCase()) || m != null && m.find()) {
            return this;
        }

        // if any childen have a match, return the first match
        List<ITreeNode> children = getChildren();
        // Depth-first: the first matching descendant in child order wins, and children of other
        // node types are skipped.
        for (ITreeNode treeNode : children) {
            if (treeNode instanceof GateConfigTreeNode) {
                GateConfigTreeNode cfgNode = (GateConfigTreeNode)treeNode;
                ITreeNode found = cfgNode.find(inValue);
                if (found != null) {
                    return found;
                }
            }
        }

        return null; // this child has neither a value that matches nor a child that matches, not found
    }


    // the node is searched for from the root of the tree
    public void deleteEntityNodeInResponseToUiEvent(Serializable inPrimaryKey) {
        // Only the first node with this entity type and key is removed, together with its subtree.
        final GateConfigTreeNode node = findNode(getEntityId(), inPrimaryKey);
        if (node != null) {
            removeNode(node);
        }
    }

    public GateConfigTreeNode findNode(EntityId inEntityId, Serializable inPrimaryKey) {
        return innerFindNode(getRootNode(), inEntityId, inPrimaryKey);
    }

    public GateConfigTreeNode getRootNode() {
        GateConfigTreeNode result = this;
        // The parent chain must end in a node that reports itself as the root, and every node on
        // the way must be a GateConfigTreeNode.
        while (!result.isRootNode()) {
            result = (GateConfigTreeNode)result.getParent();
        }
        return result;
    }

    public GateConfigTreeNode getRoot() {
        GateConfigTreeNode node = this;
        while (true) {
            // This walk ends at the first node with no parent and does not consult isRootNode.
            GateConfigTreeNode parent = (GateConfigTreeNode)node.getParent();
            if (parent == null) {
                //no parent? this is the root node, break out
                return node;
            }
            node = parent;
        }
    }

    public void processErrorMessage(BizResponse inResponse,
                                    PropertyKey inMsgKey) {
        MessageDialog.showMessageDialog(inResponse, null, inMsgKey);
    }


    /**
     * Type field to add to the query for entities that have one.
     *
     * @return the type field, or null if the entity has none
     */
    public MetafieldId getTypeFieldId() {
        // Only GateConfigStage queries carry an extra type field.
        if ("GateConfigStage".equals(getEntityNameForDq())) {
            return RoadField.STAGE_TYPE;
        }
        return null;
    }

    public String getEntityNameForDq() {
        Form form = FrameworkPresentationUtils.findForm(getChildVariformId());
        return form.getEntityId().getEntityName();
    }

    /*
    This node has no child nodes to add.
    */
    public void addChildNodes() {
    }

    public void addChildContextMenu(final List<IBaseCommand> inContextMenu) {
        // Menu order is update, then custom entries, then delete; commands the user is not granted
        // are left out.
        addUpdateContextMenu(this, inContextMenu);
        addCustomChildContextMenu(this, inContextMenu);
        addDeleteContextMenu(this, inContextMenu);
        setContextMenu(inContextMenu);
    }

    public void addCustomChildContextMenu(IDefaultArgoTreeAwareNode inNode, List<IBaseCommand> inContextMenu) {

    }

    protected void addDeleteContextMenu(final GateConfigTreeNode inNode,
                                        final List<IBaseCommand> inContextMenu) {
        if (isDeleteAllowed()) {
            GateConfiNodeDeleteCommand deleteCommand = new GateConfiNodeDeleteCommand();
            deleteCommand.setUserAction("DELETE");
            deleteCommand.setLabel(FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_DELETE));
            inContextMenu.add(deleteCommand);
        }
    }

    protected void addUpdateContextMenu(final GateConfigTreeNode inNode,
                                        final List<IBaseCommand> inContextMenu) {
        if (isUpdateAllowed()) {
            VariformUiCommand updCmd = createUpdateCommand();
            updCmd.setUserAction("UPDATE");
            updCmd.setIconId(FrameworkIcons.UPDATE_16x16_NORMAL.getName());
            inContextMenu.add(updCmd);
        }
    }

    /**
     * Two nodes are equal if they have the same type of entity object & gkey.
     *
     * @param inOther The other object to compare this to.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }

        Object id = this.getEntityGkey();
        if (id == null) {
            return false;
        }

        String entityId = this.getEntityId().getEntityName();
        if (entityId == null) {
            return false;
        }

        if (!(inOther instanceof GateConfigTreeNode)) {
            return false;
        }

        GateConfigTreeNode that = (GateConfigTreeNode)inOther;
        return id.equals(that.getEntityGkey()) && entityId.equals(that.getEntityId().getEntityName());
    }


    public int hashCode() {
        Object id = this.getEntityGkey();
        // Equal nodes share a gkey, so hashing on the gkey alone agrees with equals. A node
        // without a gkey is equal only to itself, so it falls back to the identity hash.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }


    public String toString() {
        return getNodeDescription() +
                " " +
                getEntityId().getEntityName() + ":" + getVariformId() +
                " : " + getEntityGkey();
    }

    public String getText() {
        return getLabel();
    }

    public String getNodeDescription() {
        return _nodeDescription;
    }

    public MetafieldId getSortFieldId() {
        return _sortField;
    }

    public UserAction getUserAction() {
        return _userAction;
    }

    public void setUserAction(UserAction inUserAction) {
        _userAction = inUserAction;
    }

    public IFormController getFormController() {
        // A node without its own controller uses the root's, so the root must have one set.
        return _formController == null ? getRootNode().getFormController() : _formController;
    }

    public void setFormController(IFormController inFormController) {
        _formController = inFormController;
    }

    /**
     * Shows the message in the status bar of the form, if there is one.
     */
    public void setStatusBarMessage(PropertyKey inFailureMessage){
        // Nothing is shown when there is no controller or no UI processor.
        if (getFormController() != null && getFormController().getFormUiProcessor() !=null){
            getFormController().getFormUiProcessor().setStatusBarMessage(inFailureMessage);
        }
    }



    public GateStageTypeEnum getGateStageTypeEnum() {
        return _gateStageTypeEnum;
    }

    /**
     * Note that this node may be hidden deep inside the ancestry somewhere.
     *
     * @param inNode - a node of the same type as this.class
     */
    protected void removeNode(GateConfigTreeNode inNode) {
        // The node must have a parent; the root cannot be removed this way.
        GateConfigTreeNode parent = (GateConfigTreeNode)inNode.getParent();
        List<ITreeNode> children = parent.getChildren();

        // The child list is copied and replaced rather than edited in place. remove uses equals,
        // so the first child with the same gkey and entity name is dropped.
        List<ITreeNode> newChildList = new ArrayList<ITreeNode>(children);
        newChildList.remove(inNode);
        parent.setChildren(newChildList);

        ((GateConfigTreeFormController)getFormController()).getTreeAwareUiProcessor().refreshTreeAndSelectNode(parent);
    }

    // does nothing by default
    public void addEntityNodeInResponseToUiEvent(Serializable inCreatedPrimaryKey,
                                                 String inEntityName) {

    }

    protected void insertNode(GateConfigTreeNode inNode) {
        // A root node has no parent to insert into, so it is left alone.
        if (!inNode.isRootNode()) {
            //  insert the node among its parent's children (will insert it sorted)
            GateConfigTreeNode parent = (GateConfigTreeNode)inNode.getParent();
            insertNode(inNode, parent);
        }
    }

    public void insertNode(GateConfigTreeNode inNewNode, GateConfigTreeNode inParentNode) {
        //  determine the index into its new parent's list of children (will insert it sorted)
        int siblingCount = inParentNode.getChildren().size();
        int insertIndex = siblingCount; // insert at end of list like FIFO if no index found
        // The node goes before the first sibling that compares greater. Ties and an empty list put
        // it at the end, so equal nodes keep their insertion order.
        for (int index = 0; index < siblingCount; ++index) {
            GateConfigTreeNode siblingNode = (GateConfigTreeNode)inParentNode.getChildren().get(index);
            if (inNewNode.compareTo(siblingNode) < 0) {
                insertIndex = index;
                break;
            }
        }

        //  insert the node, adding back into the tree above
        insertNode(inNewNode, inParentNode, insertIndex);
    }

    public void insertNode(GateConfigTreeNode inNewNode, GateConfigTreeNode inParentNode, int inInsertIndex) {

        inParentNode.addChild(inNewNode, inInsertIndex);

        // refresh the tree, select the node
        ((GateConfigTreeFormController)getFormController()).getTreeAwareUiProcessor().refreshTreeAndSelectNode(inNewNode);
    }

    @Nullable
    protected GateConfigTreeNode innerFindNode(GateConfigTreeNode inPriorNode,
                                               EntityId inEntityId,
                                               Serializable inPrimaryKey) {
        // have children so search them for a match
        final List<ITreeNode> children = inPriorNode.getChildren();
        // All direct children are checked before any subtree, so a match nearer the top wins. The
        // starting node itself is never checked.
        if (children != null && !children.isEmpty()) {

            // check our children
            for (final ITreeNode childNode : children) {
                final GateConfigTreeNode node = (GateConfigTreeNode)childNode;
                final EntityId entityId = node.getEntityId();

                // Every child must have a non-null gkey here.
                if (node.getEntityGkey().equals(inPrimaryKey) && entityId.equals(inEntityId)) {
                    return node; // found a match, get out of town!
                }

            }

            // recurse on our children
            for (final ITreeNode childNode : children) {
                final GateConfigTreeNode node = (GateConfigTreeNode)childNode;

                // look to see if this child has a child that matches or if this child matches
                final GateConfigTreeNode foundNode = innerFindNode(node, inEntityId, inPrimaryKey);
                if (foundNode != null) {
                    return foundNode;
                }

            }
        }

        //  node not found
        return null;
    }

    /**
     * Object to use as the sort value for sorting the node amongst its peers in the tree.
     *
     */
    public Comparable getNodeSortValue() {
        return _nodeSortValue;
    }

    public Serializable getRootNodePrimaryKey() {
        return _rootNodePrimaryKey;
    }

    public Long getOrderWithinParent() {
        return _orderWithinParent;
    }


    /**
     * Supports sorting siblings in the tree by order within parent, then by node sort value.
     *
     * @param inObject
     * @return -1 if we are less then, 0 if equal, 1 if greater. as per the Comparable interface.
     */
    public int compareTo(Object inObject) {

        // A non-node argument is logged and treated as equal (0).
        int result = 0;
        if (inObject instanceof GateConfigTreeNode) {
            GateConfigTreeNode other = (GateConfigTreeNode)inObject;

            // performing an ordinal comparison here to position node before/after siblings that are at the same tree level
            result = getOrderWithinParent().compareTo(other.getOrderWithinParent());
            if (result == 0) {
                // sort on natural field
                result = (_nodeSortValue == null) ?
                        -1 : _nodeSortValue.compareTo(other.getNodeSortValue());
            }
        } else {
            LOGGER.error("compareTo: invalid input: " + inObject);
        }
        return result;
    }


    public void createNodeName() {
        // The node properties must be set before this is called; setNodeProperties does that and
        // then calls it. Example: description "Stage" and natural value "IN" give "Stage IN".
        _nodeName = getNodeDescription() + ' ' + getNodeProperties().getFieldValue(getNaturalFieldId());
    }


    /**
     * The natural key identifying this entity.
     *
     * @return MetafieldId of the "natural key identifying this entity."
     */
    protected MetafieldId getNaturalFieldId() {

        // return the node id that the parent wants or nodeId field
        MetafieldId naturalField = ArgoField.OPR_ID;
        // The natural field is the one the parent names; a node without a parent uses the operator
        // id field.
        GateConfigTreeNode parent = (GateConfigTreeNode)getParent();
        if (parent != null) {
            naturalField = parent.getNaturalKeyFieldId();
        }
        return naturalField;

    }


    public ValueHolder getNodeProperties() {
        return _nodeProperties;
    }

    public void setNodeProperties(ValueHolder inProperties) {
        _nodeProperties = inProperties;
        // The name always follows the latest properties, and find relies on that name.
        createNodeName();
    }


    /**
     * Reads the select fields of the entity with the given primary key.
     *
     * @param inPrimaryKey - primary key of the entity
     * @return ValueHolder with the field values
     */
    private ValueHolder getNodeValues(Serializable inPrimaryKey) {
        MetafieldIdList fields = getSelectFields();
        String entityName = getEntityId().getEntityName();
        return FrameworkPresentationUtils.getEntityFieldValues(entityName, inPrimaryKey, fields, false);
    }

    private MetafieldIdList getSelectFields() {
        //Remove duplicate values
        MetafieldIdList fields = new MetafieldIdList();

        if (!fields.contains(getSortFieldId())) {
        }
        // The parent reference field comes first, then the table's visible fields, each taken
        // once.
        MetafieldId parentField = getParentReferenceFieldId();
        if (parentField != null) {
            fields.add(parentField);
        }
        Iterator iterator = _propertyFields.iterator();
        while (iterator.hasNext()) {
            MetafieldId metafieldId = (MetafieldId)iterator.next();
            if (!fields.contains(metafieldId)) {
                fields.add(metafieldId);
            }
        }
        return fields;
    }


    public void setDoesShowAll(boolean inDoesShowAll) {
        this._doesShowAll = inDoesShowAll;
    }


    public boolean getDoesShowAll() {
        return _doesShowAll;
    }

    public boolean isCreateAllowed() {
        return isGrantedBySecurity(FrameworkUserActions.CREATE);
    }

    public boolean isUpdateAllowed() {
        return isGrantedBySecurity(FrameworkUserActions.UPDATE);
    }

    public boolean isDeleteAllowed() {
        return isGrantedBySecurity(FrameworkUserActions.DELETE);
    }

    public boolean isGrantedBySecurity(UserAction inAction) {
        // Permissions are checked against this node's own form variform.
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, getVariformId());
    }

    public String getChildVariformId() {
        return _childVariformId;
    }

    public String getChildViewVariformId() {
        return _childViewVariformId;
    }

    /**
     * Path from the child entities to this node's entity.
     *
     * @return the field used to filter the query for this node's children by this node's key.
     */
    public MetafieldId getPathToParentMetafieldId() {
        return _pathToParentMetafieldId;
    }

    public MetafieldId getNaturalKeyFieldId() {
        return _naturalKeyFieldId;
    }


    public String getVariformId() {
        return _variformId;
    }

    public String getViewVariformId() {
        return _viewVariformId;
    }

    public MetafieldId getParentReferenceFieldId() {
        return _parentMetafieldId;
    }


    public EntityId getEntityId() {
        // Resolved from the form on first use and cached after that.
        if (_entityId == null) {
            _entityId = FrameworkPresentationUtils.findForm(getVariformId()).getEntityId();
        }
        return _entityId;
    }

    public Serializable getEntityGkey() {
        return _entityGkey;
    }

    public Serializable getParentPrimaryKey() {
        return _parentPrimaryKey;
    }


    /**
     * A string describing this node, built by createNodeName.
     *
     * @return the node name, or null before the node properties are set.
     */
    public String getNodeName() {
        return _nodeName;
    }


    /**
     * @param inEntityId
     * @param inPrimaryKey gkey to find
     * @return boolean true if the entity id matches this node's entity type.
     */
    public boolean doesEntityBelong(EntityId inEntityId,
                                    Serializable inPrimaryKey) {
        // Only the entity type is compared; the primary key plays no part.
        return inEntityId.equals(getEntityId());
    }
}
