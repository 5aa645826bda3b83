// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/** A list of fields: value the qualified field id, label the translated long label (sorted by label if asked). */
public class MetafieldLongNameLov extends com.talbero.framework.presentation.lovs.list.BasicLov {

    public MetafieldLongNameLov(com.talbero.framework.metafields.MetafieldIdList a0, boolean a1) {
        java.util.List<com.talbero.framework.presentation.lovs.LovValue> values = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
        if (a0 != null) {
            for (com.talbero.framework.metafields.MetafieldId fieldId : a0) {
                com.talbero.framework.metafields.Metafield field = com.talbero.framework.presentation.FrameworkPresentationUtils.getMetafield(fieldId);
                java.lang.String label = field == null ? fieldId.getQualifiedId()
                        : com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(field.getLongLabelKey());
                values.add(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(label, fieldId.getQualifiedId()));
            }
        }
        if (a1) {
            java.util.Collections.sort(values, new java.util.Comparator<com.talbero.framework.presentation.lovs.LovValue>() {
                public int compare(com.talbero.framework.presentation.lovs.LovValue inA, com.talbero.framework.presentation.lovs.LovValue inB) {
                    return inA.getSortString().compareTo(inB.getSortString());
                }
            });
        }
        setCollection(values);
    }
}
