// Stand-in for the host platform's com.talbero.argo.util.XmlFileUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlFileUtil {

    public static void exportXmlFile(java.lang.String a0) {}

    /** Lets the user pick an XML file and hands its text, as that field, to the named biz task; nothing is picked here. */
    public static void importXmlFile(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}
}
