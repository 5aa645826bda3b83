// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxBusinessUnitExporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractSnxBusinessUnitExporter extends com.talbero.argo.business.snx.AbstractSnxXmlExporter {

    public AbstractSnxBusinessUnitExporter(java.util.Map a0, org.jdom.Namespace a1, java.lang.String a2) {
        super(a0, a1);
        }

    public void appendAgentRepElements(org.jdom.Element a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.argo.business.atoms.BizRoleEnum a2) {}

    public org.jdom.Element createElement(java.lang.String a0) { return null; }

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {}

    public void setAttributeFromField(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {}

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {}

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {}
}
