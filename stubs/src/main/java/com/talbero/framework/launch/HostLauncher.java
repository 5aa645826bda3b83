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
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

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
 * the handler bean {@code xWebservice}, and the response is printed, then the collected messages.</li>
 * </ul>
 */
public class HostLauncher {

    public static final String MODULE_BEANS = "classpath:road-beans.xml";
    public static final String SHIPPED_CONFIGURATION = "gate-config.xml";

    private final PrintStream _out;
    private UserContext _userContext;

    public HostLauncher(PrintStream inOut) {
        _out = inOut;
    }

    public static void main(String[] inArgs) throws Exception {
        HostLauncher launcher = new HostLauncher(System.out);
        launcher.start();
        for (String arg : inArgs) {
            launcher.runRequestFile(new File(arg));
        }
    }

    /**
     * Builds the context, the scope, runs the post-initializers and imports the shipped configuration.
     */
    public void start() throws Exception {
        HibernateApi.getInstance().clear();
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
            String beanName = "snx" + Character.toUpperCase(element.getName().charAt(0)) + element.getName().substring(1) + "Importer";
            final Object importer = Roastery.getBean(beanName);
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
        if (inMc == null || !inMc.containsMessage()) {
            return;
        }
        _out.println(inTitle + ":");
        for (Object o : inMc.getMessages()) {
            UserMessage message = (UserMessage) o;
            _out.println("  " + message.getSeverity() + " " + message.getMessageKey()
                    + (message.getParms() == null ? "" : " " + Arrays.asList(message.getParms())));
        }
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
