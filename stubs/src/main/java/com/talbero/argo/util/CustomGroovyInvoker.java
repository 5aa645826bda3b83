// Stand-in for the host platform's com.talbero.argo.util.CustomGroovyInvoker: compiles a terminal's Groovy code (the Groovy library's GroovyClassLoader), makes the named class and calls the named method.
package com.talbero.argo.util;

import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import groovy.lang.GroovyClassLoader;

import java.lang.reflect.InvocationTargetException;

public class CustomGroovyInvoker {

    public static java.lang.Object invokeCustomGroovy(java.lang.Object a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4) throws com.talbero.framework.util.BizViolation {
        return invokeCustomGroovy(a0 == null ? null : a0.toString(), a1, a2, a3, a4);
    }

    /**
     * @param a0 the Groovy code, defining class a3
     * @param a1 the method's parameter types
     * @param a2 the arguments
     * @param a3 the class to make (no-argument constructor)
     * @param a4 the method to call
     * @return what the method returned; a BizViolation it throws is thrown on, any other failure as a BizFailure
     */
    public static java.lang.Object invokeCustomGroovy(java.lang.String a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4) throws com.talbero.framework.util.BizViolation {
        GroovyClassLoader loader = new GroovyClassLoader(CustomGroovyInvoker.class.getClassLoader());
        try {
            loader.parseClass(a0, a3 + ".groovy");
            Class<?> type = loader.loadClass(a3);
            return type.getMethod(a4, a1).invoke(type.newInstance(), a2);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof BizViolation) {
                throw (BizViolation) e.getCause();
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : BizFailure.wrap(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }

    public static java.lang.Object invokeCustomGroovy(java.lang.String a0, java.lang.Class[] a1, java.lang.Object[] a2, java.lang.String a3, java.lang.String a4, com.talbero.framework.portal.UserContext a5) throws com.talbero.framework.util.BizViolation {
        return invokeCustomGroovy(a0, a1, a2, a3, a4);
    }
}
