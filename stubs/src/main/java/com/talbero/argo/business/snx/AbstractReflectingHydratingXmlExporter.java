// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractReflectingHydratingXmlExporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractReflectingHydratingXmlExporter {

    public static java.lang.String stripPrefix(java.lang.String a0) { return null; }
}
