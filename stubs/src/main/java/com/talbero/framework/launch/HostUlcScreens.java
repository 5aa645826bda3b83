// Stand-in for the host platform's ULC desktop: opens a module's ULC form from its command, prints its component tree and clicks its buttons.
package com.talbero.framework.launch;

import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.road.ulc.server.application.controller.form.GateFormViewController;
import com.talbero.road.ulc.server.application.controller.form.InterFacilityTransferFormViewController;
import com.talbero.road.ulc.server.application.controller.form.PreadviseFormViewController;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.ULCAbstractButton;
import com.ulcjava.base.application.ULCCardPane;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextComponent;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * "--ui ulc:FORM KEY... [click:LABEL]..." opens a ULC form of the module as its command does, prints its component
 * tree, then clicks each button of that label (or name), answers the waiting dialog ("answer:YES") or selects a list
 * box's item ("select:NAME=ITEM"), and prints the
 * tree again (and the dialog an event showed). Forms:
 * <ul>
 * <li>"gate GATE_ID STAGE_ID [TRUCK_LICENSE]": the gate form of that gate and stage (the controller that the gate's
 * navigation tab opens, on form FORM_TRUCK_VISIT_EDIT), with the truck visit of that truck loaded; "click:info"
 * clicks its info button and prints the start of the diagnostics text it shows; a field whose listener opens a dialog
 * table (e.g. the booking number's, DUPLICATE_BOOKING_TABLE) prints its rows, and "select:N" picks row N (its selection
 * command runs and closes the dialog).</li>
 * <li>"preadvise GATE_ID STAGE_ID STAGE_TYPE": the preadvise form of that gate's stage.</li>
 * <li>"ift GATE_ID STAGE_ID STAGE_TYPE": the inter-facility transfer form of that gate's stage; after a click, the
 * stored unit whose id the search panel held is printed (category, freight kind, inbound carrier, group, destination).</li>
 * <li>"tvappt FORM_ID": the truck visit appointment create form (that variform) of the truck visit appointments
 * table; "change:FIELD=VALUE" enters a value as typed (the form's listeners hear of it: a requested date offers
 * the open slots as the list of the openings field, whose entry is chosen by the start of its label, e.g. "10:00"),
 * "click:submit" creates the appointment.</li>
 * <li>"gappt FORM_ID": the gate appointment create form of the gate appointments table, likewise.</li>
 * <li>"tvappt FORM_ID TVAPPT_NBR": the truck visit appointment update form (that variform), filled from the stored
 * appointment of that number; "set:FIELD=VALUE" puts a value into its field (no listener hears of it), "click:submit"
 * submits it, as the form's save button does.</li>
 * <li>"tvappt FORM_ID TVAPPT_NBR delete": the truck visit appointments table's delete on that stored appointment; prints
 * whether it is still stored.</li>
 * <li>"gatetree" events "update:PATH", "create:PATH=FORM_ID", "validate:PATH": a node's edit, create and validate forms.</li>
 * <li>"gappt FORM_ID GAPPT_NBR": the gate appointment update form of the gate appointments table, filled from the
 * stored appointment of that number; "set:" and "click:submit" as above.</li>
 * <li>"gatetree": the gate configuration tree (see {@link #runGateConfigTree}).</li>
 * <li>"noticereq FORM_ID GAPPT_NBR...": the container notice request create form (AppointmentNoticeRequestCreateFormCommand)
 * for those stored gate appointments; "set:FIELD=EventType:ID,EventType:ID" enters the event types, "click:submit" creates the requests.</li>
 * <li>"table TABLE_ID [MASTER_KEY]" and "inspect ENTITY KEY": a table variform's table and an entity's inspector (see {@link #runTable}).</li>
 * </ul>
 * The opening and each click run as one request of the user.
 */
public class HostUlcScreens {

    public HostUlcScreens(PrintStream inOut, UserContext inUserContext) {
        _out = inOut;
        _userContext = inUserContext;
    }

    /** @return the form's root component */
    public ULCComponent run(String inForm, List<String> inArgs) throws Exception {
        final List<String> keys = new ArrayList<String>();
        List<String> events = new ArrayList<String>();
        for (String arg : inArgs) {
            (arg.startsWith("click:") || arg.startsWith("answer:") || arg.startsWith("select:") || arg.startsWith("set:")
                    || arg.startsWith("change:") || arg.matches("(update|create|validate):.+") ? events : keys).add(arg);
        }
        UlcRequestContext context = new UlcRequestContext(_userContext);
        UlcRequestContextFactory.getUlcRequestContextFactory().setUlcRequestContext(context);
        PresentationContextUtils.setRequestContext(context);
        // a dialog an earlier screen showed is not this one's
        _lastDialog = OptionDialog.getLastDialog();
        if ("gatetree".equals(inForm)) {
            runGateConfigTree(events);
            return null;
        }
        if ("table".equals(inForm) || "inspect".equals(inForm)) {
            return runTable(inForm, keys, events);
        }
        final ULCComponent[] root = new ULCComponent[1];
        final String form = inForm;
        MessageCollector mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
            public void runThrowing() throws Exception {
                root[0] = open(form, keys);
            }
        });
        _out.println("== ulc:" + inForm + " " + keys);
        printMessages(mc);
        if (root[0] == null) {
            return null;
        }
        // No client shows anything here. The component tree is only printed, and the events below
        // stand in for a user's clicks, choices and typing, each sent in a request of its own.
        print(root[0], "  ");
        printForms();
        for (final String event : events) {
            final String iftUnitId = iftUnitId();
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    act(event, root[0]);
                }
            });
            _out.println("== " + event);
            printDialog();
            for (String line : _tableDialogLines) {
                _out.println(line);
            }
            _tableDialogLines.clear();
            printMessages(mc);
            print(root[0], "  ");
            printForms();
            if (iftUnitId != null && event.startsWith("click:")) {
                inRequest(new PersistenceTemplate.ThrowingRunnable() {
                    public void runThrowing() {
                        printUnit(_out, iftUnitId);
                    }
                });
            }
        }
        return root[0];
    }

    /** Sends one event ("click:", "answer:", "select:", "set:", "change:") to the open form, whose root component is given. */
    private void act(String inEvent, ULCComponent inRoot) throws Exception {
        final String event = inEvent;
        final String label = event.substring(event.indexOf(':') + 1);
        final boolean answer = event.startsWith("answer:");
        if (answer) {
            if (!OptionDialog.answer(new ButtonType(label))) {
                throw new IllegalArgumentException("no dialog waits for an answer");
            }
            return;
        }
        if (event.startsWith("select:") && _tableDialog != null && label.matches("\\d+")) {
            selectInTableDialog(Integer.parseInt(label));
            return;
        }
        if (event.startsWith("select:")) {
            select(inRoot, label);
            return;
        }
        if (event.startsWith("set:") || event.startsWith("change:")) {
            String[] pair = label.split("=", 2);
            IFormWidget widget = null;
            for (IMetafieldForm form : openForms().values()) {
                if (widget == null) {
                    widget = form.getFormWidget(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(pair[0]));
                }
            }
            if (widget == null) {
                throw new IllegalArgumentException("no field " + pair[0] + " shown");
            }
            if (!widget.isEnabled()) {
                // a disabled field takes no input (e.g. an appointment's requested date until its transaction type is chosen)
                throw new IllegalArgumentException("field " + pair[0] + " is disabled");
            }
            // (or chosen from the widget's list by its label); "change:" as typed: the widget's listeners hear of it
            Object value = null;
            if (choices(widget) != null) {
                for (java.util.Map.Entry<?, ?> choice : choices(widget).entrySet()) {
                    if (value == null && String.valueOf(choice.getKey()).startsWith(pair[1])) {
                        value = choice.getValue();
                    }
                }
                if (value == null) {
                    // a list the form built takes one of its entries (e.g. an appointment's slot among the openings left)
                    throw new IllegalArgumentException("no entry " + pair[1] + " in the list of " + pair[0]);
                }
            }
            com.talbero.framework.presentation.command.VariformUiCommand openedBefore =
                    com.talbero.framework.presentation.command.VariformUiCommand.getLastOpened();
            value = value != null ? value : typed(pair[0], value(pair[1]));
            if (value instanceof java.io.Serializable && !(value instanceof Object[]) && widget.getAttribute(com.talbero.framework.presentation.variforms.HostVariforms.MULTIPLE) != null) {
                // one choice of a list of several: a list of one key
                value = new java.io.Serializable[]{(java.io.Serializable) value};
            }
            widget.setValue(value, event.startsWith("change:"));
            com.talbero.framework.presentation.command.VariformUiCommand opened =
                    com.talbero.framework.presentation.command.VariformUiCommand.getLastOpened();
            if (opened != openedBefore && opened != null && DIALOG_ACTIONS.containsKey(opened.getVariformId())) {
                openTableDialog(opened);
            }
            return;
        }
        if ("submit".equals(label) && _formCommand != null) {
            Object command = _formCommand.getAttribute("dataCommand");
            if (command instanceof com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand) {
                ((com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand) command).execute();
            } else {
                ((com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand) command).execute();
            }
            return;
        }
        if ("info".equals(label) && _controller instanceof GateFormViewController) {
            // the gate form's info button (an icon, no text)
            ((GateFormViewController) _controller).getGateFormView().getInfoButton().doClick();
            String text = com.talbero.framework.ulc.server.application.controller.AbstractTextDialogCommand.getLastShownText();
            _out.println("text dialog: " + (text == null ? null : text.substring(0, Math.min(text.length(), 400))));
            return;
        }
        ULCAbstractButton button = findButton(inRoot, label);
        if (button == null) {
            throw new IllegalArgumentException("no button " + label);
        }
        button.doClick();
    }

    /** The dialog tables a form's listener opens (a choice among rows): table id, then the ULC command its selection runs. */
    private static final java.util.Map<String, String> DIALOG_ACTIONS = new java.util.HashMap<String, String>();

    static {
        DIALOG_ACTIONS.put("DUPLICATE_BOOKING_TABLE", "com.talbero.road.ulc.server.application.appointment.controller.command.SelectDuplicateBookingCommand");
    }

    /** Shows the dialog table the command opened (its window the command's "parentWindow"); its rows, numbered from 1, are printed. */
    private void openTableDialog(com.talbero.framework.presentation.command.VariformUiCommand inCommand) {
        com.talbero.framework.presentation.ui.table.TableControllerHelper.refreshTableFromCommand(inCommand);
        com.ulcjava.base.application.ULCDialog window = new com.ulcjava.base.application.ULCDialog(null, inCommand.getVariformId(), true);
        inCommand.setAttribute("parentWindow", window);
        window.setVisible(true);
        _tableDialog = inCommand;
        _tableDialogLines.add("dialog " + inCommand.getVariformId() + ":");
        int n = 0;
        for (Object row : (List<?>) inCommand.getAttribute("tableRows")) {
            StringBuilder line = new StringBuilder("  row ").append(++n);
            for (com.talbero.framework.metafields.MetafieldId column
                    : com.talbero.framework.presentation.variforms.HostVariforms.findTable(inCommand.getVariformId()).getColumns()) {
                line.append(' ').append(column).append('=').append(((com.talbero.framework.util.ValueHolder) row).getFieldValue(column));
            }
            _tableDialogLines.add(line.toString());
        }
    }

    /** Row N of the open dialog table is chosen: the table's selection command runs on its key, the dialog command its parent. */
    private void selectInTableDialog(int inRow) throws Exception {
        Object row = ((List<?>) _tableDialog.getAttribute("tableRows")).get(inRow - 1);
        java.io.Serializable key = row instanceof com.talbero.framework.util.ValueObject
                ? ((com.talbero.framework.util.ValueObject) row).getEntityPrimaryKey() : null;
        com.talbero.framework.presentation.command.AbstractBaseCommand select = (com.talbero.framework.presentation.command.AbstractBaseCommand)
                Class.forName(DIALOG_ACTIONS.get(_tableDialog.getVariformId())).newInstance();
        select.setAttribute("parent", _tableDialog);
        select.setSource(new ArrayList<java.io.Serializable>(java.util.Arrays.asList(key)));
        _tableDialogLines.add("selected row " + inRow + " (" + key + ") by " + select.getClass().getSimpleName());
        select.execute(new java.util.LinkedHashMap<String, Object>());
        if (!((com.ulcjava.base.application.ULCDialog) _tableDialog.getAttribute("parentWindow")).isVisible()) {
            _tableDialogLines.add("dialog " + _tableDialog.getVariformId() + " closed");
        }
        _tableDialog = null;
    }

    /** @return the unit id typed into the IFT form's search panel, if that form is open */
    private String iftUnitId() {
        if (_controller == null || !(_controller.getPanel() instanceof com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView)) {
            return null;
        }
        IFormWidget widget = ((com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView) _controller.getPanel())
                .getSearchPanel().getForm().getFormWidget(com.talbero.inventory.InventoryField.UNIT_ID);
        return widget == null ? null : widget.getUiValue();
    }

    /** Prints the stored active unit of that container as an IFT leaves it: category, freight kind, inbound carrier, routing group, destination. */
    static void printUnit(PrintStream inOut, String inUnitId) {
        com.talbero.argo.business.reference.Equipment eq = com.talbero.argo.business.reference.Equipment.findEquipment(inUnitId);
        com.talbero.inventory.business.units.Unit unit = eq == null ? null : ((com.talbero.inventory.business.api.UnitFinder)
                com.talbero.framework.business.Roastery.getBean("unitFinder")).findActiveUnit(com.talbero.argo.ContextHelper.getThreadComplex(), eq);
        if (unit == null) {
            inOut.println("unit " + inUnitId + ": none active");
            return;
        }
        com.talbero.inventory.business.units.UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        com.talbero.argo.business.model.CarrierVisit ibCv = ufv == null ? null : ufv.getUfvActualIbCv();
        com.talbero.argo.business.reference.Group group = unit.getUnitRouting() == null ? null : unit.getUnitRouting().getRtgGroup();
        inOut.println("unit " + unit.getUnitId() + ": category=" + unit.getUnitCategory() + " freightKind=" + unit.getUnitFreightKind()
                + " inboundCarrier=" + (ibCv == null ? null : ibCv.getCvId()) + " group=" + (group == null ? null : group.getGrpId())
                + " destination=" + (unit.getUnitGoods() == null ? null : unit.getUnitGoods().getGdsDestination()));
    }

    /**
     * The gate configuration tree: prints its nodes (operators, their gate configurations, the stages of each by stage
     * type, their transaction and truck visit types), then for each "select:PATH" (node names joined by "/") selects
     * that node and prints its properties (the columns of its level's table); "update:", "create:" and "validate:" open a
     * node's form (see {@link #openNodeForm}).
     */
    private void runGateConfigTree(List<String> inEvents) {
        final com.talbero.road.ulc.server.application.controller.tree.GateConfigTreeViewController tree =
                new com.talbero.road.ulc.server.application.controller.tree.GateConfigTreeViewController();
        final java.util.Map<String, com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode> nodes =
                new java.util.LinkedHashMap<String, com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode>();
        _out.println("== ulc:gatetree");
        MessageCollector mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
            public void runThrowing() {
                printNodes(tree.getRootNodeController(), null, "", "  ", nodes);
            }
        });
        printMessages(mc);
        for (final String event : inEvents) {
            _out.println("== " + event);
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    String path = event.substring(event.indexOf(':') + 1);
                    if (event.startsWith("update:") || event.startsWith("create:") || event.startsWith("validate:")) {
                        openNodeForm(tree, nodes, event);
                        return;
                    }
                    if (!event.startsWith("select:")) {
                        act(event, _formCommand == null ? null : _formCommand.getComponent());
                        return;
                    }
                    com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode node = nodes.get(path);
                    if (node == null) {
                        throw new IllegalArgumentException("no tree node " + path);
                    }
                    tree.setSelectedNode(node);
                    String entity = node.getNodeController().getEntityId().getEntityName();
                    StringBuilder line = new StringBuilder("selected: ").append(path).append(" (").append(entity).append(')');
                    com.talbero.framework.presentation.variforms.api.TableVariform table =
                            com.talbero.framework.presentation.variforms.HostVariforms.findTable(node.getNodeController().getNodeTableId());
                    for (com.talbero.framework.metafields.MetafieldId column : table.getColumns()) {
                        line.append(' ').append(column).append('=')
                                .append(com.talbero.framework.ulc.server.application.view.ViewHelper.getEntityFieldValue(entity, node.getPrimaryKey(), column));
                    }
                    _out.println(line);
                }
            });
            printDialog();
            printMessages(mc);
            printForms();
            if ("click:submit".equals(event)) {
                // the tree shows the entities as they are stored now
                inRequest(new PersistenceTemplate.ThrowingRunnable() {
                    public void runThrowing() {
                        printNodes(tree.getRootNodeController(), null, "", "  ", nodes);
                    }
                });
            }
        }
    }

    /**
     * Opens a form on the tree node of the path, selected first, as the tree's actions do: "update:PATH" the edit form of
     * the node's level, "create:PATH=FORM_ID" the create form of the level of that form below the node (the new entity
     * hung below the node's), "validate:PATH" the validation form of a gate configuration node (the tree's validate action).
     * Prints the form's window; "set:", "change:" and "click:submit" then act on its form.
     */
    private void openNodeForm(com.talbero.road.ulc.server.application.controller.tree.GateConfigTreeViewController inTree,
                              java.util.Map<String, com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode> inNodes, String inEvent) {
        String[] pair = inEvent.substring(inEvent.indexOf(':') + 1).split("=", 2);
        com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode node = inNodes.get(pair[0]);
        _formCommand = null;
        if (node == null) {
            throw new IllegalArgumentException("no tree node " + pair[0]);
        }
        inTree.setSelectedNode(node);
        com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController level = node.getNodeController();
        com.talbero.framework.presentation.command.IEntityCommand command;
        java.io.Serializable[] keys = {node.getPrimaryKey()};
        _entityName = null;
        if (inEvent.startsWith("create:")) {
            for (com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController child : level.getChildControllers()) {
                if (pair.length > 1 && pair[1].equals(child.getNodeFormId())) {
                    level = child;
                }
            }
            if (level == node.getNodeController()) {
                throw new IllegalArgumentException("no level of form " + (pair.length > 1 ? pair[1] : null) + " below " + pair[0]);
            }
            command = level.getCreateCommand(node.getPrimaryKey());
            keys = new java.io.Serializable[0];
            _entityName = level.getEntityId().getEntityName();
        } else if (inEvent.startsWith("update:")) {
            command = level.getUpdateCommand();
        } else {
            command = new com.talbero.road.ulc.server.application.controller.form.ValidateGateConfigFormCommand();
        }
        _formCommand = (com.talbero.framework.ulc.server.application.controller.form.AbstractShowFormCommand) command;
        command.execute(level.getEntityId().getEntityName(), keys);
        if (_formCommand.getComponent() == null) {
            _out.println("no form opened on " + pair[0]);
        } else {
            print(_formCommand.getComponent(), "  ");
        }
    }

    /** Prints the nodes of the level below the parent's node, each followed by its children's nodes. */
    private void printNodes(com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController inLevel,
                            com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode inParent, String inPath, String inIndent,
                            java.util.Map<String, com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode> inOutNodes) {
        for (com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode node
                : inLevel.loadNodes(inParent == null ? null : inParent.getPrimaryKey())) {
            String path = inPath + node.getNodeName();
            inOutNodes.put(path, node);
            _out.println(inIndent + node.getNodeName() + " [" + inLevel.getNodeFormId() + "]");
            for (com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController child : inLevel.getChildControllers()) {
                printNodes(child, node, path + "/", inIndent + "  ", inOutNodes);
            }
        }
    }

    /** @return the opened form's component */
    private ULCComponent open(String inForm, List<String> inKeys) throws Exception {
        if ("gate".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:gate GATE_ID STAGE_ID [TRUCK_LICENSE]");
            }
            GateFormViewController controller = new GateFormViewController("FORM_TRUCK_VISIT_EDIT", inKeys.get(1), inKeys.get(0));
            _controller = controller;
            ULCComponent component = controller.getComponent();
            if (component != null && inKeys.size() > 2) {
                controller.loadTruckVisit(inKeys.get(2), null, null, null, null);
            }
            return component;
        }
        if ("preadvise".equals(inForm)) {
            if (inKeys.size() < 3) {
                throw new IllegalArgumentException("ulc:preadvise GATE_ID STAGE_ID STAGE_TYPE");
            }
            PreadviseFormViewController controller = new PreadviseFormViewController(inKeys.get(1), inKeys.get(0), inKeys.get(2));
            _controller = controller;
            return controller.getComponent();
        }
        if ("ift".equals(inForm)) {
            if (inKeys.size() < 3) {
                throw new IllegalArgumentException("ulc:ift GATE_ID STAGE_ID STAGE_TYPE");
            }
            InterFacilityTransferFormViewController controller = new InterFacilityTransferFormViewController(inKeys.get(1), inKeys.get(0), inKeys.get(2));
            _controller = controller;
            return controller.getComponent();
        }
        if ("tvappt".equals(inForm) && inKeys.size() == 1) {
            // the create command of the truck visit appointments table, as its create action makes it
            _formCommand = new com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentCreateFormCommand(inKeys.get(0));
            _entityName = "TruckVisitAppointment";
            _formCommand.execute(_entityName, new java.io.Serializable[0]);
            return _formCommand.getComponent();
        }
        if ("tvappt".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:tvappt FORM_ID [TVAPPT_NBR]");
            }
            java.io.Serializable gkey = null;
            for (Object tva : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment")) {
                if (inKeys.get(1).equals(String.valueOf(((com.talbero.road.business.appointment.model.TruckVisitAppointment) tva).getApptNbr()))) {
                    gkey = ((com.talbero.road.business.appointment.model.TruckVisitAppointment) tva).getPrimaryKey();
                }
            }
            if (gkey == null) {
                throw new IllegalArgumentException("no truck visit appointment " + inKeys.get(1));
            }
            if (inKeys.size() > 2 && "delete".equals(inKeys.get(2))) {
                // the delete command of the truck visit appointments table, on the selected appointment
                com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentDeleteFormCommand delete =
                        new com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentDeleteFormCommand(inKeys.get(0));
                delete.execute("TruckVisitAppointment", new java.io.Serializable[]{gkey});
                _out.println("deleted: truck visit appointment " + inKeys.get(1) + " stored="
                        + (com.talbero.framework.persistence.HibernateApi.getInstance().get(
                        com.talbero.road.business.appointment.model.TruckVisitAppointment.class, gkey) != null));
                return null;
            }
            _formCommand = new com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentUpdateFormCommand(inKeys.get(0), false);
            _formCommand.execute("TruckVisitAppointment", new java.io.Serializable[]{gkey});
            return _formCommand.getComponent();
        }
        if ("gappt".equals(inForm) && inKeys.size() == 1) {
            // the create command of the gate appointments table, as its create action makes it
            java.lang.reflect.Method create = com.talbero.road.ulc.server.application.appointment.controller.table.GateAppointmentTableViewController.class
                    .getDeclaredMethod("createCreateCommand", String.class, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView.class);
            create.setAccessible(true);
            Object table = new com.talbero.road.ulc.server.application.appointment.controller.table.GateAppointmentTableViewController(null, inKeys.get(0));
            _formCommand = (com.talbero.framework.ulc.server.application.controller.form.AbstractShowFormCommand) create.invoke(table, inKeys.get(0), null);
            _entityName = "GateAppointment";
            _formCommand.execute(_entityName, new java.io.Serializable[0]);
            return _formCommand.getComponent();
        }
        if ("gappt".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:gappt FORM_ID [GAPPT_NBR]");
            }
            java.io.Serializable gkey = null;
            for (Object ga : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateAppointment")) {
                if (inKeys.get(1).equals(String.valueOf(((com.talbero.road.business.appointment.model.GateAppointment) ga).getApptNbr()))) {
                    gkey = ((com.talbero.road.business.appointment.model.GateAppointment) ga).getPrimaryKey();
                }
            }
            if (gkey == null) {
                throw new IllegalArgumentException("no gate appointment " + inKeys.get(1));
            }
            // the update command of the gate appointments table, as its update action makes it
            java.lang.reflect.Method create = com.talbero.road.ulc.server.application.appointment.controller.table.GateAppointmentTableViewController.class
                    .getDeclaredMethod("createUpdateCommand", String.class, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView.class);
            create.setAccessible(true);
            Object table = new com.talbero.road.ulc.server.application.appointment.controller.table.GateAppointmentTableViewController(null, inKeys.get(0));
            _formCommand = (com.talbero.framework.ulc.server.application.controller.form.AbstractShowFormCommand) create.invoke(table, inKeys.get(0), null);
            // the table's action runs on the selected row: the keys it last ran on
            java.lang.reflect.Field keys = com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController.class
                    .getDeclaredField("_mostRecentPrimaryKeys");
            keys.setAccessible(true);
            keys.set(table, new java.io.Serializable[]{gkey});
            _formCommand.execute("GateAppointment", new java.io.Serializable[]{gkey});
            return _formCommand.getComponent();
        }
        if ("noticereq".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:noticereq FORM_ID GAPPT_NBR...");
            }
            // the appointment notice request create form, made with the keys of those stored gate appointments
            java.util.List<java.io.Serializable> gkeys = new java.util.ArrayList<java.io.Serializable>();
            for (Object ga : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("GateAppointment")) {
                if (inKeys.subList(1, inKeys.size()).contains(String.valueOf(((com.talbero.road.business.appointment.model.GateAppointment) ga).getApptNbr()))) {
                    gkeys.add(((com.talbero.road.business.appointment.model.GateAppointment) ga).getPrimaryKey());
                }
            }
            _formCommand = new com.talbero.road.ulc.server.application.controller.form.AppointmentNoticeRequestCreateFormCommand(inKeys.get(0),
                    gkeys.toArray(new java.io.Serializable[gkeys.size()]));
            _formCommand.execute("GateAppointment", new java.io.Serializable[0]);
            return _formCommand.getComponent();
        }
        throw new IllegalArgumentException("no ULC form " + inForm);
    }

    /**
     * "table TABLE_ID [MASTER_KEY]": the table of that table variform, made by the controller class its file names (with
     * its form, and for a child table its master reference field and the master's key); prints its rows and actions,
     * then "select:ROW[,ROW...]" (1 is the first row) selects rows and "click:LABEL" runs the action of that label on
     * them, printing the dialog, the messages, the inspector an inspect action opened and the rows again.
     * "inspect ENTITY KEY": the inspector of that entity (see {@link #INSPECTORS}) on the entity of that key.
     */
    private ULCComponent runTable(final String inForm, final List<String> inKeys, List<String> inEvents) {
        final com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController[] table =
                new com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController[1];
        final ULCComponent[] root = new ULCComponent[1];
        _out.println("== ulc:" + inForm + " " + inKeys);
        MessageCollector mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
            public void runThrowing() throws Exception {
                registerInspectors();
                registerActionCommands();
                if ("inspect".equals(inForm)) {
                    if (inKeys.size() < 2 || !INSPECTORS.containsKey(inKeys.get(0))) {
                        throw new IllegalArgumentException("ulc:inspect ENTITY KEY, ENTITY one of " + INSPECTORS.keySet());
                    }
                    root[0] = inspect(inKeys.get(0), Long.valueOf(inKeys.get(1)));
                    return;
                }
                table[0] = openTable(inKeys);
                root[0] = table[0].getComponent();
                printRows(table[0]);
            }
        });
        printMessages(mc);
        for (final String event : inEvents) {
            _out.println("== " + event);
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    String label = event.substring(event.indexOf(':') + 1);
                    if (table[0] != null && event.startsWith("select:")) {
                        table[0].getTable().clearSelection();
                        for (String row : label.split(",")) {
                            table[0].getTable().getSelectionModel().addSelectionInterval(Integer.parseInt(row) - 1, Integer.parseInt(row) - 1);
                        }
                        printRows(table[0]);
                        return;
                    }
                    ULCAbstractButton button = null;
                    for (ULCComponent element : table[0] == null ? new ArrayList<ULCComponent>() : table[0].getActionElements()) {
                        if (button == null && element instanceof ULCAbstractButton && label.equals(((ULCAbstractButton) element).getText())) {
                            button = (ULCAbstractButton) element;
                        }
                    }
                    // a dialog an action opened (e.g. the print dialog) takes the clicks while it is shown
                    boolean inDialog = button == null && _dialog != null && _dialog.isVisible();
                    com.ulcjava.base.application.ULCDialog shownBefore = com.ulcjava.base.application.ULCDialog.getLastShown();
                    if (button == null) {
                        act(event, inDialog ? _dialog : root[0]);
                    } else {
                        button.doClick();
                        table[0].refresh();
                        printRows(table[0]);
                    }
                    printShownDialog(shownBefore, inDialog);
                    printPrintJob();
                }
            });
            printDialog();
            printMessages(mc);
        }
        return root[0];
    }

    /** @return the controller of the table variform (its controller class made on the id, its form and parent field), with its master's key given */
    private com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController openTable(List<String> inKeys) throws Exception {
        com.talbero.framework.presentation.variforms.api.TableVariform variform = inKeys.isEmpty() ? null
                : com.talbero.framework.presentation.variforms.HostVariforms.findTable(inKeys.get(0));
        if (variform == null || variform.getControllerClass() == null) {
            throw new IllegalArgumentException("ulc:table TABLE_ID [MASTER_KEY]: no table variform with a controller " + inKeys);
        }
        Class<?> type = Class.forName(variform.getControllerClass());
        Object controller;
        if (variform.getParentFieldId() != null) {
            controller = type.getConstructor(String.class, String.class, String.class).newInstance(variform.getId(), variform.getFormId(), variform.getParentFieldId());
        } else if (variform.getFormId() != null) {
            controller = type.getConstructor(String.class, String.class).newInstance(variform.getId(), variform.getFormId());
        } else {
            controller = type.getConstructor(String.class).newInstance(variform.getId());
        }
        if (inKeys.size() > 1) {
            ((com.talbero.framework.ulc.server.application.controller.form.widget.IChildTableViewController) controller).setMasterPrimaryKey(Long.valueOf(inKeys.get(1)));
        }
        return (com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController) controller;
    }

    /** Prints the table's rows (row number, primary key, its variform's columns) and the labels of its actions. */
    private void printRows(com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController inTable) {
        com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable table = inTable.getTable();
        com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel model = table.getMetafieldTableModel();
        _out.println("  table " + inTable.getTableVariformId() + " (" + inTable.getClass().getSimpleName() + "): " + table.getRowCount() + " rows");
        java.util.List<com.talbero.framework.metafields.MetafieldId> columns =
                com.talbero.framework.presentation.variforms.HostVariforms.findTable(inTable.getTableVariformId()).getColumns();
        for (int row = 0; row < table.getRowCount(); row++) {
            StringBuilder line = new StringBuilder("  ").append(row + 1).append(". key=").append(model.getPrimaryKey(row));
            for (com.talbero.framework.metafields.MetafieldId column : columns) {
                line.append(' ').append(column).append('=').append(model.getValues(row).getFieldValue(column));
            }
            _out.println(line);
        }
        StringBuilder actions = new StringBuilder("  actions:");
        for (ULCComponent element : inTable.getActionElements()) {
            actions.append(" [").append(text(element)).append(element.isEnabled() ? "" : " (disabled)").append(']');
        }
        _out.println(actions);
    }

    /**
     * The inspectors of the module by entity, with the inspect action the module's tables offer for that entity: the
     * host registers the command of each such action, opening the inspector on the row's key.
     */
    private static final java.util.Map<String, Object[]> INSPECTORS = new java.util.LinkedHashMap<String, Object[]>();

    static {
        INSPECTORS.put("TruckVisitDetails", new Object[]{com.talbero.argo.presentation.util.ArgoUserActions.ROD_INSPECT_TRUCK_VISIT,
                com.talbero.road.ulc.server.application.controller.form.TruckVisitInspectorViewController.class});
        INSPECTORS.put("TruckTransaction", new Object[]{com.talbero.argo.presentation.util.ArgoUserActions.ROD_INSPECT_TRUCK_TRANSACTION,
                com.talbero.road.ulc.server.application.controller.form.TruckTransactionInspectorViewController.class});
        INSPECTORS.put("TruckVisitAppointment", new Object[]{com.talbero.argo.presentation.util.ArgoUserActions.ROD_INSPECT_TRUCK_VISIT_APPOINTMENT,
                com.talbero.road.ulc.server.application.appointment.controller.form.TruckVisitAppointmentInspectorViewController.class});
        INSPECTORS.put("GateAppointment", new Object[]{com.talbero.argo.presentation.util.ArgoUserActions.ROD_INSPECT_GATE_APPOINTMENT,
                com.talbero.road.ulc.server.application.appointment.controller.form.GateAppointmentInspectorViewController.class});
    }

    /**
     * Registers the commands the host offers for the module's table actions: cancel and close of transactions run the
     * module's commands (CancelTransactionCommand, CloseTransactionFormCommand, as the variform screens run them: the
     * cancel form submitted, the confirmation answered yes); cancel and close of appointments send the module's
     * requests (rodCancelAppointment, rodCloseAppointment) on the selected appointments. Then the module's own
     * provider (RoadUiEntityCommandProvider) registers its commands, which take the place of the host's.
     */
    private void registerActionCommands() {
        registerVariformAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CANCEL_TRANSACTION, "CancelTransaction");
        registerVariformAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CLOSE_TRANSACTION, "CloseTransaction");
        registerAppointmentAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CANCEL_APPOINTMENT, "GateAppointment", "rodCancelAppointment");
        registerAppointmentAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CLOSE_APPOINTMENT, "GateAppointment", "rodCloseAppointment");
        registerAppointmentAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, "TruckVisitAppointment", "rodCancelAppointment");
        registerAppointmentAction(com.talbero.argo.presentation.util.ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, "TruckVisitAppointment", "rodCloseAppointment");
        new com.talbero.road.ulc.server.application.controller.RoadUiEntityCommandProvider().register(
                com.talbero.framework.ulc.server.application.controller.ControllerHelper.getUiEntityCommandRegistry());
    }

    /** The action runs the variform screens' command of that name on the selected rows. */
    private void registerVariformAction(com.talbero.framework.presentation.util.UserAction inAction, final String inCommand) {
        registerCommand(inAction, new com.talbero.framework.presentation.command.IEntityCommand() {
            public void execute(String inEntityName, java.io.Serializable[] inPrimaryKeys) {
                List<String> keys = new ArrayList<String>();
                for (java.io.Serializable key : inPrimaryKeys) {
                    keys.add(String.valueOf(key));
                }
                com.talbero.framework.presentation.context.RequestContext context = PresentationContextUtils.getRequestContext();
                try {
                    new HostVariformCommands(_out, _userContext).run(inCommand, keys);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    PresentationContextUtils.setRequestContext(context);
                }
            }
        });
    }

    /** The action sends that request of the module on the selected appointments and prints its messages. */
    private void registerAppointmentAction(com.talbero.framework.presentation.util.UserAction inAction, final String inEntityName, final String inRequest) {
        registerCommand(inAction, new com.talbero.framework.presentation.command.IEntityCommand() {
            public void execute(String inIgnored, java.io.Serializable[] inPrimaryKeys) {
                com.talbero.framework.portal.BizRequest request = new com.talbero.framework.portal.BizRequest(_userContext);
                request.addCrudOperation(new com.talbero.framework.portal.CrudOperation(null, 2, inEntityName,
                        new com.talbero.framework.portal.FieldChanges(), inPrimaryKeys));
                com.talbero.framework.portal.BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, inRequest);
                _out.println("  " + inRequest + " on " + inEntityName + " " + java.util.Arrays.toString(inPrimaryKeys));
                for (Object o : response.getMessages()) {
                    UserMessage message = (UserMessage) o;
                    _out.println("  message " + message.getSeverity() + " " + message.getMessageKey()
                            + (message.getParms() == null ? "" : " " + java.util.Arrays.asList(message.getParms())));
                }
            }
        });
    }

    private static void registerCommand(final com.talbero.framework.presentation.util.UserAction inAction,
                                        final com.talbero.framework.presentation.command.IEntityCommand inCommand) {
        com.talbero.framework.ulc.server.application.controller.ControllerHelper.getUiEntityCommandRegistry().put(inAction,
                new com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory() {
                    public com.talbero.framework.ulc.server.application.controller.IUiEntityCommand create() {
                        return new com.talbero.framework.ulc.server.application.controller.IUiEntityCommand() {
                            public com.talbero.framework.util.internationalization.PropertyKey getText() {
                                return com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf(inAction.getName());
                            }

                            public void execute(String inEntityName, java.io.Serializable[] inPrimaryKeys) {
                                inCommand.execute(inEntityName, inPrimaryKeys);
                            }
                        };
                    }
                });
    }

    /**
     * Prints the dialog an event showed (its title and components; it then takes the next clicks), or that the dialog
     * the event was sent to is closed.
     */
    private void printShownDialog(com.ulcjava.base.application.ULCDialog inShownBefore, boolean inInDialog) {
        com.ulcjava.base.application.ULCDialog shown = com.ulcjava.base.application.ULCDialog.getLastShown();
        if (shown != null && shown != inShownBefore && shown.isVisible()) {
            _dialog = shown;
            _out.println("  dialog \"" + shown.getTitle() + "\" (" + shown.getName() + "):");
            print(shown, "    ");
        } else if (inInDialog && !_dialog.isVisible()) {
            _out.println("  dialog \"" + _dialog.getTitle() + "\" closed");
        }
    }

    /** Prints the job last sent to a printer, if one was: the printer's address and queue, the copies and the data's start. */
    private void printPrintJob() {
        Object[] job = com.talbero.argo.util.PrintUtil.takeLastJob();
        if (job != null) {
            byte[] data = (byte[]) job[0];
            String text = data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8")).trim().replaceAll("\\s*\n\\s*", "");
            _out.println("  printed on host " + job[1] + " queue " + job[2] + ", " + job[3] + " copies: "
                    + (text == null ? null : data.length + " bytes " + text.substring(0, Math.min(text.length(), 160))));
        }
    }

    /** Registers the command of each inspect action: it opens that entity's inspector on the first key and prints it. */
    private void registerInspectors() {
        for (final java.util.Map.Entry<String, Object[]> inspector : INSPECTORS.entrySet()) {
            registerCommand((com.talbero.framework.presentation.util.UserAction) inspector.getValue()[0],
                    new com.talbero.framework.presentation.command.IEntityCommand() {
                        public void execute(String inEntityName, java.io.Serializable[] inPrimaryKeys) {
                            if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
                                inspect(inspector.getKey(), inPrimaryKeys[0]);
                            }
                        }
                    });
        }
    }

    /** @return the inspector of that entity opened on the key, its fields printed */
    private ULCComponent inspect(String inEntityName, java.io.Serializable inKey) {
        Object inspector;
        try {
            inspector = ((Class<?>) INSPECTORS.get(inEntityName)[1]).getConstructor(java.io.Serializable.class).newInstance(inKey);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ULCComponent component = ((com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController) inspector).getComponent();
        _out.println("  inspector " + inspector.getClass().getSimpleName() + " of " + inEntityName + " " + inKey + ":");
        printInspected(component, "general");
        return component;
    }

    /**
     * Prints an inspector's panes, one a line: the name of the pane and its fields (label=value), and the rows of its
     * child tables (table variform id, then row number, key and columns).
     */
    private void printInspected(ULCComponent inComponent, String inPane) {
        String pane = inComponent.getName() != null ? inComponent.getName() : inPane;
        if (inComponent instanceof com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable) {
            com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable table =
                    (com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable) inComponent;
            Object model = table.getModel();
            com.talbero.framework.presentation.table.ITableDefinition definition =
                    model instanceof com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel
                    ? ((com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel) model).getTableDefinition() : null;
            Object variform = definition instanceof com.talbero.framework.presentation.table.DefaultTableDefinition
                    ? ((com.talbero.framework.presentation.table.DefaultTableDefinition) definition).getTableVariform() : null;
            _out.println("    " + pane + ": table " + (variform == null ? "" : ((com.talbero.framework.presentation.variforms.api.TableVariform) variform).getId() + " ")
                    + table.getRowCount() + " rows");
            for (int row = 0; row < table.getRowCount(); row++) {
                StringBuilder line = new StringBuilder("      ").append(row + 1).append(". key=").append(table.getMetafieldTableModel().getPrimaryKey(row));
                for (com.talbero.framework.metafields.MetafieldId column : definition == null
                        ? new com.talbero.framework.metafields.MetafieldIdList() : definition.getViewableFields(null)) {
                    line.append(' ').append(column).append('=').append(table.getMetafieldTableModel().getValues(row).getFieldValue(column));
                }
                _out.println(line);
            }
            return;
        }
        if (!(inComponent instanceof ULCContainer)) {
            return;
        }
        ULCComponent[] children = ((ULCContainer) inComponent).getComponents();
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ULCLabel) {
                // a field's label and its value; a label of no text (an icon) labels nothing
                String label = text(children[i]);
                if (label != null && !label.isEmpty() && i + 1 < children.length) {
                    String value = text(children[++i]);
                    fields.append(' ').append(label).append('=').append(value == null ? "" : value);
                }
            } else {
                printInspected(children[i], pane);
            }
        }
        if (fields.length() > 0) {
            _out.println("    " + pane + ":" + fields);
        }
    }

    /** @return the controller of the form last opened */
    public AbstractLazyPanelController getController() {
        return _controller;
    }

    private MessageCollector inRequest(PersistenceTemplate.ThrowingRunnable inWork) {
        return HostLauncher.inRequest(_userContext, inWork);
    }

    /** Prints the dialog the last event showed, if any. */
    private void printDialog() {
        String[] dialog = OptionDialog.getLastDialog();
        if (dialog != null && dialog != _lastDialog) {
            _out.println("dialog: " + dialog[3] + " " + dialog[0] + " (" + dialog[2] + ")");
        }
        _lastDialog = dialog;
    }

    private void printMessages(MessageCollector inMc) {
        HostLauncher.printMessages(_out, "messages", inMc);
    }

    /** Prints the values of the open form's panels (those laid out or not): the gate form's truck panel. */
    private void printForms() {
        for (java.util.Map.Entry<String, IMetafieldForm> form : openForms().entrySet()) {
            printForm(form.getKey(), form.getValue());
        }
    }

    /**
     * @return the forms of the open form, by name: the command's form, the gate form's truck panel, the preadvise and
     * IFT forms' search panel and the transaction panel of the type chosen
     */
    private java.util.Map<String, IMetafieldForm> openForms() {
        java.util.Map<String, IMetafieldForm> forms = new java.util.LinkedHashMap<String, IMetafieldForm>();
        Object dataCommand = _formCommand == null ? null : _formCommand.getAttribute("dataCommand");
        if (dataCommand instanceof com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand) {
            forms.put("form", ((com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand) dataCommand).getFormView().getForm());
        } else if (dataCommand instanceof com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand) {
            forms.put("form", ((com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand) dataCommand).getFormView().getForm());
        }
        if (_controller instanceof GateFormViewController) {
            GateFormView view = ((GateFormViewController) _controller).getGateFormView();
            if (view != null && view.getTruckPanel() != null) {
                forms.put("truck panel", view.getTruckPanel().getForm());
            }
            if (view != null && view.getSelectedTransactionType() != null && view.getCurrentTransactionPanel() != null) {
                forms.put(view.getSelectedTransactionType().getKey() + " panel", view.getCurrentTransactionPanel().getForm());
            }
        }
        java.util.Map<?, ?> panels = null;
        if (_controller != null && _controller.getPanel() instanceof com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView) {
            com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView view =
                    (com.talbero.road.ulc.server.application.view.form.InterFacilityTransferFormView) _controller.getPanel();
            forms.put("search panel", view.getSearchPanel().getForm());
            panels = view.getTransactionPanels();
        } else if (_controller != null && _controller.getPanel() instanceof com.talbero.road.ulc.server.application.view.form.PreadviseFormView) {
            panels = ((com.talbero.road.ulc.server.application.view.form.PreadviseFormView) _controller.getPanel()).getTransactionPanels();
        }
        if (panels != null) {
            for (java.util.Map.Entry<?, ?> panel : panels.entrySet()) {
                com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView view =
                        (com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView) panel.getValue();
                if (shown(view.getComponent())) {
                    forms.put(((com.talbero.road.business.atoms.TranSubTypeEnum) panel.getKey()).getKey() + " panel", view.getForm());
                }
            }
        }
        return forms;
    }

    /**
     * @return the value typed: "yyyy-MM-dd[ HH:mm]" is that date, "ENTITY:ID" is the key of the stored entity of that name and id (or number; as a list of
     * such entities gives it), "ENTITY:ID,ENTITY:ID" those keys (Serializable[]), "ENTITY[FIELD=VALUE;...]" a details widget's one row, anything else the text
     */
    static Object value(String inText) {
        if (inText.indexOf(',') > 0 && inText.matches("([A-Z]\\w*:[^,]+,?)+")) {
            // "ENTITY:ID,ENTITY:ID...": the keys of those stored entities, as a list of values with several choices gives (one with a trailing comma)
            String[] items = inText.split(",");
            java.io.Serializable[] keys = new java.io.Serializable[items.length];
            for (int i = 0; i < items.length; i++) {
                keys[i] = (java.io.Serializable) value(items[i]);
            }
            return keys;
        }
        if (inText.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2})?")) {
            try {
                return new java.text.SimpleDateFormat(inText.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(inText);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (inText.matches("[A-Z]\\w*\\[.*\\]")) {
            // ENTITY[FIELD=VALUE;...]: a details widget's row of that entity
            int bracket = inText.indexOf('[');
            com.talbero.framework.util.ValueObject row = new com.talbero.framework.util.ValueObject(inText.substring(0, bracket));
            for (String field : inText.substring(bracket + 1, inText.length() - 1).split(";")) {
                row.setFieldValue(field.split("=", 2)[0], field.split("=", 2)[1]);
            }
            return new com.talbero.framework.util.ValueHolder[]{row};
        }
        int colon = inText.indexOf(':');
        if (colon <= 0 || !Character.isUpperCase(inText.charAt(0))) {
            return inText;
        }
        String id = inText.substring(colon + 1);
        for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName(inText.substring(0, colon))) {
            for (Class c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if ((field.getName().endsWith("Id") || field.getName().endsWith("Nbr")) && field.getType() == String.class
                            && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        try {
                            if (id.equals(field.get(entity))) {
                                return ((com.talbero.framework.persistence.Entity) entity).getPrimaryKey();
                            }
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("no " + inText.substring(0, colon) + " " + id);
    }

    /**
     * @return the text as the value of the open create form entity's field where that field holds an enumeration,
     * a number or a flag; else the value as it is
     */
    private Object typed(String inFieldId, Object inValue) {
        if (_entityName == null || !(inValue instanceof String)) {
            return inValue;
        }
        Class type;
        try {
            type = com.talbero.framework.portal.CrudRequestHandler.findEntityClass(_entityName)
                    .getMethod("get" + Character.toUpperCase(inFieldId.charAt(0)) + inFieldId.substring(1)).getReturnType();
        } catch (NoSuchMethodException e) {
            return inValue;
        }
        boolean converted = com.talbero.framework.util.AtomizedEnum.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type.isPrimitive();
        return converted ? com.talbero.framework.persistence.EntityProperties.convert(inValue, type) : inValue;
    }

    /** @return whether no card pane above the component shows another card */
    private static boolean shown(ULCComponent inComponent) {
        for (ULCComponent child = inComponent; child != null && child.getParent() != null; child = child.getParent()) {
            if (child.getParent() instanceof ULCCardPane
                    && child != ((ULCCardPane) child.getParent()).getCard(((ULCCardPane) child.getParent()).getSelectedName())) {
                return false;
            }
        }
        return true;
    }

    private void printForm(String inName, IMetafieldForm inForm) {
        StringBuilder line = new StringBuilder("  ").append(inName).append(':');
        for (IFormWidget widget : inForm.getFormWidgets()) {
            line.append(' ').append(widget.getMetafieldId()).append('=')
                    .append(widget.getValue() instanceof Object[] ? java.util.Arrays.toString((Object[]) widget.getValue()) : widget.getValue());
            if (choices(widget) != null) {
                line.append(" (choices: ").append(choices(widget).keySet()).append(')');
            }
        }
        _out.println(line);
    }

    /** @return the labels and values of the list a list-of-values widget offers by its own entries, else null */
    private static java.util.Map<?, ?> choices(IFormWidget inWidget) {
        Object key = inWidget instanceof com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget
                ? ((com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget) inWidget).getLovKey() : null;
        return key instanceof com.talbero.framework.presentation.lovs.key.DynamicLovKey
                ? ((com.talbero.framework.presentation.lovs.key.DynamicLovKey) key).getEntries() : null;
    }

    /** Prints the component and those under it, one a line: type, name, text, [disabled], (hidden), (card not shown). */
    public void print(ULCComponent inComponent, String inIndent) {
        StringBuilder line = new StringBuilder(inIndent).append(inComponent.getClass().getSimpleName());
        if (inComponent.getName() != null) {
            line.append('#').append(inComponent.getName());
        }
        String text = text(inComponent);
        if (text != null && !text.isEmpty()) {
            line.append(" \"").append(text).append('"');
        }
        if (!inComponent.isEnabled()) {
            line.append(" [disabled]");
        }
        if (!inComponent.isVisible()) {
            line.append(" (hidden)");
        }
        if (inComponent.getParent() instanceof ULCCardPane
                && inComponent != ((ULCCardPane) inComponent.getParent()).getCard(((ULCCardPane) inComponent.getParent()).getSelectedName())) {
            line.append(" (card not shown)");
        }
        _out.println(line);
        if (inComponent instanceof com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable
                && ((com.ulcjava.base.application.ULCTable) inComponent).getModel() instanceof com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel) {
            // a table's rows, its columns' values (e.g. the gate form's appointments tab)
            com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel model =
                    ((com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable) inComponent).getMetafieldTableModel();
            for (int row = 0; row < ((com.ulcjava.base.application.ULCTable) inComponent).getRowCount(); row++) {
                StringBuilder cells = new StringBuilder();
                for (int col = 0; col < model.getColumns().size(); col++) {
                    cells.append(col == 0 ? "" : " | ").append(model.getValues(row).getFieldValue(model.getColumns().get(col)));
                }
                _out.println(inIndent + "  row \"" + cells + '"');
            }
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                print(child, inIndent + "  ");
            }
        }
    }

    /** "NAME=ITEM": selects in the list box of that name the item of that text (or number, "1." being the first typed one). */
    private static void select(ULCComponent inRoot, String inSelection) {
        String[] pair = inSelection.split("=", 2);
        ULCComboBox box = (ULCComboBox) find(inRoot, pair[0]);
        if (box == null) {
            throw new IllegalArgumentException("no list box " + pair[0]);
        }
        for (int i = 0; i < box.getItemCount(); i++) {
            String item = String.valueOf(box.getItemAt(i));
            if (item.equals(pair[1]) || item.startsWith(pair[1] + ". ")) {
                box.setSelectedIndex(i);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + pair[1] + " in " + pair[0]);
    }

    private static ULCComponent find(ULCComponent inComponent, String inName) {
        if (inName.equals(inComponent.getName())) {
            return inComponent;
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                ULCComponent found = find(child, inName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(ULCComponent inComponent) {
        if (inComponent instanceof ULCComboBox) {
            ULCComboBox box = (ULCComboBox) inComponent;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < box.getItemCount(); i++) {
                items.append(i == 0 ? "" : " | ").append(i == box.getSelectedIndex() ? "*" : "").append(box.getItemAt(i));
            }
            return items.toString();
        }
        if (inComponent instanceof ULCAbstractButton) {
            return ((ULCAbstractButton) inComponent).getText();
        }
        if (inComponent instanceof ULCLabel) {
            return ((ULCLabel) inComponent).getText();
        }
        if (inComponent instanceof ULCTextComponent) {
            return ((ULCTextComponent) inComponent).getText();
        }
        return null;
    }

    /** @return the first button (depth first) of that text or name */
    private static ULCAbstractButton findButton(ULCComponent inComponent, String inLabel) {
        if (inComponent instanceof ULCAbstractButton && (inLabel.equals(((ULCAbstractButton) inComponent).getText())
                || inLabel.equals(inComponent.getName()))) {
            return (ULCAbstractButton) inComponent;
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                ULCAbstractButton found = findButton(child, inLabel);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final PrintStream _out;
    private final UserContext _userContext;
    private AbstractLazyPanelController _controller;
    private com.talbero.framework.ulc.server.application.controller.form.AbstractShowFormCommand _formCommand;
    private String[] _lastDialog;
    /** The dialog a table's action showed last */
    private com.ulcjava.base.application.ULCDialog _dialog;
    /** The dialog table a field's listener opened and no row is chosen in yet, and the lines it printed since the last event */
    private com.talbero.framework.presentation.command.VariformUiCommand _tableDialog;
    private final List<String> _tableDialogLines = new ArrayList<String>();
    /** The entity of the create form open, if one is */
    private String _entityName;
}
