// Stand-in for the host platform's com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.multiplecolumns;

/** Groups of fields, each laid out in its own number of columns, in the order the groups were added. */
public class MobileMutiColumnLayoutStrategy extends com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {

    public void addLayoutStrategy(int inColumns, com.talbero.framework.metafields.MetafieldId[] inFields) {
        _columns.add(inColumns);
        _groups.add(inFields == null ? new com.talbero.framework.metafields.MetafieldId[0] : inFields.clone());
    }

    @Override
    public com.talbero.framework.mobile.layout.MobilePanel layout(java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.web.MobileFieldValueObject> inMetafieldMap,
                                                                  com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid inUIFieldGrid) {
        com.talbero.framework.mobile.layout.MobilePanel panel = new com.talbero.framework.mobile.layout.MobilePanel();
        for (int i = 0; i < _groups.size(); i++) {
            java.util.List<com.talbero.framework.web.MobileFieldValueObject> fields = new java.util.ArrayList<com.talbero.framework.web.MobileFieldValueObject>();
            for (com.talbero.framework.metafields.MetafieldId fieldId : _groups.get(i)) {
                fields.add(inMetafieldMap == null ? null : inMetafieldMap.get(fieldId));
            }
            addRows(panel, fields, _columns.get(i));
        }
        return panel;
    }

    protected int getColumnCount() { return 1; }

    private final java.util.List<java.lang.Integer> _columns = new java.util.ArrayList<java.lang.Integer>();
    private final java.util.List<com.talbero.framework.metafields.MetafieldId[]> _groups = new java.util.ArrayList<com.talbero.framework.metafields.MetafieldId[]>();
}
