// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.BasicLov: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/** A list of values holding its entries. */
public class BasicLov extends com.talbero.framework.presentation.lovs.Lov {

    public void addLovEntry(com.talbero.framework.presentation.lovs.LovValue a0) { _values.add(a0); }

    public java.util.Collection getCollection(com.talbero.framework.presentation.context.RequestContext a0, com.talbero.framework.presentation.lovs.LovSearchCriteria a1) {
        java.util.List<com.talbero.framework.presentation.lovs.LovValue> result = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
        for (com.talbero.framework.presentation.lovs.LovValue value : _values) {
            if (a1 == null || a1.matches(value.getLabel(a0))) {
                result.add(value);
            }
        }
        return result;
    }

    public void setCollection(java.util.Collection a0) {
        _values.clear();
        if (a0 != null) {
            for (java.lang.Object value : a0) {
                _values.add((com.talbero.framework.presentation.lovs.LovValue) value);
            }
        }
    }

    private final java.util.List<com.talbero.framework.presentation.lovs.LovValue> _values = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
}
