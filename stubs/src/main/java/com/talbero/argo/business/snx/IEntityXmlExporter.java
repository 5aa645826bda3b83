// Stand-in for the host platform's com.talbero.argo.business.snx.IEntityXmlExporter: an SNX exporter of the entities of one entity name.
package com.talbero.argo.business.snx;

public interface IEntityXmlExporter {

    /**
     * @return the elements of the entities exported
     */
    java.util.Iterator<org.jdom.Element> getElementIterator();

    /**
     * Limits the export to the entities of those keys.
     */
    void setPrimaryKeys(java.io.Serializable[] a0);
}
