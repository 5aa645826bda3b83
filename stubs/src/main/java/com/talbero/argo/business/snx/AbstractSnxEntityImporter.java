// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxEntityImporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractSnxEntityImporter {

    public java.lang.RuntimeException badReference(java.lang.String a0, java.lang.Object a1) { return null; }

    public static java.lang.RuntimeException badReference(java.lang.String a0, java.lang.String a1) { return null; }

    public java.lang.Long getHwGkey() { return null; }

    public boolean getLanePrinters() { return false; }

    public java.lang.Object getLifeCycleState() { return null; }

    public java.lang.String getOptionalAttributeString(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public java.lang.Object getOptionalAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Class<java.lang.String> a2, java.lang.Object a3) { return null; }

    public java.lang.Object getOptionalAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3) { return null; }

    public org.jdom.Element getOptionalChildElement(org.jdom.Element a0, java.lang.String a1) { return null; }

    public java.lang.Long getRequiredAttributeLongValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getRequiredAttributeStringValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.Object getRequiredAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) { return null; }

    public static java.lang.RuntimeException invalidValue(java.lang.String a0, java.lang.String a1) { return null; }

    public void parseCustomDynamicFlexFields(java.lang.Object a0, org.jdom.Element a1) {}

    public void parseElement(org.jdom.Element a0) throws com.talbero.framework.util.BizViolation {}

    public void recordIdentifier(org.jdom.Element a0, java.lang.String a1) {}

    public void replace(java.lang.Object a0, java.lang.Object a1) {}

    public void replace(java.util.Set a0, java.lang.Object a1) {}

    public void replace(java.util.Set a0, java.util.Set a1) {}

    public void replaceBySoftDelete(java.util.Set a0, java.lang.Object a1) {}

    public java.lang.RuntimeException requiredAttributeNotFound(java.lang.String a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void setLanePrinters(java.lang.Object a0) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}

    public void setOptionalBooleanProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalDateProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalDoubleProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalLongProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setOptionalProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3, java.lang.Class<com.talbero.framework.business.atoms.LifeCycleStateEnum> a4) {}

    public void setOptionalStringProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void setRequiredStringProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public boolean updateModeIsReplace(org.jdom.Element a0) { return false; }
}
