// Stand-in for the host platform's com.talbero.framework.presentation.table.ITableDefinition: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

/** Which fields a table shows and queries. */
public interface ITableDefinition {

    com.talbero.framework.metafields.MetafieldIdList getMandatoryQueryFields(com.talbero.framework.presentation.context.RequestContext inRequestContext);

    /** @return the fields the table's query fetches: the viewable and the mandatory ones */
    com.talbero.framework.metafields.MetafieldIdList getQueryFields(com.talbero.framework.presentation.context.RequestContext inRequestContext);

    com.talbero.framework.metafields.MetafieldIdList getViewableFields(com.talbero.framework.presentation.context.RequestContext inRequestContext);

    com.talbero.framework.metafields.MetafieldIdList getVisibleFields(com.talbero.framework.presentation.context.RequestContext inRequestContext);

    boolean isAllowed(com.talbero.framework.presentation.util.UserAction inAction);

    boolean isDisplayed(com.talbero.framework.presentation.util.UserAction inAction);
}
