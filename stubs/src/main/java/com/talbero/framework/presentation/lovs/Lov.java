// Stand-in for the host platform's com.talbero.framework.presentation.lovs.Lov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

/** A list of values; subclasses say where the entries come from. */
public abstract class Lov implements java.io.Serializable {

    /** @return the label of the entry of that value, or null */
    public java.lang.String findValue(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1) {
        java.util.Collection<com.talbero.framework.presentation.lovs.LovValue> values = getCollection(a0, null);
        if (values != null) {
            for (com.talbero.framework.presentation.lovs.LovValue value : values) {
                if (java.util.Objects.equals(value.getValue(), a1)) {
                    return value.getLabel(a0);
                }
            }
        }
        return null;
    }

    public abstract java.util.Collection getCollection(com.talbero.framework.presentation.context.RequestContext a0,
                                                       com.talbero.framework.presentation.lovs.LovSearchCriteria a1);

    public com.talbero.framework.presentation.lovs.Style getStyle() { return _style; }

    public void setStyle(com.talbero.framework.presentation.lovs.Style inStyle) { _style = inStyle; }

    private com.talbero.framework.presentation.lovs.Style _style = com.talbero.framework.presentation.lovs.Style.STYLE_DEFAULT;
}
