// Stand-in for the host platform's com.talbero.framework.presentation.table.DefaultTableDefinition: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

public class DefaultTableDefinition {

    public DefaultTableDefinition(com.talbero.framework.presentation.variforms.api.TableVariform a0) {
        }

    public com.talbero.framework.metafields.MetafieldIdList getVisibleFields(com.talbero.framework.presentation.context.RequestContext a0) { return null; }
}
