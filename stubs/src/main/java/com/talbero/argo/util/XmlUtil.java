// Stand-in for the host platform's com.talbero.argo.util.XmlUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public class XmlUtil {

    /** The stand-in's own namespace URI for the host's web service documents. */
    private static final java.lang.String ARGO_NAMESPACE_URI = "urn:talbero:argo";

    public static org.jdom.Namespace ARGO_DEFAULT_NAMESPACE = org.jdom.Namespace.getNamespace(ARGO_NAMESPACE_URI);

    public static org.jdom.Namespace ARGO_NAMESPACE = org.jdom.Namespace.getNamespace("argo", ARGO_NAMESPACE_URI);

    public static org.jdom.Namespace XSI_NAMESPACE = org.jdom.Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    /**
     * @return the new child element, or null when the filter leaves it out
     */
    public static org.jdom.Element addElement(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.util.XmlContentFilter a2) {
        if (a2 != null && !a2.isIncluded(a1)) {
            return null;
        }
        org.jdom.Element child = new org.jdom.Element(a1, a0.getNamespace().getPrefix().length() == 0 ? a0.getNamespace() : org.jdom.Namespace.NO_NAMESPACE);
        a0.addContent(child);
        return child;
    }

    /**
     * Writes a non-null value as the attribute's text (an atom by its key, a date in the XML form, a grade
     * by its id) when the filter lets the attribute in.
     */
    private static void writeAttribute(org.jdom.Element inElement, java.lang.String inName, java.lang.Object inValue,
                                       org.jdom.Namespace inNs, com.talbero.argo.util.XmlContentFilter inFilter) {
        if (inValue == null || inFilter != null && !inFilter.isIncluded(inName)) {
            return;
        }
        java.lang.String text;
        if (inValue instanceof com.talbero.framework.util.AtomizedEnum) {
            text = ((com.talbero.framework.util.AtomizedEnum) inValue).getKey();
        } else if (inValue instanceof java.util.Date) {
            text = format((java.util.Date) inValue);
        } else if (inValue instanceof com.talbero.argo.business.reference.EquipGrade) {
            text = ((com.talbero.argo.business.reference.EquipGrade) inValue).getEqgrdId();
        } else {
            text = inValue.toString();
        }
        if (text == null) {
            return;
        }
        if (inNs == null || inNs.getPrefix().length() == 0) {
            inElement.setAttribute(inName, text);
        } else {
            inElement.setAttribute(inName, text, inNs);
        }
    }

    public static void addSchemaLocation(org.jdom.Element a0, java.lang.Object a1, java.lang.String a2) {
        java.lang.String uri = a1 instanceof org.jdom.Namespace ? ((org.jdom.Namespace) a1).getURI() : java.lang.String.valueOf(a1);
        a0.setAttribute("schemaLocation", uri + " " + a2, XSI_NAMESPACE);
    }

    public static java.lang.String ensureHeader(java.lang.String a0) {
        if (a0 == null || a0.trim().startsWith("<?xml")) {
            return a0;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + a0;
    }

    /**
     * @return the date in the XML form yyyy-MM-dd'T'HH:mm:ss, in the thread user's time zone
     */
    public static java.lang.String format(java.util.Date a0) {
        if (a0 == null) {
            return null;
        }
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        java.util.TimeZone zone = com.talbero.argo.ContextHelper.getThreadUserTimezone();
        if (zone != null) {
            formatter.setTimeZone(zone);
        }
        return formatter.format(a0);
    }

    public static java.lang.Boolean getAttributeBooleanValue(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) {
        java.lang.Boolean value = getAttributeBooleanValue(a0, a1, a3);
        return value == null ? java.lang.Boolean.valueOf(a2) : value;
    }

    public static java.lang.Boolean getAttributeBooleanValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        java.lang.String value = getAttributeStringValue(a0, a1, a2);
        return value == null ? null : java.lang.Boolean.valueOf(value.trim());
    }

    public static java.util.Date getAttributeDateValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2, java.util.TimeZone a3) {
        return toDate(getAttributeStringValue(a0, a1, a2), a3);
    }

    public static java.lang.Double getAttributeDoubleValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        java.lang.String value = getAttributeStringValue(a0, a1, a2);
        return value == null ? null : java.lang.Double.valueOf(value.trim());
    }

    public static java.lang.Integer getAttributeIntegerValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        java.lang.String value = getAttributeStringValue(a0, a1, a2);
        return value == null ? null : java.lang.Integer.valueOf(value.trim());
    }

    public static java.lang.Long getAttributeLongValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        java.lang.String value = getAttributeStringValue(a0, a1, a2);
        return value == null ? null : java.lang.Long.valueOf(value.trim());
    }

    public static java.lang.String getAttributeStringValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        // an attribute without prefix has no namespace, whatever the element's namespace
        if (a0 == null) {
            return null;
        }
        org.jdom.Attribute attribute = a0.getAttribute(a1);
        if (attribute == null && a2 != null) {
            attribute = a0.getAttribute(a1, a2);
        }
        java.lang.String value = attribute == null ? null : attribute.getValue();
        return value == null || value.length() == 0 ? null : value;
    }

    public static java.lang.Object getElementDoubleValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    /**
     * @return the element's text as a number; null for no element or no text
     */
    public static java.lang.Long getElementLongValue(org.jdom.Element a0) {
        java.lang.String text = getText(a0);
        return text == null ? null : java.lang.Long.valueOf(text);
    }

    public static java.lang.Object getMassUnitTypeValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getRequiredAttributeStringValue(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        java.lang.String value = getAttributeStringValue(a0, a1, a2);
        if (value == null) {
            // a missing or empty attribute the API requires
            throw com.talbero.framework.util.BizFailure.create(com.talbero.argo.ArgoPropertyKeys.MANDATORY_ATTRIBUTE_FOR_API, null, a1);
        }
        return value;
    }

    /**
     * @return the address (URL) of the schema file of that name at the root of the class path, or null when there is none
     */
    public static java.lang.String getSchemaFromClasspath(java.lang.String a0) {
        java.net.URL url = a0 == null ? null : XmlUtil.class.getClassLoader().getResource(a0);
        return url == null ? null : url.toExternalForm();
    }

    public static java.lang.Object getTemperatureUnitTypeValue(org.jdom.Element a0, java.lang.String a1) { return null; }

    public static java.lang.String getText(org.jdom.Element a0) {
        if (a0 == null) {
            return null;
        }
        java.lang.String text = a0.getTextTrim();
        return text.length() == 0 ? null : text;
    }

    public static org.jdom.input.SAXBuilder getValidatingSAXBuilder(java.lang.String a0, java.lang.Object a1) {
        return getValidatingSAXBuilder(a0, (org.jdom.Namespace) a1);
    }

    /**
     * @return a builder that validates what it parses against the schema (its address, as getSchemaFromClasspath
     * gives it) of that namespace, and fails on the first error
     */
    public static org.jdom.input.SAXBuilder getValidatingSAXBuilder(java.lang.String a0, org.jdom.Namespace a1) {
        org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder(true);
        builder.setFeature("http://apache.org/xml/features/validation/schema", true);
        builder.setProperty(a1 == null || a1.getURI().length() == 0 ? "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation"
                : "http://apache.org/xml/properties/schema/external-schemaLocation", a1 == null || a1.getURI().length() == 0 ? a0 : a1.getURI() + " " + a0);
        return builder;
    }

    public static boolean hasAttribute(org.jdom.Element a0, java.lang.String a1, org.jdom.Namespace a2) {
        return a0 != null && (a0.getAttribute(a1) != null || a2 != null && a0.getAttribute(a1, a2) != null);
    }

    /**
     * @return true when the text is a well-formed XML document
     */
    public static boolean isXml(java.lang.String a0) {
        if (a0 == null || a0.trim().isEmpty()) {
            return false;
        }
        try {
            new org.jdom.input.SAXBuilder().build(new java.io.StringReader(a0));
            return true;
        } catch (org.jdom.JDOMException | java.io.IOException e) {
            return false;
        }
    }

    public static org.jdom.Document load(java.lang.String a0) {
        // a resource on the class path
        java.io.InputStream in = XmlUtil.class.getClassLoader().getResourceAsStream(a0);
        if (in == null) {
            throw new IllegalArgumentException("resource not found on the class path: " + a0);
        }
        try {
            try {
                return new org.jdom.input.SAXBuilder().build(in);
            } finally {
                in.close();
            }
        } catch (org.jdom.JDOMException | java.io.IOException e) {
            throw new IllegalArgumentException("could not read " + a0 + ": " + e.getMessage(), e);
        }
    }

    /**
     * Parses the XML; the schema (a path, as getSchemaFromClasspath gives it) and its namespace name what the
     * document should follow; this parse does not validate against it (getValidatingSAXBuilder does).
     */
    public static org.jdom.Document parse(java.lang.String a0, java.lang.String a1, org.jdom.Namespace a2) throws org.jdom.JDOMException {
        try {
            return new org.jdom.input.SAXBuilder().build(new java.io.StringReader(a0));
        } catch (java.io.IOException e) {
            throw new org.jdom.JDOMException("could not read the XML: " + e.getMessage(), e);
        }
    }

    public static org.jdom.Document parse(java.lang.String a0) {
        try {
            return new org.jdom.input.SAXBuilder().build(new java.io.StringReader(a0));
        } catch (org.jdom.JDOMException | java.io.IOException e) {
            throw new IllegalArgumentException("could not parse the XML: " + e.getMessage(), e);
        }
    }

    public static java.lang.String toString(org.jdom.Element a0, boolean a1) {
        return new org.jdom.output.XMLOutputter(a1 ? org.jdom.output.Format.getPrettyFormat() : org.jdom.output.Format.getCompactFormat()).outputString(a0);
    }

    public static java.lang.String toString(org.jdom.Document a0, boolean a1) {
        return new org.jdom.output.XMLOutputter(a1 ? org.jdom.output.Format.getPrettyFormat() : org.jdom.output.Format.getCompactFormat()).outputString(a0);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.DisplayModeEnum a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.FreightKindEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.reference.EquipGrade a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.business.atoms.LifeCycleStateEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, double a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static java.lang.Object setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
        return a0;
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Integer a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setAttribute(org.jdom.Element a0, java.lang.String a1, long a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.TankRailTypeEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.argo.business.atoms.VentUnitEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, com.talbero.inventory.business.atoms.DoorDirectionEnum a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Boolean a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Double a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Integer a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static java.lang.Object setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
        return a0;
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.util.Date a2, org.jdom.Namespace a3) {
        writeAttribute(a0, a1, a2, a3, null);
    }

    public static void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.util.Date a2, org.jdom.Namespace a3, com.talbero.argo.util.XmlContentFilter a4) {
        writeAttribute(a0, a1, a2, a3, a4);
    }

    public static java.util.Calendar toCalendar(java.lang.String a0, java.util.TimeZone a1) { return null; }

    public static java.util.Date toDate(java.lang.String a0, java.lang.Object a1) {
        return toDate(a0, a1 instanceof java.util.TimeZone ? (java.util.TimeZone) a1 : null);
    }

    /**
     * @param a0 an XML date or date-time: yyyy-MM-dd, yyyy-MM-dd'T'HH:mm or yyyy-MM-dd'T'HH:mm:ss
     * @param a1 the zone it is read in; null for the default zone
     * @return the date, or null for null or text in none of those forms
     */
    public static java.util.Date toDate(java.lang.String a0, java.util.TimeZone a1) {
        if (a0 == null) {
            return null;
        }
        for (java.lang.String pattern : new java.lang.String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"}) {
            java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat(pattern);
            parser.setLenient(false);
            if (a1 != null) {
                parser.setTimeZone(a1);
            }
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            java.util.Date date = parser.parse(a0.trim(), position);
            if (date != null && position.getIndex() == a0.trim().length()) {
                return date;
            }
        }
        return null;
    }

    public static void writeXmlToFile(org.jdom.Element a0, java.lang.String a1) {}
}
