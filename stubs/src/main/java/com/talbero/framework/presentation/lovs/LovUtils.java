// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

public class LovUtils {

    /** @return an entry per value object: value its primary key, label made from its fields by the style */
    public static java.util.Collection convertValueObjectsToLovValues(com.talbero.framework.presentation.context.RequestContext a0, java.util.List a1, com.talbero.framework.presentation.lovs.Style a2) {
        com.talbero.framework.presentation.lovs.Style style = a2 == null ? Style.STYLE_DEFAULT : a2;
        java.util.List<LovValue> values = new java.util.ArrayList<LovValue>();
        if (a1 != null) {
            for (java.lang.Object o : a1) {
                com.talbero.framework.util.ValueHolder vh = (com.talbero.framework.util.ValueHolder) o;
                java.util.List<java.lang.Object> labels = new java.util.ArrayList<java.lang.Object>();
                for (com.talbero.framework.metafields.MetafieldId field : vh.getFields()) {
                    labels.add(vh.getFieldValue(field));
                }
                values.add(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(style.makeLabel(labels, vh.getEntityPrimaryKey()), vh.getEntityPrimaryKey()));
            }
        }
        return values;
    }
}
