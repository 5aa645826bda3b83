// Stand-in for the host platform's com.talbero.argo.business.snx.SnxUtil: finds an entity's SNX exporter by bean name and makes the SNX export of entities.
package com.talbero.argo.business.snx;

/**
 * The exporter of entity name X is the bean "snxXExporter" (a prototype: each use gets its own).
 */
public class SnxUtil {

    public static java.lang.String getExporterBeanName(java.lang.Object a0) {
        return "snx" + a0 + "Exporter";
    }

    /**
     * @return an {@code <snx>} element holding the export of the entities of that name and keys (all of
     * them for null keys)
     */
    public static org.jdom.Element getSnxExport(java.lang.String a0, java.io.Serializable[] a1) {
        org.jdom.Element snx = new org.jdom.Element("snx");
        IEntityXmlExporter exporter = getSnxExporterForEntity(a0);
        exporter.setPrimaryKeys(a1);
        for (java.util.Iterator<org.jdom.Element> it = exporter.getElementIterator(); it.hasNext(); ) {
            snx.addContent(it.next());
        }
        return snx;
    }

    public static com.talbero.argo.business.snx.IEntityXmlExporter getSnxExporterForEntity(java.lang.String a0) {
        return (IEntityXmlExporter) com.talbero.framework.business.Roastery.getBean(getExporterBeanName(a0));
    }
}
