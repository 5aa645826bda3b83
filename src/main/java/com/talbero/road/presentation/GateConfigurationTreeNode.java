/*
 * Tree node for one gate configuration, with its gate stages as children. Construction at once
 * queries the stages through the crudBizDelegate bean and builds a GateConfigStageTreeNode for
 * each row. Each child's label is a stage-type name, falling back to the translated title of form
 * ROD044, followed by the stage ID. Deletion goes through DeleteGateConfigurationCommand. The
 * context menu offers five add-stage commands tied to this configuration's gkey.
 */
package com.talbero.road.presentation;

import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.BaseTreeNode;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.command.GateStageVariformUiCommand;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GateConfigurationTreeNode extends GateConfigTreeNode {

  public GateConfigurationTreeNode(Serializable inEntityGkey,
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
        inChildVariformId, inChildViewVariformid, inParentMetafieldId,
        inPathToParentMetafieldId, inNaturalKeyFieldId, inSortFieldId);
      // Runs inside the constructor after super has stored the node settings, so stage children
      // are built as soon as the node is created; the returned value is ignored.
      createGateStageNodesToGateConfiguration(this);
  }
    
  @Override
	public String getEntityNameForDq() {
    // Returns the stage entity name rather than a configuration entity name.
    return "GateConfigStage";
	}

	@Override
	public IEntityCommand createDeleteCommand() {
		return new DeleteGateConfigurationCommand(this, getVariformId());
	}
    
  @Override
  public void addCustomChildContextMenu(IDefaultArgoTreeAwareNode inNode, List<IBaseCommand> inContextMenu) {
		// The inNode argument is ignored; the menu items are always built from this node's gkey.
		addGateStageNodes(this, inContextMenu);
	}

	/*
	 * Loads all gate stages of the given gate configuration and creates a child tree node for each of them.
	 * Returns null if the query fails.
	 */
	private BaseTreeNode createGateStageNodesToGateConfiguration(GateConfigTreeNode inGateConfigurationNode){
			RequestContext requestContext = PresentationContextUtils.getRequestContext();
			CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getListableBeanFactory().getBean("crudBizDelegate");
			inGateConfigurationNode.getEntityGkey();
			// Default label prefix, used when a stage has no type or its type key has no entry in
			// STAGE_TYPE_ENTITY_NAME_MAP.
			final String childEntityName = FrameworkPresentationUtils.getTranslation( FrameworkPresentationUtils.findForm("ROD044").getTitle() );
			DomainQuery dq = inGateConfigurationNode.createQueryForAllEntities();
			BizResponse bizResponse = crudDelegate.processQuery(requestContext, dq);

			// When the response carries severe messages, an error dialog and a status bar failure
			// are shown and null is returned. Since the constructor discards the result, the node
			// is then simply left without stage children.
			if(FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, null, null)) {
				MessageDialog.showMessageDialog(null,bizResponse,FrameworkUiPropertyKeys.FAILURE__REQUEST, FrameworkUiPropertyKeys.ERROR__SYSTEM_ERROR);
				ControllerHelper.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__REQUEST);
				return null;
			}
			QueryResult nqr = bizResponse.getQueryResult();
			// Walks result indexes from first to last inclusive. cid and cstageType stay null when
			// a row lacks those fields, so a label can end in the text "null".
			for (int j = nqr.getFirstResult(); j <= nqr.getLastResult(); j++) {
				ValueHolder cvh = nqr.getValueHolder(j);
				String cid = null;
				GateStageTypeEnum cstageType = null;
				if(cvh.getFields().contains(inGateConfigurationNode.getNaturalKeyFieldId())) {
					cid = (String)cvh.getFieldValue(inGateConfigurationNode.getNaturalKeyFieldId());
				}

				if(cvh.getFields().contains(RoadField.STAGE_TYPE)) { 
					cstageType = (GateStageTypeEnum)cvh.getFieldValue(RoadField.STAGE_TYPE);
				}
				// The stage type may be null; the map is looked up by the enum's key.
				String childEntityNameByMap = STAGE_TYPE_ENTITY_NAME_MAP.get(cstageType==null?null:cstageType.getKey());
				// Example: a row with no stage type, or with an unmapped type, gets the ROD044
				// title as prefix; a mapped type gets the map's name instead.
				String derivedChildEntityName = childEntityNameByMap == null ? childEntityName : childEntityNameByMap;
				final Serializable cnodePrimaryKey = cvh.getEntityPrimaryKey();

        // The child is not stored here; it receives this configuration node as parent and a form
        // ID chosen per stage type from base ROD044, while the view and child form IDs are fixed.
        final GateConfigStageTreeNode gateConfigStageNode
                = new GateConfigStageTreeNode(cnodePrimaryKey
            , derivedChildEntityName + " " + cid
            , inGateConfigurationNode
            , RoadPresentationUtils.determineVariformIdForStageType("ROD044",cstageType)
            , "FORM_GATE_CONFIG_STAGE_VIEW_ONLY"
            , "ROD046"
            , "ROD046"
            , RoadField.STAGE_GATE_CONFIG
            , RoadField.TRANTYPE_STAGE
            , RoadField.STAGE_ID
            , RoadField.STAGE_ID
            , cstageType
        );
        // Properties come from the whole row, and the show-all flag is copied so child and parent
        // share the same setting.
        gateConfigStageNode.setNodeProperties(cvh);
				gateConfigStageNode.setDoesShowAll(inGateConfigurationNode.getDoesShowAll());

        final List<IBaseCommand> contextMenu = new LinkedList<>();
				gateConfigStageNode.addChildContextMenu(contextMenu);
			}
			return inGateConfigurationNode;
	}

	/**
	 * The cast requires a GateConfigTreeNode. Each of the five commands opens a different stage
	 * form (ROD044, APT002, PRE002, PRE004, IFT002) with the configuration gkey as parent key.
	 */
	private static void addGateStageNodes(BaseTreeNode inBaseTreeNode, List<IBaseCommand> inContextMenu){		
		final GateConfigTreeNode cfgNode = (GateConfigTreeNode) inBaseTreeNode;
        final Serializable parentKey = cfgNode.getEntityGkey();
		inContextMenu.add(new GateStageVariformUiCommand("ROD044", RoadPropertyKeys.ROD_ADD_GATE_STAGE, parentKey));
		inContextMenu.add(new GateStageVariformUiCommand("APT002", RoadPropertyKeys.ROD_ADD_APPT_STAGE, parentKey));
		inContextMenu.add(new GateStageVariformUiCommand("PRE002", RoadPropertyKeys.ROD_ADD_PADV_VSL_STAGE, parentKey));
		inContextMenu.add(new GateStageVariformUiCommand("PRE004", RoadPropertyKeys.ROD_ADD_PADV_RAIL_STAGE, parentKey));
		inContextMenu.add(new GateStageVariformUiCommand("IFT002", RoadPropertyKeys.ROD_ADD_IFT_STAGE, parentKey));		
	}
}
