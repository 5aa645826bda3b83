// Stand-in for the host platform's com.talbero.argo.util.XmlContentFilter: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlContentFilter {

    public void exclude(java.lang.String a0) {}

    public void excludeAll(boolean a0) {}

    public void include(java.lang.String a0) {}
}
