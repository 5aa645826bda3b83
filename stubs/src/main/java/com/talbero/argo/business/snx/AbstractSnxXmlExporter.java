// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxXmlExporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractSnxXmlExporter {

    public AbstractSnxXmlExporter(java.lang.Object a0, java.lang.Object a1) {
        }

    public AbstractSnxXmlExporter(java.util.Map a0, org.jdom.Namespace a1) {
        }

    public org.jdom.Element createElement(java.lang.String a0) { return null; }

    protected org.jdom.Element createOneEntityElement() { return null; }

    protected com.talbero.framework.portal.query.DomainQuery createScalarQuery() { return null; }

    public org.jdom.Element exportTrkcLines(java.lang.Object a0) { return null; }

    public java.lang.Object getHwId() { return null; }

    public java.lang.Object getLaneDescription() { return null; }

    public java.lang.String getLaneId() { return null; }

    public java.lang.Object getLaneLifeCycleState() { return null; }

    public java.lang.Object getLanePedestalId() { return null; }

    public java.util.Set getLanePrinters() { return null; }

    public java.lang.Object getLaneStatus() { return null; }

    protected com.talbero.framework.metafields.MetafieldId getLifeCycleStateField() { return null; }

    public java.io.Serializable getProperty(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2) {}

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {}

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {}

    public void setAttributeFromField(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {}

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.io.Serializable a2) {}

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {}

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {}

    public void setOptionalAttributeFromField(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {}
}
