// Stand-in for the host platform's com.talbero.framework.presentation.lovs.Style: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

/** How an entry of a list of values is labelled from its fields. */
public final class Style implements java.io.Serializable {

    /** The first field. */
    public static final Style LABEL_ONLY = new Style("LABEL_ONLY");

    /** The first field, then the second in parentheses. */
    public static final Style LABEL1_PAREN_LABEL2 = new Style("LABEL1_PAREN_LABEL2");

    /** The first field, then the key in parentheses. */
    public static final Style LABEL_PAREN_KEY = new Style("LABEL_PAREN_KEY");

    public static final Style STYLE_DEFAULT = LABEL_ONLY;

    private Style(java.lang.String inName) {
        _name = inName;
    }

    /** @return the label of an entry of those field values and that key */
    public java.lang.String makeLabel(java.util.List<?> inFieldValues, java.lang.Object inKey) {
        java.lang.Object first = inFieldValues.isEmpty() ? inKey : inFieldValues.get(0);
        java.lang.String label = java.lang.String.valueOf(first);
        if (this == LABEL1_PAREN_LABEL2 && inFieldValues.size() > 1) {
            label = label + " (" + inFieldValues.get(1) + ")";
        } else if (this == LABEL_PAREN_KEY) {
            label = label + " (" + inKey + ")";
        }
        return label;
    }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
