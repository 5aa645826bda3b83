/*
 * Builds the configuration tree node for one gate stage and fills it with child nodes for the
 * stage's transaction types and truck visit types. The constructor runs two domain queries through
 * the crud delegate and creates one child node per returned row. Transaction types that have an
 * order come first, and those without one come after them; truck visit types follow. The add
 * entries in the context menu depend on the stage type, and a child created later is inserted
 * through addEntityNodeInResponseToUiEvent. Deleting asks the user to confirm, marks the
 * configuration changed, deletes through RoadDelegate, and then warns if the stage had a menu id.
 */
package com.talbero.road.presentation;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.BaseTreeNode;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.command.GateConfigApptTruckStageVariformUiCommand;
import com.talbero.road.presentation.command.GateConfigTruckStageVariformUiCommand;
import com.talbero.road.presentation.command.GateStageVariformUiCommand;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The overrides below make this node's own query read GateStageTranType rows, keyed by
 * TRAN_TYPE_FORM_ID and sorted by TRANTYPE_ORDER, rather than using the values handed to the
 * constructor.
 */
public class GateConfigStageTreeNode extends GateConfigTreeNode {

    /**
     * Pairs each of five add-stage user actions with a variform id string. The map is immutable,
     * so it cannot be changed at runtime.
     */
    private static final Map<UserAction, String> GATE_CONFIG_STAGE_ID_STAGE_TYPE_USER_ACTION_VARIFORM_MAP
            = ImmutableMap.<UserAction, String>builder()
            .put(ArgoUserActions.ROD_ADD_APPT_STAGE_TRAN_TYPE, "APT004")
            .put(ArgoUserActions.ROD_ADD_PADV_RAIL_STAGE, "FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE")
            .put(ArgoUserActions.ROD_ADD_PADV_VSL_STAGE_TRAN_TYPE, "FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE")
            .put(ArgoUserActions.ROD_ADD_IFT_STAGE_TRAN_TYPE, "IFT004")
            .put(ArgoUserActions.ROD_ADD_GATE_STAGE_TRAN_TYPE, "ROD046").build();

    public GateConfigStageTreeNode(Serializable inEntityGkey, String inLabel, ITreeNode inParentNode,
                                   @Nullable String inVariformId, @Nullable String inViewVariformId, String inChildVariformId,
                                   String inChildViewVariformid, @Nullable MetafieldId inParentMetafieldId,
                                   @Nullable MetafieldId inPathToParentMetafieldId,
                                   MetafieldId inNaturalKeyFieldId,MetafieldId inSortFieldId, GateStageTypeEnum inGateStageTypeEnum) {
        super(inEntityGkey, inLabel,  inParentNode, inVariformId, inViewVariformId, inChildVariformId,
                inChildViewVariformid, inParentMetafieldId,inPathToParentMetafieldId,  inNaturalKeyFieldId,
                inSortFieldId,
                inGateStageTypeEnum);
        // Children are loaded inside the constructor, so this class's overridden query and
        // field-id methods are already in use before construction finishes. The returned node, or
        // null after a failed query, is ignored.
        createTranTypeAndTruckVisitNodes(this);
    }

    @Override
    public IEntityCommand createDeleteCommand() {
        return new ShowDeleteFormCommand(getVariformId()) {
            protected void show(Form inForm, final Serializable[] inPrimaryKeys) {
                String entityName = "GateConfigStage";
                // The menu id is read before the dialog opens and before the delete runs, because
                // the stage record may no longer be readable once it is deleted.
                String menuId = (String) FrameworkPresentationUtils.getEntityFieldValue(entityName, inPrimaryKeys[0], RoadField.STAGE_MENU_ID);
                OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                        // Any answer other than YES, including closing the dialog, only shows the
                        // cancel message and leaves the stage in place.
                        if (!ButtonType.YES.equals(inOption)) {
                            PropertyKey message = getCancelMessage();
                            GateConfigStageTreeNode.this.setStatusBarMessage(message);

                        } else {
                            BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
                            req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), "GateConfigStage");
                            req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), inPrimaryKeys[0]);
                            // The configuration is marked as changed before the delete is
                            // attempted, so it stays marked even when the delete request fails.
                            CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");
                            BizResponse response1 = RoadDelegate.deleteGateConfigStage(GateConfigStageTreeNode.this.getRequestContext().getUserContext(), inPrimaryKeys);
                            if (response1.hasRequestFailed()) {
                                GateConfigStageTreeNode.this.processErrorMessage(response1, RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_STAGE);
                            } else {
                                // The tree node is removed only after a successful delete. On
                                // failure, the error message is shown and the node stays.
                                GateConfigStageTreeNode.this.deleteEntityNodeInResponseToUiEvent(inPrimaryKeys[0]);
                            }
                            // Runs after both the failure branch and the success branch, so a
                            // stage with a menu id always produces the warning.
                            GateConfigStageTreeNode.showWarningIfMenuExisits(menuId);
                        }

                    }
                });
            }
        };
    }

    @Override
    public String getEntityNameForDq() {
        return "GateStageTranType";
    }

    @Override
    public MetafieldId getNaturalKeyFieldId() {
        return RoadCompoundField.TRAN_TYPE_FORM_ID;
    }

    @Override
    public MetafieldId getSortFieldId() {
        return RoadField.TRANTYPE_ORDER;
    }

    @Override
    public MetafieldId getTypeFieldId() {
        return RoadCompoundField.TRAN_TYPE_STAGE_TYPE;
    }

    @Override
    public DomainQuery createQueryForAllEntities() {
        // The base query gets the stage-type and order fields added, because
        // createTranTypeAndTruckVisitNodes reads both from each row. The rows are sorted by form
        // id.
        DomainQuery dq = super.createQueryForAllEntities();
        dq.addDqField(RoadCompoundField.TRAN_TYPE_STAGE_TYPE);
        dq.addDqField(RoadField.TRANTYPE_ORDER);
        dq.addDqOrdering(Ordering.asc(RoadCompoundField.TRAN_TYPE_FORM_ID));
        Object[] stageTypes = {GateStageTypeEnum.IN, GateStageTypeEnum.OUT};
        return dq;
    }
    public DomainQuery createQueryForTrkVisitEntities() {

        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType");
        // In this class getSortFieldId always returns TRANTYPE_ORDER, so the ordering by truck
        // visit form id is always added here.
        if (getSortFieldId() != null ) {
            dq.addDqOrdering(Ordering.asc(RoadCompoundField.TV_TYPE_FORM_ID));
        }
        // The query is limited to truck visit types whose stage is this node's entity only when a
        // path-to-parent field is set. Without one, no stage filter applies and the form id field
        // is not requested explicitly.
        if (getPathToParentMetafieldId() != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadField.TVTYPE_STAGE, this.getEntityGkey())).addDqField(RoadCompoundField.TV_TYPE_FORM_ID);

        }
        dq.addDqField(RoadCompoundField.TV_TYPE_STAGE_TYPE);
        return dq;
    }

    /**
     * IFT, rail pre-advise and vessel pre-advise stages get no truck visit children. Every other
     * stage type, and a null type, returns true.
     */
    public boolean isTruckVisitAllowed() {
        GateStageTypeEnum stageType = this.getGateStageTypeEnum();
       if ( GateStageTypeEnum.IFT.equals(stageType)) {
           return false;
       } else if ( GateStageTypeEnum.PREADVRAIL.equals(stageType)) {
           return false;
       } else if ( GateStageTypeEnum.PREADVVES.equals(stageType)) {
           return false;
       }
        return true;
}

    public boolean isTranTypeAllowed() {
            return true;
}
    /**
     * Called after a stage delete attempt. A null id or a blank one such as "  " (empty once
     * trimmed) shows nothing; otherwise the id fills the warning text.
     */
    static void showWarningIfMenuExisits(String inMenuId) {

        if(inMenuId != null && !inMenuId.trim().isEmpty()) {
            PropertyKey messageKey = PropertyKeyFactory.valueOf(RoadPropertyKeys.GATE_MENU_DOESNT_WORK, new String[]{inMenuId});
            OptionDialog.showWarning(messageKey, messageKey);
        }
    }
    @Override
    public void addEntityNodeInResponseToUiEvent(Serializable inCreatedPrimaryKey, String inEntityName) {
        // Builds a transaction type node or a truck visit node for the newly created record and
        // inserts it under this stage node.
        ITreeNode nodeToInsert = createTranTypeOrTruckVisitNode(inCreatedPrimaryKey, inEntityName);
        insertNode((GateConfigTreeNode)nodeToInsert, this);
    }
    private ITreeNode createTranTypeOrTruckVisitNode(Serializable inPrimaryKey, String inEntityName) {
        // The label prefix comes from the translated title of this node's own variform, adjusted
        // for the stage type on the next lines.
        String childEntityName = FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm(getVariformId()).getTitle());
        //get cid
        String cid = (String)FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, getNaturalKeyFieldId());

        String configureMenuName = RoadPresentationUtils.configureMenuNameBySgtageType(childEntityName, getGateStageTypeEnum());
        // The label is the menu name, a space, and the child's form id. For example, with a menu
        // name "Tran Type" and form id "A1", the label is "Tran Type A1".
        String label = configureMenuName + " " + cid;
        List<IBaseCommand> contextMenu = new LinkedList<>();
        // truck visit node
        if (inEntityName.equals("GateStageTruckVisitType")) {
            GateConfigStageTruckVisitTreeNode gateConfigStageTruckNode = new GateConfigStageTruckVisitTreeNode(inPrimaryKey, label, this,
                    "ROD056", "FORM_GATE_CONFIG_STAGE_TRUCK_TYPE_VIEW_ONLY",
                    "ROD056", "FORM_GATE_CONFIG_STAGE_TRUCK_TYPE_VIEW_ONLY",
                    RoadField.TVTYPE_STAGE, null,RoadCompoundField.TV_TYPE_FORM_ID,RoadCompoundField.TV_TYPE_FORM_ID, getGateStageTypeEnum());
            // Each child gets a fresh, empty list to fill with its own context menu entries.
            gateConfigStageTruckNode.addChildContextMenu(contextMenu);
            return gateConfigStageTruckNode;
        }

        // tran type node
        GateConfigStageTranTypeTreeNode gateConfigStageTranNode = new GateConfigStageTranTypeTreeNode(inPrimaryKey, label, this,
                RoadPresentationUtils.determineVariformIdForTranType("ROD046", getGateStageTypeEnum()), "FORM_GATE_CONFIG_STAGE_TRAN_TYPE_VIEW_ONLY",
                "ROD046", "FORM_GATE_CONFIG_STAGE_TRAN_TYPE_VIEW_ONLY",
                RoadField.TRANTYPE_STAGE, null, RoadCompoundField.TRAN_TYPE_FORM_ID,
                RoadCompoundField.TRAN_TYPE_FORM_ID,
                getGateStageTypeEnum());
        // set child menu;


        gateConfigStageTranNode.addChildContextMenu(contextMenu);
        return gateConfigStageTranNode;
    }



    @Override
    public void addCustomChildContextMenu(IDefaultArgoTreeAwareNode inNode, List<IBaseCommand> inContextMenu) {

        // When no variform resolves for this stage type, the add-transaction-type entry is left
        // out and only the truck visit entries are considered.
        String variformId = RoadPresentationUtils.determineVariformIdForTranType(super.getVariformId(),getGateStageTypeEnum() );
        if (variformId != null) {
            String label = "Add ";
            label += FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm(variformId).getTitle());
            GateStageVariformUiCommand addTranTypeCmd = new GateStageVariformUiCommand(variformId,
                    label, ArgoUserActions.ROD_ADD_TRAN_TYPE.getName(), RoadField.TRANTYPE_STAGE.getFieldId(), this.getEntityGkey());
            inContextMenu.add(addTranTypeCmd);
        }
        addTruckVisitNodes(inNode, inContextMenu);
    }
    private void addTruckVisitNodes(IDefaultArgoTreeAwareNode inNode, List<IBaseCommand> inContextMenu) {
        GateStageTypeEnum stageType = getGateStageTypeEnum();
        // The truck visit commands use the gkey of the node passed in, not the gkey of this node.
        Serializable parentKey = inNode.getEntityGkey();
        // APPT is checked first and gets the appointment truck command. isTruckVisitAllowed would
        // also return true for APPT, but it is only consulted for the other types.
        if (GateStageTypeEnum.APPT.equals(stageType)) {
            inContextMenu.add(new GateConfigApptTruckStageVariformUiCommand(parentKey));
        }  else {
	        if(isTruckVisitAllowed()) {
                inContextMenu.add(new GateConfigTruckStageVariformUiCommand(parentKey));
            }
        }
    }
// Creates tree nodes for the stage's existing child records, i.e. GateStageTranType and GateStageTruckVisitType.
    private BaseTreeNode createTranTypeAndTruckVisitNodes(GateConfigStageTreeNode inConfigStageParentNode) {
        RequestContext requestContext = PresentationContextUtils.getRequestContext();
        // The crud delegate is looked up by bean name from the current request context's bean
        // factory.
        CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getListableBeanFactory().getBean("crudBizDelegate");
        inConfigStageParentNode.getEntityGkey();
        String childEntityName = FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm("ROD046").getTitle());
        DomainQuery dq = inConfigStageParentNode.createQueryForAllEntities();
        BizResponse bizResponse = crudDelegate.processQuery(requestContext, dq);
        // On severe messages, the dialog and the failure status are shown and null is returned
        // before any child node has been created.
        if(FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, (Object)null, (Object)null)) {
            MessageDialog.showMessageDialog((Object)null, bizResponse, FrameworkUiPropertyKeys.FAILURE__REQUEST, FrameworkUiPropertyKeys.ERROR__SYSTEM_ERROR);
            FrameworkPresentationUtils.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__REQUEST);
            return null;
        } else {
            //Tran type
            QueryResult nqr = bizResponse.getQueryResult();
            // Holds the last row index with no order. It stays -1 when every row has an order, and
            // then the second loop runs zero times.
            int defaultIndex = -1;
            for (int j = nqr.getFirstResult(); j <= nqr.getLastResult(); j++) {
                ValueHolder tranVH = nqr.getValueHolder(j);

                Integer tranTypeOrder = null;
                // A row without the sort field, or with a null value in it, is treated as
                // unordered and skipped in this pass.
                if (tranVH.getFields().contains(inConfigStageParentNode.getSortFieldId())) {
                    tranTypeOrder = (Integer)tranVH.getFieldValue(inConfigStageParentNode.getSortFieldId());
                }
                if (tranTypeOrder == null) {
                    defaultIndex = j;
                } else {
                    createTranTypeNodes(tranVH, childEntityName, inConfigStageParentNode);

                }
            }

            // tran types without an order are added last
            for (int j = nqr.getFirstResult(); j <= defaultIndex; j++) {
                ValueHolder tranVH = nqr.getValueHolder(j);
                // Rows that have an order were already created in the first pass, so they are
                // skipped here to avoid duplicate nodes.
                if (tranVH.getFields().contains(inConfigStageParentNode.getSortFieldId())
                        && tranVH.getFieldValue(inConfigStageParentNode.getSortFieldId()) != null) {
                    continue;
                }
                createTranTypeNodes(tranVH, childEntityName, inConfigStageParentNode);
            }
            // truck visit types

           dq = inConfigStageParentNode.createQueryForTrkVisitEntities();
           String trkChildEntityName = FrameworkPresentationUtils.getTranslation(FrameworkPresentationUtils.findForm("ROD056").getTitle());
            bizResponse = crudDelegate.processQuery(requestContext, dq);
            if(FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, (Object)null, (Object)null)) {
                MessageDialog.showMessageDialog((Object)null, bizResponse, FrameworkUiPropertyKeys.FAILURE__REQUEST, FrameworkUiPropertyKeys.ERROR__SYSTEM_ERROR);
                FrameworkPresentationUtils.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__REQUEST);
                // This failure comes after the transaction type nodes have already been created,
                // so those stay while no truck visit nodes are added.
                return null;
            }

            QueryResult trkvResult = bizResponse.getQueryResult();
            for (int j = trkvResult.getFirstResult(); j <= trkvResult.getLastResult(); j++) {
                ValueHolder trkvVH = trkvResult.getValueHolder(j);
                String cid = null;
                GateStageTypeEnum cstageType = null;
                if (trkvVH.getFields().contains(RoadCompoundField.TV_TYPE_FORM_ID)) {
                    cid = (String)trkvVH.getFieldValue(RoadCompoundField.TV_TYPE_FORM_ID);
                }
                if (trkvVH.getFields().contains(RoadCompoundField.TV_TYPE_STAGE_TYPE)) {
                    // The stage type is read from each row rather than taken from this node, and
                    // it drives the choice of variform below.
                    cstageType = (GateStageTypeEnum)trkvVH.getFieldValue(RoadCompoundField.TV_TYPE_STAGE_TYPE);
                }

                Serializable cnodePrimaryKey = trkvVH.getEntityPrimaryKey();
                // Appointment truck visit rows open the appointment variform; every other stage
                // type, including a missing one, uses ROD056.
                String variformId =  GateStageTypeEnum.APPT.equals(cstageType) ? "FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE" : "ROD056";
                // Unlike transaction type labels, the label here uses the plain ROD056 title
                // without the stage-type menu naming, followed by a space and the form id.
                GateConfigStageTruckVisitTreeNode trkTypeNode = new GateConfigStageTruckVisitTreeNode(cnodePrimaryKey, trkChildEntityName+ " " + cid,inConfigStageParentNode,
                        variformId, "FORM_GATE_CONFIG_STAGE_TRUCK_TYPE_VIEW_ONLY",
                        "ROD056", "FORM_GATE_CONFIG_STAGE_TRUCK_TYPE_VIEW_ONLY",
                        RoadField.TVTYPE_STAGE, null,RoadCompoundField.TV_TYPE_FORM_ID,RoadCompoundField.TV_TYPE_FORM_ID, cstageType);
                // Hands the queried row to the node so that it can show the row's values.
                trkTypeNode.setNodeProperties(trkvVH);
                List<IBaseCommand> contextMenu = new LinkedList<>();
                trkTypeNode.addChildContextMenu(contextMenu);
            }

            return inConfigStageParentNode;
        }
    }
    /**
     * Creates one transaction type node under the given stage from a query row. The row's own
     * stage type picks the menu name and the edit variform, and missing fields leave the id and
     * type null.
     */
    private void createTranTypeNodes( ValueHolder inTranVH, String inChildEntityName,
                                      GateConfigStageTreeNode inConfigStageParentNode) {
        String cid = null;
        GateStageTypeEnum cstageType = null;
        if (inTranVH.getFields().contains(inConfigStageParentNode.getNaturalKeyFieldId())) {
            cid = (String)inTranVH.getFieldValue(inConfigStageParentNode.getNaturalKeyFieldId());
        }
        if (inTranVH.getFields().contains(inConfigStageParentNode.getTypeFieldId())) {
            cstageType = (GateStageTypeEnum)inTranVH.getFieldValue(inConfigStageParentNode.getTypeFieldId());
        }
        String childEntityNameByMap = STAGE_TRAN_TYPE_ENTITY_NAME_MAP.get(cstageType == null ? null : cstageType.getKey());
        String configureMenuName = RoadPresentationUtils.configureMenuNameBySgtageType(inChildEntityName, cstageType);
        Serializable cnodePrimaryKey = inTranVH.getEntityPrimaryKey();
        // The sort field passed here is TRANTYPE_ORDER, the field the stage node orders its
        // transaction type rows by.
        GateConfigStageTranTypeTreeNode tranTypenode = new GateConfigStageTranTypeTreeNode(cnodePrimaryKey, configureMenuName+ " " + cid,inConfigStageParentNode,
                RoadPresentationUtils.determineVariformIdForTranType("ROD046", cstageType), "FORM_GATE_CONFIG_STAGE_TRAN_TYPE_VIEW_ONLY",
                "ROD046", "FORM_GATE_CONFIG_STAGE_TRAN_TYPE_VIEW_ONLY",
                RoadField.TRANTYPE_STAGE, null,RoadCompoundField.TRAN_TYPE_FORM_ID,RoadField.TRANTYPE_ORDER, cstageType);
        tranTypenode.setNodeProperties(inTranVH);
        List<IBaseCommand> contextMenu = new LinkedList<>();
        tranTypenode.addChildContextMenu(contextMenu);
    }
}
