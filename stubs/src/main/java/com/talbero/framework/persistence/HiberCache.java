// Stand-in for the host platform's com.talbero.framework.persistence.HiberCache: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class HiberCache {

    public static org.hibernate.metadata.ClassMetadata getClassMetadata(java.lang.String a0) { return null; }

    public static java.lang.Class getEntityClassForField(java.lang.String a0) { return null; }

    public static java.lang.String getEntityNameForField(java.lang.String a0) { return null; }

    public static java.lang.String getEntityNameFromClassName(java.lang.String a0) { return null; }

    public static java.lang.Class getFieldClass(java.lang.String a0) { return null; }
}
