// Stand-in for the host platform's com.talbero.argo.util.XmlFileUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlFileUtil {

    /** Offers the XML text to be saved as a file: it is kept as this thread's last exported text. */
    public static void exportXmlFile(java.lang.String a0) { EXPORTED.set(a0); }

    /** @return the text exportXmlFile last offered on this thread, then forgets it; or null */
    public static java.lang.String takeExported() {
        java.lang.String exported = EXPORTED.get();
        EXPORTED.remove();
        return exported;
    }

    private static final ThreadLocal<java.lang.String> EXPORTED = new ThreadLocal<java.lang.String>();

    /** Lets the user pick an XML file and hands its text, as that field, to the named biz task; nothing is picked here. */
    public static void importXmlFile(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.util.internationalization.PropertyKey a2) {}
}
