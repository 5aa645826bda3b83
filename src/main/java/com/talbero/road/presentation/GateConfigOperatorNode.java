/*
 * Builds the tree node for one gate operator and, while it is being constructed, queries the gate
 * configurations that point to that operator and creates one GateConfigurationTreeNode for each
 * row returned, passing this node as the parent. The query comes from createQueryForAllEntities,
 * so its parent filter, sort order and active-only filter decide which children are built. The
 * context menu adds a create command that carries this operator's gkey as the master reference,
 * and deletion of the operator node is not allowed.
 */
package com.talbero.road.presentation;

import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.BaseTreeNode;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GateConfigOperatorNode extends GateConfigTreeNode {

  public GateConfigOperatorNode(Serializable inEntityGkey,
                                String inLabel,
                                ITreeNode inParentNode,
                                @Nullable String inVariformId,
                                @Nullable String inViewVariformId,
                                String inChildVariformId,
                                String inChildViewVariformid,
                                @Nullable MetafieldId inParentMetafieldId,
                                @Nullable MetafieldId inPathToParentMetafieldId,
                                MetafieldId inNaturalKeyFieldId,
                                MetafieldId inSortFieldId) {
    super(inEntityGkey, inLabel, inParentNode, inVariformId, inViewVariformId,
            inChildVariformId, inChildViewVariformid, inParentMetafieldId, inPathToParentMetafieldId, inNaturalKeyFieldId, inSortFieldId);
    // Children are loaded during construction, so the super constructor must already have set the
    // gkey, the metafield ids and the show-all flag that the query reads.
    createGateConfigurationNodesToOperator(this);
  }

  /**
   * The query starts from all GateConfiguration entities, and each optional step is added only
   * when its metafield id is set on this node.
   */
  public DomainQuery createQueryForAllEntities() {
    DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration");

    if (getSortFieldId() != null) {
      dq.addDqOrdering(Ordering.asc(getSortFieldId()));
    }

    // The natural key field is added to the query only together with the parent predicate. When no
    // path-to-parent field is set, rows carry no natural key, and the loop below leaves the label
    // id as null.
    if (getPathToParentMetafieldId() != null) {
      dq.addDqPredicate(PredicateFactory.eq(getPathToParentMetafieldId(), getEntityGkey())).
              addDqField(getNaturalKeyFieldId());
    }
    if (getTypeFieldId() != null) {
      dq.addDqField(getTypeFieldId());
    }
    if (!getDoesShowAll()) { // By default, only active entries are displayed
      dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
    }

    // Full left outer join is set so that rows whose optional references are empty are kept rather
    // than dropped by an inner join.
    dq.setFullLeftOuterJoin(true);
    return dq;
  }

  /**
   * Adds one create entry, with the ROD_ADD_GATE_CONFIG label, user action and create icon, to the
   * menu for this node's children.
   */
  public void addCustomChildContextMenu(IDefaultArgoTreeAwareNode inNode, List<IBaseCommand> inContextMenu)
  {
    VariformUiCommand command = new VariformUiCommand("ROD054")
    {
      // Opens the configured variform as a new record and puts the operator field and this node's
      // gkey into the arguments as the master reference.
      public Object execute(@Nullable Map<String, Object> inArguments) {
        VariformUiCommand command = new VariformUiCommand(getVariformId());
        inArguments.put("masterRefFieldId", RoadField.GATE_CONFIG_OPERATOR);
        inArguments.put("masterRefFieldValue", GateConfigOperatorNode.this.getEntityGkey());
        command.setAttributes(inArguments);
        Form form = FrameworkPresentationUtils.findForm(getVariformId());
        // The single null primary key makes the command open the form for an entity that does not
        // exist yet, named after the entity of the found form.
        command.execute(form.getEntityId().getEntityName(), new Serializable[]{null});
        return null;
      }
    };
    command.setUserAction("ROD_ADD_GATE_CONFIG");
    // The same master reference is also stored as attributes on the menu command itself.
    command.setAttribute("masterRefFieldId", RoadField.GATE_CONFIG_OPERATOR);
    command.setAttribute("masterRefFieldValue", getEntityGkey());
    command.setLabel(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_ADD_GATE_CONFIG));
    command.setAttribute("userAction", "ROD_ADD_GATE_CONFIG");
    command.setAttribute("iconId", FrameworkIcons.CREATE_16x16_NORMAL.getName());
    inContextMenu.add(command);
  }

  /**
   * Operator nodes always refuse deletion.
   */
  public boolean isDeleteAllowed() {
    return false;
  }

  /**
   * Returns the operator node after creating its children, or null when the query reports a severe
   * message.
   */
  private BaseTreeNode createGateConfigurationNodesToOperator(GateConfigOperatorNode inOperatorRootNode) {
    RequestContext requestContext = PresentationContextUtils.getRequestContext();
    CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getListableBeanFactory().getBean("crudBizDelegate");

    Serializable relativeRootNodeEntityGkey = inOperatorRootNode.getEntityGkey();
    // The translated title of form ROD054 is the fallback label prefix when a row's stage type has
    // no entry in the stage-type name map.
    final String entityName = FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm("ROD054").getTitle());

    // Retrieve the gate configurations belonging to this operator node.
    DomainQuery dq = inOperatorRootNode.createQueryForAllEntities();
    BizResponse bizResponse = crudDelegate.processQuery(requestContext, dq);

    // On a severe failure an error dialog and a status bar message are shown, and no child nodes
    // are created.
    if (FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, null, null)) {
      MessageDialog.showMessageDialog(null, bizResponse, FrameworkUiPropertyKeys.FAILURE__REQUEST, FrameworkUiPropertyKeys.ERROR__SYSTEM_ERROR);

      inOperatorRootNode.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__REQUEST);

      return null;
    }

    QueryResult qr = bizResponse.getQueryResult();

    // Both bounds are inclusive, so the loop visits every row index from the first result through
    // the last one.
    for (int i = qr.getFirstResult(); i <= qr.getLastResult(); i++) {
      ValueHolder vh = qr.getValueHolder(i);
      String id = null;
      GateStageTypeEnum pstageType = null;
      // Fields are read only when the row contains them. Otherwise id and stage type stay null.
      if(vh.getFields().contains(inOperatorRootNode.getNaturalKeyFieldId())) {
        id = (String) vh.getFieldValue(inOperatorRootNode.getNaturalKeyFieldId());
      }
      if(vh.getFields().contains(inOperatorRootNode.getTypeFieldId())) {
        pstageType = (GateStageTypeEnum) vh.getFieldValue(inOperatorRootNode.getTypeFieldId());
      }

      // Derive proper node labels for treenode
      String entityNameByMap = STAGE_TYPE_ENTITY_NAME_MAP.get(pstageType == null ? null : pstageType.getKey());
      String derivedEntityName = entityNameByMap == null ? entityName: entityNameByMap;

      Serializable nodePrimaryKey = vh.getEntityPrimaryKey();

      // Each child uses ROD054 forms for the configuration and ROD044 forms for its stages. It is
      // linked upward by the operator field, with stage id and stage order as the child key and
      // sort fields.
      GateConfigurationTreeNode gateConfigNode = new GateConfigurationTreeNode(nodePrimaryKey, derivedEntityName + " " + id, inOperatorRootNode,
              "ROD054", "FORM_GATE_CONFIG_VIEW_ONLY", "ROD044",
              "FORM_GATE_CONFIG_STAGE_VIEW_ONLY", RoadField.GATE_CONFIG_OPERATOR, RoadField.STAGE_GATE_CONFIG, RoadField.STAGE_ID, RoadField.STAGE_ORDER);

      gateConfigNode.setNodeProperties(vh);
      // Children inherit this node's show-all setting, so their own queries apply the same
      // active-only filtering.
      gateConfigNode.setDoesShowAll(inOperatorRootNode.getDoesShowAll());

      List<IBaseCommand> contextMenu = new LinkedList<IBaseCommand>();
      gateConfigNode.addChildContextMenu(contextMenu);

    }

    return inOperatorRootNode;
  }
}
