// Stand-in for the host platform's com.talbero.framework.web.JSFManager: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

/** Holds the data the mobile sessions share (such as the damage codes), by name. */
public class JSFManager {

    public java.lang.Object getSharedData(java.lang.String a0) { return _sharedData.get(a0); }

    public void setSharedData(java.lang.String a0, java.lang.Object a1) { _sharedData.put(a0, a1); }

    private final java.util.Map<java.lang.String, java.lang.Object> _sharedData =
            new java.util.concurrent.ConcurrentHashMap<java.lang.String, java.lang.Object>();
}
