/*
 * Adds gate configuration actions and add-button behaviour to a configurable tree-aware form.
 * doPostCompose puts import, XML export, SNX export, an optional validate command and a view
 * refresh into the form's menus; both exports go through exportGateConfiguration, which calls
 * RoadDelegate and either writes the returned XML or shows its errors. reconfigureAddButton
 * rebuilds the add button's commands from scratch, choosing them by the class of the selected tree
 * node, then sets whether the edit button is enabled.
 */
package com.talbero.road.zk.view;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.util.XmlFileUtil;
import com.talbero.argo.zk.DefaultArgoConfigurableTreeAwareForm;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.zk.view.ZPopupMenuButton;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.GateConfigOperatorNode;
import com.talbero.road.presentation.GateConfigStageTranTypeTreeNode;
import com.talbero.road.presentation.GateConfigStageTreeNode;
import com.talbero.road.presentation.GateConfigStageTruckVisitTreeNode;
import com.talbero.road.presentation.GateConfigTreeNode;
import com.talbero.road.presentation.GateConfigurationTreeNode;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.presentation.RoadPresentationUtils;
import com.talbero.road.presentation.command.GateConfigStageTranTypeVariformUiCommand;
import com.talbero.road.presentation.command.GateConfigStageTruckVisitVariformUiCommand;
import com.talbero.road.presentation.command.GateStageVariformUiCommand;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class GateConfigTreeAwareForm extends DefaultArgoConfigurableTreeAwareForm {

    @SuppressWarnings("unchecked")
    @Override
    public void doPostCompose() throws BizViolation {
        super.doPostCompose();
        addToActionsMenu(ArgoUserActions.ROD_IMPORT_GATE_CONFIG, new AbstractBaseCommand() {
            @Override
            public Object execute(@Nullable Map<String, Object> inArguments) {
                // Import is delegated to XmlFileUtil, which is given the configuration XML
                // metafield and a property key for the tab to reopen.
                XmlFileUtil.importXmlFile("rodImportGateConfiguration", RoadBizMetafield.GATE_CONFIGURATION_XML, RoadPropertyKeys.GATE__REOPEN_GATE_CONFIG_TAB);
                return null;
            }

            public String getLabel() {
                return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_IMPORT_GATE_CONFIG);
            }
        });

        addToActionsMenu(ArgoUserActions.ROD_EXPORT_GATE_CONFIG, new AbstractBaseCommand() {
            @Override
            public Object execute(@Nullable Map<String, Object> inArguments) {
                // Both export entries share one helper; the user action passed decides whether the
                // export format is SNX.
                exportGateConfiguration(ArgoUserActions.ROD_EXPORT_GATE_CONFIG);
                return null;
            }

            public String getLabel() {
                return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_EXPORT_GATE_CONFIG);
            }
        });

        addToActionsMenu(ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX, new AbstractBaseCommand() {
            @Override
            public Object execute(@Nullable Map<String, Object> inArguments) {
                exportGateConfiguration(ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX);
                return null;
            }

            public String getLabel() {
                return FrameworkPresentationUtils.getTranslation(ArgoPropertyKeys.ARG_EXPORT_SNX);
            }
        });


        // The privilege is checked once, at compose time; users without it never get a validate
        // entry.
        if (ArgoPrivs.ROAD_VALIDATE_GATE_CONFIGURATION.isAllowed(FrameworkPresentationUtils.getUserContext())) {
            addToActionsMenu(ArgoUserActions.ROD_VALIDATE_GATE_CONFIG, new AbstractBaseCommand() {
                @Override
                public Object execute(@Nullable Map<String, Object> inArguments) {
                    IDefaultArgoTreeAwareNode selectedNode = getSelectedNode();
                    // Validation runs only when the selected node is a GateConfiguration entity;
                    // for any other node, or no selection, the command does nothing.
                    if (getSelectedNode() != null && "GateConfiguration".equals(selectedNode.getEntityId().getEntityName())) {
                        // Opens variform ROD093 for the selected configuration's gkey.
                        IEntityCommand command = new VariformUiCommand("ROD093");
                        command.execute("GateConfiguration", new Serializable[]{getSelectedNode().getEntityGkey()});
                    }
                    return null;
                }

                public String getLabel() {
                    return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_VALIDATE_GATE_CONFIG);
                }
            });
        }

        addToDisplayMenu(ArgoUserActions.ROD_REFRESH_GATE_CONFIG_VIEW, new AbstractBaseCommand() {
            @Override
            public Object execute(@Nullable Map<String, Object> inArguments) {
                // The controller's tree widget is cleared before the tree component is repainted.
                getTreeFormController().setTreeWidget(null);
                repaintTreeComponent();
                return null;
            }

            public String getLabel() {
                return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.REFRESH_GATE_CONFIG_VIEW);
            }
        });
    }

    /**
     * The selected node's gkey and entity name identify what is exported; with no selected node a
     * dialog asks for one. SEVERE messages are shown in a dialog and no file is written.
     */
    private void exportGateConfiguration(UserAction inUserAction) {
        FieldChanges fcs = new FieldChanges();
        // Plain XML export sends an empty FieldChanges; only the SNX action adds EXPORT_FORMAT =
        // "SNX".
        if (ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX.equals(inUserAction)) {
            fcs.setFieldChange(MetafieldIdFactory.valueOf("EXPORT_FORMAT"), "SNX");
        }
        UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();
        IDefaultArgoTreeAwareNode selectedNode = getSelectedNode();
        // With no selection the user sees a dialog asking them to pick a node, and RoadDelegate is
        // not called.
        if (selectedNode == null) {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            mc.appendMessage(BizViolation.create(RoadPropertyKeys.GATE__SELECT_GATE_CONFIG_NODE, null));
            MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG, RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG);
            return;
        }
        BizResponse response = RoadDelegate.exportGateConfiguration(userContext, selectedNode.getEntityGkey(), fcs, selectedNode.getEntityId().getEntityName());
        // Any SEVERE message blocks the export; all SEVERE messages are collected into one dialog.
        if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
            @SuppressWarnings("unchecked") Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
            MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr),
                    RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG, RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG);
        } else {
            // On success the response must carry a "GateConfiguration" value object whose XML
            // field is passed to exportXmlFile.
            ValueHolder vao = response.getValueObject("GateConfiguration");
            assert vao != null;
            String xml = (String) vao.getFieldValue(RoadBizMetafield.GATE_CONFIGURATION_XML);
            XmlFileUtil.exportXmlFile(xml);
        }
    }


    /**
     * Help id for the help button on the form.
     */
    public String getHelpId() {
        // Fixed help id, whatever node is selected.
        return "ROD060";
    }

    @Override
    public void reconfigureAddButton() {
        ZPopupMenuButton addButton = getAddButton();
        // A form without an add button is left untouched, including its edit button.
        if (addButton == null) {
            return;
        }

        // Commands from the previous selection are removed so each selection starts from an empty
        // list.
        addButton.removeCommands();

        IDefaultArgoTreeAwareNode inController = getSelectedNode();

        List<IBaseCommand> commands = Lists.newArrayListWithExpectedSize(5);


        // Defaults before the node check: the plain create label and an enabled button. A node
        // that matches no branch below ends with these defaults and no commands.
        String verbAdd = FrameworkPresentationUtils.getTranslation(FrameworkLabelPropertyKeys.LABEL_ACTION_CREATE);

        addButton.setLabel(verbAdd);
        addButton.setDisabled(false);

        //Whether the add button runs a single command directly instead of showing a menu.
        boolean isSingleActionCommand = false;
        // Marks that the edit button was already enabled in the operator branch, so the last step
        // must not overwrite it.
        boolean isGateConfigOperatorNode = false;

        // Transaction type and truck visit nodes get no commands; the button is disabled but
        // labelled with "..." like a menu.
        if (inController instanceof GateConfigStageTranTypeTreeNode || inController instanceof GateConfigStageTruckVisitTreeNode) {
            addButton.setDisabled(true);
            addButton.setLabel(verbAdd + "...");
        } else if (inController instanceof GateConfigOperatorNode) {
            this.getEditButton().setEnabled(true);
            // The operator command is keyed by the parent's gkey, or by the node's own gkey when
            // it has no parent.
            Serializable parentKey = Objects.isNull(inController.getParent()) ? inController.getEntityGkey() : ((GateConfigTreeNode)inController.getParent()).getEntityGkey();
            commands.add(new GateStageVariformUiCommand("ROD054", RoadPropertyKeys.ROD_ADD_GATE_CONFIG, RoadField.GATE_CONFIG_OPERATOR, parentKey));
            isSingleActionCommand = true;
            isGateConfigOperatorNode = true;
        } else if (inController instanceof GateConfigurationTreeNode) {


            Serializable parentKey = inController.getEntityGkey();

            // A configuration node offers five stage types as a menu, all keyed by the
            // configuration's gkey.
            commands.add(new GateStageVariformUiCommand("ROD044", RoadPropertyKeys.ROD_ADD_GATE_STAGE, parentKey));
            commands.add(new GateStageVariformUiCommand("APT002", RoadPropertyKeys.ROD_ADD_APPT_STAGE, parentKey));
            commands.add(new GateStageVariformUiCommand("PRE002", RoadPropertyKeys.ROD_ADD_PADV_VSL_STAGE, parentKey));
            commands.add(new GateStageVariformUiCommand("PRE004", RoadPropertyKeys.ROD_ADD_PADV_RAIL_STAGE, parentKey));

            commands.add(new GateStageVariformUiCommand("IFT002", RoadPropertyKeys.ROD_ADD_IFT_STAGE, parentKey));
            addButton.setLabel(verbAdd + "...");
        } else if (inController instanceof GateConfigStageTreeNode) {

            Serializable parentKey = inController.getEntityGkey();



            // Pre-advise stages (PRE002 vessel, PRE004 rail) get one command that opens PRE006 as
            // a dialog in create mode; the master reference fields link the new record to this
            // stage's gkey.
            if (inController.getVariformId().equals("PRE002") || inController.getVariformId().equals("PRE004"))
            {
                VariformUiCommand command = new VariformUiCommand("PRE006", true);
                command.setLabel(verbAdd + " Pre-advise Tran Type");
                command.setAttribute("userAction", FrameworkUserActions.CREATE);
                command.setAttribute("masterRefFieldId", RoadField.TRANTYPE_STAGE);
                command.setAttribute("masterRefFieldValue", parentKey);
                command.setAttribute("entityGkey", null);
                command.setDestination(DestinationEnum.DIALOG);
                commands.add(command);
                isSingleActionCommand = true;
            } else {
                // Other stages offer a transaction type and a truck visit command; appointment
                // stages use their own truck visit form in place of ROD056.
                String variformId = "ROD056";
                if(GateStageTypeEnum.APPT.equals(((GateConfigStageTreeNode)inController).getGateStageTypeEnum())){
                    variformId = "FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE";
                }

                // The transaction type form id is derived from ROD046 and the stage's type.
                commands.add(new GateConfigStageTranTypeVariformUiCommand(RoadPresentationUtils.determineVariformIdForTranType("ROD046",
                        ((GateConfigStageTreeNode)inController).getGateStageTypeEnum()),
                        RoadPropertyKeys.ROD_ADD_TRAN_TYPE, RoadField.TRANTYPE_STAGE.getFieldId(), parentKey));
                commands.add(new GateConfigStageTruckVisitVariformUiCommand(variformId,
                        RoadPropertyKeys.ROD_ADD_TRUCK_VISIT, RoadField.TVTYPE_STAGE.getFieldId(), parentKey));

                addButton.setLabel(verbAdd + "...");
            }
        }
        
        addButton.setCommands(commands);
        // In single command mode the button runs its one command directly; otherwise it shows the
        // list as a menu.
        addButton.setSingleCommandMode(isSingleActionCommand);
        super.reconfigureAddButton();
        if (!(isGateConfigOperatorNode)) {
            // For every node other than an operator node, the edit button follows the selected
            // node's isUpdateAllowed.
            this.getEditButton().setEnabled(this.getSelectedNode().isUpdateAllowed());
        }

    }


}
