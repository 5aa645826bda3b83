/*
 * Builds the gate configuration tree screen. initComponents adds import and two export commands to
 * the actions menu, plus a validate command for users who hold the validate privilege.
 * configureTableView registers a refresh command that clears the tree widget and repaints.
 * reconfigureAddButton rebuilds the Add, Edit and Delete buttons from the selected tree node: it
 * first clears the shared sub-controller menu and every Add listener, then picks labels, drop-down
 * items and a click action according to the node's type. Export sends the selected node's key and
 * entity name to RoadDelegate, then either shows the severe messages or passes the returned XML to
 * XmlFileUtil.
 */
package com.talbero.road.ulc.server.application.ui;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.ui.DefaultArgoConfigurableTreeAwareForm;
import com.talbero.argo.util.XmlFileUtil;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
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
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The ULC form for the Road Gate Configuration Tree screen.  It is treeAware and shows gate configuration
 * entities in a tree.
 */
public class GateConfigTreeAwareForm extends DefaultArgoConfigurableTreeAwareForm {


	//----------------------------------------------------------------------------------------
	//Reconfigures the 'Add' button for the currently selected tree node.
	public void reconfigureAddButton() {
		// The cast requires the selection to be a GateConfigTreeNode, and any other node type
		// throws ClassCastException here; a null selection passes through, and the overload
		// returns early.
		reconfigureAddButton((GateConfigTreeNode) getSelectedNode());
	}

	/**
	 * Initialize components on the form.
	 */
	@Override
	public void initComponents() {
		super.initComponents();


		// Import runs the named business operation on the chosen XML file and passes the reopen
		// key along; the command ignores its arguments and returns null.
		addToActionsMenu(ArgoUserActions.ROD_IMPORT_GATE_CONFIG, new AbstractBaseCommand() {
			public Object execute(@Nullable Map<String, Object> inArguments) {
				XmlFileUtil.importXmlFile("rodImportGateConfiguration",
						RoadBizMetafield.GATE_CONFIGURATION_XML, RoadPropertyKeys.GATE__REOPEN_GATE_CONFIG_TAB);

				return null;
			}

			public String getLabel() {
				return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_IMPORT_GATE_CONFIG);
			}
		});


		addToActionsMenu(ArgoUserActions.ROD_EXPORT_GATE_CONFIG, new AbstractBaseCommand() {
			public Object execute(@Nullable Map<String, Object> inArguments) {
				// Both export entries share exportGateConfiguration, which decides from the passed
				// user action whether to add the EXPORT_FORMAT field change.
				exportGateConfiguration(ArgoUserActions.ROD_EXPORT_GATE_CONFIG);
				return null;
			}

			public String getLabel() {
				return FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_EXPORT_GATE_CONFIG);
			}
		});


		addToActionsMenu(ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX, new AbstractBaseCommand() {
			public Object execute(@Nullable Map<String, Object> inArguments) {
				exportGateConfiguration(ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX);
				return null;
			}

			public String getLabel() {
				return FrameworkPresentationUtils.getTranslation(ArgoPropertyKeys.ARG_EXPORT_SNX);
			}
		});


		// The privilege is checked once, when components are initialized, so the validate entry is
		// either present or absent for the life of the form.
		if (ArgoPrivs.ROAD_VALIDATE_GATE_CONFIGURATION.isAllowed(FrameworkPresentationUtils.getUserContext())) {
			addToActionsMenu(ArgoUserActions.ROD_VALIDATE_GATE_CONFIG, new AbstractBaseCommand() {
				public Object execute(@Nullable Map<String, Object> inArguments) {
					IDefaultArgoTreeAwareNode selectedNode = getSelectedNode();
					// Form ROD093 opens only when the selected node's entity name is
					// GateConfiguration; with any other selection, or none, the command does
					// nothing.
					if (getSelectedNode() != null && "GateConfiguration".equals(selectedNode.getEntityId().getEntityName())) {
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

		HelpManager.getHelp().enableHelpOnButton(getTreeControllerHelpButton(), "ROD060");
	}

	protected void configureTableView() {
		IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
		// The refresh command is put into the shared registry under its user action before
		// addToDisplayMenu refers to that action, and both steps happen before
		// super.configureTableView runs.
		commandRegistry.put(ArgoUserActions.ROD_REFRESH_GATE_CONFIG_VIEW, new AbstractUiEntityCommandFactory() {
			public IUiEntityCommand create() {
				return new AbstractUiEntityCommand(RoadPropertyKeys.REFRESH_GATE_CONFIG_VIEW, null, null, true, true) {
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						// Clearing the controller's tree widget before repaintTreeComponent means
						// the repaint starts from no widget instead of the existing one.
						getTreeFormController().setTreeWidget(null);
						repaintTreeComponent();
					}

				};
			}
		});
		addToDisplayMenu(ArgoUserActions.ROD_REFRESH_GATE_CONFIG_VIEW);
		super.configureTableView();
	}


	private void exportGateConfiguration(final UserAction inUserAction) {

		// With ROD_EXPORT_GATE_CONFIG the field changes stay empty; with
		// ROD_EXPORT_GATE_CONFIG_SNX they carry EXPORT_FORMAT set to SNX.
		FieldChanges fcs = new FieldChanges();
		if (ArgoUserActions.ROD_EXPORT_GATE_CONFIG_SNX.equals(inUserAction)) {
			fcs.setFieldChange(MetafieldIdFactory.valueOf("EXPORT_FORMAT"), "SNX");
		}

		UserContext userContext = PresentationContextUtils.getRequestContext().getUserContext();

		IDefaultArgoTreeAwareNode selectedNode = getSelectedNode();
		if (selectedNode != null) {
			BizResponse response = RoadDelegate.exportGateConfiguration(userContext, selectedNode.getEntityGkey(), fcs,
					selectedNode.getEntityId().getEntityName());
			// A single SEVERE message is enough to treat the export as failed: the severe messages
			// are shown in a dialog and no file is written.
			if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
				Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();

				MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr),
						RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG,
						RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG);

			} else {
				// On success, the XML string is read from the GATE_CONFIGURATION_XML field of the
				// GateConfiguration value object and handed to exportXmlFile.
				ValueHolder vao = response.getValueObject("GateConfiguration");
				assert (vao != null);
				String xml = (String) vao.getFieldValue(RoadBizMetafield.GATE_CONFIGURATION_XML);
				XmlFileUtil.exportXmlFile(xml);
			}
		} else {
			// With nothing selected, no server call is made; a dialog asks the user to select a
			// gate configuration node and uses the same title as a failed export.
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			mc.appendMessage(BizViolation.create(RoadPropertyKeys.GATE__SELECT_GATE_CONFIG_NODE, null));

			MessageDialog.showMessageDialog(mc, RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG,
					RoadPropertyKeys.GATE__ERROR_EXPORTING_CONFIG);
		}
	}

	/**
	 * Configure the add button to work with some specific controller node in Gate configuration TreeForm.
	 *
	 * @param inController gate configuration node
	 */
	private void reconfigureAddButton(GateConfigTreeNode inController) {

		// A null node leaves the buttons and the menu exactly as they were.
		if (inController == null) {
			return;
		}

		// The menu and all Add listeners are cleared first because every branch below adds its own
		// items and click action, so entries from earlier selections would otherwise pile up.
		_subcontrollerMenu.removeAll();

		IActionListener[] listeners = _addButton.getActionListeners();
		if (listeners != null && listeners.length > 0) {
			for (IActionListener listener : listeners) {
				_addButton.removeActionListener(listener);
			}
		}
		String verbAdd = FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_CREATE);
		List list = (inController == null) ? null : inController.getChildren();
		// Add is disabled for transaction type and truck visit stage nodes, reset to the plain
		// create label and stripped of its drop-down; Edit and Delete are still set at the end.
		if (inController instanceof GateConfigStageTranTypeTreeNode
				|| inController instanceof GateConfigStageTruckVisitTreeNode) {
			_addButton.setEnabled(false);
			_addButton.setText(verbAdd);
			_addButton.setDropDownMenu(null);
		} else if (inController instanceof GateConfigOperatorNode) {
			// An operator node with no parent uses its own key as the master reference value;
			// otherwise it uses its parent's key.
			Serializable parentKey;
			if (inController.getParent() == null) {
				parentKey = inController.getEntityGkey();
			} else {
				parentKey = ((GateConfigTreeNode) inController.getParent()).getEntityGkey();
			}

			_addButton.setText(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_ADD_GATE_CONFIG));
			_addButton.setDropDownMenu(null);
			// The overriding execute uses only this command's variform id: it runs a fresh
			// VariformUiCommand with the passed arguments against the form's entity name and a
			// single null key.
			VariformUiCommand command = new VariformUiCommand("ROD054", true) {
				public Object execute(@Nullable Map<String, Object> inArguments) {
					VariformUiCommand command = new VariformUiCommand(getVariformId());
					command.setAttributes(inArguments);
					Form form = FrameworkPresentationUtils.findForm(getVariformId());
					command.execute(form.getEntityId().getEntityName(), new Serializable[]{null});

					return null;
				}
			};

			// The Add listener passes these attributes back into execute through getAttributes,
			// which links the new record to parentKey through GATE_CONFIG_OPERATOR.
			UserAction userAction = UserAction.valueOf("ROD_ADD_GATE_CONFIG");
			command.setUserAction("ROD_ADD_GATE_CONFIG");
			command.setAttribute("userAction", userAction);
			command.setAttribute("masterRefFieldId", RoadField.GATE_CONFIG_OPERATOR);
			command.setAttribute("masterRefFieldValue", parentKey);
			command.setAttribute("entityGkey", null);
			command.setLabel(FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.ROD_ADD_GATE_CONFIG));
			_addButton.addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					command.execute(command.getAttributes());
				}
			});

			enableAddButton();
			_editButton.setEnabled(true);
			_deleteButton.setEnabled(false);
			// This branch returns early, so it sets Edit enabled and Delete disabled itself and
			// skips the shared Edit and Delete update at the end.
			return;
		} else if (inController instanceof GateConfigurationTreeNode) {
			Serializable parentKey = inController.getEntityGkey();
			_addButton.setText(verbAdd + "...");

			// Five stage forms are offered, and each is given the configuration's key as its
			// parent.
			_subcontrollerMenu.add(configureMenuItem(new GateStageVariformUiCommand("ROD044",
					RoadPropertyKeys.ROD_ADD_GATE_STAGE, parentKey)));

			_subcontrollerMenu.add(configureMenuItem(new GateStageVariformUiCommand("APT002",
					RoadPropertyKeys.ROD_ADD_APPT_STAGE, parentKey)));

			_subcontrollerMenu.add(configureMenuItem(new GateStageVariformUiCommand("PRE002",
					RoadPropertyKeys.ROD_ADD_PADV_VSL_STAGE, parentKey)));

			_subcontrollerMenu.add(configureMenuItem(new GateStageVariformUiCommand("PRE004",
					RoadPropertyKeys.ROD_ADD_PADV_RAIL_STAGE, parentKey)));

			_subcontrollerMenu.add(configureMenuItem(new GateStageVariformUiCommand("IFT002",
					RoadPropertyKeys.ROD_ADD_IFT_STAGE, parentKey)));

			_addButton.setDropDownMenu(_subcontrollerMenu);

			// Add is enabled if at least one menu item is enabled; if all five items are disabled,
			// Add stays disabled.
			boolean enableAddButton = false;
			ULCComponent[] components = _subcontrollerMenu.getComponents();
			for (int i = 0; i < components.length; i++) {
				ULCComponent component = components[i];
				enableAddButton = enableAddButton || component.isEnabled();
			}
			_addButton.setEnabled(enableAddButton);
		} else if (inController instanceof GateConfigStageTreeNode) {
			Serializable parentKey = inController.getEntityGkey();
			// PRE002 and PRE004 stage nodes get a single menu item and a direct click action for
			// form PRE006, with the stage key as TRANTYPE_STAGE; other stage nodes get a two-item
			// drop-down instead.
			if (inController.getVariformId().equals("PRE002") || inController.getVariformId().equals("PRE004")) {
				VariformUiCommand command = new VariformUiCommand("PRE006", true);
				command.setAttribute("userAction", FrameworkUserActions.CREATE);
				command.setAttribute("masterRefFieldId", RoadField.TRANTYPE_STAGE);
				command.setAttribute("masterRefFieldValue", parentKey);
				command.setAttribute("entityGkey", null);
				command.setLabel(verbAdd + " Pre-advise Tran Type");
				_subcontrollerMenu.add(configureMenuItem(command));
				_addButton.addActionListener(new AbstractCarinaActionListener() {
					protected void safeActionPerformed(ActionEvent inEvent) {
						// A click runs the command against entity GateConfigPreadviseStage with
						// one null key.
						command.execute("GateConfigPreadviseStage", new Serializable[]{null});
					}
				});
				_addButton.setText(verbAdd + " Pre-advise Tran Type");
				_addButton.setDropDownMenu(null);

			} else {
				_addButton.setText(verbAdd + "...");

				// RoadPresentationUtils chooses the tran type form id from ROD046 and the node's
				// stage type.
				_subcontrollerMenu.add(configureMenuItem(new GateConfigStageTranTypeVariformUiCommand(RoadPresentationUtils.determineVariformIdForTranType("ROD046",
						((GateConfigStageTreeNode) inController).getGateStageTypeEnum()),
						RoadPropertyKeys.ROD_ADD_TRAN_TYPE, RoadField.TRANTYPE_STAGE.getFieldId(), parentKey)));

				// APPT stages use FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE for the truck visit
				// item; every other stage type uses ROD056.
				String variformId = GateStageTypeEnum.APPT.equals(((GateConfigStageTreeNode) inController).getGateStageTypeEnum()) ?
						"FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE" : "ROD056";
				_subcontrollerMenu.add(configureMenuItem(new GateConfigStageTruckVisitVariformUiCommand(variformId,
						RoadPropertyKeys.ROD_ADD_TRUCK_VISIT, RoadField.TVTYPE_STAGE.getFieldId(), parentKey)));

				_addButton.setDropDownMenu(_subcontrollerMenu);
			}

			// Every stage node ends with Add enabled, whichever of the two branches above ran.
			_addButton.setEnabled(true);
		} else {
			// Any node type not matched above gets a disabled Add button with the plain create
			// label and no drop-down.
			_addButton.setEnabled(false);
			_addButton.setText(verbAdd);
			_addButton.setDropDownMenu(null);
		}

		// Delete is disabled for the root node, and Edit follows the selected node's
		// isUpdateAllowed; for example, the root can be edited when it allows updates but can
		// never be deleted.
		_deleteButton.setEnabled(!getSelectedNode().isRootNode());
		_editButton.setEnabled(getSelectedNode().isUpdateAllowed());
	}

	private static final Logger LOGGER =
			Logger.getLogger(GateConfigTreeAwareForm.class);


}
