// Stand-in for the host platform's ZK desktop: opens a module's ZK screen (a zul page shipped in the module's zk/ resources), prints its component tree and sends it the user's events.
package com.talbero.framework.launch;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.EntityProperties;
import com.talbero.framework.portal.CrudRequestHandler;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.zk.view.ZForm;
import com.talbero.framework.zk.view.ZkWidgetAdapters;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.InputElement;
import org.zkoss.zul.impl.LabelElement;

/**
 * "--ui zk:NAME [ARG=VALUE...] [change:ID=VALUE] [click:LABEL]..." opens the zul page zk/NAME.zul of the module's
 * resources: its root's "use" class is made, and its custom-attributes (then the ARG=VALUEs) are the screen's
 * arguments: "${bean}" is that bean, a class name a new one of the class, else the text. The screen, a ZForm, is
 * composed in a desktop window with the arguments; its "controller" (a form controller) gets them as attributes, and
 * "variformId" as its variform. A shipped variform's fields (those of "fields" after them) are the form's: it shows
 * the stored entity of "entityName" whose "keyField" is "key" (fields and values separated by "/"), else a new one;
 * "widgetFactory.FIELD" names the widget factory of that field. The page's other elements are zul components (by
 * element name, with their ids). The opening and each event run as a request of the user (see inRequest).
 * Its component tree is printed; then each event is sent and the tree printed again: "change:ID=VALUE" enters the
 * value (a list's entry of that value or label) in the component of that id or field (a field of the entity that holds
 * no text gets its value as picked: a reference by the referenced entity's id, an enumeration by key, a date
 * yyyy-MM-dd[ HH:mm]; ENTITY:ID in any field: the key of that stored entity; in a tree: selects the item of that label; a
 * disabled field takes none), "click:LABEL" clicks the button or menu item of that
 * label (or id), "answer:BUTTON" answers the dialog that waits with that of its buttons. The messages an event made
 * the screen show (its message box, its message window) are printed.
 * On a tree screen, the form an action or add command opens (a variform command) opens in a window of the desktop
 * (see openForm) and is printed; the events for its components go to it, and its status line and the XML an action
 * exports are printed.
 */
public class HostZkScreens {

    public HostZkScreens(PrintStream inOut, UserContext inUserContext) {
        _out = inOut;
        _userContext = inUserContext;
    }

    /**
     * Opens the screen, prints it, sends the events and prints it after each.
     *
     * @return the screen's root component
     */
    public Component run(String inName, List<String> inArgs) throws Exception {
        Map<String, String> args = new LinkedHashMap<String, String>();
        List<String> events = new ArrayList<String>();
        for (String arg : inArgs) {
            if (arg.startsWith("change:") || arg.startsWith("click:") || arg.startsWith("answer:")) {
                events.add(arg);
            } else {
                String[] pair = arg.split("=", 2);
                args.put(pair[0], pair.length > 1 ? pair[1] : null);
            }
        }
        final Component[] screen = new Component[1];
        final String name = inName;
        final Map<String, String> screenArgs = args;
        MessageCollector mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
            public void runThrowing() throws Exception {
                screen[0] = open(name, screenArgs);
            }
        });
        _out.println("== zk:" + inName + " " + args);
        printMessages(mc);
        if (screen[0] == null) {
            return null;
        }
        print(screen[0], "  ");
        final ZForm[] dialog = new ZForm[1];
        final boolean[] dialogShown = new boolean[1];
        for (final String event : events) {
            final String iftUnitId = iftUnitId(screen[0]);
            List<UserMessage> boxBefore = com.talbero.framework.presentation.ui.message.MessageDialog.getLastMessages();
            FrameworkPresentationUtils.takeShownMessages();
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    com.talbero.framework.presentation.command.VariformUiCommand openedBefore =
                            com.talbero.framework.presentation.command.VariformUiCommand.getLastOpened();
                    // an open form (a tree action's) gets the events of its components; the others go to the screen
                    boolean toDialog = dialog[0] != null && dialog[0].getParent() != null && find(dialog[0],
                            event.substring(event.indexOf(':') + 1).split("=", 2)[0], event.startsWith("click:")) != null;
                    send(toDialog ? dialog[0] : screen[0], event);
                    dialogShown[0] = toDialog;
                    com.talbero.framework.presentation.command.VariformUiCommand opened =
                            com.talbero.framework.presentation.command.VariformUiCommand.getLastOpened();
                    if (opened != null && opened != openedBefore && screen[0] instanceof com.talbero.argo.zk.DefaultArgoConfigurableTreeAwareForm) {
                        dialog[0] = openForm(opened, screen[0].getParent());
                        dialogShown[0] = true;
                    }
                }
            });
            _out.println("== " + event);
            printMessages(mc);
            printShownMessages(boxBefore);
            String exported = com.talbero.argo.util.XmlFileUtil.takeExported();
            if (exported != null) {
                _out.println("xml exported " + exported.trim().replaceAll("\\s*\n\\s*", ""));
            }
            print(screen[0], "  ");
            if (dialogShown[0] && dialog[0] != null && dialog[0].getParent() != null) {
                // the form the event opened or was sent to
                print(dialog[0], "  ");
                if (dialog[0].getAttribute("statusBarMessage") != null) {
                    _out.println("  status " + dialog[0].removeAttribute("statusBarMessage"));
                }
            }
            if (iftUnitId != null && event.startsWith("click:")) {
                // the unit as the IFT form's validation left it
                inRequest(new PersistenceTemplate.ThrowingRunnable() {
                    public void runThrowing() {
                        HostUlcScreens.printUnit(_out, iftUnitId);
                    }
                });
            }
        }
        return screen[0];
    }

    /** @return the unit id typed into the search panel of the IFT form, if that is the screen */
    private static String iftUnitId(Component inScreen) {
        if (!(inScreen instanceof ZForm) || !(((ZForm) inScreen).getFormController() instanceof com.talbero.road.presentation.controller.GateIFTFormController)) {
            return null;
        }
        FormController search = ((com.talbero.road.presentation.controller.GateIFTFormController) ((ZForm) inScreen).getFormController()).getSearchPanelFormController();
        ICarinaWidget widget = search == null ? null : search.getFormWidget(com.talbero.inventory.InventoryField.UNIT_ID);
        return widget == null ? null : widget.getUiValue();
    }

    /**
     * Opens the form a screen's action opened (a variform command, e.g. a tree's validate or add action) in a window of
     * the desktop, as the host's ZK desktop does: its controller (the command's, else the class its variform names) gets
     * the command's attributes and shows the entity of the command's key (else a new one) with the fields of the form's
     * action; the form lays its widgets out with a Save button that submits it.
     *
     * @return the form's window, or null when the command names no shipped form (it is then printed)
     */
    private ZForm openForm(com.talbero.framework.presentation.command.VariformUiCommand inCommand, Component inDesktop) throws Exception {
        // a table's variform (it has columns) is no form
        com.talbero.framework.presentation.variforms.api.TableVariform table = FrameworkPresentationUtils.findTable(inCommand.getVariformId());
        Form variform = table != null && !table.getColumns().isEmpty() ? null : FrameworkPresentationUtils.findForm(inCommand.getVariformId());
        if (variform == null) {
            _out.println("form " + inCommand.getVariformId() + " is not shipped");
            return null;
        }
        Object given = inCommand.getAttribute("controller");
        FormController controller = given instanceof FormController ? (FormController) given : variform.getControllerClass() != null
                ? (FormController) Class.forName(variform.getControllerClass()).newInstance() : new FormController();
        controller.setRequestContext(PresentationContextUtils.getRequestContext());
        for (Map.Entry<String, Object> attribute : inCommand.getAttributes().entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
        controller.setAttribute("source", inCommand.getSource());
        controller.setAttribute("parent", inCommand);
        controller.setVariform(variform);
        java.io.Serializable[] keys = inCommand.getSourceAsArray();
        showFields(controller, variform, keys != null && keys.length > 0 ? keys[0] : null);
        ZForm form = new ZForm();
        form.setTitle(FrameworkPresentationUtils.getTranslation(variform.getTitle()));
        inDesktop.appendChild(form);
        Map<String, Object> args = new LinkedHashMap<String, Object>(inCommand.getAttributes());
        args.put("controller", controller);
        form.compose(args);
        return form;
    }

    private MessageCollector inRequest(PersistenceTemplate.ThrowingRunnable inWork) {
        return HostLauncher.inRequest(_userContext, inWork);
    }

    private void printMessages(MessageCollector inMc) {
        HostLauncher.printMessages(_out, "messages", inMc);
    }

    /** Prints the messages the screen showed: its message box (when another than that one) and message window. */
    private void printShownMessages(List<UserMessage> inBoxBefore) {
        List<UserMessage> box = com.talbero.framework.presentation.ui.message.MessageDialog.getLastMessages();
        for (UserMessage message : box != inBoxBefore ? box : new ArrayList<UserMessage>()) {
            _out.println("message dialog " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + java.util.Arrays.deepToString(message.getParms())));
        }
        for (UserMessage message : FrameworkPresentationUtils.takeShownMessages()) {
            _out.println("message " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + java.util.Arrays.deepToString(message.getParms())));
        }
    }

    /**
     * @return the screen opened from zk/NAME.zul with those arguments (over the page's own)
     */
    public Component open(String inName, Map<String, String> inArgs) throws Exception {
        RequestContext context = new RequestContext(_userContext);
        context.setLovFactory(new com.talbero.framework.presentation.lovs.factory.HostLovFactory());
        PresentationContextUtils.setRequestContext(context);
        ZkWidgetAdapters.install();
        InputStream in = HostZkScreens.class.getClassLoader().getResourceAsStream("zk/" + inName + ".zul");
        if (in == null) {
            throw new IllegalArgumentException("no screen zk/" + inName + ".zul");
        }
        Element root;
        try {
            root = new SAXBuilder().build(in).getRootElement();
        } finally {
            in.close();
        }
        Element page = "zk".equals(root.getName()) ? (Element) root.getChildren().get(0) : root;
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        for (Element custom : (List<Element>) page.getChildren("custom-attributes")) {
            for (Attribute attribute : (List<Attribute>) custom.getAttributes()) {
                args.put(attribute.getName(), resolve(attribute.getValue()));
            }
        }
        for (Map.Entry<String, String> arg : inArgs.entrySet()) {
            args.put(arg.getKey(), resolve(arg.getValue()));
        }
        ZForm screen = (ZForm) Class.forName(page.getAttributeValue("use")).newInstance();
        Object controller = args.get("controller");
        if (controller instanceof FormController) {
            FormController formController = (FormController) controller;
            formController.setRequestContext(PresentationContextUtils.getRequestContext());
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                formController.setAttribute(arg.getKey(), arg.getValue());
            }
            if (formController.getVariform() == null && args.get("variformId") != null) {
                Form variform = FrameworkPresentationUtils.findForm(args.get("variformId").toString());
                if (variform == null) {
                    variform = new Form();
                    variform.setId(args.get("variformId").toString());
                } else {
                    if (args.get("fields") != null) {
                        // the page's own fields, after the variform's
                        for (String fieldId : args.get("fields").toString().trim().split("\\s+")) {
                            for (FormAction action : new FormAction[]{FormAction.CREATE, FormAction.UPDATE}) {
                                variform.getFormContent(action).getItems().add(new com.talbero.framework.presentation.variforms.api.FormFieldItem(
                                        MetafieldIdFactory.valueOf(fieldId), null, com.talbero.framework.presentation.util.DisplayMode.EDITABLE));
                            }
                        }
                    }
                    for (Map.Entry<String, Object> arg : args.entrySet()) {
                        // "widgetFactory.FIELD": the widget factory (or its class) of that field
                        if (arg.getKey().startsWith(ZkWidgetAdapters.WIDGET_FACTORY + ".")) {
                            String fieldId = arg.getKey().substring(ZkWidgetAdapters.WIDGET_FACTORY.length() + 1);
                            for (FormAction action : new FormAction[]{FormAction.CREATE, FormAction.UPDATE}) {
                                for (FieldUsage usage : variform.getFormContent(action).getItems()) {
                                    if (fieldId.equals(usage.getMetafieldId().getFieldId())) {
                                        usage.setAttribute(ZkWidgetAdapters.WIDGET_FACTORY, arg.getValue());
                                    }
                                }
                            }
                        }
                    }
                    showFields(formController, variform, findKey(args));
                }
                formController.setVariform(variform);
            }
        }
        for (Element child : (List<Element>) page.getChildren()) {
            if (!"custom-attributes".equals(child.getName())) {
                screen.appendChild(component(child));
            }
        }
        Window desktop = new Window();
        desktop.appendChild(screen);
        screen.compose(args);
        return screen;
    }

    /**
     * A shipped variform's fields of the form's action (UPDATE when an entity is shown, else CREATE) become the form's
     * field usages; the entity's values are shown.
     */
    private static void showFields(FormController inController, Form inVariform, java.io.Serializable inKey) throws Exception {
        FormAction action = inKey != null ? FormAction.UPDATE : FormAction.CREATE;
        if (inVariform.getFormContent(action).getItems().isEmpty()) {
            action = FormAction.UPDATE.equals(action) ? FormAction.CREATE : FormAction.UPDATE;
        }
        inController.setFormAction(action);
        List<FieldUsage> usages = new ArrayList<FieldUsage>(inVariform.getFormContent(action).getItems());
        inController.getModel().setFieldUsages(usages.toArray(new FieldUsage[usages.size()]));
        inController.setEntityGkey(inKey);
        if (inKey == null) {
            // a new entity: the form starts without values
            inController.setValues(new ValueObject(inController.getEntityName()));
        }
    }

    /**
     * @return the primary key of the stored entity (of the "entityName" argument) whose "keyField" is the "key"
     * argument (several: fields and values separated by "/", a field a path), or null when no key is given
     */
    private static java.io.Serializable findKey(Map<String, Object> inArgs) {
        Object key = inArgs.get("key");
        if (key == null) {
            return null;
        }
        String[] fields = String.valueOf(inArgs.get("keyField")).split("/");
        String[] values = key.toString().split("/");
        for (Object o : HibernateApi.getInstance().findEntitiesByName(String.valueOf(inArgs.get("entityName")))) {
            boolean found = fields.length == values.length;
            for (int i = 0; found && i < fields.length; i++) {
                found = values[i].equals(String.valueOf(EntityProperties.keyOf(EntityProperties.readPath(o, fields[i]))));
            }
            if (found) {
                return ((com.talbero.framework.persistence.Entity) o).getPrimaryKey();
            }
        }
        throw new IllegalArgumentException("no " + inArgs.get("entityName") + " with " + inArgs.get("keyField") + " " + key);
    }

    /** @return the zul element's component (a zul class by the element's name, with its id) and those under it */
    private static Component component(Element inElement) throws Exception {
        String name = inElement.getName();
        Component component = (Component) Class.forName("org.zkoss.zul." + Character.toUpperCase(name.charAt(0)) + name.substring(1)).newInstance();
        if (inElement.getAttributeValue("id") != null) {
            component.setId(inElement.getAttributeValue("id"));
        }
        for (Element child : (List<Element>) inElement.getChildren()) {
            component.appendChild(component(child));
        }
        return component;
    }

    /** Sends the event ("change:ID=VALUE" or "click:LABEL") to its component of the screen. */
    public void send(Component inScreen, String inEvent) throws Exception {
        if (inEvent.startsWith("change:")) {
            String[] pair = inEvent.substring("change:".length()).split("=", 2);
            Component target = find(inScreen, pair[0], false);
            if (target == null) {
                throw new IllegalArgumentException("no component " + pair[0]);
            }
            String value = pair.length > 1 ? pair[1] : null;
            CarinaWidget widget = widgetOf(inScreen, target);
            if (widget != null && !widget.isEnabled()) {
                // a disabled field takes no input (e.g. an appointment's requested date until its transaction type is chosen)
                throw new IllegalArgumentException("field " + pair[0] + " is disabled");
            }
            Object typed = widget == null ? null : value != null && value.matches("([A-Z]\\w*:[^,]+,?)+") ? HostUlcScreens.value(value)
                    : typedValue(inScreen, widget.getMetafieldId().getFieldId(), value);
            if (typed != null) {
                // a value of the entity's field of another type than text (a reference, an enumeration, a date, a
                // number) is picked as the field's list or chooser gives it
                widget.setValue(typed);
                return;
            }
            if (target instanceof org.zkoss.zul.Tree) {
                // the tree's item of that label is selected
                org.zkoss.zul.Tree tree = (org.zkoss.zul.Tree) target;
                tree.clearSelection();
                for (org.zkoss.zul.Treeitem item : tree.getItems()) {
                    if (item.getLabel() != null && item.getLabel().equals(value)) {
                        tree.setSelectedItem(item);
                        break;
                    }
                }
                if (tree.getSelectedItem() == null) {
                    throw new IllegalArgumentException("no tree item " + value);
                }
                fire(target, Events.ON_SELECT);
                return;
            }
            if (target instanceof com.talbero.framework.zk.view.ZPopupLov && widget != null
                    && widget.getLovKey() instanceof com.talbero.framework.presentation.lovs.key.DynamicLovKey) {
                // a list the form built takes one of its entries (e.g. an appointment's slot among the openings left)
                boolean listed = false;
                for (Object entry : widget.getLov().getCollection(PresentationContextUtils.getRequestContext(), null)) {
                    com.talbero.framework.presentation.lovs.LovValue lovValue = (com.talbero.framework.presentation.lovs.LovValue) entry;
                    listed |= String.valueOf(lovValue.getValue()).equals(value) || lovValue.getLabel(PresentationContextUtils.getRequestContext()).equals(value);
                }
                if (!listed) {
                    throw new IllegalArgumentException("no entry " + value + " in the list of " + pair[0]);
                }
            }
            if (target instanceof Combobox) {
                Combobox box = (Combobox) target;
                box.setSelectedItem(null);
                for (Comboitem item : box.getItems()) {
                    if (value != null && (value.equals(item.getValue()) || value.equals(item.getLabel()))) {
                        box.setSelectedItem(item);
                    }
                }
                if (box.getSelectedItem() == null) {
                    box.setValue(value);
                }
            } else if (target instanceof InputElement) {
                ((InputElement) target).setRawValue(value);
            }
            fire(target, target instanceof org.zkoss.zul.Checkbox ? Events.ON_CHECK : Events.ON_CHANGE);
        } else if (inEvent.startsWith("click:")) {
            String label = inEvent.substring("click:".length());
            Component target = find(inScreen, label, true);
            if (target == null) {
                throw new IllegalArgumentException("no button " + label);
            }
            fire(target, Events.ON_CLICK);
        } else if (inEvent.startsWith("answer:")) {
            com.talbero.framework.presentation.ui.message.ButtonType option =
                    new com.talbero.framework.presentation.ui.message.ButtonType(inEvent.substring("answer:".length()));
            if (!com.talbero.framework.presentation.ui.message.MessageDialog.answer(option)
                    && !com.talbero.framework.presentation.ui.message.OptionDialog.answer(option)) {
                throw new IllegalArgumentException("no dialog waits for an answer");
            }
        }
    }

    /** @return the widget of the screen's form whose component that is, or null */
    private static CarinaWidget widgetOf(Component inScreen, Component inComponent) {
        Object fieldId = inComponent.getAttribute(ZkWidgetAdapters.FIELD_ID);
        if (inComponent.getAttribute(ZkWidgetAdapters.WIDGET) instanceof CarinaWidget) {
            // a widget of a panel of the form (a transaction type's panel)
            return (CarinaWidget) inComponent.getAttribute(ZkWidgetAdapters.WIDGET);
        }
        if (fieldId == null || !(inScreen instanceof ZForm) || !(((ZForm) inScreen).getFormController() instanceof FormController)) {
            return null;
        }
        ICarinaWidget widget = ((FormController) ((ZForm) inScreen).getFormController()).getFormWidget(MetafieldIdFactory.valueOf(fieldId.toString()));
        return widget instanceof CarinaWidget && widget.getNativeComponent() == inComponent ? (CarinaWidget) widget : null;
    }

    /**
     * @return the text as a value of the form entity's field when the field holds no text: the key of the stored
     * entity of that id (a reference), the enumeration's value of that key, the date (yyyy-MM-dd[ HH:mm]), the number;
     * null when the field is text or not the entity's
     */
    private static Object typedValue(Component inScreen, String inFieldId, String inText) throws Exception {
        String entityName = ((FormController) ((ZForm) inScreen).getFormController()).getEntityName();
        if (entityName == null || inText == null) {
            return null;
        }
        java.lang.reflect.Method getter;
        try {
            getter = CrudRequestHandler.findEntityClass(entityName).getMethod("get" + Character.toUpperCase(inFieldId.charAt(0)) + inFieldId.substring(1));
        } catch (NoSuchMethodException e) {
            return null;
        }
        Class type = getter.getReturnType();
        if (type == String.class || type == Object.class) {
            return null;
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            return new java.text.SimpleDateFormat(inText.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(inText);
        }
        if (com.talbero.framework.persistence.Entity.class.isAssignableFrom(type)) {
            for (Object entity : HibernateApi.getInstance().findEntitiesByName(type.getSimpleName())) {
                for (java.lang.reflect.Method method : entity.getClass().getMethods()) {
                    if (method.getName().endsWith("Id") && method.getName().startsWith("get") && method.getParameterTypes().length == 0
                            && method.getReturnType() == String.class && inText.equals(method.invoke(entity))) {
                        return ((com.talbero.framework.persistence.Entity) entity).getPrimaryKey();
                    }
                }
            }
            throw new IllegalArgumentException("no " + type.getSimpleName() + " " + inText);
        }
        Object converted = EntityProperties.convert(inText, type);
        return converted instanceof String ? null : converted;
    }

    /** Runs the component's listeners of that event, as ZK does when the browser sends it. */
    public static void fire(Component inTarget, String inEventName) throws Exception {
        // A plain Event is built for every event name, unlike ZK, which delivers a browser's
        // onChange as an InputEvent carrying the value, onCheck as a CheckEvent, onSelect as a
        // SelectEvent and onClick as a MouseEvent. Here the new value is only in the component,
        // set before the call, and a listener that casts the event to one of those types fails
        // here.
        Event event = new Event(inEventName, inTarget);
        // Only the listeners registered on the component run, one after another in this thread,
        // with no event queue. In ZK, event processing also invokes the handler the page declares
        // for the event and a public method of the event's name on the component.
        for (EventListener listener : inTarget.getEventListeners(inEventName)) {
            listener.onEvent(event);
        }
    }

    /** Prints the component and those under it, one a line: type, #id, text, [disabled], (hidden). */
    public void print(Component inComponent, String inIndent) {
        StringBuilder line = new StringBuilder(inIndent).append(inComponent.getClass().getSimpleName());
        if (inComponent.getId() != null && !inComponent.getId().isEmpty()) {
            line.append('#').append(inComponent.getId());
        }
        String text = text(inComponent);
        if (text != null && !text.isEmpty()) {
            line.append(" \"").append(text).append('"');
        }
        if (inComponent instanceof org.zkoss.zk.ui.ext.Disable && ((org.zkoss.zk.ui.ext.Disable) inComponent).isDisabled()) {
            line.append(" [disabled]");
        }
        if (!inComponent.isVisible()) {
            line.append(" (hidden)");
        }
        _out.println(line);
        if (inComponent instanceof org.zkoss.zul.Treeitem) {
            // an item's label is its own; its row is not printed, only the items under it
            if (((org.zkoss.zul.Treeitem) inComponent).getTreechildren() != null) {
                for (Component child : ((org.zkoss.zul.Treeitem) inComponent).getTreechildren().getChildren()) {
                    print(child, inIndent + "  ");
                }
            }
        } else if (!(inComponent instanceof Listitem)) {
            for (Component child : inComponent.getChildren()) {
                print(child, inIndent + "  ");
            }
        }
        if (inComponent instanceof com.talbero.framework.zk.view.ZPopupMenuButton) {
            // the commands its menu offers
            for (Component item : ((com.talbero.framework.zk.view.ZPopupMenuButton) inComponent).getCommandPopup().getChildren()) {
                print(item, inIndent + "  ");
            }
        }
    }

    private static String text(Component inComponent) {
        if (inComponent instanceof Listitem) {
            StringBuilder cells = new StringBuilder();
            for (Component cell : inComponent.getChildren()) {
                cells.append(cells.length() == 0 ? "" : " | ").append(((Listcell) cell).getLabel());
            }
            return cells.toString();
        }
        if (inComponent instanceof org.zkoss.zul.Treeitem) {
            org.zkoss.zul.Treeitem item = (org.zkoss.zul.Treeitem) inComponent;
            return item.getLabel() + (item.isSelected() ? " (selected)" : "");
        }
        if (inComponent instanceof Label) {
            return ((Label) inComponent).getValue();
        }
        if (inComponent instanceof InputElement) {
            return ((InputElement) inComponent).getRawText();
        }
        if (inComponent instanceof LabelElement) {
            return ((LabelElement) inComponent).getLabel();
        }
        if (inComponent instanceof Window) {
            return ((Window) inComponent).getTitle();
        }
        if (inComponent instanceof com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget) {
            // the rows its form holds, each by its first field
            Object value = ((com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget) inComponent).getValue();
            if (value instanceof com.talbero.framework.util.ValueHolder[]) {
                List<Object> rows = new ArrayList<Object>();
                for (com.talbero.framework.util.ValueHolder row : (com.talbero.framework.util.ValueHolder[]) value) {
                    rows.add(row instanceof ValueObject ? ((ValueObject) row).getFieldValue(0) : row);
                }
                return rows.toString();
            }
        }
        return null;
    }

    /** @return the first component (depth first) with that id (or entering the field of that id), or that label when inByLabel (a button's, an item's) */
    private static Component find(Component inComponent, String inKey, boolean inByLabel) {
        if (inKey.equals(inComponent.getId()) || !inByLabel && inKey.equals(inComponent.getAttribute(ZkWidgetAdapters.FIELD_ID)) || inByLabel && inComponent instanceof LabelElement
                && inKey.equals(((LabelElement) inComponent).getLabel())) {
            return inComponent;
        }
        List<Component> children = new ArrayList<Component>(inComponent.getChildren());
        if (inComponent instanceof com.talbero.framework.zk.view.ZPopupMenuButton) {
            children.add(((com.talbero.framework.zk.view.ZPopupMenuButton) inComponent).getCommandPopup());
        }
        for (Component child : children) {
            Component found = find(child, inKey, inByLabel);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** "${name}": the bean; a loadable class name: a new one of it; else the text. */
    private static Object resolve(String inValue) throws Exception {
        if (inValue == null) {
            return null;
        }
        if (inValue.startsWith("${") && inValue.endsWith("}")) {
            return Roastery.getBean(inValue.substring(2, inValue.length() - 1));
        }
        if (inValue.matches("([a-z][a-z0-9_]*\\.)+[A-Z][A-Za-z0-9_]*")) {
            try {
                return Class.forName(inValue).newInstance();
            } catch (ClassNotFoundException e) {
                return inValue;
            }
        }
        return inValue;
    }

    private final PrintStream _out;
    private final UserContext _userContext;
}
