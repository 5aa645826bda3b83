// Stand-in for the host platform's ZK desktop: opens a module's ZK screen (a zul page shipped in the module's zk/ resources), prints its component tree and sends it the user's events.
package com.talbero.framework.launch;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.Form;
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
 * "variformId" as its variform. The opening and each event run as a request of the user (see inRequest).
 * Its component tree is printed; then each event is sent and the tree printed again: "change:ID=VALUE" enters the
 * value (a list's entry of that value or label) in the component of that id, "click:LABEL" clicks the button or menu
 * item of that label (or id).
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
            if (arg.startsWith("change:") || arg.startsWith("click:")) {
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
        for (final String event : events) {
            mc = inRequest(new PersistenceTemplate.ThrowingRunnable() {
                public void runThrowing() throws Exception {
                    send(screen[0], event);
                }
            });
            _out.println("== " + event);
            printMessages(mc);
            print(screen[0], "  ");
        }
        return screen[0];
    }

    /**
     * Runs the work as one request of the screen's user: with the user's transaction parameters bound, as the
     * host's UI requests are.
     *
     * @return the messages it raised (and the exception it threw, if any)
     */
    private MessageCollector inRequest(final PersistenceTemplate.ThrowingRunnable inWork) {
        return new PersistenceTemplate(_userContext).invoke(new com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                inWork.run();
            }
        });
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

    /**
     * @return the screen opened from zk/NAME.zul with those arguments (over the page's own)
     */
    public Component open(String inName, Map<String, String> inArgs) throws Exception {
        PresentationContextUtils.setRequestContext(new RequestContext(_userContext));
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
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                formController.setAttribute(arg.getKey(), arg.getValue());
            }
            if (formController.getVariform() == null && args.get("variformId") != null) {
                Form variform = new Form();
                variform.setId(args.get("variformId").toString());
                formController.setVariform(variform);
            }
        }
        Window desktop = new Window();
        desktop.appendChild(screen);
        screen.compose(args);
        return screen;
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
        }
    }

    /** Runs the component's listeners of that event, as ZK does when the browser sends it. */
    public static void fire(Component inTarget, String inEventName) throws Exception {
        Event event = new Event(inEventName, inTarget);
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
        if (!(inComponent instanceof Listitem)) {
            for (Component child : inComponent.getChildren()) {
                print(child, inIndent + "  ");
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
        return null;
    }

    /** @return the first component (depth first) with that id, or that label when inByLabel (a button's, an item's) */
    private static Component find(Component inComponent, String inKey, boolean inByLabel) {
        if (inKey.equals(inComponent.getId()) || inByLabel && inComponent instanceof LabelElement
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
