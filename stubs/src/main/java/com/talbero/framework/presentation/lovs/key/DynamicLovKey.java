// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.DynamicLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

/** A key carrying its own entries: label to value, in order. */
public class DynamicLovKey extends com.talbero.framework.presentation.lovs.key.AbstractLovKey {

    public DynamicLovKey(java.lang.String a0, java.util.LinkedHashMap a1) {
        _key = a0;
        _entries = a1 == null ? new java.util.LinkedHashMap() : new java.util.LinkedHashMap(a1);
    }

    public java.lang.String getKey() { return _key; }

    public java.util.LinkedHashMap getEntries() { return _entries; }

    /** @return the entries as a list of values */
    public com.talbero.framework.presentation.lovs.Lov createLov() {
        com.talbero.framework.presentation.lovs.list.BasicLov lov = new com.talbero.framework.presentation.lovs.list.BasicLov();
        java.util.List<com.talbero.framework.presentation.lovs.LovValue> values = new java.util.ArrayList<com.talbero.framework.presentation.lovs.LovValue>();
        for (java.lang.Object entry : _entries.entrySet()) {
            java.util.Map.Entry e = (java.util.Map.Entry) entry;
            values.add(new com.talbero.framework.presentation.lovs.value.LocalizedLovValue(
                    e.getKey() == null ? null : e.getKey().toString(), e.getValue()));
        }
        lov.setCollection(values);
        return lov;
    }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return super.equals(inOther) && _entries.equals(((DynamicLovKey) inOther)._entries);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(_key, _entries); }

    private final java.lang.String _key;
    private final java.util.LinkedHashMap _entries;
}
