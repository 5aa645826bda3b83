// Stand-in for the host platform's com.talbero.argo.portal.snx.SnxXmlProcessor: a plain shell holding only the members the module calls.
package com.talbero.argo.portal.snx;

public class SnxXmlProcessor {

    public com.talbero.argo.portal.snx.SnxResultBean processChunkForJms(org.jdom.Element a0, java.lang.Object[] a1, com.talbero.framework.portal.UserContext a2, java.util.Locale a3) { return null; }
}
