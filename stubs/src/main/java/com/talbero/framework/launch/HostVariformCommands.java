// Stand-in for the host platform's variform screens: runs a module command on a table's selected rows (or opens a form, the gate configuration tree, the lanes table), answers its confirmation, sets up the forms it opens and prints what it showed.
package com.talbero.framework.launch;

import com.talbero.framework.portal.UserContext;
import com.talbero.argo.ulc.server.application.navigation.ArgoNavigationNodes;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.navigation.AbstractSessionLifeCycleListener;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.HostVariforms;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.navigation.NavigationTreeProvider;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.presentation.command.LaneRefreshCommand;
import com.talbero.road.presentation.command.LaunchGateFormCommand;
import com.talbero.road.ulc.server.application.navigation.RoadNavigationNodes;
import java.text.SimpleDateFormat;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.presentation.IAppointmentUiProcessor;
import com.talbero.road.presentation.controller.AppointmentFormController;
import com.talbero.framework.zk.view.ZForm;
import org.zkoss.zul.Window;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.WidgetValuesCollectorCommand;
import com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.IFormUiProcessor;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.argo.util.XmlFileUtil;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.presentation.GateConfigTreeNode;
import com.talbero.road.presentation.controller.GateConfigTreeFormController;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "--ui variform:COMMAND key..." : the table action COMMAND of the module run on the rows of those primary keys, as
 * the host's table does for a selection action: the command is made, given the entity name and the keys
 * (IEntityCommand.execute), a confirmation it asks is answered yes, and the dialogs and messages it showed are printed.
 * An empty selection is not handed to the command: the table answers with the action's own failure message (an action
 * without one, e.g. a menu's, runs on it). "LaunchGateForm GATE_ID STAGE_ID" is the gate form menu item of that stage.
 * Documents the command shows (displayDocument) and XML it exports are printed.
 * A form a command opens (a variform of src/main/resources/variforms, its controller the command's or the one the
 * variform names) is set up and its fields and values printed; "set:FIELD=VALUE" enters a value and "submit" submits
 * it. Also: "form:FORM_ID [KEY | master:KEY]" (a form's own command), "GateConfigTree [NODE_LABEL]" (the tree, and a
 * node's edit form), "LaneRefresh [LANE_KEY set:...]" (the lanes table refreshed after a lane's submit), and
 * "IncludeBizTask"/"ExcludeBizTask", "table:TABLE_ID [ENTITY] [KEY...]" (a table's rows). The screens run in a session whose navigation tree holds the gate stage nodes.
 */
public class HostVariformCommands {

    /** One table action: the command class, the entity of the table's rows, the action's failure message. */
    private static final class Action {
        private final String _commandClass;
        private final String _entityName;
        private final Object _failureKey;

        private Action(String inCommandClass, String inEntityName, Object inFailureKey) {
            _commandClass = inCommandClass;
            _entityName = inEntityName;
            _failureKey = inFailureKey;
        }
    }

    private static final String COMMANDS = "com.talbero.road.presentation.command.";
    private static final Map<String, Action> ACTIONS = new LinkedHashMap<String, Action>();

    static {
        ACTIONS.put("CancelTruckVisit", new Action(COMMANDS + "CancelTruckVisitCommand", "TruckVisitDetails", RoadPropertyKeys.CANCEL_TRUCK_VISIT_FAILED));
        ACTIONS.put("CloseTruckVisit", new Action(COMMANDS + "CloseTruckVisitCommand", "TruckVisitDetails", RoadPropertyKeys.CLOSE_TRUCK_VISIT_FAILED));
        ACTIONS.put("ClearLane", new Action(COMMANDS + "ClearTruckVisitFromLaneCommand", "GateLane", RoadPropertyKeys.GATE__CLEAR_TV_FAILED));
        ACTIONS.put("SendToTrouble", new Action(COMMANDS + "SendToTroubleCommand", "GateLane", RoadPropertyKeys.LABEL_ACTION_TROUBLE));
        ACTIONS.put("ResolveTrouble", new Action(COMMANDS + "ResolveTruckVisitTroubleCommand", "TruckVisitDetails", RoadPropertyKeys.LABEL_ACTION_TROUBLE));
        ACTIONS.put("ReprintTruckVisitDocument", new Action(COMMANDS + "ReprintTruckVisitDocumentCommand", "TruckVisitDetails", RoadPropertyKeys.REPRINT_TRUCK_VISIT_FAILED));
        ACTIONS.put("CancelTransaction", new Action(COMMANDS + "CancelTransactionCommand", "TruckTransaction", RoadPropertyKeys.CANCEL_TRANSACTION_FAILED));
        ACTIONS.put("ReprintTransaction", new Action(COMMANDS + "ReprintTransactionBaseCommand", "TruckTransaction", RoadPropertyKeys.REPRINT_TRANSACTION_FAILED));
        ACTIONS.put("CreateTruckVisitAppointmentForGateAppointments", new Action(COMMANDS + "CreateTruckVisitAppointmentForGateAppointmentsCommand",
                "GateAppointment", RoadApptsPropertyKeys.TRAN_APPOINTMENT_ALREADY_ASSOCIATED));
        ACTIONS.put("FixScanSet", new Action(COMMANDS + "FixScanSetCommand", "GateLane", RoadPropertyKeys.LABEL_FIX_SCANS));
        ACTIONS.put("PullTruckForward", new Action(COMMANDS + "PullTruckForwardCommand", "GateLane", RoadPropertyKeys.LABEL_PULL_FORWARD));
        ACTIONS.put("ResetPedestal", new Action(COMMANDS + "ResetPedestalCommand", "GateLane", RoadPropertyKeys.RESET_PEDESTAL_FAILED));
        ACTIONS.put("RetryAutoGate", new Action(COMMANDS + "RetryAutoGateCommand", "GateLane", RoadPropertyKeys.LABEL_RETRY_AUTOGATE));
        ACTIONS.put("ShowTruckVisitErrors", new Action(COMMANDS + "ShowTruckVisitErrorsCommand", "GateLane", RoadPropertyKeys.LABEL_TROUBLE_MESSAGES));
        ACTIONS.put("OpenGateStage", new Action(COMMANDS + "OpenGateStageCommand", "GateLane", RoadPropertyKeys.LABEL_OPEN_STAGE));
        ACTIONS.put("ViewImages", new Action(COMMANDS + "ViewImagesCommand", "GateLane", RoadPropertyKeys.GATE__IMAGE_VIEWER));
        ACTIONS.put("ViewTruckVisitImages", new Action(COMMANDS + "ViewTruckVisitImagesCommand", "TruckVisitImage", RoadPropertyKeys.GATE__IMAGE_VIEWER));
        ACTIONS.put("ArchiveTvdViewImage", new Action(COMMANDS + "ArchiveTvdViewImageCommand", "ArchiveTruckVisitImage", RoadPropertyKeys.GATE__IMAGE_VIEWER));
        ACTIONS.put("CloseTransaction", new Action(COMMANDS + "CloseTransactionFormCommand", "TruckTransaction", RoadPropertyKeys.CLOSE_TRANSACTION_FAILED));
        ACTIONS.put("ExportTranDocumentXml", new Action(COMMANDS + "ExportTranDocumentXmlBaseCommand", "Document", RoadPropertyKeys.GATE__XML_DATA_RETRIEVAL));
        ACTIONS.put("ReprintTranDocument", new Action(COMMANDS + "ReprintTranDocumentBaseCommand", "Document", RoadPropertyKeys.REPRINT_TRANSACTION_FAILED));
        ACTIONS.put("DisassociateTruckVisitAppointment", new Action(COMMANDS + "TruckVisitDisAssociateAppointmentCommand", "GateAppointment",
                RoadApptsPropertyKeys.DISASSOCIATE_TRUCK_VISIT_APPOINTMENT));
        ACTIONS.put("CancelChargeableAppointmentEvent", new Action(COMMANDS + "CancelChargeableAppointmentEventCommand", "ChargeableAppointmentEvent",
                FrameworkUiPropertyKeys.LABEL__NOTHING_DELETED));
        // no failure message: the command itself answers an empty selection (the extractor's count), or needs none (a menu's)
        ACTIONS.put("ExtractAppointmentEvents", new Action(COMMANDS + "ExtractAppointmentEventsCommand", "GateAppointment", null));
        ACTIONS.put("LaunchGateForm", new Action(COMMANDS + "LaunchGateFormCommand", null, null));
        ACTIONS.put("LaunchGateConfigTreeForm", new Action(COMMANDS + "LaunchGateConfigTreeFormCommand", null, null));
    }

    /** The dialog tables a form's listener opens (a choice among rows): table id, then the command its selection runs. */
    private static final Map<String, String> DIALOG_ACTIONS = new LinkedHashMap<String, String>();

    static {
        DIALOG_ACTIONS.put("DUPLICATE_BOOKING_TABLE", COMMANDS + "SelectDuplicateBookingCommand");
    }

    private final PrintStream _out;
    private final UserContext _userContext;

    public HostVariformCommands(PrintStream inOut, UserContext inUserContext) {
        _out = inOut;
        _userContext = inUserContext;
    }

    /** @return the names of the table actions */
    public static List<String> getActionNames() {
        return new ArrayList<String>(ACTIONS.keySet());
    }

    /**
     * Runs the action on those keys (digits are gkeys).
     *
     * @return the lines printed: the dialogs and messages the command showed
     */
    public List<String> run(String inName, List<String> inArgs) throws Exception {
        List<String> shown = new ArrayList<String>();
        List<String> inKeys = new ArrayList<String>();
        List<String> events = new ArrayList<String>();
        for (String arg : inArgs) {
            (arg.startsWith("set:") || arg.startsWith("select:") || "submit".equals(arg) ? events : inKeys).add(arg);
        }
        if ("IncludeBizTask".equals(inName) || "ExcludeBizTask".equals(inName)) {
            return runBizTaskAction(inName, inKeys, shown);
        }
        if ("GateConfigTree".equals(inName)) {
            return runGateConfigTree(inKeys, events, shown);
        }
        if ("LaneRefresh".equals(inName)) {
            return runLaneRefresh(inKeys, events, shown);
        }
        if (inName.startsWith("table:")) {
            return runTable(inName.substring("table:".length()), inKeys, shown);
        }
        if (inName.startsWith("form:")) {
            return runForm(inName.substring("form:".length()), inKeys, events, shown);
        }
        Action action = ACTIONS.get(inName);
        if (action == null) {
            _out.println("variform:" + inName + ": no such command; the commands are " + ACTIONS.keySet()
                    + " and IncludeBizTask, ExcludeBizTask, GateConfigTree, LaneRefresh, form:FORM_ID, table:TABLE_ID");
            return shown;
        }
        Serializable[] keys = new Serializable[inKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = inKeys.get(i).matches("-?[0-9]+") ? (Serializable) Long.valueOf(inKeys.get(i)) : inKeys.get(i);
        }
        _out.println("== variform " + inName + " on " + action._entityName + " " + Arrays.toString(keys));
        if (keys.length == 0 && action._failureKey != null) {
            show(shown, "message " + FrameworkPresentationUtils.getTranslation(action._failureKey));
            return shown;
        }
        openSession();
        FrameworkPresentationUtils.takeShownMessages();
        IEntityCommand command = (IEntityCommand) Class.forName(action._commandClass).newInstance();
        if (command instanceof LaunchGateFormCommand && keys.length == 2) {
            // a menu item of the gate forms: its configured gate and stage
            ((LaunchGateFormCommand) command).setGateId(keys[0].toString());
            ((LaunchGateFormCommand) command).setStageId(keys[1].toString());
            keys = new Serializable[0];
        }
        String[] before = OptionDialog.getLastDialog();
        WidgetValuesCollectorCommand formBefore = WidgetValuesCollectorCommand.getLastOpened();
        VariformUiCommand openedBefore = VariformUiCommand.getLastOpened();
        command.execute(action._entityName, keys);
        WidgetValuesCollectorCommand form = WidgetValuesCollectorCommand.getLastOpened();
        if (form != null && form != formBefore) {
            submitForm(form, shown);
        }
        VariformUiCommand opened = VariformUiCommand.getLastOpened();
        if (opened != null && opened != openedBefore) {
            showForm(opened, events, shown);
        }
        String[] dialog = OptionDialog.getLastDialog();
        if (dialog != null && dialog != before && dialog != _lastDialog) {
            show(shown, "dialog " + dialog[3] + " \"" + dialog[0] + "\" [" + dialog[2] + "]");
            if (OptionDialog.answer(ButtonType.YES)) {
                show(shown, "answered YES");
            }
        }
        for (UserMessage message : FrameworkPresentationUtils.takeShownMessages()) {
            show(shown, "message " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + Arrays.deepToString(message.getParms())));
        }
        showMessageDialog(shown);
        String document = FrameworkPresentationUtils.takeShownDocument();
        if (document != null) {
            show(shown, "document shown " + document);
        }
        String exported = XmlFileUtil.takeExported();
        if (exported != null) {
            show(shown, "xml exported " + exported.trim().replaceAll("\\s*\n\\s*", ""));
        }
        return shown;
    }

    /**
     * "IncludeBizTask TRAN_TYPE TASK_ID..." (or ExcludeBizTask): the biz task table of a stage's transaction type (its
     * rows are the task master's tasks of that type, keyed by task id) with those rows selected; the command marks them
     * included (excluded). Each selected row is printed with its choice before and after.
     */
    private List<String> runBizTaskAction(String inName, List<String> inArgs, List<String> inShown) throws Exception {
        _out.println("== variform " + inName + " on " + inArgs);
        if (inArgs.isEmpty()) {
            show(inShown, "variform:" + inName + ": the transaction type is missing");
            return inShown;
        }
        PresentationContextUtils.setRequestContext(new RequestContext(_userContext));
        FormController source = new FormController();
        source.setAttribute(RoadBizMetafield.DEFAULT_BIZ_TASK_VALUES.getFieldId(), GateTasksMasterConfiguration.getBizTasksAsValueHolder(inArgs.get(0)));
        GateBizTasksSharedUiTableManager table = new GateBizTasksSharedUiTableManager();
        table.setAttribute("sourceFormController", source);
        List<ValueHolder> selection = new ArrayList<ValueHolder>();
        for (ValueHolder row : table.createCustomModel(null)) {
            if (inArgs.subList(1, inArgs.size()).contains(row.getFieldValue(RoadField.BIZTASK_ID))) {
                selection.add(row);
            }
        }
        table.setCurrentSelection(selection);
        List<Object> before = new ArrayList<Object>();
        for (ValueHolder row : selection) {
            before.add(row.getFieldValue(RoadBizMetafield.BIZTASK_SELECT));
        }
        Constructor<?> constructor = Class.forName(COMMANDS + inName + "Command").getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        AbstractBaseCommand command = (AbstractBaseCommand) constructor.newInstance(inName.startsWith("Include") ? "INCLUDE" : "EXCLUDE");
        Map<String, Object> arguments = new LinkedHashMap<String, Object>();
        arguments.put("sourceTableSharedUiManager", table);
        command.execute(arguments);
        for (int i = 0; i < selection.size(); i++) {
            show(inShown, selection.get(i).getFieldValue(RoadField.BIZTASK_ID) + " " + before.get(i) + " -> "
                    + selection.get(i).getFieldValue(RoadBizMetafield.BIZTASK_SELECT));
        }
        return inShown;
    }

    /**
     * "GateConfigTree [NODE_LABEL [menu:LABEL]] [set:FIELD=VALUE...] [submit]": the gate configuration screen's tree, built from the
     * stored configuration as the screen opens it; each node is printed, indented by its level, with the form that edits
     * it. With a node's label (e.g. "Stage ingate") that node is selected and its edit button clicked: its form opens
     * on the node's entity and is printed (then given the values and submitted). With "menu:LABEL" after the node's
     * label, its context menu is printed and that item clicked instead (e.g. an add command, whose form opens for a new
     * entity under the node's).
     */
    private List<String> runGateConfigTree(List<String> inKeys, List<String> inEvents, final List<String> inShown) throws Exception {
        _out.println("== variform GateConfigTree" + (inKeys.isEmpty() ? "" : " " + inKeys));
        openSession();
        GateConfigTreeFormController tree = new GateConfigTreeFormController();
        // the screen's tree redraws (after a node's delete): the node then selected is printed
        tree.setTreeAwareUiProcessor(new com.talbero.argo.presentation.ui.ITreeAwareUiProcessor() {
            public void refreshTreeAndSelectNode(ITreeNode inNode) {
                show(inShown, "tree refreshed" + (inNode == null ? "" : ", selected " + inNode.getLabel()));
            }
        });
        ITreeNode root = tree.buildTree();
        showTree(root, "", inShown);
        if (!inKeys.isEmpty()) {
            GateConfigTreeNode node = findNode(root, inKeys.get(0));
            if (node == null) {
                show(inShown, "no node " + inKeys.get(0));
                return inShown;
            }
            tree.setSelectedNode(node);
            VariformUiCommand before = VariformUiCommand.getLastOpened();
            if (inKeys.size() > 1 && inKeys.get(1).startsWith("menu:")) {
                // the node's context menu: the item of that label is clicked
                List<String> labels = new ArrayList<String>();
                AbstractBaseCommand item = null;
                for (Object command : node.getContextMenu()) {
                    String label = String.valueOf(((AbstractBaseCommand) command).getAttribute(AbstractBaseCommand.LABEL));
                    labels.add(label);
                    item = label.equals(inKeys.get(1).substring("menu:".length())) ? (AbstractBaseCommand) command : item;
                }
                show(inShown, "menu " + labels);
                if (item != null) {
                    // the menu's command is given the selected node (a delete asks to confirm: it is answered yes)
                    Map<String, Object> arguments = new LinkedHashMap<String, Object>();
                    arguments.put("selectedTreeNode", node);
                    item.execute(arguments);
                    showMessages(inShown);
                    if (OptionDialog.answer(ButtonType.YES)) {
                        show(inShown, "answered YES");
                        showMessages(inShown);
                    }
                }
            } else {
                tree.handleEditButtonClicked();
            }
            VariformUiCommand opened = VariformUiCommand.getLastOpened();
            if (opened != null && opened != before) {
                opened.setAttribute("selectedTreeNode", node);
                showForm(opened, inEvents, inShown);
            }
        }
        return inShown;
    }

    private static GateConfigTreeNode findNode(ITreeNode inNode, String inLabel) {
        if (inNode == null) {
            return null;
        }
        if (inNode instanceof GateConfigTreeNode && inLabel.equals(inNode.getLabel())) {
            return (GateConfigTreeNode) inNode;
        }
        for (ITreeNode child : inNode.getChildren()) {
            GateConfigTreeNode found = findNode(child, inLabel);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * "form:FORM_ID [KEY | master:KEY] [set:FIELD=VALUE...] [submit]": the host's command of that form (a create without
     * a key, an update of the entity of that key; a create under the master entity of that key, as a child table's add
     * does) is run; the form opens, is printed, then given the values and submitted.
     */
    private List<String> runForm(String inFormId, List<String> inKeys, List<String> inEvents, List<String> inShown) throws Exception {
        _out.println("== variform form " + inFormId + " " + inKeys);
        openSession();
        Form form = FrameworkPresentationUtils.findForm(inFormId);
        if (form == null) {
            show(inShown, "form " + inFormId + " is not shipped");
            return inShown;
        }
        VariformUiCommand command = new VariformUiCommand(inFormId);
        List<String> keys = new ArrayList<String>();
        for (String key : inKeys) {
            if (key.startsWith("master:")) {
                command.setAttribute("masterRefFieldValue", toKeys(Arrays.asList(key.substring("master:".length())))[0]);
            } else {
                keys.add(key);
            }
        }
        command.setAttribute("formAction", keys.isEmpty() ? FormAction.CREATE : FormAction.UPDATE);
        command.execute(form.getEntityId() == null ? null : form.getEntityId().getEntityName(), toKeys(keys));
        showForm(command, inEvents, inShown);
        return inShown;
    }

    /**
     * "table:TABLE_ID [ENTITY] [KEY...]": the table variform opened for those rows (of ENTITY, the entity of the screen it
     * is opened from, e.g. an inspector's), as a child table is: its rows are read (through the manager the table names)
     * and printed with the values of its columns. A table that names the inspector of ENTITY is shown only where that
     * inspector's controller adds it as a tab for those keys. "delete:KEY[,KEY]" first runs the table's delete action on
     * those rows (its manager's delete command).
     */
    private List<String> runTable(String inTableId, List<String> inKeys, List<String> inShown) throws Exception {
        _out.println("== variform table " + inTableId + " " + inKeys);
        List<Serializable> deleteKeys = new ArrayList<Serializable>();
        for (java.util.Iterator<String> it = inKeys.iterator(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("delete:")) {
                deleteKeys.addAll(Arrays.asList(toKeys(Arrays.asList(key.substring("delete:".length()).split(",")))));
                it.remove();
            }
        }
        openSession();
        if (FrameworkPresentationUtils.findTable(inTableId) == null) {
            show(inShown, "table " + inTableId + " is not shipped");
            return inShown;
        }
        boolean entityGiven = !inKeys.isEmpty() && !inKeys.get(0).matches("-?[0-9]+");
        String inspectorClass = entityGiven ? FrameworkPresentationUtils.findTable(inTableId).getInspectorClass(inKeys.get(0)) : null;
        if (inspectorClass != null) {
            // a tab of that entity's inspector: the inspector's controller, given the inspected keys, says whether it is added
            com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController inspector =
                    (com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController) Class.forName(inspectorClass).newInstance();
            inspector.setAttribute("source", new ArrayList<Serializable>(Arrays.asList(toKeys(inKeys.subList(1, inKeys.size())))));
            if (!inspector.shouldInspectionBeAdded(inTableId)) {
                show(inShown, "table " + inTableId + " is no tab of that " + inKeys.get(0) + "'s inspector (" + inspector.getClass().getSimpleName() + ")");
                return inShown;
            }
        }
        VariformUiCommand table = new VariformUiCommand(inTableId);
        table.execute(entityGiven ? inKeys.get(0) : null, toKeys(entityGiven ? inKeys.subList(1, inKeys.size()) : inKeys));
        TableControllerHelper.refreshTableFromCommand(table);
        if (!deleteKeys.isEmpty()) {
            // the table's delete action on those rows: its manager's delete command (the host's when it has no manager)
            com.talbero.framework.presentation.variforms.api.TableVariform variform = FrameworkPresentationUtils.findTable(inTableId);
            IEntityCommand delete = new com.talbero.framework.presentation.command.ShowDeleteFormCommand(variform.getFormId());
            if (table.getAttribute("manager") != null) {
                java.lang.reflect.Method method = com.talbero.framework.presentation.view.AbstractSharedUiTableManager.class
                        .getDeclaredMethod("getEntityDeleteCommand", String.class, Map.class);
                method.setAccessible(true);
                delete = (IEntityCommand) method.invoke(table.getAttribute("manager"), variform.getFormId(), table.getAttributes());
            }
            delete.execute(variform.getEntityName(), deleteKeys.toArray(new Serializable[deleteKeys.size()]));
            if (delete instanceof com.talbero.framework.presentation.command.ShowDeleteFormCommand && ((com.talbero.framework.presentation.command.ShowDeleteFormCommand)
                    delete).getDeleteCommand() instanceof com.talbero.framework.presentation.command.DeleteFormDataCommand) {
                for (BizResponse response : ((com.talbero.framework.presentation.command.DeleteFormDataCommand) ((com.talbero.framework.presentation.command.ShowDeleteFormCommand)
                        delete).getDeleteCommand()).getResponses()) {
                    showResponse(response, inShown);
                }
            }
            showMessages(inShown);
            show(inShown, "delete " + deleteKeys + " done, the rows now:");
            TableControllerHelper.refreshTableFromCommand(table);
        }
        for (ValueHolder row : (List<ValueHolder>) table.getAttribute("tableRows")) {
            StringBuilder line = new StringBuilder("row");
            for (MetafieldId field : FrameworkPresentationUtils.findTable(inTableId).getColumns()) {
                Object value = row.getFieldValue(field);
                line.append(' ').append(field).append('=').append(value instanceof AtomizedEnum ? ((AtomizedEnum) value).getKey() : value);
            }
            show(inShown, line.toString());
        }
        return inShown;
    }

    /**
     * "LaneRefresh LANE_KEY [set:FIELD=VALUE...]": the gate lanes table (ROD_MULTI_FACILITY_TABLE_GATE_LANE) is open; a
     * lane's form is submitted with those values, and the module's after-submit command (LaneRefreshCommand) refreshes
     * the table of its parent command: the refreshed rows are printed.
     */
    private List<String> runLaneRefresh(List<String> inKeys, List<String> inEvents, List<String> inShown) throws Exception {
        _out.println("== variform LaneRefresh " + inKeys);
        openSession();
        VariformUiCommand table = new VariformUiCommand("ROD_MULTI_FACILITY_TABLE_GATE_LANE");
        table.execute("GateLane", new Serializable[0]);
        Serializable[] keys = toKeys(inKeys);
        FieldChanges changes = new FieldChanges();
        for (String event : inEvents) {
            if (event.startsWith("set:")) {
                String[] pair = event.substring("set:".length()).split("=", 2);
                changes.setFieldChange(MetafieldIdFactory.valueOf(pair[0]), toValue("GateLane", pair[0], pair[1], null));
            }
        }
        BizResponse response = null;
        if (keys.length > 0 && changes.hasFieldChange(com.talbero.argo.ArgoField.LANE_STATUS)) {
            // the lane's status goes through the module's lane request (rodUpdateLaneStatus)
            response = com.talbero.road.presentation.RoadDelegate.updateLaneStatus(_userContext, new Serializable[]{keys[0]},
                    (com.talbero.argo.business.atoms.LaneStatusEnum) changes.getFieldChange(com.talbero.argo.ArgoField.LANE_STATUS).getNewValue());
            showResponse(response, inShown);
            changes.removeFieldChange(com.talbero.argo.ArgoField.LANE_STATUS);
        }
        if (keys.length > 0 && changes.getFieldChangeCount() > 0) {
            response = CrudDelegate.requestUpdate(_userContext, "GateLane", keys[0], changes);
            showResponse(response, inShown);
        }
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        attributes.put("parent", table);
        new LaneRefreshCommand().execute(response, attributes, "GateLane", keys.length > 0 ? keys[0] : null, changes);
        if (TableControllerHelper.getLastRefreshed() == table) {
            for (ValueHolder row : (List<ValueHolder>) table.getAttribute("tableRows")) {
                StringBuilder line = new StringBuilder("row");
                for (MetafieldId field : FrameworkPresentationUtils.findTable(table.getVariformId()).getColumns()) {
                    line.append(' ').append(field).append('=').append(row.getFieldValue(field));
                }
                show(inShown, line.toString());
            }
        }
        return inShown;
    }

    /**
     * The session the screens run in: a request context of the user with the navigation tree (its gate node), which the
     * session's listeners (the module's AbstractSessionLifeCycleListener beans) are told was read.
     */
    private void openSession() {
        RequestContext context = new RequestContext(_userContext);
        context.setLovFactory(new com.talbero.framework.presentation.lovs.factory.HostLovFactory());
        DynamicNavigation root = new DynamicNavigation(NavigationId.getInstance("ROOT"), "root", null);
        DynamicNavigation gate = new DynamicNavigation(ArgoNavigationNodes.MID_GATE, "Gate", null);
        root.addChild(gate, -1);
        gate.addChild(new DynamicNavigation(RoadNavigationNodes.RoadInspections, "Inspections", null), -1);
        context.setNavigationTreeProvider(new NavigationTreeProvider(root));
        PresentationContextUtils.setRequestContext(context);
        _lastDialog = OptionDialog.getLastDialog();
        _lastMessages = MessageDialog.getLastMessages();
        for (Object listener : Roastery.getBeanFactory().getBeansOfType(AbstractSessionLifeCycleListener.class).values()) {
            ((AbstractSessionLifeCycleListener) listener).navigationTreeParsed();
        }
    }

    /**
     * The form a command opened: its controller (the command's "controller", else the class the variform names) gets
     * the command's attributes, a widget for each field of the form's action and, for an update, the entity's values;
     * it is set up (initForm) and its fields and values are printed. Then "set:FIELD=VALUE" enters values and "submit"
     * submits the form (through the submit command the variform names, else the controller's), as its save button does.
     */
    private void showForm(VariformUiCommand inCommand, List<String> inEvents, List<String> inShown) throws Exception {
        Form form = FrameworkPresentationUtils.findForm(inCommand.getVariformId());
        if (form == null) {
            show(inShown, "form " + inCommand.getVariformId() + " is not shipped");
            return;
        }
        Object given = inCommand.getAttribute("controller");
        FormController controller = given instanceof FormController ? (FormController) given
                : form.getControllerClass() != null ? (FormController) Class.forName(form.getControllerClass()).newInstance() : new FormController();
        for (Map.Entry<String, Object> attribute : inCommand.getAttributes().entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
        Serializable[] keys = inCommand.getSourceAsArray();
        controller.setAttribute("source", inCommand.getSource());
        controller.setAttribute("parent", inCommand);
        controller.setVariform(form);
        controller.setRequestContext(PresentationContextUtils.getRequestContext());
        controller.setFormUiProcessor(new NoUiProcessor());
        FormAction action = inCommand.getAttribute("formAction") instanceof FormAction ? (FormAction) inCommand.getAttribute("formAction")
                : keys.length > 0 && keys[0] != null ? FormAction.UPDATE : FormAction.CREATE;
        controller.setFormAction(action);
        MetafieldIdList fields = form.getMetafieldIdList(action);
        if (fields.getSize() == 0) {
            fields = form.getMetafieldIdList(FormAction.UPDATE.equals(action) ? FormAction.CREATE : FormAction.UPDATE);
        }
        for (int i = 0; i < fields.getSize(); i++) {
            controller.setFormWidget(fields.get(i), new CarinaWidget(usageOf(form, action, fields.get(i))));
        }
        if (FormAction.UPDATE.equals(action) && keys.length > 0) {
            // the entity shown: its values are assigned once the form is set up
            controller.setEntityGkey(keys[0]);
        } else if (controller.getValues() == null) {
            // a new entity: no values yet
            controller.setValues(new ValueObject(controller.getEntityName()));
        }
        if (controller instanceof AppointmentFormController && ((AppointmentFormController) controller).getAppointmentUiProcessor() == null) {
            ((AppointmentFormController) controller).setAppointmentUiProcessor(new ConfiguredPanel());
        }
        boolean opened;
        if (inCommand.getAttribute("view") instanceof ZForm) {
            // the form's view is composed in a window with the command's attributes: it sets the controller up
            ZForm view = (ZForm) inCommand.getAttribute("view");
            new Window().appendChild(view);
            view.compose(inCommand.getAttributes());
            opened = view.isOpened();
        } else {
            opened = controller.initForm();
            if (opened) {
                controller.showValues();
            }
        }
        Object title = inCommand.getAttribute(VariformUiCommand.TITLE);
        show(inShown, "form " + form.getId() + (title == null ? "" : " \"" + title + "\"") + " " + action.getName()
                + " (" + controller.getClass().getSimpleName() + ")"
                + (keys.length > 0 ? " on " + Arrays.toString(keys) : "") + (opened ? "" : ": not opened"));
        showMessages(inShown);
        if (!opened) {
            return;
        }
        showFields(controller, inShown);
        if (controller instanceof GateConfigTreeFormController) {
            // the screen's tree, as it builds it from the stored configuration
            showTree(((GateConfigTreeFormController) controller).buildTree(), "  ", inShown);
        }
        boolean changed = false;
        VariformUiCommand lastOpened = VariformUiCommand.getLastOpened();
        VariformUiCommand dialog = null;
        for (String event : inEvents) {
            if (event.startsWith("set:")) {
                String[] pair = event.substring("set:".length()).split("=", 2);
                ICarinaWidget widget = controller.getFormWidget(MetafieldIdFactory.valueOf(pair[0]));
                if (widget == null) {
                    show(inShown, "form " + form.getId() + " has no field " + pair[0]);
                    continue;
                }
                if (!widget.isEnabled()) {
                    // a disabled field takes no input (e.g. an appointment's requested date until its transaction type is chosen)
                    show(inShown, "form " + form.getId() + ": field " + pair[0] + " is disabled");
                    continue;
                }
                Object value = toValue(controller.getEntityName(), pair[0], pair[1], widget.getValue());
                if (widget instanceof com.talbero.framework.presentation.ui.ICarinaLovWidget && ((com.talbero.framework.presentation.ui.ICarinaLovWidget) widget)
                        .getLovKey() instanceof com.talbero.framework.presentation.lovs.key.DynamicLovKey && !listed(widget, value)) {
                    // a list the form built takes one of its entries (e.g. an appointment's slot among the openings left)
                    show(inShown, "form " + form.getId() + ": no entry " + pair[1] + " in the list of " + pair[0]);
                    continue;
                }
                if (value instanceof Serializable && !(value instanceof Object[]) && widget.getFieldUsage() != null && widget.getFieldUsage().getAttribute(HostVariforms.MULTIPLE) != null) {
                    // one choice of a list of several: a list of one key
                    value = new Serializable[]{(Serializable) value};
                }
                widget.setValue(value);
                changed = true;
                if (VariformUiCommand.getLastOpened() != lastOpened && DIALOG_ACTIONS.containsKey(VariformUiCommand.getLastOpened().getVariformId())) {
                    // the field's listener opened a dialog table: its rows are printed
                    dialog = VariformUiCommand.getLastOpened();
                    lastOpened = dialog;
                    showDialogTable(dialog, inShown);
                }
            } else if (event.startsWith("select:") && dialog != null) {
                // "select:N": row N of the open dialog table is chosen; its selection command runs on it
                selectInDialog(dialog, Integer.parseInt(event.substring("select:".length())), inShown);
                dialog = null;
                changed = true;
            } else if ("submit".equals(event) && controller instanceof SimpleWidgetValueCollectorController) {
                // a form collecting values (no entity): its own submit hands them on, as its Execute button does
                Method collect = SimpleWidgetValueCollectorController.class.getDeclaredMethod("submit");
                collect.setAccessible(true);
                collect.invoke(controller);
                show(inShown, "form " + form.getId() + " submitted");
                showMessages(inShown);
                changed = false;
            } else if ("submit".equals(event)) {
                ISubmitFormCommand submit = controller.getCreateUpdateDataCommand();
                if (form.getSubmitCommandClass() != null) {
                    SubmitFormCommand named = (SubmitFormCommand) Class.forName(form.getSubmitCommandClass()).newInstance();
                    named.setFormController(controller);
                    named.setSubmitFormListener(controller.createSubmitFormListener());
                    submit = named;
                }
                submit.execute(new LinkedHashMap<String, Object>());
                BizResponse failed = submit instanceof SubmitFormCommand ? ((SubmitFormCommand) submit).getLastFailedResponse() : null;
                if (failed != null) {
                    showResponse(failed, inShown);
                } else {
                    show(inShown, "form " + form.getId() + " submitted");
                    if (submit instanceof SubmitFormCommand) {
                        showResponse(((SubmitFormCommand) submit).getLastResponse(), inShown);
                    }
                }
                showMessages(inShown);
                changed = false;
            }
        }
        if (changed) {
            showFields(controller, inShown);
        }
    }

    /** The dialog table a form opened: its rows, numbered from 1, with the values of its columns. */
    private void showDialogTable(VariformUiCommand inDialog, List<String> inShown) {
        TableControllerHelper.refreshTableFromCommand(inDialog);
        show(inShown, "dialog " + inDialog.getVariformId());
        int n = 0;
        for (ValueHolder row : (List<ValueHolder>) inDialog.getAttribute("tableRows")) {
            StringBuilder line = new StringBuilder("  row ").append(++n);
            for (MetafieldId field : FrameworkPresentationUtils.findTable(inDialog.getVariformId()).getColumns()) {
                line.append(' ').append(field).append('=').append(row.getFieldValue(field));
            }
            show(inShown, line.toString());
        }
    }

    /** Row N of the dialog table is selected and the table's selection command run on it (the dialog as its parent). */
    private void selectInDialog(final VariformUiCommand inDialog, int inRow, final List<String> inShown) throws Exception {
        Object row = ((List<ValueHolder>) inDialog.getAttribute("tableRows")).get(inRow - 1);
        Serializable key = row instanceof ValueObject ? ((ValueObject) row).getEntityPrimaryKey() : null;
        AbstractBaseCommand select = (AbstractBaseCommand) Class.forName(DIALOG_ACTIONS.get(inDialog.getVariformId())).newInstance();
        select.setAttribute("parent", inDialog);
        select.setAttribute("closeListener", (com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener)
                inEvent -> show(inShown, "dialog " + inDialog.getVariformId() + " closed"));
        select.setSource(new ArrayList<Serializable>(Arrays.asList(key)));
        show(inShown, "selected row " + inRow + " (" + key + ") by " + select.getClass().getSimpleName());
        select.execute(new LinkedHashMap<String, Object>());
        showMessages(inShown);
    }

    /** @return whether the value is one of the widget's list's entries */
    private static boolean listed(ICarinaWidget inWidget, Object inValue) {
        for (Object entry : ((com.talbero.framework.presentation.ui.ICarinaLovWidget) inWidget).getLov()
                .getCollection(PresentationContextUtils.getRequestContext(), null)) {
            if (String.valueOf(((com.talbero.framework.presentation.lovs.LovValue) entry).getValue()).equals(String.valueOf(inValue))) {
                return true;
            }
        }
        return false;
    }

    private void showFields(FormController inController, List<String> inShown) {
        for (ICarinaWidget widget : inController.getFormWidgetsList()) {
            Object value = widget.getValue();
            show(inShown, "  " + widget.getMetafieldId() + " = " + (value instanceof AtomizedEnum ? ((AtomizedEnum) value).getKey() : value)
                    + (widget.isVisible() ? "" : " (hidden)"));
            if (widget instanceof com.talbero.framework.presentation.ui.ICarinaLovWidget && ((com.talbero.framework.presentation.ui.ICarinaLovWidget) widget)
                    .getLovKey() instanceof com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey
                    && ((com.talbero.framework.presentation.ui.ICarinaLovWidget) widget).getLov() != null) {
                // a list the controller narrowed by an earlier field's value (e.g. the open stage form's gates and stages)
                StringBuilder entries = new StringBuilder("    list:");
                for (Object entry : ((com.talbero.framework.presentation.ui.ICarinaLovWidget) widget).getLov()
                        .getCollection(PresentationContextUtils.getRequestContext(), null)) {
                    entries.append(' ').append(((com.talbero.framework.presentation.lovs.LovValue) entry).getLabel(
                            PresentationContextUtils.getRequestContext())).append('=').append(((com.talbero.framework.presentation.lovs.LovValue) entry).getValue());
                }
                show(inShown, entries.toString());
            }
        }
    }

    private void showMessages(List<String> inShown) {
        for (UserMessage message : FrameworkPresentationUtils.takeShownMessages()) {
            show(inShown, "message " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + Arrays.deepToString(message.getParms())));
        }
        String[] dialog = OptionDialog.getLastDialog();
        if (dialog != null && dialog != _lastDialog) {
            _lastDialog = dialog;
            show(inShown, "dialog " + dialog[3] + " \"" + dialog[0] + "\" [" + dialog[2] + "]");
        }
        showMessageDialog(inShown);
    }

    /** The messages of the message dialog shown since the last look. */
    private void showMessageDialog(List<String> inShown) {
        List<UserMessage> messages = MessageDialog.getLastMessages();
        if (messages != _lastMessages) {
            _lastMessages = messages;
            for (UserMessage message : messages) {
                show(inShown, "message dialog " + message.getSeverity() + " " + message.getMessageKey()
                        + (message.getParms() == null ? "" : " " + Arrays.deepToString(message.getParms())));
            }
        }
    }

    private void showResponse(BizResponse inResponse, List<String> inShown) {
        if (inResponse != null && inResponse.getMessageCollector() != null) {
            for (Object message : inResponse.getMessageCollector().getMessages()) {
                UserMessage userMessage = (UserMessage) message;
                show(inShown, "message " + userMessage.getSeverity() + " " + userMessage.getMessageKey()
                        + (userMessage.getParms() == null ? "" : " " + Arrays.deepToString(userMessage.getParms())));
            }
        }
    }

    /**
     * A typed value: 'TEXT' is the text, ENTITY:ID the key of that stored entity, ENTITY:ID,ENTITY:ID the keys of those, digits are a number (Long), true/false a Boolean, yyyy-MM-dd[ HH:mm] a date, a name of the enum the
     * field holds (its current value's, else the type of the entity's property) that enum; else the text.
     */
    private static Object toValue(String inEntityName, String inFieldId, String inText, Object inCurrent) throws Exception {
        if (inText.isEmpty()) {
            return null;
        }
        if (inText.length() > 1 && inText.startsWith("'") && inText.endsWith("'")) {
            // 'TEXT': the text itself, as a list of values gives a key
            return inText.substring(1, inText.length() - 1);
        }
        if (inText.matches("([A-Z]\\w*:[^,]+,?)+")) {
            // ENTITY:ID: the key of that stored entity; ENTITY:ID,ENTITY:ID...: the keys of those (Serializable[]), as a list with several choices gives
            return HostUlcScreens.value(inText);
        }
        Class<?> type = inCurrent == null ? null : inCurrent.getClass();
        if (type == null && inEntityName != null) {
            List<Object> stored = HibernateApi.getInstance().findEntitiesByName(inEntityName);
            Class<?> entityClass = stored.isEmpty() ? null : stored.get(0).getClass();
            for (String modelPackage : MODEL_PACKAGES) {
                try {
                    entityClass = entityClass != null ? entityClass : Class.forName(modelPackage + inEntityName);
                } catch (ClassNotFoundException e) {
                    // not an entity of that package
                }
            }
            if (entityClass != null) {
                for (Method getter : entityClass.getMethods()) {
                    if (getter.getParameterTypes().length == 0 && getter.getName().equalsIgnoreCase("get" + inFieldId)) {
                        type = getter.getReturnType();
                    }
                }
            }
        }
        if (type != null && AtomizedEnum.class.isAssignableFrom(type)) {
            return AtomizedEnum.getEnum(type, inText);
        }
        if (type == String.class) {
            return inText;
        }
        if (inText.matches("-?[0-9]+")) {
            return Long.valueOf(inText);
        }
        if ("true".equals(inText) || "false".equals(inText)) {
            return Boolean.valueOf(inText);
        }
        if (inText.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}( [0-9]{2}:[0-9]{2})?")) {
            return new SimpleDateFormat(inText.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(inText);
        }
        return inText;
    }

    /** @return the usage of the form's field: required, a list of several choices, when the variform marks it so for the action (that showing the field) */
    private static FieldUsage usageOf(Form inForm, FormAction inAction, MetafieldId inFieldId) {
        FieldUsage usage = new FieldUsage(inFieldId, null);
        List<FormFieldItem> items = inForm.getFormContent(inAction).getItems();
        if (!inForm.getMetafieldIdList(inAction).contains(inFieldId)) {
            items = inForm.getFormContent(FormAction.UPDATE.equals(inAction) ? FormAction.CREATE : FormAction.UPDATE).getItems();
        }
        for (FormFieldItem item : items) {
            for (String mark : new String[]{HostVariforms.REQUIRED, HostVariforms.MULTIPLE}) {
                if (inFieldId.equals(item.getMetafieldId()) && item.getAttribute(mark) != null) {
                    usage.setAttribute(mark, item.getAttribute(mark));
                }
            }
        }
        return usage;
    }

    /** Where the module's entities are, for an entity of which none is stored yet. */
    private static final String[] MODEL_PACKAGES = {"com.talbero.road.business.model.", "com.talbero.road.business.appointment.model."};

    private static Serializable[] toKeys(List<String> inKeys) {
        Serializable[] keys = new Serializable[inKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = inKeys.get(i).matches("-?[0-9]+") ? (Serializable) Long.valueOf(inKeys.get(i)) : inKeys.get(i);
        }
        return keys;
    }

    /** The UI of a form: nothing is drawn. */
    private static final class NoUiProcessor implements IFormUiProcessor {
        public void configureHotKey(String inHotKey) {
        }

        public void hideWindow(IFormController inFormController) {
        }

        public void redrawForm() {
        }

        public void setStatusBarMessage(PropertyKey inMessage) {
        }

        public void updateModels(BizResponse inResponse, String inEntityName, Serializable[] inPrimaryKeys, Object inOther) {
        }
    }

    /** The configured panel of an appointment form: holds the widgets the controller puts in it; nothing is drawn. */
    private static final class ConfiguredPanel implements IAppointmentUiProcessor {
        private final List<ICarinaWidget> _widgets = new ArrayList<ICarinaWidget>();

        public void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList) {
            _widgets.addAll(inCarinaWidgetList);
        }

        public void clearConfiguredPanelWidgets() {
            _widgets.clear();
        }
    }

    private String[] _lastDialog;
    private List<UserMessage> _lastMessages;

    private void showTree(ITreeNode inNode, String inIndent, List<String> inShown) {
        if (inNode == null) {
            return;
        }
        show(inShown, inIndent + inNode.getLabel() + (inNode instanceof GateConfigTreeNode ? " (" + ((GateConfigTreeNode) inNode).getVariformId() + ")" : ""));
        for (ITreeNode child : inNode.getChildren()) {
            showTree(child, inIndent + "  ", inShown);
        }
    }

    /**
     * The form the command opened (the module's shipped variform), with its values as given: its controller (the class
     * the variform names) is made with the command's attributes, given a widget for each of the form's fields, set up
     * (initForm) and submitted, as the form's Yes button does.
     */
    private void submitForm(WidgetValuesCollectorCommand inForm, List<String> inShown) throws Exception {
        Form definition = FrameworkPresentationUtils.findForm(inForm.getVariformId());
        show(inShown, "form " + inForm.getVariformId());
        if (definition == null || definition.getControllerClass() == null) {
            show(inShown, "form " + inForm.getVariformId() + (definition == null ? " is not shipped" : " names no controller"));
            return;
        }
        final FormController controller = (FormController) Class.forName(definition.getControllerClass()).newInstance();
        for (Map.Entry<String, Object> attribute : inForm.getAttributes().entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
        controller.setRequestContext(PresentationContextUtils.getRequestContext());
        controller.setVariform(definition);
        MetafieldIdList fields = definition.getMetafieldIdList(FormAction.CREATE);
        for (int i = 0; i < fields.getSize(); i++) {
            CarinaWidget widget = new CarinaWidget(new FieldUsage(fields.get(i), null));
            controller.setFormWidget(widget.getMetafieldId(), widget);
        }
        controller.setFormUiProcessor(new NoUiProcessor());
        if (controller.initForm()) {
            controller.showValues();
        }
        Method submit = SimpleWidgetValueCollectorController.class.getDeclaredMethod("submit");
        submit.setAccessible(true);
        try {
            submit.invoke(controller);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        show(inShown, "form " + inForm.getVariformId() + " submitted");
    }

    private void show(List<String> inShown, String inLine) {
        inShown.add(inLine);
        _out.println("  " + inLine);
    }
}
