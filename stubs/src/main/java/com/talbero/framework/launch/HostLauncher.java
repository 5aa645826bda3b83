// Stand-in for the host platform's start: builds the bean context, initialises the loaded modules, loads the shipped configuration and hands each input to the module's entry point.
package com.talbero.framework.launch;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.webservice.ArgoGenericWebServiceHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.BiBizMetafield;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.moves.XpsEcHandler;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The host's start, as far as the module needs it. The module's own parts are reached only the way the
 * host reaches them: by bean name, by the element names of the inputs, and through the host's interfaces.
 * <ul>
 * <li>the bean context is built from host-beans.xml and the module's road-beans.xml;</li>
 * <li>one operator, complex, facility and yard are created: the scope the module works in;</li>
 * <li>every post-initializer bean runs;</li>
 * <li>the module's shipped configuration (SNX, gate-config.xml) is imported: each child element
 * {@code <x>} of the {@code <snx>} root goes to the importer bean {@code snxXImporter};</li>
 * <li>each file named on the command line is a web service request: its root element {@code <x>} goes to
 * the handler bean {@code xWebservice}, and the response is printed, then the collected messages;</li>
 * <li>"--soap OPERATION arg..." calls an operation of the road SOAP port through its client, "--rest /path?query"
 * sends a GET to the road REST resource, both over HTTP on this machine; the answer is printed (see
 * ServiceEndpoints), and the servers are stopped at the end of the run.</li>
 * </ul>
 */
public class HostLauncher {

    public static final String MODULE_BEANS = "classpath:road-beans.xml";
    public static final String SHIPPED_CONFIGURATION = "gate-config.xml";
    /** The dashboard's statistics gadgets: the bean and method each one's request goes to. */
    public static final String[] STATISTICS_GADGETS = {"roadFacade.calcStatisticTruckTurn", "roadStatistics.getTrucksInYardGadget"};

    private final PrintStream _out;
    private UserContext _userContext;
    /** The SOAP and REST end points, made on the first call. */
    private ServiceEndpoints _endpoints;

    public HostLauncher(PrintStream inOut) {
        _out = inOut;
    }

    public static void main(String[] inArgs) throws Exception {
        HostLauncher launcher = new HostLauncher(System.out);
        launcher.start();
        try {
            launcher.runArgs(inArgs);
        } finally {
            launcher.stopServices();
        }
    }

    private void runArgs(String[] inArgs) throws Exception {
        HostLauncher launcher = this;
        for (int i = 0; i < inArgs.length; i++) {
            if ("--soap".equals(inArgs[i]) || "--rest".equals(inArgs[i])) {
                // the entry's arguments run up to the next option ("--" alone just ends them)
                int end = i + 1;
                while (end < inArgs.length && !inArgs[end].startsWith("--")) {
                    end++;
                }
                launcher.runServiceCall(inArgs[i], ServiceEndpoints.list(inArgs, i + 1, end));
                i = end < inArgs.length && "--".equals(inArgs[end]) ? end : end - 1;
            } else if ("--".equals(inArgs[i])) {
                // "--" alone just ends the arguments of the option before it
            } else if (inArgs[i].startsWith("--")) {
                i = launcher.runHostOption(inArgs, i);
            } else {
                launcher.runRequestFile(new File(inArgs[i]));
            }
        }
    }

    /**
     * The host's own entries, run in order with the request files:
     * <ul>
     * <li>"--setting ID=VALUE" sets a configuration setting (e.g. ACTIVE_TRUCK_VISIT=0);</li>
     * <li>"--job NAME [PARM=VALUE...]" runs a background job once, as the scheduler would (HostScheduler);
     * a VALUE of digits is a number, one in single quotes text;</li>
     * <li>"--clock yyyy-MM-ddTHH:mm" sets the host's clock to that time, from which it runs on (as time passing would
     * make an appointment late or expired before its job runs);</li>
     * <li>"--upgrade" runs the upgrade actions in build-number order (HostUpgradeRunner);</li>
     * <li>"--snx-import FILE" imports an SNX file; "--snx-export ENTITY" prints the SNX of the entities of
     * that entity name, e.g. Truck (HostSnxTransfer);</li>
     * <li>"--purge" runs the purge managers (HostPurgeRunner); "--stats" prints the statistics gadgets.</li>
     * <li>"--ui zk:NAME [ARG=VALUE...] [change:ID=VALUE] [click:LABEL]..." opens a ZK screen of the module, prints
     * its component tree and sends it those events (HostZkScreens);</li>
     * <li>"--ui ulc:FORM KEY... [click:LABEL]..." opens a ULC form of the module, prints its component tree and
     * clicks those buttons (HostUlcScreens);</li>
     * <li>"--ui variform:COMMAND KEY..." runs a table action's command on the selected primary keys, answers its
     * confirmation and prints the dialogs and messages it showed (HostVariformCommands).</li>
     * <li>"--ui mobile:NAME [VARIFORM.FIELD=VALUE] [send:PAGE] [commit]..." opens a mobile program of the module
     * (e.g. mobile:inspection), enters the values, sends the pages, commits and prints its data (HostMobilePrograms).</li>
     * </ul>
     * The store's changes are printed after each.
     *
     * @return the index of the option's last argument
     */
    public int runHostOption(String[] inArgs, int inIndex) throws Exception {
        String option = inArgs[inIndex];
        int last = inIndex;
        if ("--setting".equals(option)) {
            String[] setting = inArgs[++last].split("=", 2);
            setSetting(setting[0], setting.length > 1 ? setting[1] : null);
            _out.println("== setting " + setting[0] + " = " + (setting.length > 1 ? setting[1] : null));
        } else if ("--job".equals(option)) {
            String name = inArgs[++last];
            Map<String, Object> parms = new LinkedHashMap<String, Object>();
            while (last + 1 < inArgs.length && !inArgs[last + 1].startsWith("--") && inArgs[last + 1].indexOf('=') > 0) {
                // digits give a number (a Long), text in single quotes stays text
                String[] parm = inArgs[++last].split("=", 2);
                parms.put(parm[0], parm[1].matches("-?[0-9]+") ? (Object) Long.valueOf(parm[1])
                        : parm[1].matches("'.*'") ? parm[1].substring(1, parm[1].length() - 1) : parm[1]);
            }
            runJob(name, parms);
        } else if ("--clock".equals(option)) {
            setClock(inArgs[++last]);
        } else if ("--upgrade".equals(option)) {
            runUpgrade();
        } else if ("--snx-import".equals(option)) {
            importSnxFile(new File(inArgs[++last]));
        } else if ("--snx-export".equals(option)) {
            exportSnx(inArgs[++last]);
        } else if ("--purge".equals(option)) {
            runPurge();
        } else if ("--stats".equals(option)) {
            printStatistics();
        } else if ("--ui".equals(option)) {
            String screen = inArgs[++last];
            List<String> screenArgs = new java.util.ArrayList<String>();
            while (last + 1 < inArgs.length && !inArgs[last + 1].startsWith("--")) {
                screenArgs.add(inArgs[++last]);
            }
            runScreen(screen, screenArgs);
        } else {
            _out.println(option + ": no such option");
        }
        return last;
    }

    /**
     * Opens a screen of the module ("zk:NAME", see HostZkScreens), prints it, sends it the events and prints what
     * they changed in the store.
     *
     * @return the screen's root component
     */
    public Object runScreen(String inScreen, List<String> inArgs) throws Exception {
        if (inScreen.startsWith("ulc:")) {
            StoreChanges ulcBefore = StoreChanges.snapshot();
            try {
                return new HostUlcScreens(_out, _userContext).run(inScreen.substring("ulc:".length()), inArgs);
            } finally {
                ulcBefore.printSince(_out, "ui " + inScreen);
            }
        }
        if (inScreen.startsWith("mobile:")) {
            StoreChanges mobileBefore = StoreChanges.snapshot();
            try {
                return new HostMobilePrograms(_out, _userContext).run(inScreen.substring("mobile:".length()), inArgs);
            } finally {
                mobileBefore.printSince(_out, "ui " + inScreen);
            }
        }
        if (inScreen.startsWith("variform:")) {
            StoreChanges variformBefore = StoreChanges.snapshot();
            try {
                return new HostVariformCommands(_out, _userContext).run(inScreen.substring("variform:".length()), inArgs);
            } finally {
                variformBefore.printSince(_out, "ui " + inScreen);
            }
        }
        if (!inScreen.startsWith("zk:")) {
            _out.println(inScreen + ": no such screen");
            return null;
        }
        StoreChanges before = StoreChanges.snapshot();
        try {
            return new HostZkScreens(_out, _userContext).run(inScreen.substring("zk:".length()), inArgs);
        } finally {
            com.talbero.framework.zk.view.ZkWidgetAdapters.uninstall();
            before.printSince(_out, "ui " + inScreen);
        }
    }

    /**
     * Runs a background job once (see HostScheduler) and prints what it changed.
     *
     * @return the printed changes
     */
    public List<String> runJob(String inName, Map<String, Object> inParms) throws Exception {
        StoreChanges before = StoreChanges.snapshot();
        int xpsBefore = XpsEcHandler.getSentRequests().size();
        HostScheduler scheduler = new HostScheduler();
        org.quartz.JobDetail detail = scheduler.prepare(inName, inParms, facility().getFcyGkey());
        if (!detail.getJobDataMap().containsKey(HostScheduler.USER_CONTEXT_KEY)) {
            // a job the module has not fired with its user runs under the launcher's
            detail.getJobDataMap().put(HostScheduler.USER_CONTEXT_KEY, _userContext);
        }
        _out.println("== job " + detail.getName() + " (" + detail.getJobClass().getName() + ") " + detail.getJobDataMap().getWrappedMap());
        try {
            scheduler.run(detail);
        } catch (org.quartz.JobExecutionException e) {
            _out.println("job failed: " + e.getMessage());
        }
        List<String> changes = before.printSince(_out, "job " + inName);
        List<String> sent = XpsEcHandler.getSentRequests();
        for (String request : sent.subList(xpsBefore, sent.size())) {
            _out.println("  sent to XPS " + request);
            changes.add("sent to XPS " + request);
        }
        return changes;
    }

    /**
     * Runs the loaded modules' upgrade actions in build-number order and prints what they changed.
     */
    public List<String> runUpgrade() {
        StoreChanges before = StoreChanges.snapshot();
        _out.println("== upgrade");
        new HostUpgradeRunner(_out).runAll();
        return before.printSince(_out, "upgrade");
    }

    /**
     * Imports an SNX file (each child of its root through its importer bean) and prints what it changed.
     */
    public List<String> importSnxFile(File inFile) throws Exception {
        StoreChanges before = StoreChanges.snapshot();
        _out.println("== snx import " + inFile.getName());
        importSnx(new SAXBuilder().build(inFile).getRootElement());
        return before.printSince(_out, "snx import " + inFile.getName());
    }

    /**
     * Prints and returns the SNX of the entities of that entity name (see HostSnxTransfer).
     */
    public String exportSnx(String inEntityName) {
        _out.println("== snx export " + inEntityName);
        String snx = new HostSnxTransfer(_userContext).export(inEntityName);
        _out.println(snx);
        return snx;
    }

    /**
     * Runs the purge managers (see HostPurgeRunner) and prints what they purged and archived.
     */
    public List<String> runPurge() {
        StoreChanges before = StoreChanges.snapshot();
        _out.println("== purge");
        new HostPurgeRunner(_out, _userContext).runAll();
        return before.printSince(_out, "purge");
    }

    /**
     * Runs the statistics gadgets' requests ({@link #STATISTICS_GADGETS}) and prints each answer.
     *
     * @return the statistics by gadget
     */
    public Map<String, Object> printStatistics() {
        _out.println("== statistics");
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        for (String gadget : STATISTICS_GADGETS) {
            BizRequest request = new BizRequest(_userContext);
            request.setQueryTarget(gadget.substring(0, gadget.indexOf('.')), gadget.substring(gadget.indexOf('.') + 1));
            // the gadget's criteria, under the criteria field itself
            ((Map) request.getParameters()).put(BiBizMetafield.BENTO_CRITERIA, gadgetCriteria());
            BizResponse response = CrudDelegate.processBizRequest(request);
            ValueObject vao = response.getValueObjects().isEmpty() ? null : (ValueObject) response.getValueObjects().get(0);
            Object statistic = vao == null ? null : vao.getFieldValue(ArgoBizMetafield.STATISTIC);
            all.put(gadget, statistic);
            _out.println(gadget + ": " + statistic);
            printMessages("messages", response);
        }
        return all;
    }

    /**
     * Sets the host's clock to that local time, "yyyy-MM-ddTHH:mm" (TimeUtils); it runs on from there.
     */
    public void setClock(String inTime) throws java.text.ParseException {
        com.talbero.framework.util.time.TimeUtils.setCurrentTime(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(inTime));
        _out.println("== clock " + com.talbero.framework.util.time.TimeUtils.getCurrentTime());
    }

    /**
     * Sets the configuration setting of that id to the value (text, as the settings screen stores it); null
     * clears it.
     */
    public void setSetting(String inConfigId, String inValue) {
        new ConfigProvider().persistConfigSetting(_userContext, new Config(inConfigId, null) {
        }, inValue, null, null);
    }

    /**
     * @return the statistics gadgets' criteria: the minutes after which a truck in the yard is no longer ok,
     * and then bad, for one, two and more transactions
     */
    private static BentoNode gadgetCriteria() {
        BentoNode criteria = new BentoNode("criteria");
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_OK_THRESHOLD.getFieldId(), 30);
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_BAD_THRESHOLD.getFieldId(), 60);
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_OK_THRESHOLD.getFieldId(), 45);
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_BAD_THRESHOLD.getFieldId(), 90);
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_OTHER_OK_THRESHOLD.getFieldId(), 60);
        criteria.addInteger(BiBizMetafield.GADGET_TRUCK_OTHER_BAD_THRESHOLD.getFieldId(), 120);
        return criteria;
    }

    private Facility facility() {
        return (Facility) HibernateApi.getInstance().findEntitiesByName("Facility").get(0);
    }

    /**
     * "--soap OPERATION arg..." calls the SOAP port's operation, "--rest /path?query" sends a REST GET
     * (see ServiceEndpoints); the answer is printed and returned.
     */
    public Object runServiceCall(String inOption, List<String> inArgs) {
        ServiceEndpoints endpoints = getServiceEndpoints();
        if (inArgs.isEmpty()) {
            _out.println(inOption + ": nothing to call");
            return null;
        }
        if ("--soap".equals(inOption)) {
            return endpoints.callSoap(inArgs.get(0), inArgs.subList(1, inArgs.size()));
        }
        return endpoints.callRest(inArgs.get(0));
    }

    /**
     * @return the SOAP and REST end points (their servers start on their first call)
     */
    public ServiceEndpoints getServiceEndpoints() {
        if (_endpoints == null) {
            _endpoints = new ServiceEndpoints(_out, _userContext);
        }
        return _endpoints;
    }

    /**
     * Stops the SOAP and REST servers, if any were started.
     */
    public void stopServices() {
        if (_endpoints != null) {
            _endpoints.stop();
        }
    }

    /**
     * Builds the context, the scope, runs the post-initializers and imports the shipped configuration.
     */
    public void start() throws Exception {
        HibernateApi.getInstance().clear();
        ConfigProvider.clearSettings();
        QuartzJobDetail.clearFiredJobs();
        com.talbero.framework.util.time.TimeUtils.setCurrentTime(null);
        Roastery.initialise(MODULE_BEANS);
        _userContext = createScope();
        for (String name : Roastery.getBeanFactory().getBeanDefinitionNames()) {
            Class<?> type;
            try {
                type = Roastery.getBeanFactory().getType(name);
            } catch (RuntimeException e) {
                // a bean of a part that is not loaded: the host skips it
                continue;
            }
            if (type != null && AbstractSessionFactoryPostInitializer.class.isAssignableFrom(type)) {
                ((AbstractSessionFactoryPostInitializer) Roastery.getBean(name)).postInitialize(Roastery.getBeanFactory());
            } else if (type != null && AbstractBeanFactoryPostInitializer.class.isAssignableFrom(type)) {
                // a bean-factory post-initializer, e.g. one registering its entities' scoping with the entity scoper
                ((AbstractBeanFactoryPostInitializer) Roastery.getBean(name)).postInitialize(Roastery.getBeanFactory());
                _out.println("== post-initializer " + name + "; entity scoper:\n" + Roastery.getBean("entityScoper"));
            }
        }
        InputStream in = HostLauncher.class.getClassLoader().getResourceAsStream(SHIPPED_CONFIGURATION);
        if (in != null) {
            try {
                importSnx(new SAXBuilder().build(in).getRootElement());
            } finally {
                in.close();
            }
        }
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    /**
     * Imports each child of an SNX root through the importer bean named after it.
     */
    public void importSnx(Element inSnxRoot) {
        for (final Element element : (List<Element>) inSnxRoot.getChildren()) {
            // element <truck-driver> goes to bean snxTruckDriverImporter
            StringBuilder beanName = new StringBuilder("snx");
            for (String part : element.getName().split("-")) {
                beanName.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            beanName.append("Importer");
            final Object importer = Roastery.getBean(beanName.toString());
            MessageCollector mc = new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        Method parse = importer.getClass().getMethod("parseElement", Element.class);
                        parse.invoke(importer, element);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            printMessages("import " + element.getName(), mc);
        }
    }

    /**
     * Sends one request file to the handler of its root element and prints the response.
     */
    public String runRequestFile(File inFile) throws Exception {
        Document doc = new SAXBuilder().build(inFile);
        _out.println("== " + inFile.getName());
        return runRequest(doc.getRootElement());
    }

    /**
     * Sends one request to the handler bean of its root element; prints and returns the response text.
     */
    public String runRequest(Element inRoot) {
        String beanName = inRoot.getName() + "Webservice";
        ArgoGenericWebServiceHandler handler = (ArgoGenericWebServiceHandler) Roastery.getBean(beanName);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResultType[] results = handler.processUpdate(mc, null, _userContext, inRoot, null);
        StringBuilder answer = new StringBuilder();
        for (QueryResultType result : results) {
            answer.append(pretty(result.getResult()));
        }
        _out.println(answer);
        printMessages("messages", mc);
        return answer.toString();
    }

    private void printMessages(String inTitle, MessageCollector inMc) {
        printMessages(_out, inTitle, inMc);
    }

    /** Prints the messages collected, if any, under the title: one line each, severity, key and parameters. */
    static void printMessages(PrintStream inOut, String inTitle, MessageCollector inMc) {
        if (inMc == null || !inMc.containsMessage()) {
            return;
        }
        inOut.println(inTitle + ":");
        for (Object o : inMc.getMessages()) {
            UserMessage message = (UserMessage) o;
            inOut.println("  " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + Arrays.deepToString(message.getParms())));
        }
    }

    /**
     * Runs the work as one request of the user: with the user's transaction parameters bound, as the host's UI
     * requests are.
     *
     * @return the messages it raised (and the exception it threw, if any)
     */
    static MessageCollector inRequest(UserContext inUserContext, final PersistenceTemplate.ThrowingRunnable inWork) {
        return new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                inWork.run();
            }
        });
    }

    private static String pretty(String inXml) {
        if (inXml == null) {
            return "";
        }
        try {
            Document doc = new SAXBuilder().build(new java.io.StringReader(inXml));
            return new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
        } catch (Exception e) {
            return inXml;
        }
    }

    /**
     * The scope the module works in: one operator, complex, facility and yard; the answer is the system
     * user's context at the yard.
     */
    private UserContext createScope() {
        HibernateApi api = HibernateApi.getInstance();
        Operator operator = new Operator();
        operator.setOprId("OPR");
        api.save(operator);
        Complex complex = new Complex();
        complex.setCpxId("CPX");
        complex.setCpxOperator(operator);
        api.save(complex);
        Facility facility = new Facility();
        facility.setFcyId("FCY");
        facility.setFcyComplex(complex);
        api.save(facility);
        Yard yard = new Yard();
        yard.setYrdId("YRD");
        yard.setYrdFacility(facility);
        api.save(yard);
        return ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yard.getPrimaryKey());
    }
}
