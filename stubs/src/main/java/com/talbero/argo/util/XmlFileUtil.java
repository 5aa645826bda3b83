// Stand-in for the host platform's com.talbero.argo.util.XmlFileUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlFileUtil {

    public static void exportXmlFile(java.lang.String a0) {}
}
