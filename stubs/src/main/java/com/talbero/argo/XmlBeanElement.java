// Stand-in for the host platform's generated XML binding types (com.talbero.argo.*Document): the element that each of them is, holding its attributes and child elements and writing them as XML text.
package com.talbero.argo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a generated document: the setters set attributes, addNew... adds a child element named after the
 * method (addNewTrkTransaction adds "trkTransaction"), get... finds it again. A document (the ...Document classes)
 * writes its children as XML text.
 */
public class XmlBeanElement {

    private final Map<String, String> _attributes = new LinkedHashMap<String, String>();
    private final List<Object[]> _children = new ArrayList<Object[]>();

    /**
     * Sets the attribute to the value's text (dates in ISO form, enumerations by key); null removes it. An element
     * value is the child element of that name.
     */
    protected void setAttr(String inName, Object inValue) {
        if (inValue instanceof XmlBeanElement) {
            // an element value is the child of that name
            for (Object[] child : _children) {
                if (inName.equals(child[0])) {
                    child[1] = inValue;
                    return;
                }
            }
            addChild(inName, (XmlBeanElement) inValue);
        } else if (inValue == null) {
            _attributes.remove(inName);
        } else if (inValue instanceof Calendar) {
            _attributes.put(inName, iso(((Calendar) inValue).getTime()));
        } else if (inValue instanceof Date) {
            _attributes.put(inName, iso((Date) inValue));
        } else if (inValue instanceof com.talbero.framework.util.AtomizedEnum) {
            _attributes.put(inName, ((com.talbero.framework.util.AtomizedEnum) inValue).getKey());
        } else {
            _attributes.put(inName, inValue.toString());
        }
    }

    /**
     * @return the attribute's text, or null
     */
    public String getAttr(String inName) {
        return _attributes.get(inName);
    }

    /**
     * Adds the child element under that name.
     *
     * @return the child
     */
    protected <T extends XmlBeanElement> T addChild(String inName, T inChild) {
        _children.add(new Object[]{inName, inChild});
        return inChild;
    }

    /**
     * @return the first child element of that name, or null
     */
    @SuppressWarnings("unchecked")
    public <T extends XmlBeanElement> T child(String inName) {
        for (Object[] child : _children) {
            if (inName.equals(child[0])) {
                return (T) child[1];
            }
        }
        return null;
    }

    /**
     * @return the child elements as XML text (a document writes its root element)
     */
    protected String toXmlText() {
        StringBuilder xml = new StringBuilder();
        for (Object[] child : _children) {
            ((XmlBeanElement) child[1]).write((String) child[0], xml);
        }
        return xml.toString();
    }

    private void write(String inName, StringBuilder inOut) {
        inOut.append('<').append(inName);
        for (Map.Entry<String, String> attribute : _attributes.entrySet()) {
            inOut.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        if (_children.isEmpty()) {
            inOut.append("/>");
            return;
        }
        inOut.append('>');
        for (Object[] child : _children) {
            ((XmlBeanElement) child[1]).write((String) child[0], inOut);
        }
        inOut.append("</").append(inName).append('>');
    }

    private static String escape(String inText) {
        return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String iso(Date inDate) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(inDate);
    }
}
