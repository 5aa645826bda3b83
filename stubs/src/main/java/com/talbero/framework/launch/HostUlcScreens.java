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
 * navigation tab opens, on form FORM_TRUCK_VISIT_EDIT), with the truck visit of that truck loaded.</li>
 * <li>"preadvise GATE_ID STAGE_ID STAGE_TYPE": the preadvise form of that gate's stage.</li>
 * <li>"ift GATE_ID STAGE_ID STAGE_TYPE": the inter-facility transfer form of that gate's stage.</li>
 * <li>"tvappt FORM_ID TVAPPT_NBR": the truck visit appointment update form (that variform), filled from the stored
 * appointment of that number; "set:FIELD=VALUE" types a value into its field, "click:submit" submits it, as the
 * form's save button does.</li>
 * <li>"gappt FORM_ID GAPPT_NBR": the gate appointment update form of the gate appointments table, filled from the
 * stored appointment of that number; "set:" and "click:submit" as above.</li>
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
            (arg.startsWith("click:") || arg.startsWith("answer:") || arg.startsWith("select:") || arg.startsWith("set:") ? events : keys).add(arg);
        }
        UlcRequestContext context = new UlcRequestContext(_userContext);
        UlcRequestContextFactory.getUlcRequestContextFactory().setUlcRequestContext(context);
        PresentationContextUtils.setRequestContext(context);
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
        print(root[0], "  ");
        printForms();
        for (final String event : events) {
            final String label = event.substring(event.indexOf(':') + 1);
            final boolean answer = event.startsWith("answer:");
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    if (answer) {
                        if (!OptionDialog.answer(new ButtonType(label))) {
                            throw new IllegalArgumentException("no dialog waits for an answer");
                        }
                        return;
                    }
                    if (event.startsWith("select:")) {
                        select(root[0], label);
                        return;
                    }
                    if (event.startsWith("set:") && _formCommand != null) {
                        String[] pair = label.split("=", 2);
                        ((com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand) _formCommand.getAttribute("dataCommand"))
                                .getFormView().getForm().getFormWidget(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(pair[0])).setValue(pair[1]);
                        return;
                    }
                    if ("submit".equals(label) && _formCommand != null) {
                        ((com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand)
                                _formCommand.getAttribute("dataCommand")).execute();
                        return;
                    }
                    ULCAbstractButton button = findButton(root[0], label);
                    if (button == null) {
                        throw new IllegalArgumentException("no button " + label);
                    }
                    button.doClick();
                }
            });
            _out.println("== " + event);
            printDialog();
            printMessages(mc);
            print(root[0], "  ");
            printForms();
        }
        return root[0];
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
        if ("tvappt".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:tvappt FORM_ID TVAPPT_NBR");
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
            _formCommand = new com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentUpdateFormCommand(inKeys.get(0), false);
            _formCommand.execute("TruckVisitAppointment", new java.io.Serializable[]{gkey});
            return _formCommand.getComponent();
        }
        if ("gappt".equals(inForm)) {
            if (inKeys.size() < 2) {
                throw new IllegalArgumentException("ulc:gappt FORM_ID GAPPT_NBR");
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
        throw new IllegalArgumentException("no ULC form " + inForm);
    }

    /** @return the controller of the form last opened */
    public AbstractLazyPanelController getController() {
        return _controller;
    }

    private MessageCollector inRequest(final PersistenceTemplate.ThrowingRunnable inWork) {
        return new PersistenceTemplate(_userContext).invoke(new com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                inWork.run();
            }
        });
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
        if (inMc == null || !inMc.containsMessage()) {
            return;
        }
        _out.println("messages:");
        for (Object o : inMc.getMessages()) {
            UserMessage message = (UserMessage) o;
            _out.println("  " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + java.util.Arrays.asList(message.getParms())));
        }
    }

    /** Prints the values of the open form's panels (those laid out or not): the gate form's truck panel. */
    private void printForms() {
        if (_formCommand != null && _formCommand.getAttribute("dataCommand") != null) {
            printForm("form", ((com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand)
                    _formCommand.getAttribute("dataCommand")).getFormView().getForm());
        }
        if (_controller instanceof GateFormViewController) {
            GateFormView view = ((GateFormViewController) _controller).getGateFormView();
            if (view != null && view.getTruckPanel() != null) {
                printForm("truck panel", view.getTruckPanel().getForm());
            }
        }
    }

    private void printForm(String inName, IMetafieldForm inForm) {
        StringBuilder line = new StringBuilder("  ").append(inName).append(':');
        for (IFormWidget widget : inForm.getFormWidgets()) {
            line.append(' ').append(widget.getMetafieldId()).append('=').append(widget.getValue());
        }
        _out.println(line);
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
}
