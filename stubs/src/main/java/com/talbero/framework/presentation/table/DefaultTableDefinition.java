// Stand-in for the host platform's com.talbero.framework.presentation.table.DefaultTableDefinition: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

/** The definition of a table variform: every column is viewable and queried, the visible ones are shown. */
public class DefaultTableDefinition implements com.talbero.framework.presentation.table.ITableDefinition {

    public DefaultTableDefinition(com.talbero.framework.presentation.variforms.api.TableVariform a0) {
        _variform = a0;
    }

    public com.talbero.framework.metafields.MetafieldIdList getMandatoryQueryFields(com.talbero.framework.presentation.context.RequestContext a0) {
        return new com.talbero.framework.metafields.MetafieldIdList();
    }

    public com.talbero.framework.metafields.MetafieldIdList getQueryFields(com.talbero.framework.presentation.context.RequestContext a0) {
        com.talbero.framework.metafields.MetafieldIdList fields = getViewableFields(a0);
        for (com.talbero.framework.metafields.MetafieldId field : getMandatoryQueryFields(a0)) {
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    public com.talbero.framework.metafields.MetafieldIdList getViewableFields(com.talbero.framework.presentation.context.RequestContext a0) {
        com.talbero.framework.metafields.MetafieldIdList fields = new com.talbero.framework.metafields.MetafieldIdList();
        if (_variform != null) {
            fields.addAll(_variform.getColumns());
        }
        return fields;
    }

    public com.talbero.framework.metafields.MetafieldIdList getVisibleFields(com.talbero.framework.presentation.context.RequestContext a0) {
        com.talbero.framework.metafields.MetafieldIdList fields = new com.talbero.framework.metafields.MetafieldIdList();
        if (_variform != null) {
            for (com.talbero.framework.metafields.MetafieldId field : _variform.getColumns()) {
                if (_variform.isVisible(field)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public com.talbero.framework.presentation.variforms.api.TableVariform getTableVariform() { return _variform; }

    public boolean isAllowed(com.talbero.framework.presentation.util.UserAction a0) { return true; }

    public boolean isDisplayed(com.talbero.framework.presentation.util.UserAction a0) { return true; }

    private final com.talbero.framework.presentation.variforms.api.TableVariform _variform;
}
