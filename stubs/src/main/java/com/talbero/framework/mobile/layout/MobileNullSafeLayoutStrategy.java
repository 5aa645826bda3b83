// Stand-in for the host platform's com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout;

/** Lays out a form's fields in rows of a number of columns; fields missing from the map are skipped. */
public abstract class MobileNullSafeLayoutStrategy {

    public com.talbero.framework.mobile.layout.MobilePanel layout(java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.web.MobileFieldValueObject> inMetafieldMap,
                                                                  com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid inUIFieldGrid) {
        MobilePanel panel = new MobilePanel();
        if (inMetafieldMap != null) {
            addRows(panel, new java.util.ArrayList<com.talbero.framework.web.MobileFieldValueObject>(inMetafieldMap.values()), getColumnCount());
        }
        return panel;
    }

    /** @return the number of columns of the rows */
    protected abstract int getColumnCount();

    protected static void addRows(MobilePanel inPanel, java.util.List<com.talbero.framework.web.MobileFieldValueObject> inFields, int inColumns) {
        java.util.List<com.talbero.framework.web.MobileFieldValueObject> row = new java.util.ArrayList<com.talbero.framework.web.MobileFieldValueObject>();
        for (com.talbero.framework.web.MobileFieldValueObject field : inFields) {
            if (field == null) {
                continue;
            }
            row.add(field);
            if (row.size() == Math.max(1, inColumns)) {
                inPanel.addRow(row);
                row = new java.util.ArrayList<com.talbero.framework.web.MobileFieldValueObject>();
            }
        }
        if (!row.isEmpty()) {
            inPanel.addRow(row);
        }
    }
}
