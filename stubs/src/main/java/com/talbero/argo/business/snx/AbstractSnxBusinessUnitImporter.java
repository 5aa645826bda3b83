// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxBusinessUnitImporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractSnxBusinessUnitImporter {

    public java.lang.RuntimeException badReference(java.lang.String a0, java.lang.Object a1) { return null; }

    public static java.lang.RuntimeException badReference(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.Long getBzuGkey() { return null; }

    public java.lang.Object getBzuGrpSet() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.String getOptionalAttributeString(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public org.jdom.Element getOptionalChildElement(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getRequiredAttributeStringValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static <T> T getRequiredAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public void parseBusinessUnitFields(org.jdom.Element a0, java.lang.Object a1) {}

    public void parseCustomDynamicFlexFields(java.lang.Object a0, org.jdom.Element a1) {}

    public void parseElement(org.jdom.Element a0) throws com.talbero.framework.util.BizViolation {}

    public void parseRepsElement(java.lang.Object a0, org.jdom.Element a1) {}

    public void recordIdentifier(org.jdom.Element a0, java.lang.String a1) {}

    public void replace(java.util.Set a0, java.lang.Object a1) {}

    public void replace(java.util.Set a0, java.util.Set a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.util.Set<com.talbero.argo.business.reference.Group> a1) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}

    public void setOptionalBooleanProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalDateProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalStringProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public boolean updateModeIsReplace(org.jdom.Element a0) { return false; }
}
