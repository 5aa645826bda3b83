// Stand-in for the host platform's mobile client: opens a module's mobile program, enters field values, presses its page buttons and commits, printing the program's data and messages.
package com.talbero.framework.launch;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.context.WebRequestContext;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * "--ui mobile:NAME [VARIFORM.FIELD=VALUE | send:PAGE[:BUTTON] | commit[:BUTTON]]..." opens the mobile program NAME
 * (see PROGRAMS) and runs its initAction; then, in order, each VARIFORM.FIELD=VALUE enters the value in that field of
 * that variform, "send:PAGE[:BUTTON]" presses that button (field id, e.g. mobileButtonSendNoValidate) of that page
 * (executeAction with the page's variforms) and "commit[:BUTTON]" commits page "two" (commitAction; e.g.
 * commit:mobileButtonCommitNoValidate commits without the check-digit test), "lov:KEY" prints the entries of that list. Each step
 * runs as one request of the user; its messages and the program's data after it are printed, each form's fields as the
 * program's layout bean lays them out. The program's layout bean and LOV factory are the beans named after its class
 * ("mobileGateInspectionLayoutBean", "mobileGateInspectionLovFactory"); its lists come from its LOV factory first.
 */
public class HostMobilePrograms {

    /** The module's mobile programs, by name. */
    private static final Map<String, String> PROGRAMS = new HashMap<String, String>();

    static {
        PROGRAMS.put("inspection", "com.talbero.road.web.MobileGateInspection");
    }

    public HostMobilePrograms(PrintStream inOut, UserContext inUserContext) {
        _out = inOut;
        _userContext = inUserContext;
    }

    /**
     * @return the program's data after the last step
     */
    public Map<String, FieldChanges> run(String inName, List<String> inArgs) throws Exception {
        String className = PROGRAMS.get(inName);
        if (className == null) {
            _out.println("mobile:" + inName + ": no such program");
            return null;
        }
        final AbstractMobileProgram program = (AbstractMobileProgram) Class.forName(className).newInstance();
        final Map<String, FieldChanges> data = new HashMap<String, FieldChanges>();
        final WebRequestContext context = new WebRequestContext(_userContext);
        _layoutBean = (IMobileLayoutBean) programBean(program, "LayoutBean");
        final LovFactory programLovs = (LovFactory) programBean(program, "LovFactory");
        final LovFactory hostLovs = new com.talbero.framework.presentation.lovs.factory.HostLovFactory();
        context.setLovFactory(new LovFactory() {
            // the program's own lists first, then those of the loaded modules
            public Lov fetchLov(LovKey inKey, RequestContext inContext) {
                Lov lov = programLovs == null ? null : programLovs.fetchLov(inKey, inContext);
                return lov != null ? lov : hostLovs.fetchLov(inKey, inContext);
            }
        });
        _context = context;
        step("mobile:" + inName, new PersistenceTemplate.ThrowingRunnable() {
            public void runThrowing() {
                PresentationContextUtils.setRequestContext(context);
                _result = program.initAction(context, "one", data);
            }
        }, data);
        for (final String arg : inArgs) {
            if (arg.startsWith("send:")) {
                String[] parts = arg.substring("send:".length()).split(":", 2);
                final String page = parts[0];
                final String button = parts.length > 1 ? parts[1] : null;
                step(arg, new PersistenceTemplate.ThrowingRunnable() {
                    public void runThrowing() {
                        PresentationContextUtils.setRequestContext(context);
                        handBackChoices(data);
                        List<String> forms = program.getVariformsOnPage(page);
                        _result = program.executeAction(context, page, forms == null ? new ArrayList<String>() : forms, data, button);
                    }
                }, data);
            } else if (arg.startsWith("lov:")) {
                // the entries a field's list of that key shows (label=value)
                PresentationContextUtils.setRequestContext(context);
                StringBuilder line = new StringBuilder("== " + arg + ":");
                for (LovValue value : N4Mobile.getInstance().getLovValues(arg.substring("lov:".length()), null)) {
                    line.append(' ').append(value.getLabel(context)).append('=').append(value.getValue());
                }
                _out.println(line);
            } else if (arg.equals("commit") || arg.startsWith("commit:")) {
                final String button = arg.equals("commit") ? null : arg.substring("commit:".length());
                step(arg, new PersistenceTemplate.ThrowingRunnable() {
                    public void runThrowing() {
                        PresentationContextUtils.setRequestContext(context);
                        handBackChoices(data);
                        _result = program.commitAction(context, "two", button, data);
                    }
                }, data);
            } else {
                String[] pair = arg.split("=", 2);
                int dot = pair[0].indexOf('.');
                if (dot < 0) {
                    _out.println(arg + ": not VARIFORM.FIELD=VALUE");
                    continue;
                }
                com.talbero.framework.mobile.configuration.N4MobileUtil.setFieldChangeIntoVarifom(data, pair[0].substring(0, dot),
                        com.talbero.framework.metafields.MetafieldIdFactory.valueOf(pair[0].substring(dot + 1)),
                        pair.length > 1 ? pair[1] : null);
            }
        }
        return data;
    }

    /**
     * The client shows a field the program filled with a stored entity's key as a list with that entry chosen, and hands
     * it back as the list's choice: a MobileLov of the key, labelled with the entity's id.
     */
    private static void handBackChoices(Map<String, FieldChanges> inData) {
        for (FieldChanges fields : inData.values()) {
            List<FieldChange> keys = new ArrayList<FieldChange>();
            for (java.util.Iterator it = fields == null ? null : fields.getIterator(); it != null && it.hasNext(); ) {
                FieldChange change = (FieldChange) it.next();
                if (change.getNewValue() instanceof Long) {
                    keys.add(change);
                }
            }
            for (FieldChange change : keys) {
                for (Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().allEntities()) {
                    if (entity instanceof com.talbero.framework.persistence.Entity
                            && change.getNewValue().equals(((com.talbero.framework.persistence.Entity) entity).getPrimaryKey())) {
                        fields.setFieldChange(change.getMetafieldId(), new com.talbero.framework.mobile.converters.MobileLov(
                                change.getNewValue().toString(), idOf(entity)));
                    }
                }
            }
        }
    }

    /** @return the entity's id: its first text field whose name ends in "Id" */
    private static String idOf(Object inEntity) {
        for (Class c = inEntity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getName().endsWith("Id") && field.getType() == String.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        return (String) field.get(inEntity);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return String.valueOf(((com.talbero.framework.persistence.Entity) inEntity).getPrimaryKey());
    }

    private void step(String inTitle, PersistenceTemplate.ThrowingRunnable inWork, Map<String, FieldChanges> inData) {
        _result = null;
        final PersistenceTemplate.ThrowingRunnable work = inWork;
        MessageCollector mc = new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                work.run();
            }
        });
        _out.println("== " + inTitle);
        printMessages(mc);
        printMessages(_result);
        for (Map.Entry<String, FieldChanges> form : new TreeMap<String, FieldChanges>(inData).entrySet()) {
            if (form.getValue() == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  " + form.getKey() + ":");
            for (java.util.Iterator it = form.getValue().getIterator(); it.hasNext(); ) {
                FieldChange change = (FieldChange) it.next();
                line.append(' ').append(change.getMetafieldId()).append('=').append(change.getNewValue());
            }
            _out.println(line);
            printLayout(form.getKey(), form.getValue());
        }
    }

    /**
     * Prints the form's fields as the program's layout bean lays them out, a row of fields between brackets (the
     * host's two-column layout when the program has no layout bean).
     */
    private void printLayout(String inFormId, FieldChanges inFields) {
        Map<MetafieldId, MobileFieldValueObject> fields = new LinkedHashMap<MetafieldId, MobileFieldValueObject>();
        for (java.util.Iterator it = inFields.getIterator(); it.hasNext(); ) {
            FieldChange change = (FieldChange) it.next();
            fields.put(change.getMetafieldId(), new MobileFieldValueObject(change.getMetafieldId(), change.getMetafieldId().getFieldId(), change.getNewValue()));
        }
        PresentationContextUtils.setRequestContext(_context);
        UIFieldGrid grid = new UIFieldGrid(inFormId);
        MobilePanel panel = _layoutBean != null ? _layoutBean.getFormLayoutStrategy(fields, grid) : null;
        if (panel == null) {
            panel = new MobileTwoColumnLayoutStrategy().layout(fields, grid);
        }
        StringBuilder line = new StringBuilder("    layout:");
        for (List<MobileFieldValueObject> row : panel.getRows()) {
            line.append(" [");
            for (int i = 0; i < row.size(); i++) {
                line.append(i == 0 ? "" : " ").append(row.get(i).getFieldId());
            }
            line.append(']');
        }
        _out.println(line);
    }

    /**
     * @return the bean of the program's layout or lists ("LayoutBean", "LovFactory"): the one named after the
     * program's class (e.g. mobileGateInspectionLayoutBean for MobileGateInspection), or null when none is defined
     */
    private static Object programBean(AbstractMobileProgram inProgram, String inSuffix) {
        String name = inProgram.getClass().getSimpleName();
        name = Character.toLowerCase(name.charAt(0)) + name.substring(1) + inSuffix;
        return Roastery.getBeanFactory().containsBean(name) ? Roastery.getBean(name) : null;
    }

    private void printMessages(MessageCollector inMc) {
        HostLauncher.printMessages(_out, "messages", inMc);
    }

    private final PrintStream _out;
    private final UserContext _userContext;
    private MessageCollector _result;
    private IMobileLayoutBean _layoutBean;
    private WebRequestContext _context;
}
