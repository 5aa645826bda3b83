// Stand-in for the host platform's com.talbero.argo.business.event.groovy.GroovyClassCache: a plain shell holding only the members the module calls.
package com.talbero.argo.business.event.groovy;

public class GroovyClassCache {

    public java.lang.Class getGroovyClass(java.lang.String a0) { return null; }

    public void setPostAmble(java.lang.String a0) {}

    public void setPreAmble(java.lang.String a0) {}
}
