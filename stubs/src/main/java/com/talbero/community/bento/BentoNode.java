// Stand-in for the host platform's com.talbero.community.bento.BentoNode: a named node of typed attributes and child nodes, written to and read from a message as text.
package com.talbero.community.bento;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Attributes keep their order; a null value adds no attribute. The text form is
 * {@code name{attr=value;...;child{...}}}: strings quoted, longs ending in L, instants as @millis.
 */
public class BentoNode {

    private java.lang.String _name;
    private final Map<String, Object> _attributes = new LinkedHashMap<String, Object>();
    private final List<BentoNode> _children = new ArrayList<BentoNode>();

    /**
     * Reads the node written to the message's data (see writeToStream).
     */
    public BentoNode(com.talbero.community.message.Message a0) throws java.io.IOException {
        String text = a0.getData() == null ? null : a0.getData().readText();
        if (text == null || text.length() == 0) {
            throw new java.io.IOException("the message holds no node");
        }
        int[] at = {0};
        BentoNode read = parse(text, at);
        _name = read._name;
        _attributes.putAll(read._attributes);
        _children.addAll(read._children);
    }

    public BentoNode(java.lang.String a0) {
        _name = a0;
    }

    /**
     * Reads the node written to the stream (see writeToStream); the stream is read from where it stands.
     * @throws IllegalArgumentException when the stream holds no node
     */
    public BentoNode(com.talbero.community.message.MemoryStream a0) {
        String text = a0 == null ? null : a0.readText();
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("the stream holds no node");
        }
        BentoNode read;
        try {
            read = parse(text, new int[]{0});
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        _name = read._name;
        _attributes.putAll(read._attributes);
        _children.addAll(read._children);
    }

    public void addBoolean(java.lang.String a0, java.lang.Boolean a1) {
        add(a0, a1);
    }

    public void addChildNode(com.talbero.community.bento.BentoNode a0) {
        _children.add(a0);
    }

    public void addChildNode(java.lang.Object a0) {
        _children.add((BentoNode) a0);
    }

    public void addInstant(java.lang.String a0, java.util.Date a1) {
        add(a0, a1);
    }

    public void addInteger(java.lang.String a0, java.lang.Integer a1) {
        add(a0, a1);
    }

    public void addLong(java.lang.String a0, java.lang.Long a1) {
        add(a0, a1);
    }

    public com.talbero.community.bento.BentoNode addNewChildNode(java.lang.String a0) {
        BentoNode child = new BentoNode(a0);
        _children.add(child);
        return child;
    }

    public void addString(java.lang.String a0, java.lang.String a1) {
        add(a0, a1);
    }

    /**
     * @return the attribute as an int, 0 when it is absent
     */
    public int getInteger(java.lang.String a0) {
        Object value = _attributes.get(a0);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    public java.lang.String getName() { return _name; }

    public java.lang.String getString(java.lang.String a0) {
        Object value = _attributes.get(a0);
        return value == null ? null : value.toString();
    }

    public java.lang.String getString(java.lang.String a0, java.lang.Object a1) {
        String value = getString(a0);
        return value != null ? value : a1 == null ? null : a1.toString();
    }

    public java.lang.String getString(java.lang.String a0, java.lang.String a1) {
        String value = getString(a0);
        return value != null ? value : a1;
    }

    /**
     * @return the attribute's value (String, Integer, Long, Boolean or Date), or null
     */
    public Object getValue(java.lang.String a0) {
        return _attributes.get(a0);
    }

    public List<BentoNode> getChildNodes() {
        return new ArrayList<BentoNode>(_children);
    }

    /**
     * @return the first child node of that name, or null
     */
    public BentoNode findNode(java.lang.String a0) {
        for (BentoNode child : _children) {
            if (child._name != null && child._name.equals(a0)) {
                return child;
            }
        }
        return null;
    }

    public java.util.Collection<BentoNode> getNodes() {
        return getChildNodes();
    }

    public java.util.Iterator<BentoNode> getNodesIterator() {
        return getChildNodes().iterator();
    }

    /**
     * @return the attribute of that name, or null when the node has none
     */
    public BentoAttribute findAttribute(java.lang.String a0) {
        return _attributes.containsKey(a0) ? new BentoAttribute(a0, _attributes.get(a0)) : null;
    }

    /**
     * @return the node as an XML element: attributes as their text, child nodes as child elements
     */
    public org.jdom.Element toXmlElement() {
        org.jdom.Element element = new org.jdom.Element(_name);
        for (Map.Entry<String, Object> attribute : _attributes.entrySet()) {
            Object value = attribute.getValue();
            element.setAttribute(attribute.getKey(), value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
        }
        for (BentoNode child : _children) {
            element.addContent(child.toXmlElement());
        }
        return element;
    }

    /**
     * @return a node read from an XML element as written by toXmlElement, its attributes kept as strings
     */
    public static BentoNode createFromElement(org.jdom.Element inElement) {
        BentoNode node = new BentoNode(inElement.getName());
        for (Object attribute : inElement.getAttributes()) {
            org.jdom.Attribute a = (org.jdom.Attribute) attribute;
            node.add(a.getName(), a.getValue());
        }
        for (Object child : inElement.getChildren()) {
            node._children.add(createFromElement((org.jdom.Element) child));
        }
        return node;
    }

    public java.lang.Object writeToBentoTextString() {
        StringBuilder text = new StringBuilder();
        write(text);
        return text.toString();
    }

    public void writeToStream(com.talbero.community.message.Message a0) throws java.io.IOException {
        a0.getData().writeText(writeToBentoTextString().toString());
    }

    @Override
    public String toString() {
        return writeToBentoTextString().toString();
    }

    private void add(String inName, Object inValue) {
        if (inValue != null) {
            _attributes.put(inName, inValue);
        }
    }

    private void write(StringBuilder inOut) {
        inOut.append(_name).append('{');
        boolean first = true;
        for (Map.Entry<String, Object> attribute : _attributes.entrySet()) {
            inOut.append(first ? "" : ";").append(attribute.getKey()).append('=');
            Object value = attribute.getValue();
            if (value instanceof String) {
                inOut.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else if (value instanceof Long) {
                inOut.append(value).append('L');
            } else if (value instanceof Date) {
                inOut.append('@').append(((Date) value).getTime());
            } else {
                inOut.append(value);
            }
            first = false;
        }
        for (BentoNode child : _children) {
            inOut.append(first ? "" : ";");
            child.write(inOut);
            first = false;
        }
        inOut.append('}');
    }

    private static BentoNode parse(String inText, int[] inAt) throws java.io.IOException {
        int open = inText.indexOf('{', inAt[0]);
        if (open < 0) {
            throw new java.io.IOException("no node at " + inAt[0]);
        }
        BentoNode node = new BentoNode(inText.substring(inAt[0], open));
        inAt[0] = open + 1;
        while (inAt[0] < inText.length() && inText.charAt(inAt[0]) != '}') {
            int equals = inText.indexOf('=', inAt[0]);
            int brace = inText.indexOf('{', inAt[0]);
            if (brace >= 0 && (equals < 0 || brace < equals)) {
                node._children.add(parse(inText, inAt));
            } else {
                String name = inText.substring(inAt[0], equals);
                inAt[0] = equals + 1;
                node._attributes.put(name, parseValue(inText, inAt));
            }
            if (inAt[0] < inText.length() && inText.charAt(inAt[0]) == ';') {
                inAt[0]++;
            }
        }
        inAt[0]++;
        return node;
    }

    private static Object parseValue(String inText, int[] inAt) {
        if (inText.charAt(inAt[0]) == '"') {
            StringBuilder value = new StringBuilder();
            int i = inAt[0] + 1;
            while (inText.charAt(i) != '"') {
                if (inText.charAt(i) == '\\') {
                    i++;
                }
                value.append(inText.charAt(i++));
            }
            inAt[0] = i + 1;
            return value.toString();
        }
        int end = inAt[0];
        while (end < inText.length() && inText.charAt(end) != ';' && inText.charAt(end) != '}') {
            end++;
        }
        String token = inText.substring(inAt[0], end);
        inAt[0] = end;
        if (token.startsWith("@")) {
            return new Date(Long.parseLong(token.substring(1)));
        }
        if (token.endsWith("L")) {
            return Long.valueOf(token.substring(0, token.length() - 1));
        }
        if ("true".equals(token) || "false".equals(token)) {
            return Boolean.valueOf(token);
        }
        return Integer.valueOf(token);
    }
}
