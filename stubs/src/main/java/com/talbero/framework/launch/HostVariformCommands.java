// Stand-in for the host platform's variform table actions: runs a module command on the table's selected rows, answers its confirmation and prints what it showed.
package com.talbero.framework.launch;

import com.talbero.framework.portal.UserContext;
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
 * An empty selection is not handed to the command: the table answers with the action's own failure message.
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
    }

    /** The forms the commands open: variform id, then its controller class and its fields (as the variform defines them). */
    private static final Map<String, String[]> FORMS = new LinkedHashMap<String, String[]>();

    static {
        FORMS.put("ROD_TRAN_CANCEL_FORM", new String[]{"com.talbero.road.presentation.controller.CancelTranFormController", "crCodes", "tTranPlanToYard"});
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
    public List<String> run(String inName, List<String> inKeys) throws Exception {
        List<String> shown = new ArrayList<String>();
        if ("IncludeBizTask".equals(inName) || "ExcludeBizTask".equals(inName)) {
            return runBizTaskAction(inName, inKeys, shown);
        }
        if ("GateConfigTree".equals(inName)) {
            return runGateConfigTree(shown);
        }
        Action action = ACTIONS.get(inName);
        if (action == null) {
            _out.println("variform:" + inName + ": no such command; the commands are " + ACTIONS.keySet()
                    + " and IncludeBizTask, ExcludeBizTask, GateConfigTree");
            return shown;
        }
        Serializable[] keys = new Serializable[inKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = inKeys.get(i).matches("-?[0-9]+") ? (Serializable) Long.valueOf(inKeys.get(i)) : inKeys.get(i);
        }
        _out.println("== variform " + inName + " on " + action._entityName + " " + Arrays.toString(keys));
        if (keys.length == 0) {
            show(shown, "message " + FrameworkPresentationUtils.getTranslation(action._failureKey));
            return shown;
        }
        PresentationContextUtils.setRequestContext(new RequestContext(_userContext));
        FrameworkPresentationUtils.takeShownMessages();
        IEntityCommand command = (IEntityCommand) Class.forName(action._commandClass).newInstance();
        String[] before = OptionDialog.getLastDialog();
        WidgetValuesCollectorCommand formBefore = WidgetValuesCollectorCommand.getLastOpened();
        command.execute(action._entityName, keys);
        WidgetValuesCollectorCommand form = WidgetValuesCollectorCommand.getLastOpened();
        if (form != null && form != formBefore) {
            submitForm(form, shown);
        }
        String[] dialog = OptionDialog.getLastDialog();
        if (dialog != null && dialog != before) {
            show(shown, "dialog " + dialog[3] + " \"" + dialog[0] + "\" [" + dialog[2] + "]");
            if (OptionDialog.answer(ButtonType.YES)) {
                show(shown, "answered YES");
            }
        }
        for (UserMessage message : FrameworkPresentationUtils.takeShownMessages()) {
            show(shown, "message " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + Arrays.deepToString(message.getParms())));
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
     * "GateConfigTree": the gate configuration screen's tree, built from the stored configuration as the screen opens it;
     * each node is printed, indented by its level, with the form that edits it.
     */
    private List<String> runGateConfigTree(List<String> inShown) {
        _out.println("== variform GateConfigTree");
        PresentationContextUtils.setRequestContext(new RequestContext(_userContext));
        showTree(new GateConfigTreeFormController().buildTree(), "", inShown);
        return inShown;
    }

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
     * The form the command opened, with its values as given: its controller is made with the command's attributes, set
     * up (initForm) and submitted, as the form's Yes button does.
     */
    private void submitForm(WidgetValuesCollectorCommand inForm, List<String> inShown) throws Exception {
        String[] definition = FORMS.get(inForm.getVariformId());
        show(inShown, "form " + inForm.getVariformId());
        if (definition == null) {
            show(inShown, "form " + inForm.getVariformId() + " has no controller here");
            return;
        }
        final FormController controller = (FormController) Class.forName(definition[0]).newInstance();
        for (Map.Entry<String, Object> attribute : inForm.getAttributes().entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
        controller.setRequestContext(PresentationContextUtils.getRequestContext());
        for (int i = 1; i < definition.length; i++) {
            CarinaWidget widget = new CarinaWidget(new FieldUsage(MetafieldIdFactory.valueOf(definition[i]), null));
            controller.setFormWidget(widget.getMetafieldId(), widget);
        }
        controller.setFormUiProcessor(new IFormUiProcessor() {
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
        });
        controller.initForm();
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
