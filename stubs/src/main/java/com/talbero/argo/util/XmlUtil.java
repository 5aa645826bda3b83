// Stand-in for the host platform's com.talbero.argo.util.XmlUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlUtil {

    public static org.jdom.Namespace ARGO_DEFAULT_NAMESPACE;

    public static org.jdom.Namespace ARGO_NAMESPACE;

    public static org.jdom.Namespace XSI_NAMESPACE;

    public static org.jdom.Element addElement(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.util.XmlContentFilter a2) { return null; }

    public static void addSchemaLocation(org.jdom.Element a0, java.lang.Object a1, java.lang.String a2) {}

    public static java.lang.String ensureHeader(java.lang.String a0) {
        if (a0 == null || a0.trim().startsWith("<?xml")) {
            return a0;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + a0;
    }

    public static java.lang.String format(java.util.Date a0) { return null; }

    public static java.lang.Boolean getAttributeBooleanValue(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) { return null; }

    public static java.lang.Boolean getAttributeBooleanValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.util.Date getAttributeDateValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2, java.util.TimeZone a3) { return null; }

    public static java.lang.Double getAttributeDoubleValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.lang.Integer getAttributeIntegerValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.lang.Long getAttributeLongValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.lang.String getAttributeStringValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.lang.Object getElementDoubleValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.Long getElementLongValue(org.jdom.Element a0) { return null; }

    public static java.lang.Object getMassUnitTypeValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getRequiredAttributeStringValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return null; }

    public static java.lang.String getSchemaFromClasspath(java.lang.String a0) { return null; }

    public static java.lang.Object getTemperatureUnitTypeValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getText(org.jdom.Element a0) { return null; }

    public static org.jdom.input.SAXBuilder getValidatingSAXBuilder(java.lang.String a0, java.lang.Object a1) { return null; }

    public static org.jdom.input.SAXBuilder getValidatingSAXBuilder(java.lang.String a0, org.jdom.Namespace a1) { return null; }

    public static boolean hasAttribute(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) { return false; }

    public static boolean isXml(java.lang.String a0) { return false; }

    public static org.jdom.Document load(java.lang.String a0) { return null; }

    public static org.jdom.Document parse(java.lang.String a0) { return null; }

    public static java.lang.String toString(org.jdom.Element a0, boolean a1) {
        return new org.jdom.output.XMLOutputter(a1 ? org.jdom.output.Format.getPrettyFormat() : org.jdom.output.Format.getCompactFormat()).outputString(a0);
    }

    public static java.lang.String toString(org.jdom.Document a0, boolean a1) {
        return new org.jdom.output.XMLOutputter(a1 ? org.jdom.output.Format.getPrettyFormat() : org.jdom.output.Format.getCompactFormat()).outputString(a0);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.DisplayModeEnum a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.FreightKindEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.reference.EquipGrade a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.business.atoms.LifeCycleStateEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, double a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3) {}

    public static java.lang.Object setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) { return null; }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Integer a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, long a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.TankRailTypeEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.VentUnitEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.inventory.business.atoms.DoorDirectionEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Double a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Integer a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3) {}

    public static java.lang.Object setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) { return null; }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.util.Date a2, org.jdom.Namespace a3) {}

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.util.Date a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {}

    public static java.util.Calendar toCalendar(java.lang.String a0, java.util.TimeZone a1) { return null; }

    public java.util.Date toDate(java.lang.String a0, java.lang.Object a1) { return null; }

    public static java.util.Date toDate(java.lang.String a0, java.util.TimeZone a1) { return null; }
}
