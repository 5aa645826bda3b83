// Stand-in for the host platform's com.talbero.argo.business.snx.IEntityXmlExporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public interface IEntityXmlExporter {

    default java.util.Iterator<org.jdom.Element> getElementIterator() { return null; }

    default void setPrimaryKeys(java.io.Serializable[] a0) {}
}
