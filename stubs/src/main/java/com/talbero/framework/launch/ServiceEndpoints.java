// Stand-in for the host platform's SOAP and REST end points: hands a web service operation or a REST GET to the module's port or resource class (found by name) and prints the answer.
package com.talbero.framework.launch;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.rest.RestApplicationException;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;

/**
 * The module's web service classes are reached by class name, as the host's SOAP and REST stacks reach them
 * from their deployment descriptors.
 * <ul>
 * <li>SOAP: an operation of the port binding is called with the scope coordinates of the launcher's scope
 * first, then the given arguments in order: text for String, true/false for Boolean, a number for long;
 * "null" for none; missing ones are null (0 for a long). A request object parameter takes the rest of the
 * arguments as name=value pairs of its properties, nested properties dotted (truckTransaction.ctrNbr=...).</li>
 * <li>REST: "/path?name=value&amp;..." goes to the GET method of the resource class whose @Path and the
 * method's @Path make up the path; query parameters bind to its @QueryParam parameters (a repeated name to a
 * List parameter).</li>
 * </ul>
 * An argument "@name" (or "@name.nested") stands for that property of the latest answer that has it, e.g.
 * "@truckVisitId" after createTruckVisit (also after later answers without it, such as submitTransaction's). The
 * answer object is printed property by property.
 */
public class ServiceEndpoints {

    /** The SOAP port binding the road service's operations are deployed with. */
    public static final String SOAP_BINDING = "com.talbero.www.services.roadservice.RoadServiceSoapBindingImpl";
    /** The REST resource classes deployed. */
    public static final String[] REST_RESOURCES = {"com.talbero.road.rest.resources.RoadQueryResource"};

    private final PrintStream _out;
    private final UserContext _scopeUser;
    /** The answers so far, the latest last. */
    private final List<Object> _answers = new ArrayList<Object>();

    /**
     * @param inScopeUser the user context whose scope a SOAP call is made in
     */
    public ServiceEndpoints(PrintStream inOut, UserContext inScopeUser) {
        _out = inOut;
        _scopeUser = inScopeUser;
    }

    /**
     * Calls an operation of the SOAP port and prints its answer.
     *
     * @return the answer, or null when there is no such operation or the call failed
     */
    public Object callSoap(String inOperation, List<String> inArgs) {
        _out.println("== soap " + inOperation + " " + inArgs);
        try {
            inArgs = resolveReferences(inArgs);
            Object port = Class.forName(SOAP_BINDING).newInstance();
            Method operation = null;
            for (Method method : port.getClass().getMethods()) {
                if (method.getName().equals(inOperation) && method.getDeclaringClass() != Object.class) {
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
            Object answer = operation.invoke(port, values);
            _out.println(describe(answer));
            _answers.add(answer);
            return answer;
        } catch (InvocationTargetException e) {
            _out.println("SOAP fault: " + e.getCause());
            return null;
        } catch (ReflectiveOperationException e) {
            _out.println("SOAP fault: " + e);
            return null;
        } catch (IllegalArgumentException e) {
            _out.println("SOAP fault: bad argument: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends a GET for "/path?query" to the resource method of that path and prints its answer.
     *
     * @return the answer, or null when nothing answers the path or the resource failed
     */
    public Object callRest(String inPathAndQuery) {
        _out.println("== rest GET " + inPathAndQuery);
        int q = inPathAndQuery.indexOf('?');
        String path = trimSlashes(q < 0 ? inPathAndQuery : inPathAndQuery.substring(0, q));
        Map<String, List<String>> query = parseQuery(q < 0 ? "" : inPathAndQuery.substring(q + 1));
        try {
            for (List<String> values : query.values()) {
                List<String> resolved = resolveReferences(values);
                values.clear();
                values.addAll(resolved);
            }
            for (String className : REST_RESOURCES) {
                Class<?> resource = Class.forName(className);
                Path classPath = resource.getAnnotation(Path.class);
                for (Method method : resource.getMethods()) {
                    Path methodPath = method.getAnnotation(Path.class);
                    if (classPath == null || method.getAnnotation(GET.class) == null) {
                        continue;
                    }
                    String fullPath = trimSlashes(classPath.value()) + (methodPath == null ? "" : "/" + trimSlashes(methodPath.value()));
                    if (fullPath.equals(path)) {
                        Object answer = method.invoke(resource.newInstance(), queryArguments(method, query));
                        _out.println("200 OK");
                        _out.println(describe(answer));
                        _answers.add(answer);
                        return answer;
                    }
                }
            }
            _out.println("404 Not Found: no GET resource at /" + path);
            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RestApplicationException) {
                RestApplicationException failure = (RestApplicationException) cause;
                _out.println(failure.getStatus().getStatusCode() + " " + failure.getStatus() + ": " + failure.getMessage());
            } else if (cause instanceof WebApplicationException) {
                _out.println(((WebApplicationException) cause).getResponse().getStatus() + ": " + cause.getMessage());
            } else {
                _out.println("500 Internal Server Error: " + cause);
            }
            return null;
        } catch (ReflectiveOperationException e) {
            _out.println("500 Internal Server Error: " + e);
            return null;
        } catch (IllegalArgumentException e) {
            _out.println("400 Bad Request: " + e.getMessage());
            return null;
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

    private static Object[] queryArguments(Method inMethod, Map<String, List<String>> inQuery) {
        Annotation[][] annotations = inMethod.getParameterAnnotations();
        Class<?>[] types = inMethod.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof QueryParam) {
                    List<String> given = inQuery.get(((QueryParam) annotation).value());
                    if (List.class.isAssignableFrom(types[i])) {
                        values[i] = given == null ? new ArrayList<String>() : new ArrayList<String>(given);
                    } else {
                        values[i] = given == null ? null : given.get(0);
                    }
                }
            }
        }
        return values;
    }

    private static Map<String, List<String>> parseQuery(String inQuery) {
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        for (String pair : inQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = query.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                query.put(name, values);
            }
            values.add(value);
        }
        return query;
    }

    private static String decode(String inText) {
        try {
            return URLDecoder.decode(inText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String trimSlashes(String inPath) {
        String path = inPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * @return the arguments as a list (for callers holding an array)
     */
    static List<String> list(String[] inArgs, int inFrom, int inTo) {
        return new ArrayList<String>(Arrays.asList(inArgs).subList(inFrom, inTo));
    }
}
