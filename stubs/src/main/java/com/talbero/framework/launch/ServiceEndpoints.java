// Stand-in for the host platform's SOAP and REST end points: serves the module's road SOAP port (Axis 1.4) and REST resources (Jersey 1.19) over HTTP on this machine, calls them as a client and prints what comes back.
package com.talbero.framework.launch;

import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.rest.RestApplicationException;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.www.services.roadservice.RoadServiceLocator;
import com.talbero.www.services.roadservice.RoadServicePort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.axis.AxisFault;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The host's web service stacks, on 127.0.0.1 at ports of the system's choosing, started on the first call and
 * stopped by {@link #stop()}. The module's classes are reached by their deployment: the road SOAP port by its
 * Axis deployment descriptor, the REST resources by class name.
 * <ul>
 * <li>SOAP: an Axis server serves the port binding; the module's own client (RoadServiceLocator and its binding
 * stub) calls an operation with the scope coordinates of the launcher's scope first, then the given arguments
 * in order: text for String, true/false for Boolean, a number for long; "null" for none; missing ones are null
 * (0 for a long). A request object parameter takes the rest of the arguments as name=value pairs of its
 * properties, nested properties dotted (truckTransaction.ctrNbr=...). The answer that came back is printed
 * property by property.</li>
 * <li>REST: Jersey serves the resource classes; "/path?name=value&amp;..." is sent as an HTTP GET and the status
 * and the XML that came back are printed (a repeated name is a list parameter).</li>
 * </ul>
 * An argument "@name" (or "@name.nested") stands for that property of the latest answer that has it, e.g.
 * "@truckVisitId" after createTruckVisit (also after later answers without it, such as submitTransaction's).
 */
public class ServiceEndpoints {

    /** The road SOAP port's Axis deployment descriptor, shipped with the module. */
    public static final String SOAP_DEPLOYMENT = "com/talbero/www/services/roadservice/deploy.wsdd";
    /** The path the road SOAP port is served at. */
    public static final String SOAP_PATH = "/axis/services/roadservice";
    /** The REST resource classes deployed. */
    public static final String[] REST_RESOURCES = {"com.talbero.road.rest.resources.RoadQueryResource"};
    /** The servers listen on this machine only. */
    public static final String LOOPBACK = "127.0.0.1";

    private final PrintStream _out;
    private final UserContext _scopeUser;
    /** The answers so far, the latest last. */
    private final List<Object> _answers = new ArrayList<Object>();
    private SimpleAxisServer _soapServer;
    private HttpServer _restServer;
    private JAXBContext _restAnswers;

    /**
     * @param inScopeUser the user context whose scope a SOAP call is made in
     */
    public ServiceEndpoints(PrintStream inOut, UserContext inScopeUser) {
        _out = inOut;
        _scopeUser = inScopeUser;
    }

    /**
     * @return the address of the road SOAP port, its Axis server started if it is not yet
     */
    public URL getSoapAddress() throws IOException {
        if (_soapServer == null) {
            InputStream wsdd = ServiceEndpoints.class.getClassLoader().getResourceAsStream(SOAP_DEPLOYMENT);
            if (wsdd == null) {
                throw new IOException("no deployment descriptor " + SOAP_DEPLOYMENT);
            }
            SimpleAxisServer server = new SimpleAxisServer();
            server.setMyConfig(new FileProvider(wsdd));
            server.setServerSocket(new ServerSocket(0, 5, InetAddress.getByName(LOOPBACK)));
            try {
                server.start(true);
            } catch (Exception e) {
                throw new IOException(e);
            }
            _soapServer = server;
        }
        return new URL("http://" + LOOPBACK + ":" + _soapServer.getServerSocket().getLocalPort() + SOAP_PATH);
    }

    /**
     * @return the base address of the REST resources, their Jersey server started if it is not yet
     */
    public URL getRestAddress() throws IOException {
        if (_restServer == null) {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            Set<Class<?>> answerTypes = new LinkedHashSet<Class<?>>();
            try {
                for (String className : REST_RESOURCES) {
                    Class<?> resource = Class.forName(className);
                    classes.add(resource);
                    for (Method method : resource.getMethods()) {
                        if (method.getAnnotation(GET.class) != null) {
                            answerTypes.add(method.getReturnType());
                        }
                    }
                }
                _restAnswers = JAXBContext.newInstance(answerTypes.toArray(new Class[answerTypes.size()]));
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            } catch (JAXBException e) {
                throw new IOException(e);
            }
            classes.add(ErrorPages.class);
            HttpHandler jersey = ContainerFactory.createContainer(HttpHandler.class, new DefaultResourceConfig(classes.toArray(new Class[classes.size()])));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), 0), 0);
            server.createContext("/", jersey);
            server.start();
            _restServer = server;
        }
        return new URL("http://" + LOOPBACK + ":" + _restServer.getAddress().getPort());
    }

    /**
     * Stops the servers started.
     */
    public void stop() {
        if (_soapServer != null) {
            _soapServer.stop();
            _soapServer = null;
        }
        if (_restServer != null) {
            _restServer.stop(0);
            _restServer = null;
        }
    }

    /**
     * Calls an operation of the SOAP port through the module's client and prints the answer that came back.
     *
     * @return the answer, or null when there is no such operation or the call failed
     */
    public Object callSoap(String inOperation, List<String> inArgs) {
        _out.println("== soap " + inOperation + " " + inArgs);
        try {
            inArgs = resolveReferences(inArgs);
            Method operation = null;
            for (Method method : RoadServicePort.class.getMethods()) {
                if (method.getName().equals(inOperation)) {
                    operation = method;
                }
            }
            if (operation == null) {
                _out.println("SOAP fault: the port has no operation " + inOperation);
                return null;
            }
            Class<?>[] types = operation.getParameterTypes();
            Object[] values = new Object[types.length];
            values[0] = scopeCoordinates(types[0]);
            int arg = 0;
            for (int i = 1; i < types.length; i++) {
                if (isBeanType(types[i])) {
                    values[i] = types[i].newInstance();
                    while (arg < inArgs.size()) {
                        setProperty(values[i], inArgs.get(arg++));
                    }
                } else {
                    values[i] = convert(arg < inArgs.size() ? inArgs.get(arg++) : null, types[i]);
                }
            }
            URL address = getSoapAddress();
            RoadServicePort port = new RoadServiceLocator().getRoadServicePort(address);
            _out.println("POST " + address);
            Object answer = operation.invoke(port, values);
            _out.println(describe(answer));
            _answers.add(answer);
            return answer;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            _out.println("SOAP fault: " + (cause instanceof AxisFault ? ((AxisFault) cause).getFaultString() : String.valueOf(cause)));
            return null;
        } catch (ReflectiveOperationException e) {
            _out.println("SOAP fault: " + e);
            return null;
        } catch (IllegalArgumentException e) {
            _out.println("SOAP fault: bad argument: " + e.getMessage());
            return null;
        } catch (javax.xml.rpc.ServiceException e) {
            _out.println("SOAP fault: " + e);
            return null;
        } catch (IOException e) {
            _out.println("SOAP fault: " + e);
            return null;
        }
    }

    /**
     * Sends a GET for "/path?query" to the REST server and prints the status and the XML that came back.
     *
     * @return the answer read from that XML, or null when the status is not 200
     */
    public Object callRest(String inPathAndQuery) {
        _out.println("== rest GET " + inPathAndQuery);
        int q = inPathAndQuery.indexOf('?');
        String path = q < 0 ? inPathAndQuery : inPathAndQuery.substring(0, q);
        try {
            StringBuilder query = new StringBuilder();
            for (String pair : (q < 0 ? "" : inPathAndQuery.substring(q + 1)).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : resolveReferences(Arrays.asList(decode(pair.substring(eq + 1)))).get(0);
                query.append(query.length() == 0 ? "?" : "&").append(encode(decode(eq < 0 ? pair : pair.substring(0, eq))))
                        .append('=').append(encode(value));
            }
            URL url = new URL(getRestAddress() + (path.startsWith("/") ? path : "/" + path) + query);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestProperty("Accept", MediaType.APPLICATION_XML);
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            String body = in == null ? "" : read(in);
            http.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                _out.println(status + " " + http.getResponseMessage() + ": " + body);
                return null;
            }
            _out.println(status + " " + http.getResponseMessage());
            _out.println(pretty(body));
            Object answer = _restAnswers.createUnmarshaller().unmarshal(new StringReader(body));
            _answers.add(answer);
            return answer;
        } catch (ReflectiveOperationException e) {
            _out.println("500 Internal Server Error: " + e);
            return null;
        } catch (IllegalArgumentException e) {
            _out.println("400 Bad Request: " + e.getMessage());
            return null;
        } catch (IOException e) {
            _out.println("REST call failed: " + e);
            return null;
        } catch (JAXBException e) {
            _out.println("REST answer unreadable: " + e);
            return null;
        }
    }

    /**
     * The host's error pages: a REST resource's failure is answered with its status and message as text, a
     * path nothing serves with 404, any other failure with 500 and the exception.
     */
    @Provider
    public static class ErrorPages implements ExceptionMapper<Throwable> {
        @Override
        public Response toResponse(Throwable inFailure) {
            if (inFailure instanceof RestApplicationException) {
                return text(((RestApplicationException) inFailure).getStatus().getStatusCode(), inFailure.getMessage());
            }
            if (inFailure instanceof NotFoundException) {
                return text(Response.Status.NOT_FOUND.getStatusCode(), "no GET resource at " + ((NotFoundException) inFailure).getNotFoundUri().getPath());
            }
            if (inFailure instanceof WebApplicationException) {
                return ((WebApplicationException) inFailure).getResponse();
            }
            return text(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), String.valueOf(inFailure));
        }

        private static Response text(int inStatus, String inText) {
            return Response.status(inStatus).type(MediaType.TEXT_PLAIN).entity(inText).build();
        }
    }

    private static String read(InputStream inStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = inStream.read(buffer); n >= 0; n = inStream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            inStream.close();
        }
    }

    private static String pretty(String inXml) {
        try {
            // indented, the text as it came (only whitespace between elements is dropped)
            Format format = Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE);
            return new XMLOutputter(format).outputString(new SAXBuilder().build(new StringReader(inXml)));
        } catch (Exception e) {
            return inXml;
        }
    }

    /**
     * @return the arguments, each "@name.nested" (alone or as the value of name=value) replaced by that
     * property of the latest answer that has the first name
     * @throws IllegalArgumentException when no answer has such a property
     */
    private List<String> resolveReferences(List<String> inArgs) throws ReflectiveOperationException {
        List<String> resolved = new ArrayList<String>();
        for (String arg : inArgs) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("@")) {
                resolved.add(resolveReference(arg));
            } else if (eq > 0 && arg.startsWith("@", eq + 1)) {
                resolved.add(arg.substring(0, eq + 1) + resolveReference(arg.substring(eq + 1)));
            } else {
                resolved.add(arg);
            }
        }
        return resolved;
    }

    private String resolveReference(String inReference) throws ReflectiveOperationException {
        String[] names = inReference.substring(1).split("\\.");
        Object value = null;
        for (int i = _answers.size() - 1; i >= 0 && value == null; i--) {
            Object answer = _answers.get(i);
            if (answer != null && getterOf(answer.getClass(), names[0]) != null) {
                value = answer;
            }
        }
        for (String name : names) {
            Method getter = value == null ? null : getterOf(value.getClass(), name);
            if (getter == null) {
                throw new IllegalArgumentException(inReference + ": no previous answer has " + name);
            }
            value = getter.invoke(value);
        }
        return String.valueOf(value);
    }

    private static Method getterOf(Class<?> inClass, String inName) {
        try {
            return inClass.getMethod("get" + capitalize(inName));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return the object's properties, one a line ("name: value"), nested objects and lists indented below
     * their name
     */
    public static String describe(Object inAnswer) {
        StringBuilder text = new StringBuilder();
        describe(text, "", inAnswer == null ? "answer" : inAnswer.getClass().getSimpleName(), inAnswer, 0);
        return text.toString();
    }

    private static void describe(StringBuilder inOut, String inIndent, String inName, Object inValue, int inDepth) {
        if (inValue == null || isSimple(inValue.getClass())) {
            inOut.append(inIndent).append(inName).append(": ").append(inValue).append('\n');
            return;
        }
        if (inDepth > 8) {
            inOut.append(inIndent).append(inName).append(": ...\n");
            return;
        }
        if (inValue.getClass().isArray() || inValue instanceof Collection) {
            List<?> items = inValue instanceof Collection ? new ArrayList<Object>((Collection<?>) inValue) : arrayToList(inValue);
            inOut.append(inIndent).append(inName).append(": ").append(items.size()).append(" item(s)\n");
            for (int i = 0; i < items.size(); i++) {
                describe(inOut, inIndent + "  ", "[" + i + "]", items.get(i), inDepth + 1);
            }
            return;
        }
        inOut.append(inIndent).append(inName).append(":\n");
        for (Method getter : getters(inValue.getClass())) {
            Object value;
            try {
                value = getter.invoke(inValue);
            } catch (ReflectiveOperationException e) {
                value = "(" + e + ")";
            }
            String name = getter.getName().startsWith("is") ? getter.getName().substring(2) : getter.getName().substring(3);
            describe(inOut, inIndent + "  ", Character.toLowerCase(name.charAt(0)) + name.substring(1), value, inDepth + 1);
        }
    }

    private static List<Method> getters(Class<?> inClass) {
        List<Method> getters = new ArrayList<Method>();
        for (Method method : inClass.getMethods()) {
            String name = method.getName();
            if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())
                    && method.getDeclaringClass() != Object.class
                    && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
                getters.add(method);
            }
        }
        getters.sort(Comparator.comparing(Method::getName));
        return getters;
    }

    private static List<Object> arrayToList(Object inArray) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < java.lang.reflect.Array.getLength(inArray); i++) {
            items.add(java.lang.reflect.Array.get(inArray, i));
        }
        return items;
    }

    private static boolean isSimple(Class<?> inClass) {
        return inClass.isPrimitive() || inClass.isEnum() || Number.class.isAssignableFrom(inClass) || inClass == String.class
                || inClass == Boolean.class || inClass == Character.class || java.util.Date.class.isAssignableFrom(inClass)
                || java.util.Calendar.class.isAssignableFrom(inClass);
    }

    /**
     * A request object: a class of the module's own with a no-argument constructor.
     */
    private static boolean isBeanType(Class<?> inType) {
        if (inType.isPrimitive() || inType.isArray() || inType.getName().startsWith("java.")) {
            return false;
        }
        try {
            inType.getConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Object convert(String inText, Class<?> inType) {
        if (inText == null || "null".equals(inText)) {
            if (inType == long.class) {
                return 0L;
            }
            if (inType == int.class) {
                return 0;
            }
            if (inType == boolean.class) {
                return false;
            }
            if (inType == double.class) {
                return 0d;
            }
            return null;
        }
        if (inType == String.class || inType == Object.class) {
            return inText;
        }
        if (inType == long.class || inType == Long.class) {
            return Long.valueOf(inText);
        }
        if (inType == int.class || inType == Integer.class) {
            return Integer.valueOf(inText);
        }
        if (inType == boolean.class || inType == Boolean.class) {
            return Boolean.valueOf(inText);
        }
        if (inType == double.class || inType == Double.class) {
            return Double.valueOf(inText);
        }
        throw new IllegalArgumentException("cannot read " + inType.getSimpleName() + " from \"" + inText + "\"");
    }

    /**
     * Sets one "name=value" (name may be dotted) on the bean, making the nested objects on the way.
     */
    private static void setProperty(Object inBean, String inAssignment) throws ReflectiveOperationException {
        int eq = inAssignment.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("\"" + inAssignment + "\" is not name=value");
        }
        String[] names = inAssignment.substring(0, eq).split("\\.");
        Object target = inBean;
        for (int i = 0; i < names.length; i++) {
            Method setter = findSetter(target.getClass(), names[i]);
            if (setter == null) {
                throw new IllegalArgumentException(target.getClass().getSimpleName() + " has no property " + names[i]);
            }
            Class<?> type = setter.getParameterTypes()[0];
            if (i == names.length - 1) {
                setter.invoke(target, convert(inAssignment.substring(eq + 1), type));
            } else {
                Method getter = target.getClass().getMethod("get" + capitalize(names[i]));
                Object nested = getter.invoke(target);
                if (nested == null) {
                    nested = type.newInstance();
                    setter.invoke(target, nested);
                }
                target = nested;
            }
        }
    }

    private static Method findSetter(Class<?> inClass, String inName) {
        for (Method method : inClass.getMethods()) {
            if (method.getName().equals("set" + capitalize(inName)) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static String capitalize(String inName) {
        return inName.isEmpty() ? inName : Character.toUpperCase(inName.charAt(0)) + inName.substring(1);
    }

    /**
     * @return the scope coordinate ids (operator, complex, facility, yard) of the launcher's scope, in the
     * port's scope type
     */
    private Object scopeCoordinates(Class<?> inType) throws ReflectiveOperationException {
        ScopeCoordinates coords = _scopeUser.getScopeCoordinate();
        HibernateApi api = HibernateApi.getInstance();
        Operator opr = (Operator) scopeEntity(api, Operator.class, coords, 1);
        Complex cpx = (Complex) scopeEntity(api, Complex.class, coords, 2);
        Facility fcy = (Facility) scopeEntity(api, Facility.class, coords, 3);
        Yard yard = (Yard) scopeEntity(api, Yard.class, coords, 4);
        Object scope = inType.newInstance();
        inType.getMethod("setOperatorId", String.class).invoke(scope, opr == null ? null : opr.getOprId());
        inType.getMethod("setComplexId", String.class).invoke(scope, cpx == null ? null : cpx.getCpxId());
        inType.getMethod("setFacilityId", String.class).invoke(scope, fcy == null ? null : fcy.getFcyId());
        inType.getMethod("setYardId", String.class).invoke(scope, yard == null ? null : yard.getYrdId());
        return scope;
    }

    private static Object scopeEntity(HibernateApi inApi, Class<?> inClass, ScopeCoordinates inCoords, int inLevel) {
        Serializable key = inCoords == null ? null : inCoords.getScopeLevelCoord(inLevel);
        return key == null ? null : inApi.get(inClass, key);
    }

    private static String decode(String inText) {
        try {
            return URLDecoder.decode(inText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String inText) {
        try {
            return URLEncoder.encode(inText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the arguments as a list (for callers holding an array)
     */
    static List<String> list(String[] inArgs, int inFrom, int inTo) {
        return new ArrayList<String>(Arrays.asList(inArgs).subList(inFrom, inTo));
    }
}
