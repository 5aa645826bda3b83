// Stand-in for the host platform's com.talbero.argo.business.snx.SnxUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class SnxUtil {

    public static java.lang.String getExporterBeanName(java.lang.Object a0) { return null; }

    public static org.jdom.Element getSnxExport(java.lang.String a0, java.io.Serializable[] a1) { return null; }

    public static com.talbero.argo.business.snx.IEntityXmlExporter getSnxExporterForEntity(java.lang.String a0) { return null; }
}
